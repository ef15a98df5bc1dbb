/*
 * Runs submitted callables on a wrapped Executor while tracking whether it is healthy, and answers
 * callers at once when it is not. In NORMAL state each submit goes to the executor unless the
 * disruption policy fires; a rejected execution or disrupt() switches to DISRUPTED, where submits
 * only release their work item until the recovery policy, given the last disruption time, allows a
 * reset. Each submit returns a CallWrapper that shares an AtomicReference to the optional work
 * item with its task, and whichever step takes the reference first notifies the item. Finished
 * calls feed a maximum and a weighted average call time.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class OverloadableExecutor implements DeferredExecutor {
    private static final LogCategory CAT = LogCategory.getInstance(OverloadableExecutor.class);

    /**
     * With this default, only a rejected execution or an explicit disrupt() leaves NORMAL.
     */
    private static final DisruptionPolicy sDefaultDisruptionPolicy = new DisruptionPolicy() {
        public boolean shouldDisrupt() {
            return false;
        }
    };


    private final Executor mExecutor;
    private final RecoveryPolicy mRecoveryPolicy;
    private final DisruptionPolicy mDisruptionPolicy;
    private final StateChangeListener mStateChangeListener;

    /**
     * Stores the average as raw double bits so it can be updated by compare-and-set; it starts at
     * 0.0.
     */
    private AtomicLong mWeightedCallTime = new AtomicLong(Double.doubleToLongBits(0));
    private AtomicLong mMaxCallTime = new AtomicLong();
    private AtomicInteger mDisruptionCount = new AtomicInteger();
    /**
     * Share of the old average kept on each update, read once per instance; with 0.7 each new call
     * time contributes 30%.
     */
    private final double mAvgCoeff = Double.parseDouble(System.getProperty("foglight.overloadable.executor.avg.coeff", "0.7"));


    /**
     * Time of the last disruption, passed to the recovery policy and the listener.
     */
    private final AtomicLong mLastBrokenTimestamp = new AtomicLong();
    /**
     * Volatile so a state change made on one thread is seen by submits on others.
     */
    private volatile State mState = State.NORMAL;


    public OverloadableExecutor(Executor executor, RecoveryPolicy recoveryPolicy) {
        this(executor, recoveryPolicy, null);
    }

    /**
     * A null listener is allowed; both notifications check for it.
     */
    public OverloadableExecutor(Executor executor, RecoveryPolicy recoveryPolicy, StateChangeListener stateChangeListener) {
        this(executor, recoveryPolicy, stateChangeListener, sDefaultDisruptionPolicy);
    }

    public OverloadableExecutor(Executor executor, RecoveryPolicy recoveryPolicy, StateChangeListener stateChangeListener, DisruptionPolicy disruptionPolicy) {
        mExecutor = executor;
        mRecoveryPolicy = recoveryPolicy;
        mStateChangeListener = stateChangeListener;
        mDisruptionPolicy = disruptionPolicy;
    }

    public final <V> CallWrapper<V> submit(Callable<V> task) {
        return submit(task, null);
    }

    /**
     * While NORMAL, the disruption policy is asked on every submit, and if it fires this call
     * itself is answered in broken mode. While DISRUPTED, every submit asks the recovery policy,
     * and a yes resets to NORMAL and runs this task normally. A null work item means nothing is
     * notified.
     */
    public final <V> CallWrapper<V> submit(Callable<V> task, DeferredWorkItem<V> workItem) {
        switch (mState) {
            case NORMAL:
                if (mDisruptionPolicy.shouldDisrupt()) {
                    disrupt();
                    return invokeBroken(workItem);
                }
                return invokeDetached(task, workItem);
            default: {
                if (mRecoveryPolicy.shouldRecover(mLastBrokenTimestamp.get())) {
                    reset();
                    return invokeDetached(task, workItem);
                }
                return invokeBroken(workItem);
            }
        }
    }

    /**
     * Nothing stops repeated calls, so disrupting while already disrupted moves the timestamp,
     * bumps the count and notifies the listener again.
     */
    public final void disrupt() {
        long ts = System.currentTimeMillis();
        mLastBrokenTimestamp.set(ts);
        mState = State.DISRUPTED;
        mDisruptionCount.incrementAndGet();
        if (mStateChangeListener != null) {
            mStateChangeListener.executorDisrupted(ts);
        }
    }

    /**
     * The last disruption timestamp and the disruption count are kept, not cleared.
     */
    public final void reset() {
        long ts = mLastBrokenTimestamp.get();
        mState = State.NORMAL;
        if (mStateChangeListener != null) {
            mStateChangeListener.executorRecovered(ts);
        }
    }

    public final boolean isDisrupted() {
        return mState == State.DISRUPTED;
    }

    /**
     * The BrokenTask runs on the caller's thread, so the work item is released with no result
     * before the wrapper is returned, and the wrapper's get() yields null.
     */
    private static <V> CallWrapper<V> invokeBroken(DeferredWorkItem<V> workItem) {
        AtomicReference<DeferredWorkItem> wiRef = new AtomicReference<DeferredWorkItem>(workItem);
        CallWrapper<V> callWrapper = new CallWrapper<V>(new BrokenTask<V>(wiRef), wiRef, true);
        callWrapper.run();
        return callWrapper;
    }

    /**
     * If the executor refuses the task, this call disrupts the executor and falls back to broken
     * mode, so the caller still gets a completed wrapper.
     */
    private <V> CallWrapper<V> invokeDetached(Callable<V> call, DeferredWorkItem<V> wi) {
        try {
            AtomicReference<DeferredWorkItem> wiRef = new AtomicReference<DeferredWorkItem>(wi);
            CallWrapper<V> callWrapper = new CallWrapper<V>(new CallTask<V>(call, wiRef), wiRef, false);
            mExecutor.execute(callWrapper);
            return callWrapper;
        }
        catch (RejectedExecutionException e) {
            CAT.debug("invokeDetached: execution rejected, entering broken mode.", e);
            disrupt();
            return invokeBroken(wi);
        }
    }

    /**
     * CallWrapper that backs all the invocations.
     */
    public static final class CallWrapper<V> extends FutureTask<V> {
        private final AtomicReference<DeferredWorkItem> mWorkItem;
        private final boolean mBroken;

        private CallWrapper(Callable<V> callable, AtomicReference<DeferredWorkItem> workItem, boolean broken) {
            super(callable);
            mWorkItem = workItem;
            mBroken = broken;
        }

        public boolean isAbandoned() {
            return mBroken;
        }

        /**
         * Takes the work item before cancelling, so a task still running finds the reference empty
         * and does not also deliver its result.
         */
        public boolean cancel(boolean mayInterruptIfRunning) {
            DeferredWorkItem wi = mWorkItem.getAndSet(null);
            if (wi != null) {
                wi.submit();
            }
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Task that is executed in broken mode.
     * In broken mode the purpose is to clear the work item without
     * waiting for any results.
     */
    private static final class BrokenTask<V> implements Callable<V> {
        private final AtomicReference<DeferredWorkItem> mWorkItem;

        private BrokenTask(AtomicReference<DeferredWorkItem> workItem) {
            mWorkItem = workItem;
        }

        public V call() throws Exception {
            DeferredWorkItem wi = mWorkItem.getAndSet(null);
            if (wi != null) {
                wi.submit();
            }
            return null;
        }
    }

    /**
     * Task that is executed in healthy state.
     */
    private final class CallTask<V> implements Callable<V> {
        private final Callable<V> mTargetCall;
        private final AtomicReference<DeferredWorkItem> mWorkItem;

        private CallTask(Callable<V> targetCall, AtomicReference<DeferredWorkItem> workItem) {
            mTargetCall = targetCall;
            mWorkItem = workItem;
        }

        /**
         * Failures are rethrown after being delivered so the FutureTask records them too, and the
         * finally block times failed calls as well as successful ones.
         */
        public V call() throws Exception {
            long ts = System.currentTimeMillis();
            try {
                try {
                    V res = mTargetCall.call();
                    DeferredWorkItem wi = mWorkItem.getAndSet(null);
                    if (wi != null) {
                        wi.submit(res);
                    }
                    return res;
                }
                catch (Exception ex) {
                    DeferredWorkItem wi = mWorkItem.getAndSet(null);
                    if (wi != null) {
                        wi.submitException(ex);
                    }
                    throw ex;
                }
                catch (Error e) {
                    DeferredWorkItem wi = mWorkItem.getAndSet(null);
                    if (wi != null) {
                        wi.submitException(e);
                    }
                    throw e;
                }
            }
            finally {
                reportCallTime(System.currentTimeMillis() - ts);
                // Clear the ref to the results queue, in case it was not done by result submitter.
                DeferredWorkItem wi = mWorkItem.getAndSet(null);
                if (wi != null) {
                    wi.submit();
                }
            }
        }
    }

    public final double getWeightedCallTime() {
        return Double.longBitsToDouble(mWeightedCallTime.get());
    }

    public final long getMaxCallTime() {
        return mMaxCallTime.get();
    }

    public final void resetMaxCallTime() {
        mMaxCallTime.set(0);
    }

    public final int getDisruptionCount() {
        return mDisruptionCount.get();
    }

    public final void resetDisruptionCount() {
        mDisruptionCount.set(0);
    }

    /**
     * The max loop exits once the stored max is already at least millis or the swap succeeds. The
     * average becomes old * coeff + millis * (1 - coeff); with 0.7, an old 100 and a 200 ms call
     * give 130, and a first 200 ms call from 0 gives 60. A failed swap means another thread
     * changed the bits, so the loop retries with the new value.
     */
    void reportCallTime(long millis) {
        // Set max
        for (;;) {
            long oldMax = mMaxCallTime.get();
            long newMax = Math.max(oldMax, millis);
            if (oldMax == newMax || mMaxCallTime.compareAndSet(oldMax, newMax)) {
                break;
            }
        }
        // Update weighted ave
        for (;;) {
            long oldBits = mWeightedCallTime.get();
            double val = Double.longBitsToDouble(oldBits);
            val = val * mAvgCoeff + ((double) millis) * (1.0 - mAvgCoeff);
            long newBits = Double.doubleToLongBits(val);
            if (mWeightedCallTime.compareAndSet(oldBits, newBits)) {
                break;
            }
        }
    }

    public String toString() {
        return "OverloadableExecutor(" + mState + ":" + mLastBrokenTimestamp + ")";
    }

    private enum State {NORMAL, DISRUPTED}

    /**
     * Asked on every submit while disrupted, with the time of the last disruption.
     */
    public interface RecoveryPolicy {
        boolean shouldRecover(long lastBrokenTimestamp);
    }

    public interface DisruptionPolicy {
        boolean shouldDisrupt();
    }

    public interface StateChangeListener {
        void executorDisrupted(long ts);
        /**
         * Receives the last disruption time, not the time of recovery.
         */
        void executorRecovered(long lastBrokenTimestamp);
    }
}
