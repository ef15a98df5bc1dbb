/*
 * Starts a list of ActivatableService instances once, when the topology service sends a
 * "topology.objects.loaded" notification or when a one-shot scheduler task fires after the grace
 * period, whichever comes first. Both paths call the synchronized activateServices, and its
 * mActivated flag turns the second call into a no-op. Stopping removes the listener, unschedules
 * any pending timeout and deactivates the services. The topology service, scheduler and service
 * list must be set before startService runs, because it and the activation loop use them directly.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.util.List;

import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * Activates a collection of {@link ActivatableService}s when the topology provider completes its initial load or when it is timed out.
 * This class will need to change the synchronization mechanism if topology provider is allowed to do incrementally loading in the future.
 * 
 * 
 */
public class TopologyConsumerActivator extends AbstractNitrogenService implements TopologyConsumerActivatorMBean, NotificationListener
{

   private static final LogCategory CAT = LogCategory.getInstance(TopologyConsumerActivator.class);
   /**
    * Read in milliseconds from the system property named here; the default 30 × 60 × 60 × 1000 is
    * 108,000,000 ms, which is 30 hours.
    */
   private static final long TOPOLOGY_LOAD_GRACE_PERIOD = Long.getLong("foglight.topology.load.grace_period", 30l * 60l * 60l * 1000l);

   private TopologyServiceMBean mTopologyService;
   private Scheduler mScheduler;
   private List<ActivatableService> mServices;
   /**
    * Read and written only inside synchronized methods, so the notification thread and the
    * scheduler thread see one consistent value.
    */
   private boolean mActivated;

   /**
    * Non-null only while a timeout is scheduled; the task clears it after it has activated, and
    * stopService clears it after unscheduling.
    */
   private Schedulable mTimeoutTask;

   public TopologyConsumerActivator()
   {
   }

   public TopologyServiceMBean getTopologyService()
   {
      return mTopologyService;
   }
   public void setTopologyService(TopologyServiceMBean topologyService)
   {
      mTopologyService = topologyService;
   }

   public Scheduler getScheduler()
   {
      return mScheduler;
   }
   public void setScheduler(Scheduler scheduler)
   {
      mScheduler = scheduler;
   }

   public List<ActivatableService> getServices()
   {
      return mServices;
   }
   public void setServices(List<ActivatableService> services)
   {
      mServices = services;
   }

   public synchronized boolean isActivated()
   {
      return mActivated;
   }

   @Override
   protected void startService() throws Exception
   {
      // The listener is registered before the loaded check and before the timeout is scheduled.
      // Whichever fires first activates, and activateServices ignores the second call.
      mTopologyService.addNotificationListener(this, null, null);
      if (mTopologyService.isTopologyLoaded())
      {
         activateServices();
      }
      else
      {
         mTimeoutTask = new Schedulable()
         {
            public void execute(long scheduledTime)
            {
               activateServices();
               mTimeoutTask = null;
            }
         };
         // The task runs once, at the current time plus the grace period, under the service's
         // canonical name followed by " Timeout".
         mScheduler.scheduleOnce(TopologyConsumerActivator.this.getServiceName().getCanonicalName() + " Timeout", mTimeoutTask, System.currentTimeMillis() + TOPOLOGY_LOAD_GRACE_PERIOD);
      }
   }

   @Override
   protected void stopService() throws Exception
   {
      // handleNotification already removes the listener after a load, so by stop time it may be
      // gone; that case is logged and ignored.
      try
      {
         mTopologyService.removeNotificationListener(this);
      }
      catch (ListenerNotFoundException e)
      {
         CAT.ignoreException("Listener already removed.", e);
      }
      // Copied to a local so the null check and the unschedule act on the same task even if the
      // timeout runs and nulls the field in between.
      Schedulable timeoutTask = mTimeoutTask;
      if (timeoutTask != null)
      {
         try
         {
            mScheduler.unschedule(timeoutTask);
         }
         catch (InternalSchedulerException e)
         {
            CAT.errorUnexpected("Failed to unschedule the timeout task.", e);
         }
         mTimeoutTask = null;
      }
      // Does nothing when the services were never activated.
      deactivateServices();
   }

   public void handleNotification(Notification notification, Object handback)
   {
      /* The topology load has finished. Activate, remove the listener and remove the timeout task */
      if ("topology.objects.loaded".equals(notification.getType()))
      {
         // An activation failure is caught here so that removing the listener and unscheduling the
         // timeout below still happen.
         try
         {
            activateServices();
         }
         catch (Exception e)
         {
            CAT.errorUnexpected("Failed to activate services.", e);
         }

         try
         {
            mTopologyService.removeNotificationListener(this);
         }
         catch (ListenerNotFoundException e)
         {
            //Shutting down maybe
            CAT.ignoreException("Listener already removed.", e);
         }

         if (mTimeoutTask != null)
         {
            try
            {
               mScheduler.unschedule(mTimeoutTask);
            }
            catch (InternalSchedulerException e)
            {
               CAT.errorUnexpected("Failed to unschedule the timeout task.", e);
            }
         }
      }

   }

   public synchronized void activateServices()
   {
      // Later calls return at once, so when both the notification and the timeout arrive, only the
      // first one has any effect.
      if (mActivated) return;
      CAT.debug("Activating topology consumers attached to service " + this.getServiceName().getCanonicalName());
      for (ActivatableService service : mServices)
      {
         try
         {
            service.activateService();
         }
         catch (Exception e)
         {
            // A failing service is logged and the loop goes on; the flag is still set afterwards,
            // so a later call does not retry that service.
            CAT.log("failedToActivateService", new Object[]{service.getServiceName().getCanonicalName()}, e);
         }
      }
      mActivated = true;
   }


   public synchronized void deactivateServices()
   {
      if (mActivated)
      {
         CAT.debug("deactivateInstance");
         for (ActivatableService service : mServices)
         {

            try
            {
               service.deactivateService();
            }
            catch (Exception e)
            {
               CAT.log("failedToDeactivateService", new Object[]{service.getServiceName().getCanonicalName()}, e);
            }
         }
         // Cleared so that a later activateServices call runs the loop again.
         mActivated = false;
      }
   }


}
