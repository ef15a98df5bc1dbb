/*
 * Unchecked exception built from a message, a cause or both, each passed straight to
 * RuntimeException.
 */
package com.raldaro.nitro.service.scripting.errors.noisy;

public class ScriptServerException extends RuntimeException {
    public ScriptServerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ScriptServerException(String msg) {
        super(msg);
    }

    public ScriptServerException(Throwable cause) {
        super(cause);
    }
}
