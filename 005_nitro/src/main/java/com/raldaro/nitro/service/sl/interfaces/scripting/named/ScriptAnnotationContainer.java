/*
 * Holds a script's annotations and finds one, tests its presence or reads its value by name.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting.named;

public interface ScriptAnnotationContainer {
	public ScriptAnnotation[] getAnnotations();
	public ScriptAnnotation getAnnotation(String name);
	public boolean isAnnotationPresent(String name);
	public String getAnnotationValue(String name);
}
