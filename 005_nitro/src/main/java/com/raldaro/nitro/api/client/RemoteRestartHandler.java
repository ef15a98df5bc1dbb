package com.raldaro.nitro.api.client;

import com.raldaro.nitro.api.async.AsyncOperationStatus;

/**
 * Extension point allowing clients to restart the process running this handler.
 * This may not be an individual service, but may instead represent some kind of 
 * geneirc startup for the entire client (if multiple services are running).
 * 
 *
 */
@RemoteClientService
public interface RemoteRestartHandler {

    /**
     * Report whether we're currently able to be restarted.
     * @return false if some resource prevents us from restarting because we might corrupt it.
     */
    boolean isRestartable();
    
    /**
     * Performs a restart of our service.
     * @return Status on our restart's progress.  May start immediately and must occur only once.
     * @throws IllegalStateException if we are currently marked as not restartable.
     */
    AsyncOperationStatus<Void> restart();
    
}
