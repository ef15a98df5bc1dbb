package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;

import java.util.Date;

import org.quartz.Calendar;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;

/**
 * Quartz trigger for a schedule. This never misfires, and ignores
 * recurrence count and repeat intervals provided by the schedule.
 * 
 * The trigger can be configured to fire: (a) when schedule switches from excluded
 * to included (default behavior), (b) when schedule switches from included to excluded,
 * or (c) both when it switches from included to excluded and vice versa.
 * 
 * For b and c above, Quartz's concept of "fire time" is not a well-defined entity, because
 * a trigger may represent one or more jobs. Jobs are trigger instances associated
 * with job detail instances, and each trigger can be associated with multiple job details.
 * Subclass implementers may make some assumption about how their jobs are constructed
 * to make "fire time" well-defined for modes other than default behavior (a).
 * 
 * 
 */
public class ScheduleTrigger extends Trigger {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Trigger timing, determines the times supplied by {@link #getNextFireTime}.
	 * 
	 * @see ScheduleTrigger
	 * 
	 */
	public enum TriggerTiming {
		/**
		 * The trigger triggers at the times when the schedule changes from being excluded to included.
		 */
		TRIGGER_ENTER,
		/**
		 * The trigger triggers at the times when the schedule changes from being included to excluded.
		 */
		TRIGGER_EXIT,
		/**
		 * The trigger triggers at the times when the schedule changes to included or excluded
		 */
		TRIGGER_ENTER_EXIT
	}

	private ScheduleInterface mSchedule;
	private TriggerTiming mTiming;
	private Date mPreviousFireTime = null;
	private Date mNextFireTime = null;
	private Date mStartTime = null;
	private Date mEndTime = null;
	
	/**
	 * Create a trigger for a schedule. The trigger triggers at the beginning
	 * of the included portions of the schedule.
	 * 
	 * @param schedule schedule to be converted to a trigger
	 * @param name the name for the new trigger
	 * @param group the group name for the new trigger
	 * 
	 * @see ScheduleTrigger
	 */
	public ScheduleTrigger(String name, String group, ScheduleInterface schedule) {
		this(name, group, schedule, TriggerTiming.TRIGGER_ENTER);
	}

	/**
	 * Create a trigger for a schedule. The trigger triggers depending on
	 * trigger timing setting.
	 * 
	 * @param schedule schedule to be converted to a trigger
	 * @param name the name for the new trigger
	 * @param group the group name for the new trigger
	 * @param timing trigger timing
	 * 
	 * @see ScheduleTrigger
	 */
	public ScheduleTrigger(String name, String group, ScheduleInterface schedule, TriggerTiming timing) {
		super(name, group);
		
		assert schedule != null;
		
		mSchedule = schedule;
		mTiming = timing;
		
		// Search for the soonest time this trigger can fire
		long fireTime = nextFireTime(System.currentTimeMillis());
		// Long.MIN_VALUE is the "no such time" sentinel shared with the schedule; with no future
		// fire time the start time stays null and no first fire time is computed.
		if (fireTime != Long.MIN_VALUE) {
			setStartTime(new Date(fireTime));
		}
	}
	
	/**
	 * Returns the first fire time strictly governed by mTiming at or after time, or Long.MIN_VALUE
	 * when the schedule never makes the required transition again; a MIN_VALUE input is passed
	 * straight through so chained searches stop.
	 */
	private long nextFireTime(long time) {
		long fireTime;
		if (time == Long.MIN_VALUE) {
			return time;
		}
		
		switch(mTiming) {
		case TRIGGER_ENTER:
			// Already inside an included span, so firing now would not be an enter event; skip to
			// the end of this span first, then to the start of the next one.
			if (mSchedule.isIncluded(time)) {
				fireTime = mSchedule.getNextExcludedTime(time);
				if (fireTime == Long.MIN_VALUE) {
					// time remained included until the end of time
					return Long.MIN_VALUE;
				}
				return mSchedule.getNextIncludedTime(fireTime);
			} else {
				return mSchedule.getNextIncludedTime(time);
			}
	
		case TRIGGER_EXIT:
			// Mirror of the enter case: inside an excluded span, first find where it ends, then
			// the next exit after that.
			if (!mSchedule.isIncluded(time)) {
				fireTime = mSchedule.getNextIncludedTime(time);
				if (fireTime == Long.MIN_VALUE) {
					// time remained excluded until the end of time
					return Long.MIN_VALUE;
				}
				return mSchedule.getNextExcludedTime(fireTime);
			} else {
				return mSchedule.getNextExcludedTime(time);
			}
			
		case TRIGGER_ENTER_EXIT:
			if (mSchedule.isIncluded(time)) {
				return mSchedule.getNextExcludedTime(time);
			} else {
				return mSchedule.getNextIncludedTime(time);
			}
			
		default:
			assert false;
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Searches backwards for the latest transition of the configured kind at or before time,
	 * returning the first millisecond of the new state, or Long.MIN_VALUE when none exists.
	 */
	private long previousFireTime(long time) {
		long fireTime;
		if (time == Long.MIN_VALUE) {
			return time;
		}
		switch(mTiming) {
		case TRIGGER_ENTER:
			if (mSchedule.isIncluded(time)) {
				fireTime = mSchedule.getPreviousExcludedTime(time);
				if (fireTime == Long.MIN_VALUE) {
					// schedule was included since the beginning of time
					// don't count the start time event as a trigger event
					return Long.MIN_VALUE;
				}
				// getPreviousExcludedTime gives the last excluded millisecond, so the enter event
				// is the one after it.
				return fireTime + 1;
			} else {
				fireTime = mSchedule.getPreviousIncludedTime(time);
				// In an excluded span the enter event lies before the previous included span;
				// recurse from that included time, which then takes the included branch above.
				return previousFireTime(fireTime);
			}
	
		case TRIGGER_EXIT:
			if (mSchedule.isIncluded(time)) {
				fireTime = mSchedule.getPreviousExcludedTime(time);
				return previousFireTime(fireTime);
			} else {
				fireTime = mSchedule.getPreviousIncludedTime(time);
				if (fireTime == Long.MIN_VALUE) {
					// schedule was excluded since the beginning of time
					// don't count the start time event as a trigger event
					return Long.MIN_VALUE;
				}
				return fireTime + 1;
			}
			
		case TRIGGER_ENTER_EXIT:
			if (mSchedule.isIncluded(time)) {
				fireTime = mSchedule.getPreviousExcludedTime(time);
			} else {
				fireTime = mSchedule.getPreviousIncludedTime(time);
			}
			if (fireTime == Long.MIN_VALUE) {
				// no earlier change of state exists
				return Long.MIN_VALUE;
			}
			return fireTime + 1;
			
		default:
			assert false;
			return Long.MIN_VALUE;
		}
	}
	
	
	/**
	 * @see org.quartz.Trigger#triggered(org.quartz.Calendar)
	 */
	@Override
	public void triggered(Calendar calendar) {
		// Order matters: the old next fire time becomes the previous one before it is advanced.
		mPreviousFireTime = mNextFireTime;
		mNextFireTime = getFireTimeAfter(mNextFireTime);
		
		// Skips fire times that the Quartz calendar excludes; stops when no further fire time
		// exists.
		while (mNextFireTime != null && calendar != null 
				&& !calendar.isTimeIncluded(mNextFireTime.getTime())) {
			mNextFireTime = getFireTimeAfter(mNextFireTime);
		}
	}

	/**
	 * @see org.quartz.Trigger#computeFirstFireTime(org.quartz.Calendar)
	 */
	@Override
	public Date computeFirstFireTime(Calendar calendar) {
		// The constructor already placed the start time on the first transition, so searching
		// starts there rather than at the current time.
		mNextFireTime = getStartTime();

		while (mNextFireTime != null && calendar != null 
				&& !calendar.isTimeIncluded(mNextFireTime.getTime())) {
			mNextFireTime = getFireTimeAfter(mNextFireTime);
		}

		return mNextFireTime;
	}

	/**
	 * @see org.quartz.Trigger#executionComplete(org.quartz.JobExecutionContext, org.quartz.JobExecutionException)
	 */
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
    		// TODO Deal with problem: all triggers for the job being set complete, the job may be rescheduled.
    		return INSTRUCTION_SET_ALL_JOB_TRIGGERS_COMPLETE;
    	}

		// In at least some implementations, this functionality must be 
		// simulated in the getFireTimeAfter function.
		return mayFireAgain() ?
				INSTRUCTION_NOOP :
				INSTRUCTION_DELETE_TRIGGER;
	}

	/**
	 * @see org.quartz.Trigger#mayFireAgain()
	 */
	@Override
	public boolean mayFireAgain() {
		// In at least some implementations, this functionality must be 
		// simulated in the getFireTimeAfter function.
		return getNextFireTime() != null;
	}

	/**
	 * @see org.quartz.Trigger#getStartTime()
	 */
	@Override
	public Date getStartTime() {
		return mStartTime;
	}

	/**
	 * @see org.quartz.Trigger#setStartTime(java.util.Date)
	 */
	@Override
	public void setStartTime(Date startTime) {
		if (startTime == null) {
			throw new IllegalArgumentException("Start time cannot be null");
		}
		Date eTime = getEndTime();
		// The null check on startTime is redundant after the guard above but keeps the comparison
		// self-contained.
		if (eTime != null && startTime != null && eTime.before(startTime)) {
			throw new IllegalArgumentException("End time cannot be before start time");
		}
		
		mStartTime = startTime;
		
        // Resetting the start time also resets the pending fire time, discarding any progress made
        // by triggered().
        mNextFireTime = startTime;
	}

	/**
	 * @see org.quartz.Trigger#setEndTime(java.util.Date)
	 */
	@Override
	public void setEndTime(Date endTime) {
		Date sTime = getStartTime();
		if (sTime != null && endTime != null && sTime.after(endTime)) {
			throw new IllegalArgumentException("End time cannot be before start time");
		}
		
		mEndTime = endTime;
	}

	/**
	 * @see org.quartz.Trigger#getEndTime()
	 */
	@Override
	public Date getEndTime() {
		return mEndTime;
	}

	/**
	 * @see org.quartz.Trigger#getNextFireTime()
	 */
	@Override
	public Date getNextFireTime() {
		return mNextFireTime;
	}

	/**
	 * @see org.quartz.Trigger#getPreviousFireTime()
	 */
	@Override
	public Date getPreviousFireTime() {
		return mPreviousFireTime;
	}

	/**
	 * @see org.quartz.Trigger#getFireTimeAfter(java.util.Date)
	 */
	@Override
	public Date getFireTimeAfter(Date afterTime) {
		if (afterTime == null) {
			// A null afterTime means "after now", matching how updateWithNewCalendar passes a null
			// previous fire time.
			afterTime = new Date();
		}

		long time = afterTime.getTime();

		// The end time is exclusive: a search starting exactly at it yields no fire time.
		if (mEndTime != null && time >= mEndTime.getTime()) {
			return null;
		}

		// Searching from start time - 1 lets a transition exactly at the start time still count.
		if (mStartTime != null && time < mStartTime.getTime()) {
			// No use searching for future events that can occur before the
			// start time. Skip search to start time - 1.
			time = mStartTime.getTime() - 1;
		}

		long nextFire = nextFireTime(time); 
		if (nextFire == Long.MIN_VALUE || (mEndTime != null && nextFire > mEndTime.getTime())) {
			return null;
		} else {
			return new Date(nextFire);
		}
	}

	/**
	 * @see org.quartz.Trigger#getFinalFireTime()
	 */
	@Override
	public Date getFinalFireTime() {
		long time;
		
		// If no transition follows the previous fire time, that fire time was the last one.
		if (mPreviousFireTime != null) {
			// If the last fire time is already a trigger event, it is the final fire time.
			long fireTime = nextFireTime(mPreviousFireTime.getTime());
			if (fireTime == Long.MIN_VALUE) {
				return mPreviousFireTime;
			}
		}
		
		if (mEndTime != null) {
			// Search backwards from the end time for the last event.
			time = previousFireTime(mEndTime.getTime());
			if (time == Long.MIN_VALUE) {
				return null;
			} else {
				return new Date(time);
			}
		}

		return null;
	}

	/**
	 * Validate the misfire instruction. This only accepts <code>MISFIRE_INSTRUCTION_SMART_POLICY</code>,
	 * it is unable to handle the others.
	 */
	@Override
	protected boolean validateMisfireInstruction(int misfireInstruction) {
		// Only the smart policy is accepted because updateAfterMisfire ignores the instruction and
		// always reschedules to now.
		return misfireInstruction == Trigger.MISFIRE_INSTRUCTION_SMART_POLICY;
	}
	
	/**
	 * Handle misfire using the default smart policy.  No calendar will be associated with
	 * this trigger, because it will be converted to a schedule trigger.
	 */
	@Override
	public void updateAfterMisfire(Calendar cal) {
		// A misfired trigger fires once immediately; the next call to triggered() resumes from the
		// schedule.
		mNextFireTime = new Date();
	}
	
	
	/**
	 * Fast forward the trigger to the current time given a new calendar.
	 */
	public void updateWithNewCalendar(Calendar cal, long misfireThreshold) {
		// Restarts from the previous fire time so fire times the new calendar now allows are
		// reconsidered.
		mNextFireTime = getFireTimeAfter(mPreviousFireTime);
		Date now = new Date(System.currentTimeMillis() - misfireThreshold);
		
		// Loop alternates two skips until the time is both allowed by the calendar and no older
		// than now minus the misfire threshold, or none remains.
		while (true) {
			if (mNextFireTime != null && cal != null 
					&& !cal.isTimeIncluded(mNextFireTime.getTime())) {
				mNextFireTime = getFireTimeAfter(mNextFireTime);
				continue;
			}
			if (mNextFireTime == null || !mNextFireTime.before(now)) {
				return;
			}
			// skip fire times that fall before the misfire threshold
			mNextFireTime = getFireTimeAfter(mNextFireTime);
		}
	}
}
