package com.raldaro.nitro.api.async;

/**
 * Reports on the progress of an asynchronous operation.
 * 
 * This interface supports two different styles of reporting progress - pushing or polling.  When
 * pushing,this tracker will transition from incomplete to complete on its own and will store the
 * operation's result.  When polling, this tracker gives clients information on an ongoing operation
 * and allows receipt of the result as with the push model. You may poll on this interface to
 * determine progress or call {@link #waitForCompletion(long)} to block until the operation completes.
 *
 * @param <T> The type of result that is read upon completion (if one exists).
 */
public interface AsyncOperationStatus<T> {

    /**
     * @return The result of a completed task.
     * @throws IllegalStateException If we are not yet complete.
     * @throws NullPointerException If our task completed with no specific result.
     */
    T getResult();
    
    /**
     * @return the operation's percent complete.  That is, the number of completed steps over the total number of steps.
     * @throws IllegalStateException If this operation is dead.
     */
    float getPctComplete();
 
    /**
     * @return the current phase for this operation.  This may be used by an implementation as a way of signaling finished parts of a larger operation.
     * @throws IllegalStateException If this operation is dead.
     */
    int getPhase();
    
    /**
     * @return the maximum number of phases the work has.
     * @throws IllegalStateException If this operation is dead.
     */
    int getMaxPhase();
    
    /**
     * @return true if compete
     */
    boolean isComplete();
    
    /**
     * @return true if the operation completed successfully.
     */
    public boolean isSuccessful();

    /**
     * @return can return a null value, do not throw IllegalState Exception. if this status is in a finished state, then can return the message that was stored when the operation this status is tracking called setError.
     */
    public String getErrorMessage();    

    /**
     * @return the NLS Identifier that can be used to look up the error message that is displayed to the user.
     */
    public String getErrorCode();    

    
    /**
     * Wait for this operation to complete.
     * 
     * @param timeout The amount of time in milliseconds to wait for completion or 0 to wait indefinitely.
     * @throws IllegalStateException If the operation was cancelled.
     */
    public void waitForCompletion(long timeout);
    
}
