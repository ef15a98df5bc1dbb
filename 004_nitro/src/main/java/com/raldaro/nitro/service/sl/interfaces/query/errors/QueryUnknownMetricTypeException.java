/*
 * Signals a query that names an unknown metric type, as a narrower kind of
 * QueryUnknownTypeException.
 */
package com.raldaro.nitro.service.sl.interfaces.query.errors;

public class QueryUnknownMetricTypeException extends QueryUnknownTypeException
{
    public QueryUnknownMetricTypeException(String msg) {
        super(msg);
    }

    public QueryUnknownMetricTypeException(Throwable cause) {
        super(cause);
    }
}
