package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Defines a simple recurrence schedule.
 *
 */
public interface SimpleRecurrenceScheduleInterface extends TimePeriodScheduleInterface {
    /**
     * The fixed duration.
     * @return The fixed duration.
     */
    public long getDuration();

    /**
     * The interval between recurrences in milliseconds.
     * @return The interval between recurrences in milliseconds.
     */
    public long getRecurrenceInterval();

    /**
     * The limit to the number of recurrences.
     * @return The limit to the number of recurrences.
     */
    public int getRecurrenceLimit();

    /**
     * Indicates whether this schedule has a limit to the number of recurrences.
     * @return True if the schedule has a limit to the number of recurrences.
     */
    public boolean hasRecurrenceLimit();

    /**
     * Indicates whether this schedule is a recurring schedule.
     * @return True if the schedule is a recurring schedule.
     */
    public boolean isRecurring();
}
