/*
 * Hands each work item's data or exception straight to the subclass merge methods with a flag that
 * turns true once the result has been retrieved, so late arrivals can be told apart. Completions
 * with nothing to carry are ignored.
 */
package com.raldaro.nitro.service.util;

public abstract class SimpleDistributedOperation<T, R> extends DistributedOperation<T, R> {
    private boolean mClosed;


    public final DeferredWorkItem<T> newWorkItem() {
        return new DistributedWorkItem();
    }

    protected R retrieveResultInternal() throws Throwable {
        // Set before the base retrieval runs, so items merged during or after it see true.
        mClosed = true;
        return super.retrieveResultInternal();
    }

    protected abstract void merge(T data, boolean closed);
    protected abstract void mergeException(Throwable exception, boolean closed);

    protected final void submitWorkItem(T data, DistributedWorkItem wi) {
        merge(data, mClosed);
    }

    protected final void submitWorkItem(Throwable exception, DistributedWorkItem wi) {
        mergeException(exception, mClosed);
    }

    @Override
    protected final void submitWorkItem(DistributedWorkItem wi) {}
}
