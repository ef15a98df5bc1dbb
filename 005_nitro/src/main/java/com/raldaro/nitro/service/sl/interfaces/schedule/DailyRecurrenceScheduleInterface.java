package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Defines a daily recurrence schedule.
 *
 */
public interface DailyRecurrenceScheduleInterface extends CalendarRecurrenceScheduleInterface {
    /**
     * The number of days between recurrences.
     * @return The number of days between recurrences.
     */
    public int getEveryNday();
}
