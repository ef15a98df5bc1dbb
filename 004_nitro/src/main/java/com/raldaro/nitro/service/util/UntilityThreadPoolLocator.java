package com.raldaro.nitro.service.util;

/**
 * Locator for the utility thread pool.
 *
 */
public class UntilityThreadPoolLocator
{
    /**
     * Stays null until setThreadPool is called, and has no synchronisation of its own.
     */
    private UtilityThreadPoolServiceMBean mThreadPool;

    /**
     * The holder class is initialised on first use by getInstance, which creates the instance
     * lazily and thread-safely.
     */
    private static class Singleton
    {
        public static final UntilityThreadPoolLocator sInstance = new UntilityThreadPoolLocator();
    }

    /**
     * @return Returns the threadPool.
     */
    public UtilityThreadPoolServiceMBean getThreadPool()
    {
        return mThreadPool;
    }

    /**
     * @param threadPool The threadPool to set.
     */
    public void setThreadPool(final UtilityThreadPoolServiceMBean threadPool)
    {
        this.mThreadPool = threadPool;
    }

    /**
     * @return The singleton instance.
     */
    public static UntilityThreadPoolLocator getInstance()
    {
        return Singleton.sInstance;
    }
}
