/*
 * Drives a periodic callback from a JMX Timer MBean. start schedules a repeating notification and
 * registers this object as a listener filtered to that notification's ID, and each delivery is
 * forwarded to the configured handler. A non-null mTimerID marks the timer as running, and
 * changing the timer or period while it runs cancels and reschedules it. A timer and period must
 * be set before start.
 */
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

	private Timer mTimer;

	public ObjectName getTimerService()
	{
		return mTimerService;
	}

	public void setTimerService(ObjectName timerService)
	{
		mTimerService = timerService;
		// Looks the MBean up in the JBoss MBean server and swaps it in, restarting the schedule if
		// it was running.
		setTimer(resolveTimerBean(timerService));
	}

	public void setTimer( Timer t)
	{
		updateTimer(t);
	}
	
	private void updateTimer( Timer t)
	{
			// Only a running timer is restarted, cancelled on the old timer and restarted on the
			// new one; setting a timer while stopped leaves it stopped until start.
			boolean restartTimer = mTimerID != null;
			if( restartTimer )
				cancelTimer();
			mTimer = t;
			if( restartTimer )
				initializeTimer();
	}

	private Timer resolveTimerBean(ObjectName timerServiceName)
	{
		Timer t = (Timer) JmxHelper.getMBeanImpl(MBeanServerLocator.locateJBoss(), timerServiceName);
		return t;
	}

	public long getTimerPeriod()
	{
		return mTimerPeriod;
	}

	public void setTimerPeriod(long timerPeriod)
	{
		mTimerPeriod = timerPeriod;
		// if timer is running, restart it.
		if(mTimerID != null)
		{
			cancelTimer();
			initializeTimer();
		}
	}

	public NotificationListener getHandler() 
	{
		return mHandler;
	}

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
		// The period is in seconds: with 30, the first notification fires 30000 ms after now and
		// then repeats every 30000 ms.
		Date next = new Date(System.currentTimeMillis() + mTimerPeriod * 1000);
		mTimerID = mTimer.addNotification("","",null,next,new Long( mTimerPeriod * 1000).longValue());
		mTimer.addNotificationListener( this,new NotificationFilter() {
				public boolean isNotificationEnabled(Notification notification) 
				{
					if( notification instanceof TimerNotification )
					{
						TimerNotification tn = (TimerNotification) notification;
						// Compares with the field at delivery time, so only this helper's current
						// notification passes and other notifications from the same timer are
						// ignored.
						return tn.getNotificationID().equals(mTimerID);
					}
					else
						return false;
				}
			},
			null);
	}
	
	protected void cancelTimer()
	{
		try
		{
			mTimer.removeNotification(mTimerID);
			mTimer.removeNotificationListener(this);
			// Cleared only after both removals succeed; either JMX exception is logged and
			// rethrown unchecked, leaving the ID set.
			mTimerID = null;
		}
		catch (InstanceNotFoundException e)
		{
			CAT.errorUnexpected(e.getMessage(), e);
            throw new RuntimeException(e);
		}
		catch (ListenerNotFoundException e)
		{
			CAT.errorUnexpected(e.getMessage(), e);
            throw new RuntimeException(e);
		}
	}
	
	public void handleNotification(Notification notification, Object handback)
	{
		// Without a handler, notifications are dropped.
		if( mHandler != null )
			mHandler.handleNotification(notification,handback);
	}

}
