/*
 * Read-only view of a named script: identity, namespace, language, cartridge, argument and return
 * metadata, description, examples, annotations and its text.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting.named;

public interface NamedScript {
  String getId();

  String getName();

  String getNamespace();

  String getLanguage();

  String getCartridgeName();

  ScriptArgument[] getArguments();

  ScriptReturn getReturn();

  String getDescription();

  ScriptExample[] getExamples();

  ScriptAnnotationContainer getAnnotationContainer();
  String getScriptText();
}
