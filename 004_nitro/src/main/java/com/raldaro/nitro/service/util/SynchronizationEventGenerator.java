package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;

import java.util.concurrent.RejectedExecutionException;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Implementation of a JTA Synchronization capable of broadcasting notifications.
 * Intended to be used when a resource requires a configuration which is shared with other
 * services. Once the transaction is committed, the notification is broadcasted to other registered listeners.
 * 
 * <p>
 * Note: the implementation is quite weak in terms of reliability. Nothing is in place for guaranteeing notification
 * sending in case of fatal failure once the object is "committed" and will send the event when possible.
 */
class SynchronizationEventGenerator implements Synchronization {
    private static final LogCategory CAT = LogCategory.getInstance(SynchronizationEventGenerator.class);

    /**
     * Notifications are sent only after a commit; rollbacks send nothing.
     */
    private NitrogenBroadcastingService mMbean; // MBean used to broadcast notification
	private String mNotificationType; 
	private long mNotificationSequenceNumber;
    private Object mConfigObject;
	public SynchronizationEventGenerator(Object object, NitrogenBroadcastingService mbean, String notificationType, long notificationSequenceNumber) {
		mMbean = mbean;
		mNotificationType = notificationType;
		mNotificationSequenceNumber = notificationSequenceNumber;
        mConfigObject = object;
    }

    @Override
    public void beforeCompletion() {
    }

    @Override
    public void afterCompletion(int status)
    {
        if(status == Status.STATUS_COMMITTED){
            Object source;
            // A service is identified by its name as the source; any other MBean is used as its
            // own source.
            if(mMbean instanceof AbstractNitrogenService){
                source = ((AbstractNitrogenService)mMbean).getServiceName();
            } else {
                source = mMbean;
            }

            final ConfigChangeNotification notification = new ConfigChangeNotification(mNotificationType, source, mNotificationSequenceNumber);
            notification.setUserData(mConfigObject);

            //attempt to postpone state notification
            HibernateHelper.addPendingChangeNotification(mConfigObject);
            try {
                submitTask(new Runnable(){
                    @Override
                    public void run() {
                        // Runs on a pool thread after afterCompletion has returned.
                        try {
                            mMbean.sendNotification(notification);
                        }
                        finally
                        {
                            HibernateHelper.removePendingChangeNotification(mConfigObject);
                        }
                    }
                });
            } catch (RuntimeException e){
                HibernateHelper.removePendingChangeNotification(mConfigObject);
                CAT.errorUnexpected("Error submitting task", e);
                // Rethrown after the pending mark is cleared so that the failure reaches the
                // transaction manager.
                throw e;
            }
        }
    }

    protected void submitTask(Runnable task)
    {
        UtilityThreadPoolServiceMBean threadPool = UntilityThreadPoolLocator.getInstance().getThreadPool();
        try{
            // A rejection here is logged and swallowed; the pending mark set by afterCompletion is
            // then never removed.
            threadPool.submit(task);
        } catch (RejectedExecutionException e){
            //should not happen, but better be safe than sorry.
            CAT.ignoreException("Can not submit the task", e);
        }
    }
}
