/*
 * Query verification error for a malformed query; both constructors end in the string form, which
 * adds the "malformed query: " prefix.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.sl.interfaces.query.errors.MalformedQueryException;

public class ScriptMalformedQueryException extends ScriptQueryVerificationException {
    public ScriptMalformedQueryException(String msg) {
        super("malformed query: " + msg);
    }

    /**
     * Passes on only the message of the query-layer exception, not the exception itself as a
     * cause.
     */
    public ScriptMalformedQueryException(MalformedQueryException mqe) {
        this(mqe.getMessage());
    }
}
