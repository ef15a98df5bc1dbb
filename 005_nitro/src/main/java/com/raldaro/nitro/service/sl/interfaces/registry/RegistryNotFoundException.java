package com.raldaro.nitro.service.sl.interfaces.registry;

/**
 * Thrown when a registry variable or value cannot be found.
 */
public class RegistryNotFoundException extends RegistryServiceException
{
    private static final long serialVersionUID = 1L;

    public RegistryNotFoundException()
    {
        super();
    }

    public RegistryNotFoundException(String message)
    {
        super(message);
    }

    public RegistryNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RegistryNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
