package com.raldaro.nitro.service.sl.interfaces.scripting;

/**
 * For errors captured at runtime (execution, verification)
 */
public abstract class ScriptRuntimeException extends ScriptException {
    /**
     * Base for errors raised during execution or verification, as opposed to lookup.
     */
    public ScriptRuntimeException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so the underlying stack trace survives.
     */
    public ScriptRuntimeException(Throwable cause) {
        super(cause);
    }
}
