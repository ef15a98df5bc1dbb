package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;

public interface ScheduleInterface extends Recurrent {
    
    /**
     * Sentinel for a time that cannot be calculated; compare against it, never do arithmetic with
     * it, since subtracting from Long.MIN_VALUE wraps to a large positive value.
     */
    public static final long INVALID_TIME = Long.MIN_VALUE;

    /*
	 * Based upon the current time returns whether
	 * the schedule is currently included
	 */
	boolean isIncluded();
    
    /**
     * Same check as isIncluded(), but at the given time.
     */
    boolean isIncluded(long time);

    /**
	 * Returns previous time or INVALID_TIME if can't be calculated  
	 */
	long getPreviousIncludedTime( long offset );

	/**
	 * Returns previous time or INVALID_TIME if can't be calculated  
	 */
	long getPreviousExcludedTime( long offset );
	/**
	 * Returns next time or INVALID_TIME if can't be calculated  
	 */
	long getNextIncludedTime( long offset );
	/**
	 * Returns next time or INVALID_TIME if can't be calculated  
	 */
	long getNextExcludedTime( long offset );
	/**
	 * Returns previous time or INVALID_TIME if can't be calculated  
	 */
	long getPreviousEntryTime( long offset );
	/**
	 * Returns previous time or INVALID_TIME if can't be calculated  
	 */
	long getPreviousExitTime( long offset );
	/**
	 * Returns next time or INVALID_TIME if can't be calculated  
	 */
	long getNextEntryTime( long offset );
	/**
	 * Returns next time or INVALID_TIME if can't be calculated  
	 */
	long getNextExitTime( long offset );

    boolean specifiesWholeDaysOnly();
}
