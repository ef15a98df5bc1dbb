package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Base interface for recurring schedules that have an anchor point (a start/end time)
 * as well as specific recurrence criteria such as a set of days of the week for recurring
 * or the day of the month for monthly recurring.
 *
 */
public interface CalendarRecurrenceScheduleInterface extends ScheduleInterface {
    /**
     * The fixed duration between the anchor start and end times.
     * @return The fixed duration between the anchor start and end times.
     */
    public long getDuration();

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
     * The anchor start time.
     * @return The anchor start time.
     */
    public long getStartTime();

    /**
     * The anchor end time.
     * @return The anchor end time.
     */
    public long getEndTime();

    /**
     * Indicates whether a maximum duration is enforced for each recurrence.
     * @return True if a maximum duration is enforced for each recurrence.
     */
    public boolean isEnforceDuration();
}
