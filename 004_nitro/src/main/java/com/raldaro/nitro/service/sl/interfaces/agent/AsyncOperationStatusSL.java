package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * Progress handle for a long-running operation. getPctComplete is a fraction from 0 to 1, not a
 * percentage: half done reads 0.5. Phases are 1-based up to getMaxPhase, so phase 2 of 4 means the
 * second of four phases. getResult is null until the operation succeeds, so check isSuccessful
 * rather than isComplete before reading it, because an operation can complete without succeeding.
 * waitForCompletion blocks with no time limit when the timeout is zero or negative.
 */
public interface AsyncOperationStatusSL<T> {

    /**
     * Retrieves the result of the operation, if the operation
     * has finished successfully.
     * 
     * @return the operation results or null if the information
     *         is not available yet.
     */
    T getResult();

    /**
     * Returns an estimate completion progress from zero (0) to one (1);
     * 
     * @return estimated completion percentage.
     */
    float getPctComplete();

    /**
     * Returns the operation phase (relative to {@link #getMaxPhase()}).
     * 
     * @return operation phase number.
     */
    int getPhase();

    /**
     * Returns the operation maximum phase (where 1-based phases are in the range
     * of 1...{@link #getMaxPhase()}).
     * 
     * @return overall number of operation phases.
     */
    int getMaxPhase();

    /**
     * Gets a value tha indicates whether the operation has completed.
     * 
     * @return true if the operation has completed; false otherwise.
     */
    boolean isComplete();
    
    /**
     * Returns true, if the operation succeeded. This means that status is
     * completed, and ghe result is available.
     * 
     * @return true if the operation succeeded and result can be fetched, false
     *         otherwise
     */
    boolean isSuccessful();
    
    /**
     * Waits until the operation has completed.
     * 
     * @param timeout
     *            maximum amount of time to wait for the operation to complete.
     *            If timeout is less than or equal to zero, the method will wait
     *            indefinitely.
     */
    void waitForCompletion(long timeout);

}
