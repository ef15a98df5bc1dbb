package com.raldaro.nitro.service.sl.interfaces;

/**
 * Checked base of the failures a service-layer call reports to its caller.
 */
public class ServiceLayerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServiceLayerException()
    {
        super();
    }

    public ServiceLayerException(String message)
    {
        super(message);
    }

    public ServiceLayerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ServiceLayerException(Throwable cause)
    {
        super(cause);
    }
}
