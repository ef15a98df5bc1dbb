package com.raldaro.nitro.service.agent;

/**
 * Generic means of indicating the percentage completion of some async operation, and a means of
 * specifying listeners for when this operation has been completed.
 * 
 * @param <T>
 */
public interface AsyncOperationStatus<T> {

  /**
   * Called once, on the thread that completes the operation.
   */
  public interface Listener<T> {
    void notifyOperationCompleted(AsyncOperationStatus<T> operation);
  }

  /**
   * Get the result of the operation. If the operation was not executed successfully, it returns
   * null.
   * 
   * @return returned result, which may be null
   */
  T getResult();

  /**
   * Returns the percentage completion of the operation.
   * 
   * @return the percentage completion
   */
  float getPctComplete();

  /**
   * Returns the current phase of the operation.
   * 
   * @return the current phase
   */
  int getPhase();

  /**
   * Returns the maximum phase of the operation.
   * 
   * @return the maximum phase
   */
  int getMaxPhase();

  /**
   * Indicates whether the operation completed.
   * 
   * @return true if completed (with error or success)
   */
  public boolean isComplete();

  /**
   * If the operation has completed, indicate whether it was successful.
   * 
   * @return true if completed and was successful
   */
  public boolean isSuccessful();

  /**
   * Wait for operation to complete.
   * 
   * @param timeout the maximum time to wait
   */
  void waitForCompletion(long timeout);

}
