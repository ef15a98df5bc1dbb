package com.raldaro.nitro.service.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A distributed operation which can handle timeouts by implementing
 * a {@link FallbackHandler}.
 *
 * @param <T> The result data type
 * @param <R> The output data type
 * @param <H> The handback type
 */
public abstract class FallbackDistributedOperation<T,R,H> extends DistributedOperation<T,R> {
    // work items that have not been submitted yet
    private final Collection<WorkItemImpl> mWorkItems = new ArrayList<WorkItemImpl>(4);
    /**
     * Set once the result is retrieved; after that values are no longer merged but passed to the
     * handler as late values.
     */
    private boolean mClosed;

    /**
     * Create a new work item and return it.  The work item must eventually be submitted, or the operation cannot
     * complete.
     *
     * @param handler the handler which will be invoked in case of a timeout
     * @param handback an optional handback object (passed through to the handler)
     * @return the new work item
     */
    public final DeferredWorkItem<T> newWorkItem(final FallbackHandler<T,H> handler, final H handback) {
        synchronized (getLock()) {
            // Built under the lock so the list and the token count in the superclass stay in step.
            final WorkItemImpl wi = new WorkItemImpl(handler, handback);
            mWorkItems.add(wi);
            return wi;
        }
    }

    /**
     * Merge a single value into the in-progress result.  The mutual exclusion lock is held when this method is called.
     * <p>
     * This method is called any time a result is received from a task, <b>or</b> an artificial result is received
     * to fill in for a timed-out task which never called <code>submit</code> (exceptions not included).
     *
     * @param value the value to merge into the result
     */
    protected abstract void merge(T value);

    /**
     * Merge a single exception into the in-progress result.  The mutual exclusion lock is held when this method
     * is called.
     * <p>
     * This method is called any time an exception result is received from a task.
     *
     * @param exception the value to merge into the result
     */
    protected abstract void mergeException(Throwable exception);

    @Override
    protected final void submitWorkItem(final T value, final DistributedWorkItem workItem) {
        removeWorkItem(workItem);
        // A value arriving after retrieval would change a result already returned, so it is passed
        // to the item's handler instead.
        if (!mClosed) merge(value);
        else ((WorkItemImpl) workItem).processLateValue(value);
    }

    @Override
    protected final void submitWorkItem(final Throwable value, final DistributedWorkItem workItem) {
        removeWorkItem(workItem);
        // Exceptions arriving after retrieval are dropped; no handler is told of them.
        if (!mClosed) mergeException(value);
    }

    @Override
    protected final void submitWorkItem(final DistributedWorkItem workItem) {
        // submitted without a value: nothing to merge, and no fallback is needed
        removeWorkItem(workItem);
    }

    private void removeWorkItem(final DistributedWorkItem workItem) {
        assert Thread.holdsLock(getLock());
        //noinspection SuspiciousMethodCalls
        mWorkItems.remove(workItem);
    }

    @Override
    protected R retrieveResultInternal() throws Throwable {
        // Closing before filling in means any later submission takes the late-value path and is
        // not merged twice.
        mClosed = true;
        mergeFallbackValues();
        return super.retrieveResultInternal();
    }

    private void mergeFallbackValues() {
        assert Thread.holdsLock(getLock());
        // Every item still in the list never submitted, so its handler supplies a substitute
        // value; exceptions are never substituted.
        for (final WorkItemImpl item : mWorkItems) {
            final T val = item.getFallbackValue();
            merge(val);
        }
        // Cleared so a second retrieve does not merge the fallback values again.
        mWorkItems.clear();
    }

    public interface FallbackHandler<T,H> {
        /**
         * Notify the handler that the given data was received after the result was retrieved.  This gives
         * implementations a chance to keep data that would otherwise be lost after the operation completes.
         *
         * @param data the data that was received outside of the normal execution of the operation
         * @param handback the handback object
         */
        void processLateValue(T data, H handback);

        /**
         * Get the fallback value, used in case a task timed out.
         *
         * @param handback the handback object
         * @return the fallback value
         */
        T getFallbackValue(H handback);
    }

    /**
     * Carries the handler and handback per task so fallback and late values are decided for that
     * task alone.
     */
    private class WorkItemImpl extends DistributedWorkItem {
        private final FallbackHandler<T,H> mHandler;
        private final H mHandback;

        private WorkItemImpl(final FallbackHandler<T,H> handler, final H handback) {
            mHandler = handler;
            mHandback = handback;
        }

        /**
         * Process a late value that returns from the task after the operation has already closed.
         *
         * @param value the value that was passed to submit
         */
        public void processLateValue(final T value) {
            mHandler.processLateValue(value, mHandback);
        }

        /**
         * Get the fallback value for this work item.
         *
         * @return the fallback value
         */
        public T getFallbackValue() {
            return mHandler.getFallbackValue(mHandback);
        }
    }
}
