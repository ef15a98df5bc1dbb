package com.raldaro.nitro.service.util;

/**
 * The interface for deferred execution work-items.  A work item's execution
 * may be submitted for deferred execution, immediate execution, or an exceptional
 * execution.
 *
 * @param <T> work item data type
 */
public interface DeferredWorkItem<T>
{
    /**
     * Submits for deferred execution, when the execution completes, the
     * execution result is set to the specified value.
     */
    void submit(T value);

    /**
     * Submits for immediate execution, when the execution completes, the
     * execution result is set to null.
     */
    void submit();

    /**
     * Submits for exceptional execution, when the execution completes, the
     * execution result is set to the specified exception.
     */
    void submitException(Throwable e);
}
