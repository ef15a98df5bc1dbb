/*
 * Runs one Schedulable on its own thread once a requested time comes due. requestExecution and
 * finish change shared fields under mSync and wake the thread. run loops on waitForRunTime and
 * then executes the task with the due time. The thread must be started before requests are served.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

/**
 * The thread-based implementation of IntermittentExecutor.
 * Terminates if finish() is called, or the Java VM stops.
 */
public class IntermittentExecutorThread extends Thread
    implements IntermittentExecutor
{
    private static final LogCategory CAT =
        LogCategory.getInstance(IntermittentExecutorThread.class);
    private final Object mSync = new Object();
    /**
     * Long.MAX_VALUE means nothing is requested; the computed delay is then so large that the
     * thread sleeps until notified.
     */
    private long mNextExecTime = Long.MAX_VALUE;
    private boolean mActive = true;
    private Schedulable mTask;

    public IntermittentExecutorThread(String name)
    {
        this(Thread.currentThread().getThreadGroup(), name);
    }

    public IntermittentExecutorThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public final void finish()
    {
        synchronized (mSync)
        {
            mActive = false;
            mSync.notifyAll();
        }
    }

    @Override
    public void requestExecution(long timestamp)
    {
        synchronized (mSync)
        {
            long old = mNextExecTime;
            mNextExecTime = timestamp;
            // Each request replaces the stored time rather than keeping the earliest. For example,
            // requests for 500 then 1000 give one run at 1000: the thread wakes at 500, finds 500
            // ms left and waits again.
            if (old > mNextExecTime)
            {
                // Wake the waiting thread so that it can shorten its wait time.
                mSync.notifyAll();
            }
        }
    }

    @Override
    public void setSchedulable(Schedulable runnable)
    {
        synchronized (mSync)
        {
            mTask = runnable;
        }
    }

    private long waitForRunTime()
    {
        synchronized (mSync)
        {
            for (;;)
            {
                if (!mActive)
                {
                    return -1;
                }
                long ts = mNextExecTime;
                long delay = ts - System.currentTimeMillis();
                if (delay <= 0)
                {
                    // Resetting here folds every request made so far into this single run.
                    mNextExecTime = Long.MAX_VALUE;
                    return ts;
                }
                try
                {
                    mSync.wait(delay);
                }
                catch (InterruptedException e)
                {
                    // Interrupts do not end the thread; only finish() does.
                    CAT.ignoreException("Interrupted; will re-check timeouts: " + e, e);
                }
            }
        }
    }

    @Override
    public final void run()
    {
        for (;;)
        {
            long ts = waitForRunTime();
            Schedulable task;
            synchronized (mSync)
            {
                if ((!mActive)||(ts == -1))
                {
                    return;
                }
                // The task is read under the lock but executed outside it, so requests made during
                // execution are not blocked and schedule a further run.
                task = mTask;
            }
            if (task != null)
            {
                task.execute(ts);
            }
        }
    }
} // IntermittentExecutorThread
