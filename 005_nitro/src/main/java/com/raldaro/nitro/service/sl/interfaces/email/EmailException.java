package com.raldaro.nitro.service.sl.interfaces.email;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when an email cannot be sent, e.g. no mail host is configured.
 */
public class EmailException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public EmailException()
    {
        super();
    }

    public EmailException(String message)
    {
        super(message);
    }

    public EmailException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EmailException(Throwable cause)
    {
        super(cause);
    }
}
