/*
 * Adapts an AsyncOperationStatus with one result type to the AsyncOperationStatusSL interface of
 * another type. Progress, phase, completion and waiting calls pass straight to the held status.
 * getResult fetches the raw result and converts it through the subclass's wrapResult.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AsyncOperationStatus;
import com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL;

public abstract class WrappedAsyncOperationStatusSLImpl<T, R> implements AsyncOperationStatusSL<T>
{

	private final AsyncOperationStatus<R> mAsyncOperationStatus;

	public WrappedAsyncOperationStatusSLImpl(AsyncOperationStatus<R> aAsyncOperationStatus)
	{
		mAsyncOperationStatus = aAsyncOperationStatus;
	}

	protected abstract T wrapResult(final R aResult);

	public T getResult()
	{
		// The raw result is fetched again and converted on every call, because this class stores
		// no converted value.
		return wrapResult(mAsyncOperationStatus.getResult());
	}

	public float getPctComplete()
	{
		return mAsyncOperationStatus.getPctComplete();
	}

	public int getPhase()
	{
		return mAsyncOperationStatus.getPhase();
	}

	public int getMaxPhase()
	{
		return mAsyncOperationStatus.getMaxPhase();
	}

	public boolean isComplete()
	{
		return mAsyncOperationStatus.isComplete();
	}

	public boolean isSuccessful()
	{
		return mAsyncOperationStatus.isSuccessful();
	}

	public void waitForCompletion(final long aTimeoutMilis)
	{
		mAsyncOperationStatus.waitForCompletion(aTimeoutMilis);
	}
}
