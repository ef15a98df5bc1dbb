package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;

import java.util.Date;

import org.quartz.Calendar;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;

/**
 * Quartz trigger that fires at the recurring times of a {@link Recurrent}: each next fire time is
 * the schedule's recurring time after the previous one. Like {@link ScheduleTrigger} it never
 * misfires: a missed firing runs once at once.
 */
public class SimpleScheduleTrigger extends Trigger {

	private static final long serialVersionUID = 1L;

	private Recurrent mSchedule;
	private Date mPreviousFireTime = null;
	private Date mNextFireTime = null;
	private Date mStartTime = null;
	private Date mEndTime = null;

	/**
	 * Create a trigger for a recurring schedule, starting at its first recurring time after now.
	 *
	 * @param name the name for the new trigger
	 * @param group the group name for the new trigger
	 * @param schedule schedule giving the fire times
	 */
	public SimpleScheduleTrigger(String name, String group, Recurrent schedule) {
		super(name, group);

		assert schedule != null;

		mSchedule = schedule;

		Date fireTime = mSchedule.getRecurringTimeAfter(new Date());
		if (fireTime != null) {
			setStartTime(fireTime);
		}
	}

	@Override
	public void triggered(Calendar calendar) {
		mPreviousFireTime = mNextFireTime;
		mNextFireTime = getFireTimeAfter(mNextFireTime);

		while (mNextFireTime != null && calendar != null
				&& !calendar.isTimeIncluded(mNextFireTime.getTime())) {
			mNextFireTime = getFireTimeAfter(mNextFireTime);
		}
	}

	@Override
	public Date computeFirstFireTime(Calendar calendar) {
		mNextFireTime = getStartTime();

		while (mNextFireTime != null && calendar != null
				&& !calendar.isTimeIncluded(mNextFireTime.getTime())) {
			mNextFireTime = getFireTimeAfter(mNextFireTime);
		}

		return mNextFireTime;
	}

	@Override
	public int executionComplete(JobExecutionContext jobExecutionContext,
			JobExecutionException e) {
		if (e != null && e.refireImmediately()) {
			return INSTRUCTION_RE_EXECUTE_JOB;
		}
		else if (e != null && e.unscheduleFiringTrigger()) {
			return INSTRUCTION_SET_TRIGGER_COMPLETE;
		}
		else if (e != null && e.unscheduleAllTriggers()) {
			return INSTRUCTION_SET_ALL_JOB_TRIGGERS_COMPLETE;
		}
		return mayFireAgain() ? INSTRUCTION_NOOP : INSTRUCTION_DELETE_TRIGGER;
	}

	@Override
	public boolean mayFireAgain() {
		return getNextFireTime() != null;
	}

	@Override
	public Date getStartTime() {
		return mStartTime;
	}

	@Override
	public void setStartTime(Date startTime) {
		if (startTime == null) {
			throw new IllegalArgumentException("Start time cannot be null");
		}
		Date eTime = getEndTime();
		if (eTime != null && eTime.before(startTime)) {
			throw new IllegalArgumentException("End time cannot be before start time");
		}
		mStartTime = startTime;
		mNextFireTime = startTime;
	}

	@Override
	public void setEndTime(Date endTime) {
		Date sTime = getStartTime();
		if (sTime != null && endTime != null && sTime.after(endTime)) {
			throw new IllegalArgumentException("End time cannot be before start time");
		}
		mEndTime = endTime;
	}

	@Override
	public Date getEndTime() {
		return mEndTime;
	}

	@Override
	public Date getNextFireTime() {
		return mNextFireTime;
	}

	@Override
	public Date getPreviousFireTime() {
		return mPreviousFireTime;
	}

	/**
	 * The schedule's recurring time after the given time (after now when null), or null past the
	 * end time or when the schedule does not recur again.
	 */
	@Override
	public Date getFireTimeAfter(Date afterTime) {
		if (afterTime == null) {
			afterTime = new Date();
		}
		if (mStartTime != null && afterTime.before(mStartTime)) {
			afterTime = new Date(mStartTime.getTime() - 1);
		}
		Date next = mSchedule.getRecurringTimeAfter(afterTime);
		if (next == null || (mEndTime != null && !next.before(mEndTime))) {
			return null;
		}
		return next;
	}

	/**
	 * The last recurring time before the end time, or null with no end time.
	 */
	@Override
	public Date getFinalFireTime() {
		if (mEndTime == null) {
			return null;
		}
		Date last = mSchedule.getRecurringTimeBefore(mEndTime);
		if (last == null || (mStartTime != null && last.before(mStartTime))) {
			return null;
		}
		return last;
	}

	@Override
	protected boolean validateMisfireInstruction(int misfireInstruction) {
		return misfireInstruction == Trigger.MISFIRE_INSTRUCTION_SMART_POLICY;
	}

	@Override
	public void updateAfterMisfire(Calendar cal) {
		mNextFireTime = new Date();
	}

	@Override
	public void updateWithNewCalendar(Calendar cal, long misfireThreshold) {
		mNextFireTime = getFireTimeAfter(mPreviousFireTime);
		Date now = new Date(System.currentTimeMillis() - misfireThreshold);
		while (mNextFireTime != null) {
			if (cal != null && !cal.isTimeIncluded(mNextFireTime.getTime())) {
				mNextFireTime = getFireTimeAfter(mNextFireTime);
				continue;
			}
			if (!mNextFireTime.before(now)) {
				return;
			}
			mNextFireTime = getFireTimeAfter(mNextFireTime);
		}
	}
}
