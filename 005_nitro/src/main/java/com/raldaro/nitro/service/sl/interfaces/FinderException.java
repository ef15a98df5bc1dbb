package com.raldaro.nitro.service.sl.interfaces;

/**
 * Thrown by a Finder when a filter is unknown or the lookup behind it fails.
 */
public class FinderException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public FinderException()
    {
        super();
    }

    public FinderException(String message)
    {
        super(message);
    }

    public FinderException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public FinderException(Throwable cause)
    {
        super(cause);
    }
}
