/*
 * Abstract base for query typing errors; it passes the message on unchanged.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public abstract class ScriptQueryTypingException extends ScriptQueryVerificationException {
    public ScriptQueryTypingException(String msg) {
        super(msg);
    }
}
