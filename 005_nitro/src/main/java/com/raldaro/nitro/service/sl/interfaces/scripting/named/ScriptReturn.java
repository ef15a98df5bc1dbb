package com.raldaro.nitro.service.sl.interfaces.scripting.named;

/**
 * Encapsulates meta-information about script's return values.
 */
public interface ScriptReturn {
	public String getDescription();
	/**
	 * The declared type of the return value, given as a name.
	 */
	public String getType();
    public ScriptAnnotationContainer getAnnotationContainer();
}
