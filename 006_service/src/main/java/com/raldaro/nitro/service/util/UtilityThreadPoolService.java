/*
 * Runs tasks for a managed service on a thread pool whose size grows with the processor count. The
 * service's start sets up a thread group and an executor, then turns the configured base sizes and
 * scale factors into effective core and maximum sizes. Its queue refuses tasks while the pool is
 * below its maximum, so new threads start before any task waits. Each task runs under a service
 * security context, and a failing task's cause goes to the worker's uncaught-exception handler.
 * Waiting for all tasks swaps in a fresh executor and drains the old one within a timeout.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.management.ObjectName;

public class UtilityThreadPoolService extends AbstractNitrogenService implements UtilityThreadPoolServiceMBean, Executor {

    private static final LogCategory CAT        = LogCategory.getInstance(UtilityThreadPoolService.class);

    private static final int  DEFAULT_CORE_POOL_SIZE = 2;
    private static final int  DEFAULT_MAX_POOL_SIZE  = 5;
    private static final int  DEFAULT_IDLE_TIME_MS   = 30000;
    /**
     * Shared by every instance, so each executor's thread factory gets a distinct pool number.
     */
    protected static final AtomicInteger sPoolNumber = new AtomicInteger(1);

    private int               mCoreThreadPoolSize;
    private int               mMaxThreadPoolSize;
    private int               mCoreScaleFactor       = 2;
    private int               mMaxScaleFactor        = 4;
    private int               mEffectiveMinThreads;
    private int               mEffectiveMaxThreads;
    /**
     * Volatile because waitForAllTasksToComplete replaces the executor while other threads may be
     * submitting.
     */
    private volatile UtilityThreadPoolExecutor     mExecutor;
    /**
     * The last totals and the deltas are updated only by prepareServiceabilityMetrics.
     */
    private long              mLastTaskCount;
    private long              mTaskCountDelta;
    private long              mLastCompletedTaskCount;
    private long              mCompletedTaskCountDelta;
    private String            mPoolName;
    private ThreadGroup       mThreadGroup;
    private final ReentrantLock submitLock = new ReentrantLock();

    public UtilityThreadPoolService() {

        mCoreThreadPoolSize = DEFAULT_CORE_POOL_SIZE;
        mMaxThreadPoolSize = DEFAULT_MAX_POOL_SIZE;
    }

    public String getPoolName() {

        return mPoolName;
    }

    public void setPoolName(String poolName) {

        mPoolName = poolName;
    }

    public ThreadGroup getThreadGroup() {

        return mThreadGroup;
    }

    public void setThreadGroup(ThreadGroup threadGroup) {

        mThreadGroup = threadGroup;
    }

    @Override
    protected void startService() throws Exception {

        if (getPoolName() == null) {

            setPoolName("pool");
        }

        if (null == mThreadGroup) {

            mThreadGroup = new ThreadGroup(getPoolName());
        }
        // The executor starts with the raw configured sizes. resetThreadPoolSize then applies the
        // effective sizes; before this point it does nothing, so setters called before start only
        // store their values.
        mExecutor = new UtilityThreadPoolExecutor(new ThreadpoolAwareQueue<Runnable>());
        resetThreadPoolSize();
    }

    @Override
    protected void stopService() throws Exception {

        // Interrupts running tasks and discards queued ones.
        mExecutor.shutdownNow();
        super.stopService();
    }

    public void setCoreThreadPoolSize(final int coreThreadPoolSize) {

        mCoreThreadPoolSize = coreThreadPoolSize;
        resetThreadPoolSize();
    }

    public void setMaxThreadPoolSize(final int maxThreadPoolSize) {

        mMaxThreadPoolSize = maxThreadPoolSize;
        resetThreadPoolSize();
    }

    public void setCoreScaleFactor(int value) {

        mCoreScaleFactor = value;
        resetThreadPoolSize();
    }

    public void setMaxScaleFactor(int value) {

        mMaxScaleFactor = value;
        resetThreadPoolSize();
    }

    /**
     * Values below minValue are replaced by defaultValue: (-1, 0, 1) gives 1, while (0, 0, 1)
     * stays 0.
     */
    private int normalizeParameter(int value, int minValue, int defaultValue) {

        int normalizedValue = value;

        if (normalizedValue < minValue) {

            normalizedValue = defaultValue;
        }
        return normalizedValue;
    }

    private void resetThreadPoolSize() {

        int effectiveCpuCount = getEffectiveAvailableProcessors();

        if (null != mExecutor) {

            // A negative core size becomes 1, and a maximum below the core is raised to the core.
            mCoreThreadPoolSize = normalizeParameter(mCoreThreadPoolSize, 0, 1);
            mMaxThreadPoolSize = normalizeParameter(mMaxThreadPoolSize, mCoreThreadPoolSize, mCoreThreadPoolSize);

            // A negative core factor becomes 0, and a maximum factor below the core factor is
            // raised to it.
            mCoreScaleFactor = normalizeParameter(mCoreScaleFactor, 0, 0);
            mMaxScaleFactor = normalizeParameter(mMaxScaleFactor, mCoreScaleFactor, mCoreScaleFactor);

            // With core 2, max 5, factors 2 and 4 on 4 CPUs: minimum 2 + 4*2 = 10, maximum max(10
            // + 4*4, 5) = 26.
            mEffectiveMinThreads = mCoreThreadPoolSize + effectiveCpuCount * mCoreScaleFactor;
            mEffectiveMaxThreads = Math.max(mEffectiveMinThreads + effectiveCpuCount * mMaxScaleFactor,
                                                mMaxThreadPoolSize);

            // ThreadPoolExecutor rejects a core size above the maximum and a maximum below the
            // core. When the new minimum exceeds the current maximum, the maximum is raised first;
            // otherwise the core is set first, which is valid because the new minimum is at most
            // the current maximum.
            if (mEffectiveMinThreads > mExecutor.getMaximumPoolSize()) {

                mExecutor.setMaximumPoolSize(mEffectiveMaxThreads);
                mExecutor.setCorePoolSize(mEffectiveMinThreads);
            } else {

                mExecutor.setCorePoolSize(mEffectiveMinThreads);
                mExecutor.setMaximumPoolSize(mEffectiveMaxThreads);
            }
        }
    }

    public int getCoreThreadPoolSize() {

        return mCoreThreadPoolSize;
    }

    public int getMaxThreadPoolSize() {

        return mMaxThreadPoolSize;
    }

    public int getCoreScaleFactor() {

        return mCoreScaleFactor;
    }

    public int getMaxScaleFactor() {

        return mMaxScaleFactor;
    }

    public int getEffectiveAvailableProcessors() {
        int forcedCpuCount = 0;
        // A value that is not a number is logged and counts as 0, so the real processor count is
        // used.
        String configValue = System.getProperty("foglight.threadpool.cpu.count", "0");
        try {
            forcedCpuCount = Integer.parseInt(configValue);
        } catch (NumberFormatException ignore) {
            CAT.ignoreException("Could not convert the value of foglight.threadpool.cpu.count" +
                                " to number. The value is: " + configValue, ignore);
        }

        int realCpusCount = Runtime.getRuntime().availableProcessors();
        // A non-zero system property overrides the real CPU count.
        int effectiveCpuCount = 0 != forcedCpuCount ? forcedCpuCount : realCpusCount;

        return effectiveCpuCount;
    }

    public int getEffectiveCoreThreadPoolSize() {

        return mEffectiveMinThreads;
    }

    public int getEffectiveMaxThreadPoolSize() {

        return mEffectiveMaxThreads;
    }

    /**
     * Throws IllegalStateException before the service starts. The lock makes concurrent submits go
     * through the executor one at a time.
     */
    public Future<?> submit(Runnable task) {

        if (mExecutor != null) {

            submitLock.lock();
            try {

                return mExecutor.submit(task);
            } finally {

                submitLock.unlock();
            }
        } else {

            throw new IllegalStateException(UtilityThreadPoolService.class.getSimpleName() + " not started.");
        }
    }

    /**
     * Delegates to submit, so every task reaches the executor wrapped in a Future, which
     * afterExecute relies on.
     */
    public void execute(Runnable task) {

        submit(task);
    }

    public int getActiveCount() {

        return mExecutor != null ? mExecutor.getActiveCount() : 0;
    }

    public long getTotalTaskCount() {

        return mExecutor != null ? mExecutor.getTaskCount() : 0;
    }

    public long getTotalCompletedTaskCount() {

        return mExecutor != null ? mExecutor.getCompletedTaskCount() : 0;
    }

    public long getTaskCount() {

        return mTaskCountDelta;
    }

    public long getCompletedTaskCount() {

        return mCompletedTaskCountDelta;
    }

    /**
     * Uses the executor's approximate counts, which are read one after another and can be briefly
     * inconsistent.
     */
    public long getQueueLength() {

        // Tasks that have been submitted but are neither in progress nor completed.
        return getTotalTaskCount() - getActiveCount() - getTotalCompletedTaskCount();
    }

    /**
     * Each call stores the change since the previous call: totals of 100 and then 130 give a task
     * delta of 30.
     */
    public void prepareServiceabilityMetrics() {

        long taskCount = getTotalTaskCount();
        mTaskCountDelta = taskCount - mLastTaskCount;
        mLastTaskCount = taskCount;

        long completedTaskCount = getTotalCompletedTaskCount();
        mCompletedTaskCountDelta = completedTaskCount - mLastCompletedTaskCount;
        mLastCompletedTaskCount = completedTaskCount;

    }

    /**
     * Returns once the no-op task has run. It waits behind queued tasks only when the pool is
     * already at its maximum; otherwise a new thread starts for it. Any failure of get, including
     * interruption, is logged and swallowed.
     */
    public void waitForCurrentTasks() {

        Future<?> future = submit(new Runnable() {

            public void run() {

                /* Do nothing. */
            }
        });
        try {

            future.get();
        } catch (Exception e) {

            CAT.ignoreException("Exception getting result of future task", e);
        }
    }

    public void waitForAllTasksToComplete() {

        final long DEFAULT_TIMEOUT = 10000; // 10 Seconds.
        waitForAllTasksToComplete(DEFAULT_TIMEOUT);
    }

    /**
     * Returns true only if the old executor terminated within the timeout.
     */
    public boolean waitForAllTasksToComplete(long timeout) {

        ObjectName on = getServiceName();

        // The new executor is installed before the old one shuts down, so later submissions go to
        // it while the old one drains.
        ThreadPoolExecutor oldExecutor = mExecutor;
        int incompleteTasks = oldExecutor.getQueue().size() + oldExecutor.getActiveCount();
        // The cast holds because every UtilityThreadPoolExecutor is built with a
        // UtilityThreadPoolFactory.
        String poolId = ((UtilityThreadPoolFactory) oldExecutor.getThreadFactory()).getPoolId();
        CAT.debug("Creating new thread pool...");
        mExecutor = new UtilityThreadPoolExecutor(new ThreadpoolAwareQueue<Runnable>());
        resetThreadPoolSize();
        oldExecutor.shutdown();    // Disables new tasks but ensures existing ones complete normally.

        CAT.log("waitingForTasks", new Object[] { Integer.valueOf(incompleteTasks), on.getCanonicalName(), poolId });
        long startTime = System.currentTimeMillis();

        // Wait until all tasks complete or time elapses.
        while (timeout > 0) {

            // If interrupted, the loop retries with the timeout reduced by the time elapsed since
            // the start. A normal return, whether the pool terminated or timed out, leaves the
            // loop.
            try {

                oldExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                break;            // Not an exception - either the pool terminated and we can exit, or it timed out.
            } catch (InterruptedException e) {

                CAT.ignoreException("Interrupted while waiting for termination.", e);
            }

            timeout -= System.currentTimeMillis() - startTime;
        }

        // The old executor is still running after the timeout, so its running tasks are
        // interrupted and its queued tasks discarded.
        if (!oldExecutor.isTerminated()) {

            CAT.log("stillIncomplete");
            oldExecutor.shutdownNow();
            CAT.log("shutDown", new Object[] { on.getCanonicalName(), poolId });
        } else {

            CAT.log("allTaskComplete");
        }

        CAT.debug("Finished waiting on pool " + poolId + ".  Old pool has terminated = " + oldExecutor.isTerminated());
        return oldExecutor.isTerminated();
    }

    /**
     * Removes the current executor's queued tasks that have not started and returns them; running
     * tasks are unaffected. The items are the Future wrappers created by submit.
     */
    public Collection<Runnable> drainQueue() {

        Collection<Runnable> queuedItems = new ArrayList<Runnable>();
        mExecutor.getQueue().drainTo(queuedItems);
        return queuedItems;
    }

    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor would never grow past its core
     * size. Refusing offers here makes it add workers up to the maximum first.
     */
    public static class ThreadpoolAwareQueue<E> extends LinkedBlockingQueue<E> {

		private static final long serialVersionUID = -2143597996776898707L;

		/**
		 * Must be set before the first offer; the executor's constructor sets it.
		 */
		private transient ThreadPoolExecutor mThreadPool;

        public void setThreadPool(ThreadPoolExecutor threadPool) {

            this.mThreadPool = threadPool;
        }

        /* If Threadcount < Max thread count, then return false so that Max threads can be initiated. */
        @Override
        public boolean offer(E e) {

            // With 3 threads and a maximum of 26 this returns false, and the executor starts a new
            // worker. At 26 the task is queued.
            if (mThreadPool.getPoolSize() < mThreadPool.getMaximumPoolSize()) return false;

            return super.offer(e);
        }
    }

    private class UtilityThreadPoolExecutor extends ThreadPoolExecutor {

        public UtilityThreadPoolExecutor(ThreadpoolAwareQueue<Runnable> workQueue) {

            // Threads above the core size stop after 30 seconds idle.
            super(mCoreThreadPoolSize, mMaxThreadPoolSize, DEFAULT_IDLE_TIME_MS, TimeUnit.MILLISECONDS, workQueue,
                  new UtilityThreadPoolFactory());
            workQueue.setThreadPool(this);
        }

        /**
         * Called in the worker thread before each task runs; pushes a service security context if no subject exists.
         */
        @Override
        protected void beforeExecute(Thread t, Runnable r) {

            try {

                super.beforeExecute(t, r);
                if (!SecUtils.subjectExists()) {
                	SecUtils.pushServiceSecurityContext();
                }
            } catch (Exception ex) {

                CAT.errorUnexpected("Failed to push Security Context: " + ex, ex);
            }
        }

        /**
         * Called after each task completes. Tasks are always futures, so a failure is retrieved from the future
         * and its cause is passed to the current thread's uncaught exception handler.
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t) {

            // The cast holds because all tasks arrive through submit as Futures.
            Future<?> f = (Future<?>) r;
            try {

                // Cancelled futures are skipped because get would throw CancellationException for
                // them.
                if (f.isDone() && !f.isCancelled()) {

                    f.get();
                }
            } catch (InterruptedException ie) {

                CAT.ignoreException("Interrupted while checking exceptions", ie);
            } catch (ExecutionException ee) {

                CAT.ignoreException("Root cause exception will be passed to the uncaught exception handler for this thread: " + ee,
                                    ee);
                // Make sure it gets logged.
                Thread th = Thread.currentThread();
                // With no handler set on the thread, Thread.getUncaughtExceptionHandler returns
                // its thread group, which here is the service's group.
                th.getUncaughtExceptionHandler().uncaughtException(th, ee.getCause());
            }
            super.afterExecute(r, t);
        }
    }

    private class UtilityThreadPoolFactory implements ThreadFactory {

        private final AtomicInteger mThreadNumber = new AtomicInteger(1);
        private final String        mPoolId;
        private final String        mNamePrefix;

        public UtilityThreadPoolFactory() {

            // Each executor gets a new id such as "pool-3".
            mPoolId = UtilityThreadPoolService.this.getPoolName() + "-" + sPoolNumber.getAndIncrement();
            mNamePrefix = mPoolId + "-thread-";
        }

        public String getPoolId() {

            return mPoolId;
        }

        public Thread newThread(Runnable r) {

            // Threads are named like "pool-3-thread-1" and belong to the service's thread group.
            Thread t = new Thread(getThreadGroup(), r, mNamePrefix + mThreadNumber.getAndIncrement());
            // Workers are always non-daemon with normal priority, whatever the creating thread's
            // settings were.
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            // The context class loader is the one that loaded this factory class, not the
            // submitting thread's.
            t.setContextClassLoader(getClass().getClassLoader());
            return t;
        }
    }
}
