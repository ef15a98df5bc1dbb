/*
 * Starts selected scheduler beans when the Spring context initializes this bean, stops schedulers
 * chosen by the same rule when the context destroys it, and relays schedule configuration changes
 * to every scheduler. afterPropertiesSet gathers every QuartzSchedulerServiceMBean from this
 * context and its ancestors, registers this object as a listener on the schedule service, then
 * starts each scheduler that is in the include list and not in the exclude list. destroy repeats
 * that name test to stop schedulers and then unregisters the listener. handleNotification turns
 * modified or deleted named schedules into task rescheduling or removal on each scheduler.
 */
package com.raldaro.nitro.service.scheduler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleService;
import com.raldaro.nitro.service.util.ConfigChangeNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class QuartzSchedulerStartupService implements ApplicationContextAware,
                                                      InitializingBean,
                                                      DisposableBean,
                                                      NotificationListener
{
    private static final LogCategory CAT = LogCategory.getInstance(QuartzSchedulerStartupService.class);

    private ApplicationContext          mAppCtx;
    private ScheduleService             mScheduleService;
    /**
     * Both lists start empty. At startup an empty include list is replaced by every scheduler name
     * found, and a name present in both lists is treated as excluded.
     */
    private List<String>                mExcludeList = Collections.emptyList();
    private List<String>                mIncludeList = Collections.emptyList();

    public void setScheduleService(ScheduleService scheduleService)
    {
        mScheduleService = scheduleService;
    }

    public void setIncludeList(List<String> includeList)
    {
        mIncludeList = includeList;
    }

    public void setExcludeList(List<String> excludeList)
    {
        mExcludeList = excludeList;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws
                BeansException
    {
        mAppCtx = applicationContext;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        Map<String, QuartzSchedulerServiceMBean> schedulers = getAllSchedulers();
        if (mIncludeList.isEmpty()) {
          // The replacement is kept, so destroy uses the names found at startup, and a scheduler
          // bean that first appears later is skipped when stopping.
          mIncludeList = new ArrayList<String>(schedulers.keySet());
        }

        // Registered before any scheduler starts, with no filter or handback object.
        mScheduleService.addNotificationListener(this, null, null);

        Iterator<Entry<String, QuartzSchedulerServiceMBean>> itr = schedulers.entrySet().iterator();
        while (itr.hasNext())
        {
            Entry<String, QuartzSchedulerServiceMBean> entry = itr.next();
            String name = entry.getKey();
            boolean startScheduler = !mExcludeList.contains(name) && mIncludeList.contains(name);
            if (startScheduler)
            {
                CAT.debug("Starting scheduler: " + name);
                QuartzSchedulerServiceMBean scheduler = entry.getValue();
                scheduler.startScheduler();
            }
            else
            {
                CAT.debug("Skipping scheduler startup: " + name);
            }
        }
    }

    @Override
    public void destroy() throws Exception
    {
        Map<String, QuartzSchedulerServiceMBean> schedulers = getAllSchedulers();

        Iterator<Entry<String, QuartzSchedulerServiceMBean>> itr = schedulers.entrySet().iterator();
        while (itr.hasNext())
        {
            Entry<String, QuartzSchedulerServiceMBean> entry = itr.next();
            String name = entry.getKey();
            // Same test as in afterPropertiesSet, so while the beans are unchanged exactly the
            // started schedulers are stopped.
            boolean stopScheduler = !mExcludeList.contains(name) && mIncludeList.contains(name);
            if (stopScheduler)
            {
                CAT.debug("Stopping scheduler: " + name);
                QuartzSchedulerServiceMBean scheduler = entry.getValue();
                scheduler.stopScheduler();
            }
            else
            {
                CAT.debug("Skipping scheduler stop: " + name);
            }
        }

        // Unregistered only after the stop loop has run over all schedulers.
        mScheduleService.removeNotificationListener(this);
    }

    /**
     * Re-read on every call, so startup, shutdown and each notification see the contexts' current
     * beans; the result maps bean name to scheduler.
     */
    private Map<String, QuartzSchedulerServiceMBean> getAllSchedulers()
    {
        // pull up all MBeans of interest
        Map<String, QuartzSchedulerServiceMBean> schedulers =
                mAppCtx.getBeansOfType(QuartzSchedulerServiceMBean.class);

        // Walks every ancestor context; a nearer bean takes precedence over an ancestor bean with
        // the same name.
        for(ApplicationContext parent = mAppCtx.getParent(); null != parent; parent = parent.getParent())
        {
            Map<String, QuartzSchedulerServiceMBean> parentSchedulers =
                    parent.getBeansOfType(QuartzSchedulerServiceMBean.class);
            for (Entry<String, QuartzSchedulerServiceMBean> entry : parentSchedulers.entrySet())
            {
                if (!schedulers.containsKey(entry.getKey()))
                {
                    schedulers.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return schedulers;
    }

    @Override
    public void handleNotification(Notification notification, Object handback)
    {
        // local wrapped notification - we have to know if it affects us or not
        if (notification instanceof LocalWrapperNotification)
        {
            // Unwrapped first so the type and source checks below apply to the inner notification.
            notification = ((LocalWrapperNotification)notification).getWrapNotification();
        }

        // Other notification types, and config changes from any source other than this schedule
        // service's name, are ignored.
        if ( notification instanceof ConfigChangeNotification
             && notification.getSource().equals(mScheduleService.getServiceName()) )
        {
            // The user data must be the changed NamedSchedule; with assertions off, another type
            // fails at the cast as a ClassCastException.
            assert(notification.getUserData() instanceof NamedSchedule);
            NamedSchedule schedule = (NamedSchedule)notification.getUserData();

            // Every scheduler gets the change, including ones the include or exclude lists kept
            // from starting.
            Map<String, QuartzSchedulerServiceMBean> schedulers = getAllSchedulers();
            Iterator<QuartzSchedulerServiceMBean> itr = schedulers.values().iterator();
            while (itr.hasNext())
            {
                QuartzSchedulerServiceMBean scheduler = itr.next();
                // Any other notification type leaves all schedulers unchanged.
                if (notification.getType().equals("config.object.modified"))
                {
                    scheduler.rescheduleTasksByNamedSchedule(schedule);
                }
                else if (notification.getType().equals("config.object.deleted"))
                {
                    scheduler.removeTasksByNamedSchedule(schedule);
                }
            }
        }
    }

}
