/*
 * Checked script error carrying only a caller-supplied message.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class ScriptNotAvailableException extends ScriptException {
  public ScriptNotAvailableException(String msg) {
    super(msg);
  }
}
