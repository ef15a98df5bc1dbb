package com.raldaro.common.config.parser;

import com.raldaro.common.util.LocalizableException;
import antlr.SemanticException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Thrown when a property is assigned and already exists.
 *
 */
public class DuplicatePropertyException extends SemanticException {


/**
 * Creates a duplicate property exception.
 * @param propertyName Name of the conflicting property.
 * @param filename Name of the file in which the exception occured.
 * @param line Line on which the exception occured.
 * @param column Column on which the exception occured.
 */
public DuplicatePropertyException(String propertyName, String filename, int line, int column) {
  // The parser's own message field holds only the property name, and the localized text comes from
  // the bridge.
  super(propertyName, filename, line, column);
  mLocalizationBridge = new LocalizationBridge(propertyName);
}

/**
 * Message and stack trace calls go to the bridge so that callers see localized text. Traces
 * therefore show where the bridge was created.
 */
public String toString() {
  return mLocalizationBridge.toString();
}

public String getMessage() {
  return mLocalizationBridge.getMessage();
}

public String getLocalizedMessage() {
  return mLocalizationBridge.getLocalizedMessage();
}

public void printStackTrace() {
  mLocalizationBridge.printStackTrace();
}

public void printStackTrace(PrintStream s) {
  mLocalizationBridge.printStackTrace(s);
}

public void printStackTrace(PrintWriter s) {
  mLocalizationBridge.printStackTrace(s);
}

/**
 * The bridge carries the "duplicateProperty" key and the property name as its argument.
 */
private static class LocalizationBridge extends LocalizableException {
  public LocalizationBridge(String arg) {
    super("duplicateProperty", arg);
  }
}

private final LocalizableException mLocalizationBridge;

}
