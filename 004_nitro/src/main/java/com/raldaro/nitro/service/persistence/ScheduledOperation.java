/*
 * Lets a scheduler run an operation through execute while other threads wait on it as a Future.
 * execute stores the operation's return value or thrown error and then releases a one-count latch;
 * get and isDone read that latch, and get rethrows a stored error wrapped in ExecutionException.
 * Cancellation is not supported.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base class for a scheduled operation whose result can be awaited.
 */
public abstract class ScheduledOperation implements Future<Object>, Schedulable
{
    private static final LogCategory CAT = LogCategory.getInstance(ScheduledOperation.class);

    /**
     * Counted down in execute's finally block, so waiters are released even when performOperation
     * throws; the latch's happens-before ordering makes mResult and mException visible once await
     * returns.
     */
    private CountDownLatch mLatch = new CountDownLatch(1);
    private Object mResult;
    private Throwable mException;
    
    /* (non-Javadoc)
     * @see java.util.concurrent.Future#cancel(boolean)
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        // Refuses cancellation, so isCancelled stays false.
        return false;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#isCancelled()
     */
    @Override
    public boolean isCancelled()
    {
        return false;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#get()
     */
    @Override
    public Object get() throws InterruptedException, ExecutionException
    {
        mLatch.await();
        return getResult();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
     */
    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException
    {
        if (!mLatch.await(timeout,  unit))
            throw new TimeoutException();
        return getResult();
    }

    private Object getResult() throws ExecutionException
    {
        if (mException != null)
            throw new ExecutionException(mException);
        return mResult;
    }
    
    /* (non-Javadoc)
     * @see java.util.concurrent.Future#isDone()
     */
    @Override
    public boolean isDone()
    {
        try
        {
            // A zero wait polls the latch without blocking, giving true only after execute has
            // finished.
            return mLatch.await(0, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            CAT.ignoreException("Interruped", e);
            return false;
        }
    }

    /**
     * Any Throwable, errors included, is caught and kept for get rather than reaching the
     * scheduler.
     */
    public final void execute(long scheduledTime)
    {
        try
        {
            mResult = performOperation(scheduledTime);
        }
        catch (Throwable t)
        {
            CAT.ignoreException("Scheduled task failed.", t);
            mException = t;
        }
        finally
        {
            mLatch.countDown();
        }
    }
    
    protected abstract Object performOperation(long scheduledTime);
}
