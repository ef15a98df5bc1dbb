package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Base of the failures of the registry service.
 */
public class RegistryServiceException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public RegistryServiceException()
    {
        super();
    }

    public RegistryServiceException(String message)
    {
        super(message);
    }

    public RegistryServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RegistryServiceException(Throwable cause)
    {
        super(cause);
    }
}
