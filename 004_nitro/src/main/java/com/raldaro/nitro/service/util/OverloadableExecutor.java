package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decorator class for Executors that provides overload protection via
 * execution callbacks and re-routing of execution tasks.
 * <p>
 * User code should not see any difference with the underlying executor and can call this object
 * like a regular executor.
 * <p>
 * Internally, when a submit call is received, it first determines if it should go to the underlying
 * executor or be abandoned. If the later path is taken, the task is not run and, if a
 * {@link DeferredWorkItem} was provided, it is completed in-line by the calling thread.
 * <p>
 * Callers should expect both paths (submit to underlying executor or abandon the task and complete
 * the work item in context of thread calling the method).
 * <p>
 * To trigger movement from "broken" state to normal, there is a {@link RecoveryPolicy} object used.
 * It provides a "shouldRecover(long lastBrokenTimestamp)" method that is checked on each submit
 * while in the broken state. Alternatively, the overloadable executor might be instructed to
 * move back to normal state by an external call to {@link #reset()}.
 * <p>
 * A default implementation of {@link DisruptionPolicy} is provided. It returns
 * <code>false</code>, which means the entering the disrupted state can only be triggered by exception
 * trying to submit task. The {@link RecoveryPolicy} will also switch the broken executor back to
 * the normal state.
 * <p>
 * A listener interface {@link StateChangeListener} can be used to hook into State changes in the
 * underlying executor. A typical use is to log alerts and metrics.
 * <p>
 * The overloaded executor keeps track of cumulative run time average by an exponential moving average.
 * It can be used by the caller as a form of throttling when the running time is greater than a
 * threshold over long periods of time.
 * <p>
 * Inner classes are used to avoid object retention after task completion.
 * @see DisruptionPolicy
 * @see RecoveryPolicy
 */
public class OverloadableExecutor implements DeferredExecutor 
{
    private static final LogCategory CAT = LogCategory.getInstance(OverloadableExecutor.class);

    /** Default disruption policy (disruption only on exception) */
    private static final DisruptionPolicy sDefaultDisruptionPolicy = new DisruptionPolicy() {
        @Override
        public boolean shouldDisrupt() {
            // Never disrupts on its own; only a rejected submission or an explicit disrupt()
            // enters DISRUPTED.
            return false;
        }
    };

    private final Executor mExecutor; // non-broken asynch executor
    private final RecoveryPolicy mRecoveryPolicy; // check for recovery from broken mode
    private final DisruptionPolicy mDisruptionPolicy; // check for disruption from normal mode
    private final StateChangeListener mStateChangeListener; // listen for disruption
    /**
     * Holds the bits of a double so the average can be updated atomically by compare-and-set.
     */
    private AtomicLong mWeightedCallTime = new AtomicLong(Double.doubleToLongBits(0)); // exponential moving avg call time
    private AtomicLong mMaxCallTime = new AtomicLong(); // maximum call time
    private AtomicInteger mDisruptionCount = new AtomicInteger(); // number of broken periods
    /**
     * Weight of the previous average: at 0.7, each new call time contributes 30%.
     */
    private final double mAvgCoeff = Double.parseDouble(System.getProperty("foglight.overloadable.executor.avg.coeff", "0.7"));

    private final AtomicLong mLastBrokenTimestamp = new AtomicLong();
    /**
     * Volatile so that state changes are visible to all submitting threads. Transitions are not
     * atomic, so concurrent submits may each call disrupt or reset, and the listener can be
     * notified more than once.
     */
    private volatile State mState = State.NORMAL;

    /**
     * Simple interface for "off/on" decision that control if an overloadable executor is to be used
     * or not. Example of possible implementations:
     * <ol>
     * <li>Thread "dump" reporting blocking locked monitors on some choke point.</li>
     * <li>Underlying resource is unavailable (i.e. DB)</li>
     * <li>Arbitrary condition hard coded by the implementation, such as a specific error reported
     * by the underlying executor</li>
     * </ol>
     */
    public interface DisruptionPolicy
    {
        boolean shouldDisrupt();
    }

    /**
     * Decides when pass-through should be restored.
     */
    public interface RecoveryPolicy
    {
        boolean shouldRecover(long lastBrokenTimestamp);
    }

    /**
     * Interface to be implemented by users interested in listening to state change on the executor
     * (i.e. to extract statistics, performance data or log).
     */
    public interface StateChangeListener
    {
        void executorDisrupted(long timestamp);
        void executorRecovered(long timestamp);
    }

    private enum State { NORMAL, DISRUPTED }

    /**
     * Standard constructor.
     * 
     * @param executor the underlying executor to wrap.
     * @param recoveryPolicy recovery policy used to go back from overload mode to normal mode.
     */
    public OverloadableExecutor(Executor executor, RecoveryPolicy recoveryPolicy) {
        this(executor, recoveryPolicy, null);
    }

    /**
     * Standard constructor. Defines a listener used when state change is triggered.
     * State changes are always executed in a synchronous way.
     * 
     * @param executor the underlying executor to wrap.
     * @param recoveryPolicy recovery policy used to go back from overload mode to normal mode.
     * @param stateChangeListener the listener to report state change to. May be <code>null</code>.
     */
    public OverloadableExecutor(Executor executor, RecoveryPolicy recoveryPolicy,
                                StateChangeListener stateChangeListener) {
        this(executor, recoveryPolicy, stateChangeListener, sDefaultDisruptionPolicy);
    }

    /**
     * Standard constructor. Defines a listener used when state change is triggered.
     * State changes are always executed in a synchronous way.
     * 
     * @param executor the underlying executor to wrap.
     * @param recoveryPolicy recovery policy used to go back from overload mode to normal mode.
     * @param stateChangeListener the listener to report state change to. May be <code>null</code>.
     * @param disruptionPolicy policy to decide if an executor is disrupted.
     */
    public OverloadableExecutor(Executor executor, RecoveryPolicy recoveryPolicy, StateChangeListener stateChangeListener,
                                DisruptionPolicy disruptionPolicy) {
        mExecutor = executor;
        mRecoveryPolicy = recoveryPolicy;
        mStateChangeListener = stateChangeListener;
        mDisruptionPolicy = disruptionPolicy;
    }

    @Override
    public final <V> CallWrapper<V> submit(Callable<V> call)
    {
        // With no work item, the abandoned path has nothing to complete.
        return submit(call, null);
    }

    @Override
    public final <V> CallWrapper<V> submit(Callable<V> task, DeferredWorkItem<V> workItem)
    {
       // Check for mission critical status before submitting tasks
       switch (mState)
        {
            case NORMAL:
            {
               // If disruption is detected, switch to disrupted mode
               if (mDisruptionPolicy.shouldDisrupt())
               {
                  // The current task is dropped as well, not only later ones.
                  disrupt();

                  // Abandon the task and complete the work item in-line
                  return invokeBroken(workItem);
               }
               else
               {
                  // Normal invocation, pass the task to the executor
                  return invokeDetached(task, workItem);
               }
            }
            default:{
               // Hopefully, certain conditions are met for resuming the normal path here.
               if (mRecoveryPolicy.shouldRecover(mLastBrokenTimestamp.get())){
                  // The recovery check is made on each submit while disrupted; the listener runs
                  // on the submitting thread.
                  reset();

                  // success! invoke call again.
                  return invokeDetached(task, workItem);
               }
            }
        }

        // Still disrupted, return our work item as done.
        return invokeBroken(workItem);
    }

    /**
     * Manually trigger transition to "disrupted" mode. The implementation does not double check
     * overload cause (for instance, it won't re-try calling
     * {@link DisruptionPolicy#shouldDisrupt()}).
     * Intended purpose: 3<sup>rd</sup> party monitoring of underlying executor queue size and resource usage.
     * The state change from disrupted to normal still uses the recovery policy.
     */
    public final void disrupt(){
        // This timestamp is what RecoveryPolicy later receives and what reset reports.
        long ts = System.currentTimeMillis();
        mLastBrokenTimestamp.set(ts);
        mState = State.DISRUPTED;
        mDisruptionCount.incrementAndGet();
        if (mStateChangeListener != null) mStateChangeListener.executorDisrupted(ts);
    }
    
    /**
     * Manually trigger transition to "normal" pass-through mode. The state change from normal to
     * disrupted uses a {@link DisruptionPolicy} to decide.
     */
    public final void reset(){
        // Reports the time the disruption began, not the time of recovery.
        long ts = mLastBrokenTimestamp.get();
        mState = State.NORMAL;
        if (mStateChangeListener != null) mStateChangeListener.executorRecovered(ts);
    }

    /**
     * Query if we're in disrupted state.
     * 
     * @return <code>true</code> if call requests are abandoned.
     */
    public final boolean isDisrupted(){
        return mState == State.DISRUPTED;
    }

    private <V> CallWrapper<V> invokeBroken(DeferredWorkItem<V> workItem)
    {
        AtomicReference<DeferredWorkItem> wiRef = new AtomicReference<DeferredWorkItem>(workItem);
        CallWrapper<V> callWrapper = new CallWrapper<V>(new BrokenTask<V>(wiRef), wiRef, true);
        // Run synchronously on the caller's thread, so the work item is already completed when
        // this returns.
        callWrapper.run();
        return callWrapper;
    }

    private <V> CallWrapper<V> invokeDetached(Callable<V> call, DeferredWorkItem<V> wi)
    {
        try {
            AtomicReference<DeferredWorkItem> wiRef = new AtomicReference<DeferredWorkItem>(wi);
            CallWrapper<V> callWrapper = new CallWrapper<V>(new CallTask<V>(call, wiRef), wiRef, false);
            mExecutor.execute(callWrapper);
            return callWrapper;
        } catch (RejectedExecutionException e) {
            CAT.debug("invokeDetached: execution rejected, entering broken mode.", e);
            // A rejection by the underlying executor both abandons this task and switches the
            // executor to disrupted.
            disrupt();
            return invokeBroken(wi);
        }
    }

    /**
     * Returns this instance's call time average. It is an exponential moving average whose
     * coefficient defaults to 0.7 (
     * <code>average = coeff * old + (1-coeff) * value</code>).
     * 
     * @return weighted call time, in milliseconds.
     */
    public final double getWeightedCallTime(){
        return Double.longBitsToDouble(mWeightedCallTime.get());
    }

    /**
     * Get the maximum call time since the last call to {@link #resetMaxCallTime()} or since the
     * object creation (if never reset).
     * 
     * @return the maximum time for running one task.
     */
    public final long getMaxCallTime(){
        return mMaxCallTime.get();
    }

    /**
     * Reset maximum call time to zero.
     */
    public final void resetMaxCallTime(){
        mMaxCallTime.set(0);
    }

    /**
     * Get the disruption count since the last call to {@link #resetDisruptionCount()} or zero if
     * never disrupted.
     * 
     * @return the total disruption count.
     */
    public final int getDisruptionCount(){
        return mDisruptionCount.get();
    }

    /**
     * Reset disruption call to zero.
     */
    public final void resetDisruptionCount(){
        mDisruptionCount.set(0);
    }

    void reportCallTime(long millis)
    {
        long oldMax, newMax;
        do {
            oldMax = mMaxCallTime.get();
            newMax = Math.max(oldMax, millis);
        } while (oldMax != newMax && !mMaxCallTime.compareAndSet(oldMax, newMax));

        long oldBits, newBits;
        do {
            oldBits = mWeightedCallTime.get();
            double val = Double.longBitsToDouble(oldBits);
            // For example, with an average of 100, coeff 0.7 and a new time of 200, the result is
            // 130.
            val = val * mAvgCoeff + (millis * (1 - mAvgCoeff));
            newBits = Double.doubleToLongBits(val);
        } while (!mWeightedCallTime.compareAndSet(oldBits, newBits));
    }

    @Override
    public String toString()
    {
        return "OverloadableExecutor(" + mState + ":" + mLastBrokenTimestamp + ")";
    }

    public final class CallWrapper<V> extends FutureTask<V>
    {
        /**
         * Holds the work item until it has been completed once; getAndSet(null) ensures that
         * happens once only.
         */
        private final AtomicReference<DeferredWorkItem> mWorkItem; // "anchor" the object until complete
        private final boolean mBroken;

        public CallWrapper(Callable<V> callable, AtomicReference<DeferredWorkItem> workItem, boolean broken){
            super(callable);
            mWorkItem = workItem;
            mBroken = broken;
        }

        public boolean isAbandoned(){ return mBroken; }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning){
            DeferredWorkItem wi = mWorkItem.getAndSet(null);
            // Completes the work item only if the task has not already done so.
            if (wi != null) wi.submit(); // must inform the DeferredWorkItem that call was abandonned
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Internal task wrapper used when running normally. After the underlying callable is completed,
     * the {@link DeferredWorkItem} anchor is released, triggering object finalization
     * (hence the pruning of objects created by the {@link Callable} from memory. See
     * {@link BrokenTask}).
     */
    private final class CallTask<V> implements Callable<V>
    {
      private final Callable<V> mTargetCall;
      private final AtomicReference<DeferredWorkItem> mWorkItem; // "anchor" the DeferredWorkItem until complete

      private CallTask(Callable<V> targetCall, AtomicReference<DeferredWorkItem> workItem)
      {
         mTargetCall = targetCall;
         mWorkItem = workItem;
      }

      @Override
      public V call() throws Exception
      {
         // Times the call even when it throws, because the report is made in finally.
         long ts = System.currentTimeMillis();
         try
         {
            V res = mTargetCall.call();
            // Clearing the reference before submitting ensures a work item receives exactly one
            // completion, result or exception.
            DeferredWorkItem wi = mWorkItem.getAndSet(null);
            if (wi != null)
               wi.submit(res);
            return res;
         }
         catch (Exception ex)
         {
            DeferredWorkItem wi = mWorkItem.getAndSet(null);
            if (wi != null)
               wi.submitException(ex);

            // Re-throw the exception (same behavior as with regular executors)
            throw ex;
         }
         finally
         {
            reportCallTime(System.currentTimeMillis() - ts);

            // This time, no need for the data of the DeferredWorkItem, can safely trigger the finalization
            // of any data structures referenced during the callable evaluation.
            DeferredWorkItem wi = mWorkItem.getAndSet(null);
            // Reached only when the work item was not completed above, for example after an Error
            // rather than an Exception.
            if (wi != null)
               wi.submit();
         }
      }
   }

   /**
    * Internal task wrapper used when executor is broken down. In this case, the original callable is not run.
    * The {@link DeferredWorkItem} anchor is released, triggering object
    * finalization (hence the pruning of objects created by the {@link Callable} from memory.
    * See {@link CallTask}).
    */
   private static final class BrokenTask<V> implements Callable<V>
   {
      private final AtomicReference<DeferredWorkItem> mWorkItem; // "anchor" the DeferredWorkItem until complete

      private BrokenTask(AtomicReference<DeferredWorkItem> workItem)
      {
         mWorkItem = workItem;
      }

      @Override
      public V call() throws Exception
      {
         DeferredWorkItem wi = mWorkItem.getAndSet(null);
         if (wi != null)
            wi.submit();
         // The work item carries the outcome; the future's result is always null.
         return null; // unused/ignored anyway
      }
   }
}
