/*
 * Signals that a storage configuration object could not be found; each instance carries the same
 * fixed message, with or without a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Indicates that a configuration object could not be found.
 */
public class StorageConfigurationNotFoundException extends ServiceLayerRuntimeException 
{
    /**
     * Both constructors pass this text, so callers cannot supply their own message.
     */
    private static final String fixedmessage = "Storage Configuration not found.";
    
    public StorageConfigurationNotFoundException() 
    {
        super(fixedmessage);
    }

    public StorageConfigurationNotFoundException(Throwable cause) 
    {
        super(fixedmessage, cause);        
    }
    


}
