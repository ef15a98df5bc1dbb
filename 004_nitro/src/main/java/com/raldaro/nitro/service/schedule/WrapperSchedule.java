package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;

/**
 * Forwards every schedule query to an internal schedule that subclasses build from their own
 * configuration.
 */
public abstract class WrapperSchedule extends BasePeriodSchedule implements ScheduleInterface {
	
	/**
	 * Transient, so after deserialization it is rebuilt from the subclass fields on first use.
	 */
	protected transient Schedule mActualSchedule;
	
	/**
	 * Responsible for creating internal schedule according to the overall configuration requested
	 * 
	 * @return an initialized schedule object  
	 */
	protected abstract Schedule createActualSchedule();
	
	private void setActualSchedule(Schedule aActualSchedule) {
		this.mActualSchedule = aActualSchedule;
	}

	protected Schedule getActualSchedule() {
		// Built on the first query and then reused. Nothing in this class clears it, so field
		// changes made after the first query are not reflected.
		if (this.mActualSchedule == null) {
			this.setActualSchedule(this.createActualSchedule());
		}
		
		return this.mActualSchedule;
	}
		
	/** Forwarding methods **/
	
	
	
	/**
	 * @return if the time is included in the schedule. If not included, then the time is excluded.
	 */
    public boolean isIncluded(long aTime) {	
    	return getActualSchedule().isIncluded(aTime);
	}
	
	/**
	 * @return the previous included time before the given time, as computed by the actual schedule
	 */
	public long getPreviousIncludedTime(long aUntil) {
		return getActualSchedule().getPreviousIncludedTime(aUntil);		
	};
	
	/**
     * @return the previous excluded time before the given time, as computed by the actual schedule
     */
	public long getPreviousExcludedTime(long aUntil) {
		return getActualSchedule().getPreviousExcludedTime(aUntil);
	};
	    
	/**
	 * @return the next included time from the given time, as computed by the actual schedule
	 */
	public long getNextIncludedTime(long aFrom) {
		return getActualSchedule().getNextIncludedTime(aFrom);
	};
	
    /**
     * @return the next excluded time from the given time, as computed by the actual schedule
     */
	public long getNextExcludedTime(long aFrom) {
		return getActualSchedule().getNextExcludedTime(aFrom);
	};
	
	/**
     * Subclasses may override this default.
     * 
     * @return false
     */
	public boolean specifiesWholeDaysOnly() {
		// A constant false unless a subclass overrides it, whatever the wrapped schedule is.
		return false;
	}
}
