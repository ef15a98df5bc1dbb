/*
 * Subtype of ScriptServerException that adds no state, so a handler catching ScriptServerException
 * also catches it.
 */
package com.raldaro.nitro.service.scripting.errors.noisy;

public class OptionalDataMissingScriptServerException
        extends ScriptServerException {
    public OptionalDataMissingScriptServerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public OptionalDataMissingScriptServerException(String msg) {
        super(msg);
    }

    public OptionalDataMissingScriptServerException(Throwable cause) {
        super(cause);
    }
}
