package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Base interface for schedules that are based on a start time and an optional expiry time.
 *
 */
public interface TimePeriodScheduleInterface extends ScheduleInterface {
    /**
     * Indicates whether this schedule has an expiry date/time.
     * @return True if this schedule has an expiry date/time.
     */
    public boolean hasExpiry();

    /**
     * The expiry date/time.
     * @return The expiry date/time.
     */
    public long getExpiry();

    /**
     * The start date/time.
     * @return The start date/time.
     */
    public long getStartTime();
}
