package com.raldaro.nitro.service.sl.interfaces.config;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Base of the failures of the configuration service.
 */
public class ConfigException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public ConfigException()
    {
        super();
    }

    public ConfigException(String message)
    {
        super(message);
    }

    public ConfigException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ConfigException(Throwable cause)
    {
        super(cause);
    }
}
