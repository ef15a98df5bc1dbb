/*
 * Reports a script over its time limit, e.g. "script s1 timeout 5000ms", from the script's ID and
 * timeout.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.scripting.Script;

public class ScriptTimeoutException extends ScriptRuntimeException {

  public ScriptTimeoutException(Script script) {
    super("script " + script.getScriptID() + " timeout " + script.getTimeoutInMillis() + "ms");
  }
}
