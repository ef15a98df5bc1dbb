/*
 * Signals that a named script is not available, building the message from the name and keeping the
 * name for getScriptName.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class ScriptNotAvailableException extends ScriptException {
    private String scriptName;

    public ScriptNotAvailableException(String scriptName) {
        super("Script " + scriptName + " is not available");
        this.scriptName = scriptName;
    }

    public String getScriptName() {
        return scriptName;
    }
}
