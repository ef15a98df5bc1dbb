package com.raldaro.nitro.service.sl.impl.scheduler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Scheduled;
import com.raldaro.nitro.service.sl.interfaces.scheduler.SchedulerException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.TaskSchedulerService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a registry of each task and its scheduled entries, next to the Scheduler that actually
 * runs them.
 */
public class TaskSchedulerServiceImpl implements TaskSchedulerService
{
	private final static LogCategory CAT = LogCategory.getInstance(TaskSchedulerServiceImpl.class);
	
	private Scheduler mScheduler;
	/**
	 * The map is concurrent, and the sets stored in it are synchronised, so several threads may
	 * add to or remove from the same task's set.
	 */
	private final Map<Schedulable,Collection<Scheduled>> mAllScheduled = new ConcurrentHashMap<Schedulable,Collection<Scheduled>>(4);
	
	protected Scheduler getScheduler() { 
		return mScheduler; 
	}
	
	public void setScheduler(Scheduler scheduler) { 
		mScheduler = scheduler; 
	}
	
	/**
	 * Returns a Scheduled[] representing all the Scheduleds which have been scheduled.
	 * @return a Scheduled [] representing all the Scheduleds which have been scheduled.
	 */
	public Scheduled[] getAllScheduled()
	{
		Collection<Scheduled> allScheduled = new ArrayList<Scheduled>();
		for (Collection<Scheduled> scheduled : mAllScheduled.values()) {
			allScheduled.addAll(scheduled);
		}
		// Merges the entries of all tasks into one array; the order follows map iteration and is
		// not stable.
		return allScheduled.toArray(new Scheduled[allScheduled.size()]);
	}
	
	public Scheduled[] getScheduled(Schedulable task) {
		Collection<Scheduled> scheduled = mAllScheduled.get(task);
		// Returns an empty array, never null, for a task that was never scheduled.
		return (scheduled != null) ? scheduled.toArray(new Scheduled[scheduled.size()]) : new Scheduled[0];
	}

	/**
	 * Each call wraps the task in a new ScheduledTask, so scheduling one task twice gives two
	 * separate entries.
	 */
	public Scheduled schedule(Schedulable task, Recurrent schedule) throws SchedulerException
	{
		ScheduledTask scheduled = new ScheduledTask(task, schedule);
		// The task is handed to the Scheduler before it is recorded, so if scheduling throws,
		// nothing is added to the registry.
		mScheduler.schedule(scheduled, schedule);
		
		Collection<Scheduled> scheduledTasks;
		// The check and the put are done under the map's lock, so only one set is created per task.
		synchronized (mAllScheduled) {
			scheduledTasks = mAllScheduled.get(task);
			if (scheduledTasks == null) {
				scheduledTasks = Collections.synchronizedSet(new HashSet<Scheduled>(4));
				mAllScheduled.put(task, scheduledTasks);
			}
		}
		scheduledTasks.add(scheduled);
		return scheduled;
	}
	
	/**
	 * Leaves an empty set behind when the last entry is removed; the map key stays.
	 */
	private void removeScheduled(Scheduled scheduled) {
		Collection<Scheduled> scheduledTasks = mAllScheduled.get(scheduled.getSchedulable());
		if (scheduledTasks != null) {
			scheduledTasks.remove(scheduled);
		}
	}
	
	/**
	 * Wraps a task and its schedule. It is the object given to the Scheduler, and its identity is
	 * what unschedule and the registry use.
	 */
	private class ScheduledTask implements Scheduled, Schedulable
	{
		/**
		 * The schedulable for the Scheduled
		 */
		private Schedulable mSchedulable;
		
		/**
		 * The Recurrent for the Scheduled 
		 */
		private Recurrent mSchedule;
		
		public ScheduledTask(Schedulable schedulable, Recurrent schedule)
		{
			mSchedulable = schedulable;
			mSchedule = schedule;
		}

		/**
		 * @see com.raldaro.nitro.service.sl.interfaces.scheduler.Scheduled#cancel()
		 */
		public void cancel() throws SchedulerException
		{
			// The entry is unscheduled first, so if unschedule throws, it stays in the registry.
			getScheduler().unschedule(this);
			removeScheduled(this);
		}
		
		/**
		 * Returns the task to execute.
		 * @return the task to execute.
		 */
		public Schedulable getSchedulable() { return mSchedulable; }


		/**
		 * Returns the Recurrent for the Scheduled.
		 * @return the Recurrent for the Scheduled.
		 */
		public Recurrent getSchedule() { return mSchedule; }
		
		/**
		 * Executes the underlying delegate task.
		 */
		public void execute(long scheduledTime) { mSchedulable.execute(scheduledTime); }
	}
}
