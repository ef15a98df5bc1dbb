package com.raldaro.nitro.service.sl.interfaces.scripting.named;

/**
 * A name/value attribute of a script annotation.
 */
public interface ScriptAttribute {
	public String getName();
	/**
	 * The attribute value as text.
	 */
	public String getValue();
}
