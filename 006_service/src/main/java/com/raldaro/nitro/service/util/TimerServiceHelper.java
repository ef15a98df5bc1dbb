package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;

import java.util.Date;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.timer.Timer;
import javax.management.timer.TimerNotification;

import org.jboss.mx.util.MBeanServerLocator;

public class TimerServiceHelper implements NotificationListener
{
   private static final LogCategory CAT = LogCategory.getInstance(TimerServiceHelper.class);

   protected ObjectName mTimerService;

   protected long mTimerPeriod;

   protected Integer mTimerID;

   protected NotificationListener mHandler;

   private javax.management.timer.Timer mTimer;

   /**
    * @return the ObjectName the timerService has been registered under
    */
   public ObjectName getTimerService()
   {
      return mTimerService;
   }

   /**
    * Config field.
    * 
    * @param timerService
    *           The timerService to set.
    */
   public void setTimerService(ObjectName timerService)
   {
      mTimerService = timerService;
      setTimer(resolveTimerBean(timerService));
   }

   /**
    * Sets the timer to use regardless of previous setting.
    * @param t
    */
   public void setTimer(javax.management.timer.Timer t)
   {
      updateTimer(t);
   }

   private void updateTimer(javax.management.timer.Timer t)
   {
      // The timer is rescheduled only if one was active, so changing the timer before start() does
      // not schedule anything.
      boolean restartTimer = (mTimerID != null);

      if (restartTimer)
      {
         // Cancels on the current mTimer, so it must run before mTimer is replaced.
         cancelTimer();
      }
      mTimer = t;

      if ( restartTimer )
      {
         initializeTimer();
      }
   }

   private javax.management.timer.Timer resolveTimerBean(ObjectName timerServiceName)
   {
      return (Timer) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(), timerServiceName);
   }

   /**
    * @return the period at which notifications will be sent
    */
   public long getTimerPeriod()
   {
      return mTimerPeriod;
   }

   /**
    * Config field. Reset the timer.
    * 
    * @param timerPeriod
    *           the interval, in seconds, between notifications.
    */
   public void setTimerPeriod(long timerPeriod)
   {
      mTimerPeriod = timerPeriod;

      // If there is an existing scheduled timer. Cancel it.
      if (mTimerID != null)
      {
         cancelTimer();
         initializeTimer();
      }
   }

   /**
    * @return the NotficationListener that receives notifications,
    * or null if no listener has been set.
    */
   public NotificationListener getHandler()
   {
      return mHandler;
   }

   /**
    * Config field.
    * 
    * @param handler
    *           the NotificationListener that will receive notifications. Can be
    *           set to null.
    */
   public void setHandler(NotificationListener handler)
   {
      mHandler = handler;
   }

   public void start()
   {
      initializeTimer();
   }

   public void stop()
   {
      cancelTimer();
   }

   protected void initializeTimer()
   {
      // mTimerPeriod is in seconds. For example, 60 gives a first fire at now+60000 ms and then
      // every 60000 ms.
      Date next = new Date(System.currentTimeMillis() + (mTimerPeriod * 1000));
      mTimerID = mTimer.addNotification("", "", null, next, mTimerPeriod * 1000);
      // Each call adds the listener; cancelTimer removes it again.
      mTimer.addNotificationListener(this, new NotificationFilter()
      {

         public boolean isNotificationEnabled(Notification notification)
         {
            if (notification instanceof TimerNotification)
            {
               TimerNotification tn = (TimerNotification) notification;
               // The filter reads mTimerID when a notification arrives, so after a restart it
               // matches only the current ID.
               return tn.getNotificationID().equals(mTimerID);
            }
            else
            {
               return false;
            }
         }

      }, null);
   }

   protected void cancelTimer()
   {
      try
      {
         mTimer.removeNotification(mTimerID);
         mTimerID = null;
         mTimer.removeNotificationListener(this);
      }
      catch (ListenerNotFoundException e)
      {
         CAT.errorUnexpected(e.getMessage(), e);
         throw new RuntimeException(e);
      }
      catch (InstanceNotFoundException e)
      {
         CAT.errorUnexpected(e.getMessage(), e);
         // An unknown ID is fatal here, and mTimerID stays set when this exception is thrown.
         throw new RuntimeException(e);
      }
   }

   public void handleNotification(Notification notification, Object handback)
   {
      if (mHandler != null)
      {
         mHandler.handleNotification(notification, handback);
      }
   }

}
