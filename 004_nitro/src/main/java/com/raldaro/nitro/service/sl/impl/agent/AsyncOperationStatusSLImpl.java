/*
 * Adapts an AsyncOperationStatus to the AsyncOperationStatusSL interface by forwarding each call,
 * unchanged, to the status held in a final field. Progress, phase, completion and result are
 * therefore whatever the wrapped object reports at the moment of the call.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AsyncOperationStatus;
import com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL;

/** {@inheritDoc} */
public class AsyncOperationStatusSLImpl<T> implements AsyncOperationStatusSL<T> {

    /** async operation status */
    private final AsyncOperationStatus<T> mAsyncOperationStatus;

    /**
     * @param asyncOperationStatus async operation status
     */
    public AsyncOperationStatusSLImpl(AsyncOperationStatus<T> asyncOperationStatus) {
        // Stored as given with no null check, so a null argument surfaces only when a method is
        // first called.
        mAsyncOperationStatus = asyncOperationStatus;
    }

    /** {@inheritDoc} */
    public T getResult() {
        return mAsyncOperationStatus.getResult();
    }

    /** {@inheritDoc} */
    public float getPctComplete() {
        return mAsyncOperationStatus.getPctComplete();
    }

    /** {@inheritDoc} */
    public int getPhase() {
        return mAsyncOperationStatus.getPhase();
    }

    /** {@inheritDoc} */
    public int getMaxPhase() {
        return mAsyncOperationStatus.getMaxPhase();
    }

    /** {@inheritDoc} */
    public boolean isComplete() {
        return mAsyncOperationStatus.isComplete();
    }

    /** {@inheritDoc} */
    public boolean isSuccessful() {
        return mAsyncOperationStatus.isSuccessful();
    }

    /** {@inheritDoc} */
    public void waitForCompletion(long timeout) {
        // Any blocking and the meaning of the timeout come from the wrapped status. No outcome is
        // returned, so completion has to be read from isComplete afterwards.
        mAsyncOperationStatus.waitForCompletion(timeout);
    }
}
