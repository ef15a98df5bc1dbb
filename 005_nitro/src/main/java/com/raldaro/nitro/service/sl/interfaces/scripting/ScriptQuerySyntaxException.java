/*
 * Query verification error for query syntax; both constructors end in the string form, which adds
 * the "query syntax error: " prefix.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.sl.interfaces.query.errors.QuerySyntaxException;

public class ScriptQuerySyntaxException extends ScriptQueryVerificationException {
    public ScriptQuerySyntaxException(String msg) {
        super("query syntax error: " + msg);
    }

    /**
     * Passes on only the message of the query-layer exception, not the exception itself as a
     * cause.
     */
    public ScriptQuerySyntaxException(QuerySyntaxException qse) {
        this(qse.getMessage());
    }
}
