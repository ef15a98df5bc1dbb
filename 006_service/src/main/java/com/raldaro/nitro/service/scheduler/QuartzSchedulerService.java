/*
 * Wraps an injected Quartz scheduler so tasks can be run once, at a fixed interval, or by schedule
 * objects, all as jobs in this service's own group. Each scheduling overload builds a trigger and
 * then goes through the private schedule(jobName, scheduled, trigger), which stores the task in
 * the job data map so that ScheduleJob can run it when Quartz fires. Tasks tied to named schedules
 * are tracked in two maps, so they can be unscheduled or rescheduled when that schedule changes.
 * Schedule ids that are not yet defined wait in a pending set until startScheduler resolves them.
 * setScheduler must be called before startService, and a job listener and a trigger callback feed
 * counters that prepareServiceabilityMetrics snapshots.
 */
package com.raldaro.nitro.service.scheduler;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleService;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.util.CollectionFactory;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public class QuartzSchedulerService extends AbstractNitrogenService implements QuartzSchedulerServiceMBean,
		SchedulerTriggerListener {
	/** Standard Nitrogen logger */
	private static final LogCategory CAT = LogCategory
			.getInstance(QuartzSchedulerService.class);

	/**
	 * Key under which the task is stored in each JobDetail's data map; ScheduleJob and
	 * diagnosticSnapshot read it back under the same key.
	 */
	private static final String PARAM_SCHEDULED = "scheduled";

	/** our quartz scheduler instance */
	private org.quartz.Scheduler mScheduler;

	/** Listens for jobs starting an ending */
	private SchedulerJobListener mJobListener;

	/**
	 * Map of scheduled items to job names, used to ensure each Scheduled item
	 * has to have its own job name otherwise we might break basic assumptions.
	 */
	private final Map<Schedulable, String> mJobMap = new ConcurrentHashMap<Schedulable, String>(
			4);

	/**
	 * Map of namedSchedule->Set of tasks
	 */
	private final Map<String, Set<Schedulable>> mNameScheduleToTasksMap = new ConcurrentHashMap<String, Set<Schedulable>>(
			4);

	/**
	 * Set of pending schedules required by some tasks.
	 */
	private final Set<String> mPendingSchedules = new CopyOnWriteArraySet<String>();

	/**
	 * Map of tasks to namedSchedules
	 */
	private final Map<Schedulable, String> mTaskToNameScheduleMap = new ConcurrentHashMap<Schedulable, String>(
			4);

	/** Sequence number used in selecting next prefix for job and trigger name */
	private AtomicLong mNextJobSequenceNum = new AtomicLong(0);

	/** Number of jobs executed since the last snapshot */
	private AtomicInteger mNumJobsExecuted = new AtomicInteger(0);

	/**
	 * Snapshot when {@link #prepareServiceabilityMetrics} was last called. This
	 * gets updated to the current value of {@link #mNumJobsExecuted} and set
	 * back to zero
	 */
	private int mNumJobsExecutedSnapshot;

	/** Number of trigger misfires since the last snapshot */
	private AtomicInteger mNumTriggerMisfire = new AtomicInteger(0);

	/**
	 * Snapshot for {@link #mNumTriggerMisfire} captured by
	 * {@link #prepareServiceabilityMetrics}
	 */
	private int mNumTriggerMisfireSnapshot;

	/**
	 * Needs setScheduler to have run first, because the listener is added to mScheduler. A global
	 * listener sees every job in that scheduler, not only the jobs in this service's group.
	 */
	@Override
	public void startService() throws Exception {
		super.startService();

		// add a job listener that counts each one
		mJobListener = new SchedulerJobListener();
		mScheduler.addGlobalJobListener(mJobListener);
	}

	@Override
	public void stopService() throws Exception {
		// The listener is removed before shutdown(true), which waits for running jobs to complete.
		// The field is then cleared, so startScheduler, stopScheduler and isStarted afterwards
		// throw "not started".
		mScheduler.removeJobListener(mJobListener.getName());
		mScheduler.shutdown(true);
		mScheduler = null;
		super.stopService();
	}

	/**
	 * Pending schedule ids are resolved before Quartz starts. Each id that is found reschedules
	 * its waiting tasks and is dropped from the pending set; ids still missing stay pending.
	 * Iterating the copy-on-write set while entries are removed is allowed, because the loop walks
	 * a snapshot.
	 */
	public synchronized void startScheduler() throws InternalSchedulerException {
		// Process unresolved schedules.
		for (String scheduleId : mPendingSchedules) {
			try {
				NamedSchedule schedule = getScheduleService().get(scheduleId);
				rescheduleTasksByNamedSchedule(schedule);
			} catch (ScheduleNotFoundException e) {
				CAT.ignoreException("Schedule not found.", e);
			}
		}

		if (mScheduler != null) {
			try {
				mScheduler.start();
			} catch (org.quartz.SchedulerException e) {
				CAT.errorUnexpected("Start to start quartz scheduler", e);
				throw new InternalSchedulerException(e);
			}
		} else {
			throw new InternalSchedulerException(
					"Quartz scheduler service not started.");
		}
	}

	public synchronized void stopScheduler() throws InternalSchedulerException {
		if (mScheduler != null) {
			try {
				// standby pauses trigger firing without shutting down, so startScheduler can
				// resume the same scheduler later.
				mScheduler.standby();
			} catch (org.quartz.SchedulerException e) {
				CAT.errorUnexpected("Start to start quartz scheduler", e);
				throw new InternalSchedulerException(e);
			}
		} else {
			throw new InternalSchedulerException(
					"Quartz scheduler service not started.");
		}
	}

	public boolean isStarted() throws InternalSchedulerException {
		if (mScheduler != null) {
			try {
				// Quartz reports whether start was ever called, so this can still return true
				// after stopScheduler has put the scheduler into standby.
				return mScheduler.isStarted();
			} catch (org.quartz.SchedulerException e) {
				throw new InternalSchedulerException(e);
			}
		} else {
			throw new InternalSchedulerException(
					"Quartz scheduler service not started.");
		}
	}

	@Deprecated
	public void schedule(final Scheduled scheduled,
			final long firingInterval) throws InternalSchedulerException {
		schedule((Schedulable) scheduled, firingInterval);
	}

	public void schedule(final Schedulable scheduled,
			final long firingInterval) throws InternalSchedulerException {
		// The first firing is one interval from now, and the same value is used as the repeat
		// interval: firingInterval 60000 starts at now + 60000 and then repeats every 60000 ms.
		schedule(scheduled, System.currentTimeMillis() + firingInterval,
				firingInterval);
	}

	@Deprecated
	public void schedule(final Scheduled scheduled, final long startTime,
			final long firingInterval) throws InternalSchedulerException {
		schedule((Schedulable) scheduled, startTime, firingInterval);
	}

	public void schedule(final Schedulable scheduled, final long startTime,
			final long firingInterval) throws InternalSchedulerException {
		schedule(scheduled, startTime, -1,
				firingInterval);
	}

	@Deprecated
	public void schedule(final Scheduled scheduled, final Schedule schedule)
			throws InternalSchedulerException {
		schedule((Schedulable) scheduled,
				(Recurrent) schedule);
	}

	public void schedule(final Schedulable scheduled,
			final Recurrent schedule) throws InternalSchedulerException {
		// Each trigger gets a fresh name from the shared sequence. A schedule with no future fire
		// time is rejected before any job name is allocated for the task.
		Trigger trigger = QuartzTriggerFactory.createTrigger(
				newScheduleTriggerName(), getGroup(), schedule);

		if (trigger.getNextFireTime() == null) {
			throw new ScheduleWontTriggerException();
		}

		String jobName = getJobName(scheduled, true);
		schedule(jobName, scheduled, trigger);

		// The named-schedule link is recorded only after Quartz accepted the job; if scheduleJob
		// throws, the task is not tracked under the schedule id.
		if (schedule instanceof NamedSchedule) {
			addTaskWithNamedSchedule(scheduled,
					((NamedSchedule) schedule).getId());
		}

	}

	@Deprecated
	public void schedule(Scheduled scheduled, Schedule schedule,
			ScheduleTrigger.TriggerTiming timing)
			throws InternalSchedulerException {
		schedule((Schedulable) scheduled,
				(com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface) schedule,
				timing);
	}

	public void schedule(Schedulable scheduled, ScheduleInterface schedule,
			ScheduleTrigger.TriggerTiming timing)
			throws InternalSchedulerException {
		// Same flow as the Recurrent overload, but the timing argument is also passed to the
		// trigger factory.
		Trigger trigger = QuartzTriggerFactory.createTrigger(
				newScheduleTriggerName(), getGroup(), schedule, timing);

		if (trigger.getNextFireTime() == null) {
			throw new ScheduleWontTriggerException();
		}

		String jobName = getJobName(scheduled, true);
		schedule(jobName, scheduled, trigger);

		if (schedule instanceof NamedSchedule) {
			addTaskWithNamedSchedule(scheduled,
					((NamedSchedule) schedule).getId());
		}
	}

	public boolean schedule(Schedulable task, String namedScheduleID)
			throws InternalSchedulerException {
		// A job name is allocated even when the schedule is missing. This lets a later reschedule
		// or remove call unschedule the task by name without failing the lookup.
		String jobName = getJobName(task, true);
		boolean scheduleFound = false;
		try {
			NamedSchedule schedule = getScheduleService().get(namedScheduleID);
			Trigger trigger = QuartzTriggerFactory.createTrigger(
					newScheduleTriggerName(), getGroup(), schedule);
			if (trigger.getNextFireTime() == null) {
				throw new ScheduleWontTriggerException();
			}

			schedule(jobName, task, trigger);
			scheduleFound = true;
		} catch (ScheduleNotFoundException e) {
			CAT.ignoreException("Schedule not found.", e);
			CAT.log("scheduleNotDefined", new Object[] { task, namedScheduleID });
			mPendingSchedules.add(namedScheduleID);
		}

		addTaskWithNamedSchedule(task, namedScheduleID);
		return scheduleFound;
	}

	private ScheduleService getScheduleService()
			throws InternalSchedulerException {
		// The schedule service is looked up again on every call. A lookup failure becomes an
		// InternalSchedulerException, which callers such as startScheduler let propagate.
		ScheduleService scheduleService;
		try {
			scheduleService = ServiceLocatorFactory.getLocator()
					.getExtensionContext(this).get(ScheduleService.class);
		} catch (ExtensionException e) {
			CAT.debug("Cannot find schedule service", e);
			throw new InternalSchedulerException(
					"Cannot find schedule service", e);
		}
		return scheduleService;
	}

	private synchronized void addTaskWithNamedSchedule(Schedulable scheduled,
			String scheduleId) {
		// Synchronized so that the check-then-put creating the per-id set cannot interleave with
		// another addition or with removeJobName. mTaskToNameScheduleMap keeps one id per task, so
		// a later call with a different id replaces it.
		Set<Schedulable> tasks = mNameScheduleToTasksMap.get(scheduleId);
		if (tasks == null) {
			tasks = CollectionFactory.getSet();
			mNameScheduleToTasksMap.put(scheduleId, tasks);
		}

		tasks.add(scheduled);
		mTaskToNameScheduleMap.put(scheduled, scheduleId);
	}

	private String newScheduleTriggerName() {
		// Trigger names draw from the same counter as job names, so a number is never reused
		// across the two kinds. For example, job "G:0" is followed by trigger "ScheduleTrigger1".
		return "ScheduleTrigger" + mNextJobSequenceNum.getAndIncrement();
	}

	@Deprecated
	public void schedule(final Scheduled scheduled, final long startTime,
			final int repeatCount, final long firingInterval)
			throws InternalSchedulerException {
		schedule((Schedulable) scheduled, startTime, repeatCount,
				firingInterval);
	}

	public void schedule(final Schedulable scheduled, final long startTime,
			final int repeatCount, final long firingInterval)
			throws InternalSchedulerException {
		final String jobName = getJobName(scheduled, true);
		// The trigger is named after the job, has no end time, and receives this service, a
		// SchedulerTriggerListener, as its first argument.
		Trigger trigger = new SkippingMisfireTrigger(this, jobName, getGroup(),
				new Date(startTime), null, repeatCount, firingInterval);
		schedule(jobName, scheduled, trigger);
	}

	@Deprecated
	public void scheduleOnce(String jobName, Scheduled scheduled, long runTime)
			throws InternalSchedulerException {
		scheduleOnce(jobName, (Schedulable) scheduled, runTime);
	}

	public void scheduleOnce(String jobName, Schedulable scheduled, long runTime)
			throws InternalSchedulerException {

		// The caller supplies the job name, and it is never put in mJobMap. Such a job is removed
		// through unschedule(String) or unscheduleJobsWithPrefix, not through
		// unschedule(Schedulable).
		final Trigger trigger = new SkippingMisfireTrigger(this, jobName,
				getGroup(), new Date(runTime), null, 0, 0L);
		schedule(jobName, scheduled, trigger);
	}

	private void schedule(final String jobName, final Schedulable scheduled,
			final Trigger trigger) throws InternalSchedulerException {
		// Every job uses ScheduleJob as its class; the task object travels in the data map. Quartz
		// errors are wrapped so that callers see only InternalSchedulerException.
		final JobDetail jobDetail = new JobDetail(jobName, getGroup(),
				ScheduleJob.class);
		jobDetail.getJobDataMap().put(PARAM_SCHEDULED, scheduled);

		try {
			mScheduler.scheduleJob(jobDetail, trigger);
		} catch (org.quartz.SchedulerException e) {
			throw new InternalSchedulerException(e);
		}
	}

	/**
	 * Get the name of the job associated with a unique scheduled item. Matching
	 * is done using java equality.
	 * 
	 * @param scheduled
	 *            The item to be scheduled into Quartz.
	 * @param createNewEntry
	 *            true if a new entry should be added if one is not already
	 *            present, false if a new one should not be added.
	 */
	private synchronized String getJobName(final Schedulable scheduled,
			boolean createNewEntry) throws InternalSchedulerException {
		String jobName = mJobMap.get(scheduled);

		if (jobName == null) {
			// Scheduling paths pass true, so the first call allocates a name and later calls reuse
			// it. Unschedule paths pass false and throw for a task that was never given a name.
			if (createNewEntry) {
				return newJobName(scheduled);
			} else {
				throw new InternalSchedulerException(
						"Schedule job does not exist: " + scheduled);
			}
		} else {
			return jobName;
		}
	}

	private synchronized String newJobName(Schedulable scheduled) {
		// The name is the group, a colon and the next sequence number: group "a.b.Svc" with
		// counter 3 gives "a.b.Svc:3". Unique numbers keep job names distinct within the group.
		String newJobName = getGroup() + ':' + mNextJobSequenceNum.getAndIncrement();
		mJobMap.put(scheduled, newJobName);
		return newJobName;
	}

	private synchronized void removeJobName(Schedulable scheduled) {
		// Clears all bookkeeping for the task. If this leaves the task's schedule set empty, the
		// empty set stays in mNameScheduleToTasksMap, and the pending set is not touched.
		mJobMap.remove(scheduled);
		String scheduleId = mTaskToNameScheduleMap.remove(scheduled);
		if (scheduleId != null) {
			Set<Schedulable> tasks = mNameScheduleToTasksMap.get(scheduleId);
			if (tasks != null) {
				tasks.remove(scheduled);
			}
		}
	}

	private void removeJobName(String jobName) {
		// Reverse lookup by a linear scan of mJobMap. Names from newJobName are unique, so
		// stopping at the first match is enough, and a name that is absent from the map leaves
		// everything unchanged.
		for (Map.Entry<Schedulable, String> entry : mJobMap.entrySet()) {
			if (entry.getValue().equals(jobName)) {
				removeJobName(entry.getKey());
				return;
			}
		}
	}

	@Deprecated
	public void unschedule(final Scheduled scheduled)
			throws InternalSchedulerException {
		unschedule((Schedulable) scheduled);
	}

	public void unschedule(final Schedulable scheduled)
			throws InternalSchedulerException {
		unschedule(scheduled, true);
	}

	private void unschedule(final Schedulable scheduled,
			boolean removeEntry) throws InternalSchedulerException {
		// With removeEntry false, the Quartz job is deleted but the job name and the
		// named-schedule links stay. The reschedule and remove-by-schedule paths rely on this, so
		// that a later schedule call reuses the same name.
		try {
			mScheduler.deleteJob(getJobName(scheduled, false), getGroup());
			if (removeEntry) {
				removeJobName(scheduled);
			}
		} catch (final org.quartz.SchedulerException e) {
			throw new InternalSchedulerException(e);
		}
	}

	public void unschedule(String jobName) throws InternalSchedulerException {
		try {
			// The boolean result of deleteJob is not checked, so the bookkeeping is cleared even
			// when Quartz had no job by that name.
			mScheduler.deleteJob(jobName, getGroup());
			removeJobName(jobName);
		} catch (org.quartz.SchedulerException e) {
			throw new InternalSchedulerException(e);
		}
	}

	public void unscheduleJobsWithPrefix(String jobNamePrefix)
			throws InternalSchedulerException {
		InternalSchedulerException lastException = null;

		String[] jobNames;
		try {
			jobNames = mScheduler.getJobNames(getGroup());
		} catch (org.quartz.SchedulerException e) {
			throw new InternalSchedulerException(e);
		}

		// Each matching job is tried even if an earlier one fails. Failures are logged, and only
		// the last one is rethrown after the loop. An empty prefix matches every job in this
		// group.
		for (String jobName : jobNames) {
			if (jobName.startsWith(jobNamePrefix)) {
				try {
					this.unschedule(jobName);
				} catch (InternalSchedulerException e) {
					CAT.errorUnexpected("exception while deleting a job", e);
					lastException = e;
				}
			}
		}
		if (null != lastException) {
			throw lastException;
		}
	}

	public String getGroup() {
		// Every job and trigger this service creates lives in this group, which separates them
		// from other groups in a shared Quartz scheduler.
		return getServiceName().getCanonicalName();
	}

	/**
	 * Static and public because Quartz creates the job instance itself from the class given in the
	 * JobDetail.
	 */
	public static class ScheduleJob implements Job {
		public void execute(final JobExecutionContext context)
				throws JobExecutionException {
			JobDataMap dataMap = context.getJobDetail().getJobDataMap();

			/* Associate with a Service in case of Security Role checks.
			 */
			if (!SecUtils.subjectExists()) {
				// A service security context is pushed only when no subject is present yet, so a
				// subject that already exists is kept for the run.
				SecUtils.pushServiceSecurityContext();
			}

			Schedulable scheduled = (Schedulable) dataMap
					.get(PARAM_SCHEDULED);

			// use the time reported by quartz, not the actual current time
			try {
				// Because all exceptions are caught, Quartz never receives a
				// JobExecutionException. The listener therefore counts the run, and later firings
				// of the trigger continue.
				scheduled.execute(context.getScheduledFireTime().getTime());
			} catch (Exception ex) {
				CAT.errorUnexpected("Scheduled task failed: " + ex, ex);
			}
		}
	}

	/**
	 * Our quartz JobListener, used to catch schedule execution events
	 */
	private class SchedulerJobListener implements JobListener {
		public String getName() {
			// by default we get our name to be the name of our scheduler
			try {
				// The listener name comes from the scheduler name. stopService removes the
				// listener under this same name.
				return mScheduler.getSchedulerName() + " Listener";
			} catch (org.quartz.SchedulerException e) {
				CAT.errorUnexpected("Error installing listeners.", e);
				return null;
			}
		}

		public void jobToBeExecuted(final JobExecutionContext context) {
		}

		public void jobExecutionVetoed(JobExecutionContext context) {
		}

		public void jobWasExecuted(final JobExecutionContext context,
				final JobExecutionException jobException) {
			// Counts every completed job in the scheduler, including runs in which the task threw,
			// because ScheduleJob swallows those exceptions.
			mNumJobsExecuted.incrementAndGet();
		}
	}

	public int getNumJobsScheduled() {
		try {
			int numJobs = 0;
			// Counts jobs in all groups of the Quartz scheduler, not only this service's group. A
			// query failure is rethrown as an unchecked exception.
			String[] groupNames = mScheduler.getJobGroupNames();
			for (String groupName : groupNames) {
				numJobs += mScheduler.getJobNames(groupName).length;
			}
			return numJobs;
		} catch (org.quartz.SchedulerException e) {
			throw new RuntimeException(
					"Error determining the number of scheduled jobs.", e);
		}
	}

	public void prepareServiceabilityMetrics() {
		// getAndSet puts each event into exactly one snapshot. For example, with 5 runs since the
		// last call, getNumJobsExecuted returns 5 until the next call, and counting restarts at 0.
		// The two swaps are separate steps, not one atomic step.
		mNumJobsExecutedSnapshot = mNumJobsExecuted.getAndSet(0);
		mNumTriggerMisfireSnapshot = mNumTriggerMisfire.getAndSet(0);
	}

	public int getNumJobsExecuted() {
		return mNumJobsExecutedSnapshot;
	}

	public int getNumTriggerMisfire() {
		return mNumTriggerMisfireSnapshot;
	}

	public void triggerMisfired(int misfireCount) {
		// Adds the reported count rather than one, so a single callback can record several missed
		// firings.
		mNumTriggerMisfire.addAndGet(misfireCount);
	}

	/**
	 * Queries the scheduler for the jobs currently being executed.
	 */
	public int getNumActiveJobs() {
		List<JobExecutionContext> jobs = null;

		try {
			jobs = mScheduler.getCurrentlyExecutingJobs();
		} catch (org.quartz.SchedulerException e) {
			CAT.errorUnexpected("Error listing the active jobs.", e);
		}
		// A failed query is logged, and the method then reports 0 active jobs.
		return (jobs != null) ? jobs.size() : 0;
	}

	public void diagnosticSnapshot(PrintStream os) {
		try {
			// Prints every group and job, the task's toString, and each trigger's last and next
			// fire times. Simple triggers also print their interval and firing count, and skipping
			// triggers print their misfire count. A Quartz failure partway through is logged and
			// leaves partial output.
			String[] groupNames = mScheduler.getJobGroupNames();
			for (String groupName : groupNames) {
				os.println("========================================");
				os.println("Group: " + groupName + "\n");

				String[] jobNames = mScheduler.getJobNames(groupName);
				for (String jobName : jobNames) {
					os.println("----------------------------------------");
					os.println("Job: " + jobName);

					// display the job details
					JobDetail detail = mScheduler.getJobDetail(jobName,
							groupName);
					os.print("Detail: ");
					if (detail != null) {
						JobDataMap data = detail.getJobDataMap();
						Schedulable scheduled = (Schedulable) data
								.get(PARAM_SCHEDULED);
						os.print(scheduled);
					} else {
						os.print("<no detail available>");
					}

					// now the triggers, try to find out when it was last fired
					// and
					// when it will next be fired
					Trigger[] triggers = mScheduler.getTriggersOfJob(jobName,
							groupName);
					os.println("\nTriggers:");
					for (Trigger trigger : triggers) {
						// all triggers should have some information about
						// previous and next execution times, but the repeat
						// stuff
						// is only available in certain trigger types
						os.println("  - Last Fired: "
								+ trigger.getPreviousFireTime());
						os.print("  - Next Fire: "
								+ trigger.getNextFireTime());

						// if this is a simple trigger then we can also get the
						// interval and repeats that are occuring
						if (trigger instanceof SimpleTrigger) {
							SimpleTrigger simpTrig = (SimpleTrigger) trigger;
							os.print("\n  - Interval: "
									+ simpTrig.getRepeatInterval());
							os.print("\n  - Times Triggered: "
									+ simpTrig.getTimesTriggered());
						}

						if (trigger instanceof SkippingMisfireTrigger) {
							SkippingMisfireTrigger skipTrig = (SkippingMisfireTrigger) trigger;
							os.print("\n  - Misfire: "
									+ skipTrig.getMisfireCount());
						}
						os.println("\n");
					}
				}
				os.println("\n");
			}
			os.println("========================================");
		} catch (org.quartz.SchedulerException e) {
			CAT.errorUnexpected("Error listing scheduled jobs.", e);
		}
	}

	/**
	 * Set the quartz scheduler instance used by this service.
	 * 
	 * @param scheduler
	 *            The scheduler
	 */
	public void setScheduler(org.quartz.Scheduler scheduler) {
		// Must be called before startService, because startService and every scheduling call use
		// this instance.
		mScheduler = scheduler;
	}

	public void rescheduleTasksByNamedSchedule(NamedSchedule schedule) {
		// The whole task set for the id is removed up front. Each task's Quartz job is then
		// deleted, keeping its job name, and the task is scheduled again with the given schedule,
		// which adds it back under the id. A task that fails is logged and is not put back into
		// this id's set.
		Set<Schedulable> tasks = mNameScheduleToTasksMap
				.remove(schedule.getId());
		if (tasks != null) {
			for (Schedulable task : tasks) {
				try {
					unschedule(task, false);
					schedule(task, schedule);
				} catch (InternalSchedulerException e) {
					CAT.log("failToRescheduleTask", new Object[] { task,
							schedule.getName() }, e);
				}
			}
		}
		// Runs even when no tasks were waiting, so a resolved id always leaves the pending set.
		mPendingSchedules.remove(schedule.getId());
	}

	public void removeTasksByNamedSchedule(NamedSchedule schedule) {
		// The task sets and job names are left in place, so a later rescheduleTasksByNamedSchedule
		// can find these tasks and schedule them again by the same names.
		Collection<Schedulable> tasks = mNameScheduleToTasksMap
				.get(schedule.getId());
		if (tasks != null) {
			for (Schedulable task : tasks) {
				try {
					unschedule(task, false);
				} catch (InternalSchedulerException e) {
					CAT.log("failToUnscheduleTask", new Object[] { task,
							schedule.getName() }, e);
				}
			}
			// The id becomes pending only when it had tracked tasks; an id with no task set is
			// left as it was.
			mPendingSchedules.add(schedule.getId());
		}
	}

}
