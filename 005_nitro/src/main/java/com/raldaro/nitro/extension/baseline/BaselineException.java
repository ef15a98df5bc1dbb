package com.raldaro.nitro.extension.baseline;

/**
 * Base of the failures of baseline configuration and calculation.
 */
public class BaselineException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BaselineException()
    {
        super();
    }

    public BaselineException(String message)
    {
        super(message);
    }

    public BaselineException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public BaselineException(Throwable cause)
    {
        super(cause);
    }
}
