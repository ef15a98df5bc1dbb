package com.raldaro.nitro.service.sl.interfaces.model;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when a dynamic model configuration is incomplete or not valid.
 */
public class InvalidConfigurationException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException()
    {
        super();
    }

    public InvalidConfigurationException(String message)
    {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
