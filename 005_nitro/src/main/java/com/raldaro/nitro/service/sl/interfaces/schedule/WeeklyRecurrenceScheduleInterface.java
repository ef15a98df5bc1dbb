package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Defines a weekly recurrence schedule.
 *
 */
public interface WeeklyRecurrenceScheduleInterface extends CalendarRecurrenceScheduleInterface {
    /**
     * The days of the week enabled for this schedule.
     * @return The days of the week enabled for this schedule.
     */
    public int[] getDaysOfWeek();

    /**
     * The number of weeks between recurrences.
     * @return The number of weeks between recurrences.
     */
    public int getEveryNweek();
}
