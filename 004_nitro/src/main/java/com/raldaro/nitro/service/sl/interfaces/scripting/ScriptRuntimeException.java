/*
 * Abstract layer for failures during a run, such as abort and timeout; each constructor passes
 * straight to ScriptException.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.scripting.Script;

public abstract class ScriptRuntimeException extends ScriptException {

  public ScriptRuntimeException(String msg) {
    super(msg);
  }

  public ScriptRuntimeException(Throwable cause) {
    super(cause);
  }

  public ScriptRuntimeException(Script script, Throwable cause) {
    super(script, cause);
  }
}
