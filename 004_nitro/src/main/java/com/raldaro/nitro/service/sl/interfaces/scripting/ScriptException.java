/*
 * Checked base for script errors, built from a message, a cause, or a script plus its cause.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.scripting.Script;

public abstract class ScriptException extends Exception {

  public ScriptException(String msg) {
    super(msg);
  }

  public ScriptException(Throwable cause) {
    super(cause);
  }

  public ScriptException(Script script, Throwable cause) {
    super(genMsg(script, cause), cause);
  }

  /**
   * Builds "<script ID>: <cause.toString()>"; a null script or cause throws NullPointerException
   * here.
   */
  private static String genMsg(Script script, Throwable cause) {
    final StringBuilder sb = new StringBuilder();
    sb.append(script.getScriptID());
    sb.append(": ");
    sb.append(cause.toString());
    return sb.toString();
  }
}
