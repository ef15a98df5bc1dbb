package com.raldaro.nitro.service.util;

/**
 * Distributed operation that merges no value. Each failed work item is passed to
 * {@link #handleException(Throwable)}, and whenever all submitted work items are
 * done {@link #handleIntermission()} is called.
 *
 * @param <T>   Generic work item data type.
 */
public abstract class CascadingDistributedOperation<T>
extends DistributedOperation<T, Void>
{
    @Override
    protected final Void getMergedValue()
    {
        return null;
    }

    @Override
    protected final Throwable getMergedException()
    {
        return null;
    }

    /**
     * Each new work item is tracked by this operation, so completion is counted over all items
     * handed out.
     */
    public final DeferredWorkItem<T> newWorkItem()
    {
        return new DistributedOperation.DistributedWorkItem();
    }

    protected abstract void handleException(Throwable e);

    protected abstract void handleIntermission();

    /**
     * Results are dropped; only failures and completion matter here.
     */
    @Override
    protected final void submitWorkItem(T data, DistributedWorkItem wi)
    {
    }

    @Override
    protected final void submitWorkItem(Throwable e, DistributedWorkItem wi)
    {
        handleException(e);
    }

    @Override
    protected final void submitWorkItem(DistributedWorkItem wi)
    {

    }

    /**
     * Called after each submission, so the intermission hook may run more than once if more items
     * are added after all earlier ones are done.
     */
    @Override
    protected void afterWorkItemSubmitted(DistributedWorkItem wi)
    {
        if (isDone())
        {
            handleIntermission();
        }
    }


}
