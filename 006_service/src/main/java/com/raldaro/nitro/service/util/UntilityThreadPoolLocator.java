/*
 * Holds one process-wide thread pool reference that is set once and then read by callers such as
 * SynchronizationEventGenerator.submitTask.
 */
package com.raldaro.nitro.service.util;

public class UntilityThreadPoolLocator
{
   // Lazy, lock-free singleton initialization via a holder class
   private static class Singleton
   {
      public static final UntilityThreadPoolLocator sInstance = new UntilityThreadPoolLocator();
   }

   private UtilityThreadPoolServiceMBean mThreadPool;

   public UntilityThreadPoolLocator()
   {
   }

   public UtilityThreadPoolServiceMBean getThreadPool()
   {
      return mThreadPool;
   }

   public void setThreadPool(final UtilityThreadPoolServiceMBean threadPool)
   {
      // Only the first non-null pool is kept and later calls are ignored; until one is set,
      // getThreadPool returns null.
      if (null == mThreadPool)
      {
         mThreadPool = threadPool;
      }
   }

   public static UntilityThreadPoolLocator getInstance()
   {
      return Singleton.sInstance;
   }
}
