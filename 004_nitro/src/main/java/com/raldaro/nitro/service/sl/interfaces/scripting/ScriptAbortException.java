/*
 * Checked script failure for an aborted run; the message form prefixes "script run aborted: ", the
 * others pass through to ScriptRuntimeException.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.scripting.Script;

public class ScriptAbortException extends ScriptRuntimeException {
  public ScriptAbortException(final String msg) { super("script run aborted: " + msg); }
  public ScriptAbortException(Throwable throwable) { super(throwable); }
  public ScriptAbortException(Script script, Throwable throwable) { super(script, throwable); }
}
