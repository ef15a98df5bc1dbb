package com.raldaro.nitro.extension;

/**
 * Extensions may optionally implement this interface. If so, this interface will be called when
 * the model is preparing for a shutdown.
 * 
 *
 */
public interface ShutdownAware {
    
    /**
     * Called when the model is preparing for a shutdown. Extensions should perform any operations
     * such as fulfilling promises prior to the model's control channel being shutdown.
     */
    void prepareForShutdown();

}
