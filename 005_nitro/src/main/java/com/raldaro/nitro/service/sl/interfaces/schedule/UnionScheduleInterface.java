package com.raldaro.nitro.service.sl.interfaces.schedule;

import java.util.Date;
import java.util.List;

/**
 * Defines a union of other simple and recurrence schedules.
 *
 */
public interface UnionScheduleInterface extends UIWrapperScheduleInterface {
    /**
     * Creates and returns a time period schedule with a defined start time and optional expiry.
     * @param start The start date/time.
     * @param expiry The optional expiry date/time.
     * @return A new TimePeriodScheduleInterface object.
     */
    public TimePeriodScheduleInterface createTimePeriodSchedule(Date start, Date expiry);

    /**
     * Creates and returns a simple recurrence schedule with defined start time and duration, recurrence
     * interval in milliseconds and optional recurrence limit.
     * @param absStart The start date/time of the first occurrence.
     * @param duration The duration of each recurrence.
     * @param recurInterval The recurrence interval.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new SimpleRecurrenceScheduleInterface object.
     */
    public SimpleRecurrenceScheduleInterface createSimpleRecurrenceSchedule(Date absStart,
                                                                            long duration,
                                                                            long recurInterval,
                                                                            Date recurLimit);

    /**
     * Create and returns a daily recurrence schedule with start time and offset, duration and interval in days
     * between recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param duration The fixed duration between the anchor start and end times.
     * @param everyNday The number of days between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new DailyRecurrenceSchedule object.
     */
    public DailyRecurrenceScheduleInterface createDailyRecurrenceSchedule(Date timeOfDay,
                                                                          long duration,
                                                                          int everyNday,
                                                                          Date recurLimit);


    /**
     * Create and returns a daily recurrence schedule with start time, end time and interval in days between
     * recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param endTimeOfDay The anchor end time as a Date.
     * @param everyNday The number of days between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new DailyRecurrenceSchedule object.
     */
    public DailyRecurrenceScheduleInterface createDailyRecurrenceSchedule(Date timeOfDay,
                                                                          Date endTimeOfDay,
                                                                          int everyNday,
                                                                          Date recurLimit);

    /**
     * Creates and returns a weekly recurrence schedule with start time and offset, duration, set of days
     * of the week, interval in weeks between recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param duration The fixed duration between the anchor start and end times.
     * @param daysOfWeek An array containing the days of the week numbers (1-7, Sunday=1).
     * @param everyNweek The number of weeks between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new WeeklyRecurrenceSchedule object.
     */
    public WeeklyRecurrenceScheduleInterface createWeeklyRecurrenceSchedule(Date timeOfDay,
                                                                            long duration,
                                                                            int[] daysOfWeek,
                                                                            int everyNweek,
                                                                            Date recurLimit);

    /**
     * Creates and returns a weekly recurrence schedule with start time, end time, set of days
     * of the week, interval in weeks between recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param endTimeOfDay The anchor end time as a Date.
     * @param daysOfWeek An array containing the days of the week numbers (1-7, Sunday=1).
     * @param everyNweek The number of weeks between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new WeeklyRecurrenceSchedule object.
     */
    public WeeklyRecurrenceScheduleInterface createWeeklyRecurrenceSchedule(Date timeOfDay,
                                                                            Date endTimeOfDay,
                                                                            int[] daysOfWeek,
                                                                            int everyNweek,
                                                                            Date recurLimit);

    /**
     * Creates and returns a monthly recurrence schedule with start time and offset, duration, day of the month, interval
     * in months between recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param duration The fixed duration between the anchor start and end times.
     * @param dayOfMonth The day of the month (e.g. 10 means the 10th day of the month).
     * @param everyNmonth The number of months between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new MonthlyRecurrenceSchedule object.
     */
    public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date timeOfDay,
                                                                              long duration,
                                                                              int dayOfMonth,
                                                                              int everyNmonth,
                                                                              Date recurLimit);

    /**
     * Creates and returns a monthly recurrence schedule with start time and offset, duration, set of days
     * of the week, week of the month (e.g. 0 means the last week of the month), interval in months between
     * recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param duration The fixed duration between the anchor start and end times.
     * @param weekOfMonth The week of the month (e.g. 0 means the last week of the month).
     * @param daysOfWeek An array containing the days of the week numbers (1-7, Sunday=1).
     * @param everyNmonth The number of months between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new MonthlyRecurrenceSchedule object.
     */
    public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date timeOfDay,
                                                                              long duration,
                                                                              int weekOfMonth,
                                                                              int[] daysOfWeek,
                                                                              int everyNmonth,
                                                                              Date recurLimit);

    /**
     * Creates and returns a monthly recurrence schedule with start time, end time, day of the month and interval in
     * months between recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param endTimeOfDay The anchor end time as a Date.
     * @param dayOfMonth The day of the month (e.g. 10 means the 10th day of the month).
     * @param everyNmonth The number of months between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new MonthlyRecurrenceSchedule object.
     */
    public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date timeOfDay,
                                                                              Date endTimeOfDay,
                                                                              int dayOfMonth,
                                                                              int everyNmonth,
                                                                              Date recurLimit);

    /**
     * Creates and returns a monthly recurrence schedule with start time, end time, set of days
     * of the week, week of the month (e.g. 0 means the last week of the month), interval in months between
     * recurrences and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param endTimeOfDay The anchor end time as a Date.
     * @param weekOfMonth The week of the month (e.g. 0 means the last week of the month).
     * @param daysOfWeek An array containing the days of the week numbers (1-7, Sunday=1).
     * @param everyNmonth The number of months between recurrences.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new MonthlyRecurrenceSchedule object.
     */
    public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date timeOfDay,
                                                                              Date endTimeOfDay,
                                                                              int weekOfMonth,
                                                                              int[] daysOfWeek,
                                                                              int everyNmonth,
                                                                              Date recurLimit);

    /**
     * Creates and returns a yearly recurrence schedule with start time and offset, duration, day of the month,
     * month of the year and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param duration The fixed duration between the anchor start and end times.
     * @param dayOfMonth The day of the month (e.g. 10 means the 10th day of the month).
     * @param month The month of the year, representing the values Calendar.JANUARY ... Calendar.DECEMBER.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new YearlyRecurrenceSchedule object.
     */
    public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date timeOfDay,
                                                                            long duration,
                                                                            int dayOfMonth,
                                                                            int month,
                                                                            Date recurLimit);

    /**
     * Creates and returns a yearly recurrence schedule with start time and offset, duration, set of days
     * of the week, week of the month (e.g. 0 means the last week of the month), month of the year and
     * an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param duration The fixed duration between the anchor start and end times.
     * @param weekOfMonth The week of the month (e.g. 0 means the last week of the month).
     * @param daysOfWeek An array containing the days of the week numbers (1-7, Sunday=1).
     * @param month The month of the year, representing the values Calendar.JANUARY ... Calendar.DECEMBER.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new YearlyRecurrenceSchedule object.
     */
    public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date timeOfDay,
                                                                            long duration,
                                                                            int weekOfMonth,
                                                                            int[] daysOfWeek,
                                                                            int month,
                                                                            Date recurLimit);

    /**
     * Creates and returns a yearly recurrence schedule with start time, end time, day of the month,
     * month of the year and an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param endTimeOfDay The anchor end time as a Date.
     * @param dayOfMonth The day of the month (e.g. 10 means the 10th day of the month).
     * @param month The month of the year, representing the values Calendar.JANUARY ... Calendar.DECEMBER.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new YearlyRecurrenceSchedule object.
     */
    public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date timeOfDay,
                                                                            Date endTimeOfDay,
                                                                            int dayOfMonth,
                                                                            int month,
                                                                            Date recurLimit);

    /**
     * Creates and returns a yearly recurrence schedule with start time, end time, set of days
     * of the week, week of the month (e.g. 0 means the last week of the month), month of the year and
     * an optional recurrence limit.
     * @param timeOfDay The anchor start time as a Date.
     * @param endTimeOfDay The anchor end time as a Date.
     * @param weekOfMonth The week of the month (e.g. 0 means the last week of the month).
     * @param daysOfWeek An array containing the days of the week numbers (1-7, Sunday=1).
     * @param month The month of the year, representing the values Calendar.JANUARY ... Calendar.DECEMBER.
     * @param recurLimit The optional recurrence limit (if not specified, the schedule will recur forever).
     * @return A new YearlyRecurrenceSchedule object.
     */
    public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date timeOfDay,
                                                                            Date endTimeOfDay,
                                                                            int weekOfMonth,
                                                                            int[] daysOfWeek,
                                                                            int month,
                                                                            Date recurLimit);

    /**
     * Sets the subschedules used by this union schedule.
     * @param schedules The subschedules used by this union schedule.
     */
    public void setSchedules(List<ScheduleInterface> schedules);

    /**
     * Retrieves the subschedules used by this union schedule.
     * @return Subschedules used by this union schedule.
     */
    public List<ScheduleInterface> getSchedules();
}
