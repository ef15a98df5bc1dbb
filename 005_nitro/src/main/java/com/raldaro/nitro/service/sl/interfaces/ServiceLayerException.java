package com.raldaro.nitro.service.sl.interfaces;

/**
 * Base of the failures a service-layer call reports to its caller. Unchecked: the service code
 * throws its subclasses from methods that do not declare them.
 */
public class ServiceLayerException extends RuntimeException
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
