package com.raldaro.nitro.service.agent.spi;

/**
 * The core interface for platform information. Provides information on the
 * operating systems that the implementation is able to handle. 
 */
public interface PlatformAware {
    
    
    /**
     * Returns the platforms this implementation is able to handle.
     */
    public PlatformInfo getPlatformInfo();
    
}
