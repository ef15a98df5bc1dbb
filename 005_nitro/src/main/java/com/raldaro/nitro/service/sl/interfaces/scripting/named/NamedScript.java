/*
 * Read-only metadata for a named script: its id, name, namespace, language and cartridge, its
 * described arguments and return value, examples, annotations, script text and Java class name.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting.named;

/**
 * Encapsulates meta-information about a named script.
 */
public interface NamedScript {
	public String getId();
	public String getName();
	public String getNamespace();
	public String getLanguage();
	public String getCartridgeName();
	public ScriptArgument[] getArguments();
	public ScriptReturn getReturn();
	public String getDescription();
	public ScriptExample[] getExamples();
	public ScriptAnnotationContainer getAnnotationContainer();
	public String getScriptText();
	public String getJavaClassName();
}
