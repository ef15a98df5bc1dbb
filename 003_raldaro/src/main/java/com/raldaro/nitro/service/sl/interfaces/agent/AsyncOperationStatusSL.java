package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * AsyncOperationStatus allows query of operation status, and retrieval of result/failure whenever
 * the operation is complete.
 * 
 */
public interface AsyncOperationStatusSL<T> {

    /**
     * Polls the operation to find out if it has completed.
     * 
     * @return true if the operation is complete, false otherwise.
     */
    boolean isComplete();

    /**
     * Returns true if the async operation was successful.
     * 
     * @return true if the async operation has completed without error, false if it has
     *         either not yet completed or failed.
     */
    boolean isSuccessful();

    /**
     * Gets the result of the asynchronous operation.
     * 
     * @return The result; may be null if the operation has not completed.
     */
    T getResult();

    /**
     * Gets a string describing the failure, only if the operation failed.
     * 
     * @return failure message string
     */
    String getErrorMessage();

    /**
     * Gets the percentage complete of the operation.
     * 
     * @return a float in the range 0-100.
     */
    float getPctComplete();

    /**
     * Gets the current phase of the operation.
     * 
     * @return the current phase
     */
    int getPhase();

    /**
     * The highest phase number; getPhase runs from its start value up to this number.
     */
    int getMaxPhase();

    /**
     * This call will block until the operation is complete or the timeout is exceeded.
     * 
     * @param timeout how long to wait
     */
    void waitForCompletion(final long timeout);

}
