/*
 * Signals a query that names an unknown topology type; a catch of its parent
 * QueryUnknownTypeException also catches it.
 */
package com.raldaro.nitro.service.sl.interfaces.query.errors;

public class QueryUnknownTopologyTypeException
        extends QueryUnknownTypeException
{
    public QueryUnknownTopologyTypeException(String message) {
        super(message);
    }

    public QueryUnknownTopologyTypeException(Throwable throwable) {
        super(throwable);
    }
}
