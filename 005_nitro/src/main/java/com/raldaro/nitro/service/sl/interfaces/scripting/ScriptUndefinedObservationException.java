/*
 * Reports a query that refers to an undefined observation, keeping the query text apart from the
 * message so getQueryString can return it.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class ScriptUndefinedObservationException extends ScriptRuntimeException {
    private String mQueryString;

    public ScriptUndefinedObservationException(String queryString) {
        super("undefined observation in query: " + queryString);
        mQueryString = queryString;
    }

    /**
     * The cause text goes in parentheses: cause "x" and query "q" give "undefined observation (x)
     * in query: q".
     */
    public ScriptUndefinedObservationException(String cause, String queryString) {
        super("undefined observation (" + cause + ") in query: " + queryString);
        mQueryString = queryString;
    }

    public String getQueryString() {
        return mQueryString;
    }
}
