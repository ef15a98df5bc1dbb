package com.raldaro.nitro.service.sl.interfaces.scripting.named;

/**
 * Encapsulates meta-information about a script example.
 */
public interface ScriptExample {
	/**
	 * Text showing how to invoke the script.
	 */
	public String getUsage();
	public String getDescription();
}
