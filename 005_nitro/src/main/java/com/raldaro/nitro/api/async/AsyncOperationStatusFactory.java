package com.raldaro.nitro.api.async;

import com.raldaro.nitro.api.CoreService;

/**
 * Provides methods to create status that allows us to perform long-running processes and track their management.
 * 
 */
@CoreService
public interface AsyncOperationStatusFactory {

    
    /**
     * Create a status that exposes complete info, providing the ability to update progress via {@link Status#getProgress()}
     * @param <T> The type of the operation's result.
     * @return a new status.
     */
    <T> AsyncOperationStatusFactory.Status<T> createAsyncOperationStatus();
    
    
    /**
     * The full interface representing both the controller ({@link AsyncOperationProgress}) and client ({@link AsyncOperationStatus}) based contracts.
     * @param <T> The type of the operation's result.
     */
    public interface Status<T> extends AsyncOperationStatus<T> {
        
        /**
         * Gets an interface for controlling our operation's status.
         * @return A non-null progress interface.
         */
        AsyncOperationProgress<T> getProgress();
        
    }
}
