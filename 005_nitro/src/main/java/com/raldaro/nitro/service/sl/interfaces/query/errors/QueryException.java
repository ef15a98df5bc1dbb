package com.raldaro.nitro.service.sl.interfaces.query.errors;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Base of the failures to verify or run a query.
 */
public class QueryException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public QueryException()
    {
        super();
    }

    public QueryException(String message)
    {
        super(message);
    }

    public QueryException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public QueryException(Throwable cause)
    {
        super(cause);
    }
}
