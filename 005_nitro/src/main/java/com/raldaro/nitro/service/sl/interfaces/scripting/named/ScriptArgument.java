/*
 * Metadata for one script argument: its name, description, declared type, optional and metric
 * flags and annotations; getTypeClass takes a default class.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting.named;

/**
 * Encapsulates meta-information about a script argument.
 */
public interface ScriptArgument {
	public String getName();
	public String getDescription();
	public String getType();
    public Class<?> getTypeClass(Class<?> defaultClass);
	public boolean isOptional();
	public boolean isMetric();
	public ScriptAnnotationContainer getAnnotationContainer();
}
