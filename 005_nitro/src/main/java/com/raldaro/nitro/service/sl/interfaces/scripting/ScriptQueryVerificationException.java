/*
 * Abstract base for errors found while verifying script queries; it passes the message on
 * unchanged.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public abstract class ScriptQueryVerificationException extends ScriptRuntimeException {
    public ScriptQueryVerificationException(String msg) {
        super(msg);
    }
}
