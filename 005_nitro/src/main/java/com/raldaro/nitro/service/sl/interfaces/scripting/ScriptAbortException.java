/*
 * Wraps the cause of an aborted script run as a script runtime exception.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

/**
 * Script execution was aborted.
 */
public class ScriptAbortException extends ScriptRuntimeException {

    public ScriptAbortException(Throwable cause) {
        super(cause);
    }
}
