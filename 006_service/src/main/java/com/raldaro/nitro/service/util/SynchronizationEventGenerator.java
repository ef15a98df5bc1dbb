package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;

import java.util.concurrent.RejectedExecutionException;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Synchronization implementation for MBeans that want to be
 * notified of <code>afterCommit</code> events
 * 
 * 
 * After hibernate write the changes to DB, it will execute before completion and afterCommit callbacks
 * where we will create, queue and send the notification.
 * In handling notification, the MBean under notification(e.g. agentService) will call transactional methods
 * to operate the collections that may have not yet been released from the hibernate session.
 * <br>
 * To fix this issue, we introduces a map to those operated collections in HibernateHelper
 * and is protected by ThreadLocal. The items on the map will be cleared when the afterCommit callback is invoked.
 * What this callback does are as follows:
 * <br>
 * 1.Identify of the MBean which does the notification<br>
 * 2.Build the ConfigChangeNotification<br>
 * 3.Add the data object(AgentExt, AgentGroupData) to the map while holding the lock for modifying the map<br>
 * 4.Remove those pending data object in the operated collection by the transaction
 * if not yet reference by another pending notification.<br>
 * 5.Queue and send notification<br>
 * 6.When the handler completes the operation and holds the collection, Remove the data object from the map
 * when there is no pending notification including that one
 * 
 **/

public class SynchronizationEventGenerator implements Synchronization
{
   /** The mbean to receive the notification **/
   private NitrogenBroadcastingService mMbean;

   /** The notificationType **/
   private String mNotificationType;

   /** The notification sequence number **/
   private long mNotificationSequenceNumber;

   private Object mConfigObject;

   /**
    * Use the default logger
    */
   private static final LogCategory CAT = LogCategory.getInstance(SynchronizationEventGenerator.class);

   /**
    * Constructor.
    * 
    * @param mbean
    *           - the mbean to receive the notification
    * @param notificationType
    *           - the notification type to use
    * @param notificationSequenceNumber
    */
   public SynchronizationEventGenerator(Object obj, NitrogenBroadcastingService mbean, String notificationType, long notificationSequenceNumber)
   {
      super();
      mMbean = mbean;
      mNotificationType = notificationType;
      mNotificationSequenceNumber = notificationSequenceNumber;
      mConfigObject = obj;
   }

   /**
    * No op
    * 
    * @see javax.transaction.Synchronization#beforeCompletion()
    */
   public void beforeCompletion()
   {
   }

   /**
    * When the transaction succeeds, send the event. We
    * do this after the commit to ensure that the JMX
    * notification is not sent on the thread that committed
    * as it would delay the client.
    *
    * @param status the status of the commit
    * @see javax.transaction.Synchronization#afterCompletion(int)
    */
   public void afterCompletion(int status)
   {
      // Rolled-back or unknown outcomes send nothing and never touch the pending map.
      if (status == Status.STATUS_COMMITTED)
      {
         // Determine the "source" MBean for the notification
         Object source = null;

         // The service name is used as the notification source when available, so listeners see an
         // ObjectName rather than the MBean instance itself.
         if (mMbean instanceof AbstractNitrogenService)
         {
            source = ((AbstractNitrogenService) mMbean).getServiceName();
         }
         else
         {
            source = mMbean;
         }

         final ConfigChangeNotification notification = new ConfigChangeNotification(mNotificationType, source,
               mNotificationSequenceNumber);
         notification.setUserData(mConfigObject);

         /* Add to the map */
         HibernateHelper.addPendingChangeNotification(mConfigObject);

         try
         {
            // The notification is sent from the pool, not from the committing thread.
            submitTask(new Runnable()
            {
               public void run()
               {
                  try
                  {
                     mMbean.sendNotification(notification);
                  }
                  finally
                  {
                     // Runs even if sending throws, so every add made above is matched by exactly
                     // one remove.
                     HibernateHelper.removePendingChangeNotification(mConfigObject);
                  }
               }
            });
         }
         catch (RuntimeException e)
         {
            // Undoes the add when submission itself throws; without it the entry would stay in the
            // map for good.
            HibernateHelper.removePendingChangeNotification(mConfigObject);
            CAT.errorUnexpected("Error submitting task", e);
            // Rethrown after cleanup, so the failure reaches the transaction's afterCompletion
            // caller.
            throw e;
         }
      }
   }

   /**
    * A task rejected by the pool is only logged and dropped, and the exception is not rethrown.
    */
   protected void submitTask(Runnable task)
   {
      final UtilityThreadPoolServiceMBean mThreadPool = UntilityThreadPoolLocator.getInstance().getThreadPool();
      try
      {
         mThreadPool.submit(task);
      }
      catch (RejectedExecutionException e)
      {
         // Nothing removes the pending entry added by the caller here, because it never sees this
         // exception.
         CAT.ignoreException("Can not submit the task", e);
      }
   }
}
