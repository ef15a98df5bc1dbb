package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.api.async.AsyncOperationStatus;

/**
 * Narrows the generic AsyncOperationStatus for service-layer use; the redeclarations only add
 * documentation, and T is the type returned by getResult.
 */
public interface AsyncOperationStatusSL<T> extends AsyncOperationStatus<T>
{
	/**
	 * Returns the result of the operation.
	 */
	@Override
	public T getResult();

	/**
	 * Returns how much of the operation has been completed.
	 */
	@Override
	public float getPctComplete();

	/**
	 * Returns the current phase of the operation.
	 */
	@Override
	public int getPhase();

	/**
	 * Returns the last phase of the operation.
	 */
	@Override
	public int getMaxPhase();

	/**
	 * Checks if the operation is complete
	 * 
	 * @return true if the operation has been processed or failed
	 */
	@Override
	public boolean isComplete();

	/**
	 * If the operation is complete, returns whether the operation was successful
	 * 
	 * @return true if the operation completed successfully, false otherwise
	 */
	@Override
	public boolean isSuccessful();

	/**
	 * If the operation is completed, and was not successful, then return here an
	 * error message that was retrieved during processing. If no error occured
	 * then null is returned.
	 * 
	 * @return an error message, or null if the operation is not finished,
	 *         didn't have an error, or was not successful
	 */
	@Override
	public String getErrorMessage();

	/**
	 * Wait for the specified amount of time (in milliseconds) for the
	 * AsyncOperation to complete
	 * 
	 * @param timeout
	 *            The time (in milliseconds) to wait for the AsyncOperation to
	 *            complete.
	 */
	@Override
	public void waitForCompletion(long timeout);
}
