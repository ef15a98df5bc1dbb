package com.raldaro.nitro.service.scheduler;

import com.raldaro.nitro.api.diagnostic.DiagnosticProvider;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.schedule.ScheduleTrigger;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

/**
 * An MBean interface to the QuartzSchedulerService.
 * <p/>
 * Items are executed once or on a periodic basis after an initial delay (
 * {@link #schedule(com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable, long)}). One
 * method provides more control over the start time, the number of repeats and
 * the interval between repeats (
 * {@link #schedule(com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable, long, int, long)}
 * ).
 */
public interface QuartzSchedulerServiceMBean extends
		AbstractNitrogenServiceMBean, Scheduler, DiagnosticProvider {
	/**
	 * Essentially starts the underlying quartz scheduler.
	 */
	public void startScheduler() throws InternalSchedulerException;

	/**
	 * Essentially stops the underlying quartz scheduler.
	 */
	public void stopScheduler() throws InternalSchedulerException;

	/**
	 * Schedules a task on a recurrent schedule. A named schedule also registers the task against
	 * its id, so it is rescheduled when that schedule changes. Throws ScheduleWontTriggerException
	 * when the schedule would never fire.
	 */
	public void schedule(final Schedulable scheduled, final Recurrent schedule)
			throws InternalSchedulerException;

	/**
	 * Schedule an item for execution any number of times in the future using
	 * the specified schedule. Unlike some of the other schedule methods, the
	 * {@link com.raldaro.nitro.service.schedule.ScheduleTrigger.TriggerTiming}
	 * instance can also be passed to be used by the schedule to calculate the
	 * time of next execution.
	 *
	 * @param scheduled
	 *            the job to be scheduled
	 * @param schedule
	 *            the schedule used to time executions of the scheduled task.
	 * @param timing
	 *            the trigger timing to be used to calculate the next execution
	 *            time.
	 */
	public void schedule(final Schedulable scheduled,
			final ScheduleInterface schedule,
			final ScheduleTrigger.TriggerTiming timing)
			throws InternalSchedulerException;


	/**
	 * Schedules a task by named schedule id. Returns false when the schedule is not defined yet,
	 * in which case the task is rescheduled once the schedule appears.
	 */
	public boolean schedule(final Schedulable scheduled, String namedScheduleId)
			throws InternalSchedulerException;

	/**
	 * Returns the group used for the jobs of this scheduler, which is the
	 * canonical name of the service.
	 *
	 * @return The group with which the scheduler is a part.
	 */
	public String getGroup();

	/**
	 * Get the total number of active scheduled tasks.
	 *
	 * @return the number of active scheduled tasks.
	 */
	int getNumJobsScheduled();

	/**
	 * Prepare the current metric values for collection. In the event of certain
	 * observations some of those observations may missed as we swap over
	 * gathering into a snapshot where the value is fixed so it can be read
	 * without being bothered by the constant updates done by jobs working their
	 * way on
	 */
	void prepareServiceabilityMetrics();

	/**
	 * Get the number of jobs that were executed since
	 * {@link #prepareServiceabilityMetrics} was last called.
	 *
	 * @return the number of jobs executed since the last snapshot.
	 */
	int getNumJobsExecuted();

	/**
	 * Get the number of trigger misfires captured by the last call of
	 * {@link #prepareServiceabilityMetrics}.
	 *
	 * @return the number of trigger misfires in the last snapshot.
	 */
	int getNumTriggerMisfire();

	/**
	 * Get the number of jobs currently being executed by the scheduler.
	 *
	 * @return the number of jobs currently being executed.
	 */
	int getNumActiveJobs();

	/**
	 * Reschedules every task recorded against this schedule's id, and removes the id from the
	 * pending list. A failure on one task is logged and the remaining tasks are still rescheduled.
	 */
	public void rescheduleTasksByNamedSchedule(final NamedSchedule schedule);

	/**
	 * Unschedules the tasks using the given named schedule and moves the
	 * schedule back to the "pending" list, so the tasks are rescheduled when
	 * the schedule is defined.
	 *
	 * @param schedule
	 */
	public void removeTasksByNamedSchedule(final NamedSchedule schedule);
}
