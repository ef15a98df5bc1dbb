package com.raldaro.nitro.service.sl.interfaces.action;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when an action cannot be looked up or its metadata read.
 */
public class ActionServiceException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public ActionServiceException()
    {
        super();
    }

    public ActionServiceException(String message)
    {
        super(message);
    }

    public ActionServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ActionServiceException(Throwable cause)
    {
        super(cause);
    }
}
