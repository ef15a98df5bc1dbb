/*
 * Raised on an attempt to override a script variable; the string form adds a prefix to the
 * message, the other form wraps a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class ScriptVariableNamingConflictException extends ScriptRuntimeException {
    public ScriptVariableNamingConflictException(String msg) {
        super("Attempting to override script variable: " + msg);
    }

    public ScriptVariableNamingConflictException(Throwable cause) {
        super(cause);
    }
}
