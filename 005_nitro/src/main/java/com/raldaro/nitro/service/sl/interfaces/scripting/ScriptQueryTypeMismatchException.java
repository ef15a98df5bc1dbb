/*
 * Typing error for a query type mismatch; both constructors end in the string form, which adds the
 * "query type mismatch in: " prefix.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryTypeMismatchException;

public class ScriptQueryTypeMismatchException extends ScriptQueryTypingException {
    public ScriptQueryTypeMismatchException(String msg) {
        super("query type mismatch in: " + msg);
    }

    /**
     * Passes on only the message of the query-layer exception, not the exception itself as a
     * cause.
     */
    public ScriptQueryTypeMismatchException(QueryTypeMismatchException qtme) {
        this(qtme.getMessage());
    }
}
