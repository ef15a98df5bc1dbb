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

/**
 * This service executes small utility-type tasks.
 * 
 * New threads are created up to the maximum pool size before additional tasks are put in the queue.
 */
public class UtilityThreadPoolService extends AbstractNitrogenService implements UtilityThreadPoolServiceMBean, Executor
{

    private static final LogCategory CAT = LogCategory.getInstance(UtilityThreadPoolService.class);
    /* constants */
    private static final int DEFAULT_CORE_POOL_SIZE = 2;
    private static final int DEFAULT_MAX_POOL_SIZE = 5;
    private static final int DEFAULT_IDLE_TIME_MS = 30000;

    /** counts the pools created in this JVM */
    protected static final AtomicInteger sPoolNumber = new AtomicInteger(1);

    private int mCoreThreadPoolSize;
    private int mMaxThreadPoolSize;
    private int mCoreScaleFactor = 2;
    private int mMaxScaleFactor = 4;

    private int mEffectiveMinThreads;
    private int mEffectiveMaxThreads;
    private String mPoolName;

    private volatile UtilityThreadPoolExecutor mExecutor;

    // Metrics guts
    private long mLastTaskCount;
    private long mTaskCountDelta;

    private long mLastCompletedTaskCount;
    private long mCompletedTaskCountDelta;
    private String poolName;
    private final ReentrantLock submitLock = new ReentrantLock();

    public void setPoolName(String poolName)
    {
        this.poolName = poolName;
    }

    public UtilityThreadPoolService()
    {
        mCoreThreadPoolSize = DEFAULT_CORE_POOL_SIZE;
        mMaxThreadPoolSize = DEFAULT_MAX_POOL_SIZE;
    }

    @Override
    protected void startService() throws Exception
    {
        mExecutor = new UtilityThreadPoolExecutor(new ThreadpoolAwareQueue<Runnable>());

        resetThreadPoolSize();
    }

    @Override
    protected void stopService() throws Exception
    {
        mExecutor.shutdownNow();
        super.stopService();
    }

    /**
     * Set the core size of the thread pool.
     * 
     * @param coreThreadPoolSize int - negative values are replaced by 1 once the service has been started.
     */
    public void setCoreThreadPoolSize(int coreThreadPoolSize)
    {
        mCoreThreadPoolSize = coreThreadPoolSize;
        resetThreadPoolSize();
    }

    /**
     * Set the max size of the thread pool.
     * 
     * @param maxThreadPoolSize int - values below the CoreThreadPoolSize are replaced by the CoreThreadPoolSize once
     *        the service has been started.
     */
    public void setMaxThreadPoolSize(int maxThreadPoolSize)
    {
        mMaxThreadPoolSize = maxThreadPoolSize;
        resetThreadPoolSize();
    }

    public void setCoreScaleFactor(int value)
    {
        mCoreScaleFactor = value;
        resetThreadPoolSize();
    }

    public void setMaxScaleFactor(int value)
    {
        mMaxScaleFactor = value;
        resetThreadPoolSize();
    }

    private int normalizeParameter(int value, int minValue, int defaultValue)
    {
        int normalizedValue = value;
        if (normalizedValue < minValue)
        {
            normalizedValue = defaultValue;
        }
        return normalizedValue;
    }

    private void resetThreadPoolSize()
    {
        int effectiveCpuCount = getEffectiveAvailableProcessors();

        // if this service has already been started, resize the thread pool
        if (null != mExecutor)
        {
            // Normalization only runs once the executor exists, so values set before start are
            // kept as given until startService. Core below 0 becomes 1; max below core becomes
            // core.
            mCoreThreadPoolSize = normalizeParameter(mCoreThreadPoolSize, 0, 1);
            mMaxThreadPoolSize = normalizeParameter(mMaxThreadPoolSize, mCoreThreadPoolSize, mCoreThreadPoolSize);

            // A negative core scale factor becomes 0; a max scale factor below the core factor is
            // raised to it.
            mCoreScaleFactor = normalizeParameter(mCoreScaleFactor, 0, 0);
            mMaxScaleFactor = normalizeParameter(mMaxScaleFactor, mCoreScaleFactor, mCoreScaleFactor);

            mEffectiveMinThreads = mCoreThreadPoolSize + (effectiveCpuCount * mCoreScaleFactor);
            // The maximum is never below the configured max size nor below the core count. Example
            // with 4 CPUs and defaults: min = 2 + 4*2 = 10, max = max(10 + 4*4, 5) = 26.
            mEffectiveMaxThreads = Math.max(mEffectiveMinThreads + (effectiveCpuCount * mMaxScaleFactor),
                    mMaxThreadPoolSize);

            // The JDK rejects a core size above the maximum (and a maximum below the core size), so
            // the maximum goes first when the pool grows past it.
            if (mEffectiveMinThreads > mExecutor.getMaximumPoolSize()) {
                mExecutor.setMaximumPoolSize(mEffectiveMaxThreads);
                mExecutor.setCorePoolSize(mEffectiveMinThreads);
            } else {
                mExecutor.setCorePoolSize(mEffectiveMinThreads);
                mExecutor.setMaximumPoolSize(mEffectiveMaxThreads);
            }
        }
    }

    public int getCoreThreadPoolSize()
    {
        return mCoreThreadPoolSize;
    }

    public int getMaxThreadPoolSize()
    {
        return mMaxThreadPoolSize;
    }

    public int getCoreScaleFactor()
    {
        return mCoreScaleFactor;
    }

    public int getMaxScaleFactor()
    {
        return mMaxScaleFactor;
    }

    public int getEffectiveAvailableProcessors()
    {
        int forcedCpuCount = 0;
        String configValue = System.getProperty("foglight.threadpool.cpu.count", "0");
        try
        {
            forcedCpuCount = Integer.parseInt(configValue);
        }
        catch (NumberFormatException ignore)
        {
            CAT.ignoreException("Could not convert the value of foglight.threadpool.cpu.count to number. The value is: " +
                    configValue, ignore);
        }
        int realCpusCount = Runtime.getRuntime().availableProcessors();
        // A zero or unparseable property falls back to the real processor count; any other value,
        // including a negative one, is used as given.
        int effectiveCpuCount = 0 != forcedCpuCount ? forcedCpuCount : realCpusCount;
        return effectiveCpuCount;
    }

    public int getEffectiveCoreThreadPoolSize()
    {
        return mEffectiveMinThreads;
    }

    public int getEffectiveMaxThreadPoolSize()
    {
        return mEffectiveMaxThreads;
    }

    @Override
    public Future submit(Runnable task)
    {
        if (mExecutor != null)
        {
            // The lock serializes submissions so concurrent callers enter the executor one at a
            // time.
            submitLock.lock();
            try
            {
                return mExecutor.submit(task);
            }
            finally
            {
                submitLock.unlock();
            }
        }
        // Reached only before startService has created an executor.
        throw new IllegalStateException("UtilityThreadPoolService not started.");
    }

    @Override
    public void execute(Runnable task)
    {
        submit(task);
    }

    /**
     * Get the current number of actively executing tasks.
     * 
     * @return the count of current active threads in this pool.
     */
    public int getActiveCount()
    {
        return mExecutor != null ? mExecutor.getActiveCount() : 0;
    }

    /**
     * Get the total number of tasks queued for execution from the time this pool was created.
     * 
     * @return Total submitted Task count
     */
    public long getTotalTaskCount()
    {
        return mExecutor != null ? mExecutor.getTaskCount() : 0;
    }

    /**
     * Get the total number of tasks queued and executed from the time this pool was created.
     * 
     * @return Total completed task count
     */
    public long getTotalCompletedTaskCount()
    {
        return mExecutor != null ? mExecutor.getCompletedTaskCount() : 0;
    }

    /**
     * Returns the number of Tasks submitted since the last prepareServiceabilityMetrics call.
     * 
     * @return the task count
     */
    public long getTaskCount()
    {
        return mTaskCountDelta;
    }

    /**
     * Returns the number of Tasks completed since the last prepareServiceabilityMetrics call.
     * 
     * @return the completed task count
     */
    public long getCompletedTaskCount()
    {
        return mCompletedTaskCountDelta;
    }

    public long getQueueLength()
    {
        // Derived from cumulative counters, so it is approximate while tasks move between states;
        // e.g. 100 total, 3 active, 90 completed gives 7.
        return getTotalTaskCount() - getActiveCount() - getTotalCompletedTaskCount();
    }

    public void prepareServiceabilityMetrics()
    {
        // Calculate the number of Tasks submitted/executed since the last call back into the framework
        long taskCount = getTotalTaskCount();
        // Deltas cover the interval since the previous call; the first call measures from pool
        // creation.
        mTaskCountDelta = taskCount - mLastTaskCount;
        mLastTaskCount = taskCount;

        long completedTaskCount = getTotalCompletedTaskCount();
        mCompletedTaskCountDelta = completedTaskCount - mLastCompletedTaskCount;
        mLastCompletedTaskCount = completedTaskCount;
    }

    /**
     * This will wait for threads that have been handed off to the executor to complete processing, but does not finish
     * tasks in the executor queue.
     */
    public void waitForCurrentTasks()
    {
        // sentinel to ensure that current tasks complete
        Future future = submit(new Runnable()
        {
            public void run()
            {
            }
        });
        try
        {
            future.get();
        }
        catch (Exception e)
        {
            CAT.ignoreException("Exception getting result of future task", e);
        }
    }

    /**
     * User recommended method for quiescing the service.
     */
    public void waitForAllTasksToComplete()
    {
        long DEFAULT_TIMEOUT = 10000L;
        waitForAllTasksToComplete(DEFAULT_TIMEOUT);
    }

    public void waitForAllTasksToComplete(long timeout)
    {
        ObjectName on = getServiceName();
        // Counted before the swap, only for the log message below.
        int incompleteTasks = mExecutor.getQueue().size() + mExecutor.getActiveCount();
        // new executor that will be used for new tasks
        ThreadPoolExecutor oldExecutor = mExecutor;
        CAT.debug("Creating new thread pool...");
        // New submissions go to a fresh pool at once, so the old pool can shut down while callers
        // keep working.
        mExecutor = new UtilityThreadPoolExecutor(new ThreadpoolAwareQueue<Runnable>());
        resetThreadPoolSize();
        oldExecutor.shutdown();
        CAT.log("waitingForTasks", new Object[] { Integer.valueOf(incompleteTasks), on.getCanonicalName() });
        long startTime = System.currentTimeMillis();
        while (timeout > 0)
        {
            try
            {
                // awaitTermination returns on timeout or termination; only an interrupt loops,
                // with the remaining time reduced by total elapsed time.
                oldExecutor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                break;
            }
            catch (InterruptedException e)
            {
                CAT.ignoreException("Interrupted while waiting for termination.", e);
                timeout -= (System.currentTimeMillis() - startTime);
            }
        }
        if (!oldExecutor.isTerminated())
        {
            CAT.log("stillIncomplete");
            // Tasks still running after the timeout are interrupted and queued ones are discarded.
            oldExecutor.shutdownNow();
            CAT.log("shutDown", on.getCanonicalName());
        }
        else
        {
            CAT.log("allTaskComplete");
        }
        CAT.debug("Finished waiting.  Old pool has terminated = " + oldExecutor.isTerminated());
    }

    /**
     * Removes all queued tasks from the executor.
     * 
     * @return the drained tasks
     */
    public Collection<Runnable> drainQueue()
    {
        Collection<Runnable> queuedItems = new ArrayList<Runnable>();
        // Removes only from the current executor's queue; running tasks are untouched.
        mExecutor.getQueue().drainTo(queuedItems);
        return queuedItems;
    }

    /**
     * Creates the non-daemon, normal priority threads of this pool.
     */
    private class UtilityThreadPoolFactory implements ThreadFactory
    {

        private final AtomicInteger mThreadNumber = new AtomicInteger(1);
        private final String mNamePrefix;

        public UtilityThreadPoolFactory()
        {
            if (poolName == null)
            {
                poolName = "pool";
            }
            // Each factory instance takes a new JVM-wide pool number, so pools recreated by
            // waitForAllTasksToComplete get distinct thread names; a null pool name defaults to
            // "pool".
            mPoolName = poolName + "-" + sPoolNumber.getAndIncrement();
            mNamePrefix = mPoolName + "-thread-";
        }

        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, mNamePrefix + mThreadNumber.getAndIncrement());
            if (t.isDaemon())
            {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            // Workers use the class loader that loaded this service, not the submitting thread's.
            t.setContextClassLoader(getClass().getClassLoader());
            return t;
        }
    }

    /**
     * Need this class to get the desired behavior with ThreadPoolExecutor.
     * ThreadpoolExecutor.execute() will find out that offer() has failed and then will create a NEW thread.
     */
    public class ThreadpoolAwareQueue<E> extends LinkedBlockingQueue<E>
    {

        private ThreadPoolExecutor mThreadPool;

        public void setThreadPool(ThreadPoolExecutor threadPool)
        {
            mThreadPool = threadPool;
        }

        @Override
        public boolean offer(E e)
        {
            // Refusing the offer while the pool is below its maximum makes
            // ThreadPoolExecutor.execute() start a new thread instead of queueing, so threads grow
            // to the maximum before anything waits in the queue.
            if (mThreadPool.getPoolSize() < mThreadPool.getMaximumPoolSize())
            {
                return false;
            }
            return super.offer(e);
        }
    }

    private class UtilityThreadPoolExecutor extends ThreadPoolExecutor
    {

        public UtilityThreadPoolExecutor(ThreadpoolAwareQueue<Runnable> workQueue)
        {
            // The constructor uses the raw configured sizes, which may be unnormalized (for
            // example core above max, which ThreadPoolExecutor rejects with
            // IllegalArgumentException); startService calls resetThreadPoolSize right after to
            // apply the scaled sizes.
            super(mCoreThreadPoolSize, mMaxThreadPoolSize, DEFAULT_IDLE_TIME_MS, TimeUnit.MILLISECONDS, workQueue,
                    new UtilityThreadPoolFactory());
            // The queue needs the pool to answer offer(), so it must be wired before any task is
            // submitted; until then offer() would dereference a null pool.
            workQueue.setThreadPool(this);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r)
        {
            try
            {
                super.beforeExecute(t, r);
                // A service security context is pushed only when the worker thread has no subject
                // yet; failures are logged and the task still runs.
                if (!SecUtils.subjectExists())
                {
                    SecUtils.pushServiceSecurityContext();
                }
            }
            catch (Exception ex)
            {
                CAT.errorUnexpected("Failed to push Security Context: " + ex, ex);
            }
        }

        /**
         * get the exception from the future and pass it on to the uncaught exception handler defined in the thread
         * 
         * @see java.util.concurrent.ThreadPoolExecutor#afterExecute(java.lang.Runnable, java.lang.Throwable)
         */
        @Override
        protected void afterExecute(Runnable r, Throwable t)
        {
            // The cast holds because tasks arrive through submit(), which wraps each Runnable in a
            // Future.
            Future f = (Future) r;
            try
            {
                // By the time afterExecute runs the future is done, so get() does not block;
                // cancelled futures are skipped because get() would throw CancellationException.
                if (f.isDone() && !f.isCancelled())
                {
                    // getting the result will throw the exception
                    f.get();
                }
            }
            catch (InterruptedException ie)
            {
                CAT.ignoreException("Interrupted while checking exceptions", ie);
            }
            catch (ExecutionException ee)
            {
                Thread th = Thread.currentThread();
                // Rethrows the task's own failure to the thread's handler, since submit()
                // otherwise keeps it inside the Future.
                th.getUncaughtExceptionHandler().uncaughtException(th, ee.getCause());
            }
            super.afterExecute(r, t);
        }
    }

}
