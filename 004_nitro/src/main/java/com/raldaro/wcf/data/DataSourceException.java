package com.raldaro.wcf.data;

/**
 * Thrown when a data source cannot answer a request.
 */
@SuppressWarnings("serial")
public class DataSourceException extends Exception
{
    public DataSourceException(String message)
    {
        super(message);
    }

    public DataSourceException(Throwable cause)
    {
        super(cause);
    }

    public DataSourceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
