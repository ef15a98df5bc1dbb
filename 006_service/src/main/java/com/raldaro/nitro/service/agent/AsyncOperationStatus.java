package com.raldaro.nitro.service.agent;

/**
 * Checks status of an asynchronous operation.
 */
public interface AsyncOperationStatus<T> {
    /**
     * The operation result
     * 
     * @return the result returned by the operation. Null if the operation didn't complete yet, or if it completed with
     *         an error
     */
    T getResult();
    
    /**
     * Operation progress
     * 
     * @return the progress value
     */
    float getPctComplete();
    
    /**
     * Operation phase
     * 
     * @return the current operation phase, up to the maximum value returned by {@link #getMaxPhase()}
     */
    int getPhase();
    
    /**
     * The maximum value for {@link #getPhase()}
     * 
     * @return the maximum value for the phase
     */
    int getMaxPhase();
    
    /**
     * @return true if the operation is completed either successfully, or with an error
     */
    boolean isComplete();
    
    /**
     * The operation status
     * 
     * @return true if the operation is completed successfully
     */
    boolean isSuccessful();
    
    /**
     * In case the operation completed with error, the error message
     * 
     * @return the error message describing the problem, null if operation completed successfully
     */
    String getErrorMessage();
    
    /**
     * Waits for operation completion. Should be called after async operation was initiated. Waiting will last at most
     * for the specified timeout. May return earlier than timeout expires if operation is completed.
     * 
     * @param timeout
     *            the amount of time (in milliseconds) to wait for operation to complete. If operation completes before
     *            that time, return will be immediate
     */
    void waitForCompletion(long timeout);
    
    /**
     * Asynchronous operation listener - can be registered before the operation is completed
     */
    public interface Listener<T> {
        /**
         * Notifies the listener on completion of the async operation. Can be called from the thread which completes the
         * operation, i.e. must be executed quickly.
         * 
         * @param operation
         *            the completed operation
         */
        void notifyOperationCompleted(AsyncOperationStatus<T> operation);
    }
    
}
