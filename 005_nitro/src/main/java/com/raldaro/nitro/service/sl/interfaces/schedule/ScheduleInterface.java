package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.interfaces.scheduler.Recurrent;

import java.io.Serializable;

/**
 * Defines a pseudo-recurrence schedule that has the functionality to determine if
 * a given date/time is within the schedule.
 *
 */
public interface ScheduleInterface extends Recurrent,Serializable {

    /**
     * Constant time marker for an invalid time.
     */
    public static final long INVALID_TIME = Long.MIN_VALUE;

    /**
     * Indicates whether this schedule is active.
     * @return True if this schedule is included.
     */
    public boolean isIncluded();

    /**
     * Indicates whether this schedule is included for a specific date/time.
     * @param time The date/time to check against.
     * @return True if the schedule is active for the specified date/time.
     */
    public boolean isIncluded(final long time);

    /**
     * Gets the previous active time for this schedule from a reference date/time.
     * @param refTime The reference time to use for calculating the previous active time.
     * @return The previous active time of this schedule or ScheduleInterface.INVALID_TIME
     * if there is no previous active time.
     */
    public long getPreviousIncludedTime(final long refTime);

    /**
     * Gets the previous inactive time for this schedule from a reference date/time.
     * @param refTime The reference time to use for calculating the previous inactive time.
     * @return The previous inactive time of this schedule or ScheduleInterface.INVALID_TIME
     * if there is no previous inactive time.
     */
    public long getPreviousExcludedTime(final long refTime);

    /**
     * Gets the next active time for this schedule from a reference date/time.
     * @param refTime The reference time to use for calculating the next active time.
     * @return The next active time of this schedule or ScheduleInterface.INVALID_TIME
     * if there is no next active time.
     */
    public long getNextIncludedTime(final long refTime);

    /**
     * Gets the next inactive time for this schedule from a reference date/time.
     * @param refTime The reference time to use for calculating the next inactive time.
     * @return The next inactive time of this schedule or ScheduleInterface.INVALID_TIME
     * if there is no next inactive time.
     */
    public long getNextExcludedTime(final long refTime);

    /**
     * Finds the start of the date/time range associated with a reference date/time.
     * @param refTime The reference date/time; can be ScheduleInterface.INVALID_TIME
     * which causes the lowest possible date/time to be used.
     * @return The start of a date/time range at or before the reference date/time where the
     * schedule is included or ScheduleInterface.INVALID_TIME if there is no entry time.
     */
    public long getPreviousEntryTime(final long refTime);

    /**
     * Finds the end of the date/time range associated with a reference date/time.
     * @param refTime The reference date/time; can be ScheduleInterface.INVALID_TIME
     * which causes the lowest possible date/time to be used.
     * @return The end time of a date/time range at or before the reference date/time where the
     * schedule is included or ScheduleInterface.INVALID_TIME if there is no previous exit time.
     */
    public long getPreviousExitTime(final long refTime);

    /**
     * Finds the start of the date/time range associated with a reference date/time.
     * @param refTime The reference date/time; can be ScheduleInterface.INVALID_TIME which
     * causes the lowest possible date/time to be used.
     * @return The start of a date/time range at or after the reference date/time where the
     * schedule is included, ScheduleInterface.INVALID_TIME or a date in 292278994 if there
     * are no future entry times.
     */
    public long getNextEntryTime(final long refTime);

    /**
     * Finds the end of the date/time range associated with a reference date/time.
     * @param refTime The reference date/time; can be ScheduleInterface.INVALID_TIME which
     * causes the lowest possible date/time to be used.
     * @return The end of a date/time range at or after the reference date/time where the
     * schedule is included, ScheduleInterface.INVALID_TIME or a date in 292278994 if there
     * are no future exit times.
     */
    public long getNextExitTime(final long refTime);

    /**
     * Indicates whether this schedule only applies to whole days.
     * @return True if this schedule only applies to whole days.
     */
    public boolean specifiesWholeDaysOnly();
}
