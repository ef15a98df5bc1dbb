/*
 * A named annotation with a value and attributes, read as an array or looked up by attribute name.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting.named;

public interface ScriptAnnotation {
	public String getName();
	public String getValue();
	public ScriptAttribute[] getAttributes();
	public ScriptAttribute getAttribute(String name);
	public boolean isAttributePresent(String name);
	public String getAttributeValue(String name);
}
