package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Defines a yearly recurrence schedule.
 *
 */
public interface YearlyRecurrenceScheduleInterface extends CalendarRecurrenceScheduleInterface {
    /**
     * The day of the month that this schedule recurs on.
     * @return The day of the month that this schedule recurs on.
     */
    public int getDayOfMonth();

    /**
     * The days of the week enabled for this schedule.
     * @return The days of the week enabled for this schedule.
     */
    public int[] getDaysOfWeek();

    /**
     * The month that this schedule recurs in.
     * @return The month that this schedule recurs in.
     */
    public int getMonth();

    /**
     * Indicates whether the expression used to match days of the month uses days of the week.
     * @return True if the expression used to match days of the month uses days of the week.
     */
    public boolean isUsingDaysOfWeek();

    /**
     * Indicates which weeks of the month that the schedule recurs on.
     * @return Which weeks of the month that the schedule recurs on.
     */
    public int getWeekOfMonth();
}
