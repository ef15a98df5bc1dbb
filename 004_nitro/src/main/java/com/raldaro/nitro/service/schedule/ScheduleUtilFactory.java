package com.raldaro.nitro.service.schedule;

import java.util.Calendar;

/**
 * This class extends the ScheduleFactory utility construction class and adds
 * additional utility construction methods.
 * 
 */
public class ScheduleUtilFactory extends ScheduleFactory {
	/**
	 * Created eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static ScheduleUtilFactory mSingleton = new ScheduleUtilFactory();
	
	/**
	 * Gets the single ScheduleUtilFactory instance for generating Schedules.
	 * 
	 * @return The ScheduleUtilFactory instance
	 */
	public static ScheduleUtilFactory getInstance() {
		return mSingleton;
	}
	
	/**
	 * The singleton ScheduleUtilFactory instance type is also private.
	 * 
	 * @see #getInstance()
	 */
	private ScheduleUtilFactory() {
		
	}
	
	/**
	 * Generate a Schedule that returns true during weekdays (Monday through
	 * Friday) and false during the weekend (Saturday through Sunday).
	 * 
	 * @return The newly generated Schedule
	 */
	public Schedule createWeekdaysSchedule() {
		return new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, WEEKDAYS);
	}
	
	/**
	 * Generate a Schedule that returns true during weekends (Saturday and 
	 * Sunday) and false during the week (Monday through Friday).
	 * 
	 * @return The newly generated Schedule
	 */
	public Schedule createWeekendsSchedule() {
		return new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, WEEKENDS);
	}
	
	/**
	 * Generate a Schedule that returns true on the given day of the week and
	 * false during the others. If <code>dayOfWeek</code> is {@link #WEEKDAYS}, 
	 * then the Schedule returned will be equivalent to the Schedule returned 
	 * from {@link #createWeekdaysSchedule()}. If <code>dayOfWeek</code> is
	 * {@link #WEEKENDS}, then the Schedule returned will be equivalent to the
	 * Schedule returned from {@link #createWeekendsSchedule()}.
	 * 
	 * @param dayOfWeek
	 *                the conditional day of the week to schedule or 
	 *                {@link #WEEKDAYS} or {@link #WEEKENDS}
	 * @return The newly generated Schedule
	 */
	public Schedule createDayOfWeekSchedule(int dayOfWeek) {
		return new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, dayOfWeek);
	}
	
	/**
	 * Generate a Schedule that returns true on any of the given days of the 
	 * week and false during the others.
	 * 
	 * @param daysOfWeek
	 *                an array of conditional days of the week to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createDayOfWeekSchedule(int[] daysOfWeek) {
		return new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, daysOfWeek);
	}
	
	/**
	 * Generate a Schedule that returns false up until the given date during
	 * the month. Going forward, the Schedule will then return true on and
	 * after the given date. Note that if the given date is larger than the
	 * days in the month, then the given date will be taken modulo the number
	 * of days in the month.
	 * 
	 * @param date
	 *                the conditional date of the month to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createDayOfMonthSchedule(int date) {
		return new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, date);
	}
	
	/**
	 * Generate a Schedule that returns true on any of the given dates of the
	 * month and false during the others. Note that if any of the given dates
	 * is larger than the days in the month, then that date will be taken modulo
	 * the number of days in the month. Also, any duplicate values are ignored.
	 * 
	 * @param dates
	 *                an array of conditional dates of the month to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createDayOfMonthSchedule(int[] dates) {
		return new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, dates);
	}
	
	/**
	 * Generate a Schedule that returns false up until the given month during
	 * the year. Going forward, the Schedule will then return true on and
	 * after the given month.
	 * 
	 * @param month
	 *                the conditional month of the year to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createMonthSchedule(int month) {
		return new CalendarFieldValuesSchedule(Calendar.MONTH, month);
	}
	
	/**
	 * Generate a Schedule that returns true on any of the given months of the
	 * year and false during the others. Note that duplicate values are 
	 * ignored.
	 * 
	 * @param months
	 *                an array of conditional months of the year to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createMonthSchedule(int[] months) {
		return new CalendarFieldValuesSchedule(Calendar.MONTH, months);
	}
	
	/**
	 * Generate a Schedule that returns false up until the given year. Going 
	 * forward, the Schedule will then return true on and after the given year.
	 * 
	 * @param year
	 *                the conditional year to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createYearSchedule(int year) {
		return new CalendarFieldValuesSchedule(Calendar.YEAR, year);
	}
	
	/**
	 * Generate a Schedule that returns true on any of the given years and
	 * false during the others. Note that duplicate values are ignored.
	 * 
	 * @param years
	 *                an array of conditional years to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createYearSchedule(int[] years) {
		return new CalendarFieldValuesSchedule(Calendar.YEAR, years);
	}
	
	/**
	 * Generate a Schedule that returns false up until the given week during
	 * the month. Going forward, the Schedule will then return true on and
	 * after the given week. Note that the given week may be treated differently
	 * if the first day of the week falls on a day other than Sunday.
	 * 
	 * @param weekOfMonth
	 *                the conditional week of the month to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createWeekOfMonthSchedule(int weekOfMonth) {
		return new CalendarFieldValuesSchedule(Calendar.WEEK_OF_MONTH, weekOfMonth);
	}
	
	/**
	 * Generate a Schedule that returns true on any of the given weeks of the
	 * month and false during the others. Note that the given week may be 
	 * treated differently if the first day of the week falls on a day other 
	 * than Sunday. Also, any duplicate values are ignored.
	 * 
	 * @param weeksOfMonth
	 *                an array of conditional weeks of the month to schedule
	 * @return The newly generated schedule
	 */
	public Schedule createWeekOfMonthSchedule(int[] weeksOfMonth) {
		return new CalendarFieldValuesSchedule(Calendar.WEEK_OF_MONTH, weeksOfMonth);
	}
	
	/**
	 * Generate a Schedule that captures a specific occurrence of a specific
	 * day of the week during a specific month. For example, to capture the
	 * third sunday during the month of March, you would specify 
	 * <code>createDayOfWeekInMonthSchedule(Calendar.MARCH, Calendar.SUNDAY, 3)</code>.
	 * If you are scheduling an events that occurs on the same day of the week
	 * during the same month of every year, you can use this schedule in
	 * conjunction with the {@link #createYearSchedule(int[])} method and
	 * {@link #createRecurringSchedule(ScheduleInterface, ScheduleInterface,
	 * ScheduleInterface)} to generate the required Schedule for the event.
	 * Where if the event always occurs on a specific date (i.e. February 14th
	 * every year), then you can use {@link #createRecurringSchedule(ScheduleInterface,
     * ScheduleInterface, ScheduleInterface)} in conjunction with the {@link
     * #createMonthSchedule(int[])}, {@link #createDayOfMonthSchedule(int[])},
     * and {@link #createYearSchedule(int[])} methods.
	 * 
	 * @param month
	 *                  the month the occurrence of the day takes place
	 * @param dayOfWeek
	 *                  the day of the week to be captured (i.e. Calendar.SUNDAY)
	 * @param occurrence
	 *                  which occurence of the day of week to capture
	 * @return The newly generated Schedule
	 */
	public Schedule createDayOfWeekInMonthSchedule(int month, int dayOfWeek,
			int occurrence) {
		// Includes only days that fall in the month and on the weekday; the null middle argument
		// means nothing is subtracted.
		Schedule daySchedule = new CompoundSchedule(createMonthSchedule(month),
				null, createDayOfWeekSchedule(dayOfWeek));
		
		// The occurrence field always seems to instruct Calendar to find the
		// Nth occurrence FORWARD, so there is no need to specify a reverse
		// occurrence
		return new CalendarFieldOccurrenceSchedule(daySchedule,
				Calendar.DAY_OF_MONTH, occurrence);
	
	}
	
	/**
	 * Generate a Schedule that occurs on the given date of every year.
	 * 
	 * @param month
	 *            the month to use (0 based), {@link Calendar#JANUARY January}
	 *            is {@code 0}.
	 * @param date
	 *            the date of the month.
	 * @return The newly generated Schedule.
	 */
	public Schedule createDateSchedule(int month, int date) {
	    
	    // Intersection of the month and the day-of-month schedules, with nothing subtracted; for
	    // example month 1 and date 14 gives every February 14th.
	    return new CompoundSchedule(createMonthSchedule(month), null, createDayOfMonthSchedule(date) );

	}
	
	/**
	 * Generates a Schedule which is used to represent vacations. This Schedule
	 * returns true during any of the given vacations and returns false during
	 * the intervening periods between vacations. The given vacations may
	 * overlap with each other.
	 * 
	 * @param vacations
	 *                The list of vacations to be represented. Any given
	 *                Schedule which makes up the given vacations (via the
	 *                {@link UnionSchedule#UnionSchedule(ScheduleInterface[])}
	 *                constructor) will not be batched to create vacation/
	 *                holiday periods larger than the original Schedules.
	 * @return The newly generated vacation Schedule.
	 */
	public Schedule createVacationSchedule(Schedule[] vacations) {
		return new UnionSchedule(vacations);
	}
	
	/**
	 * Generates a Schedule which is created from the given vacations through
	 * the following simple formula:
	 * <p>
	 * BusinessDay_Schedule = (Weekdays - Vacation_Schedule)
	 * 
	 * @param vacationSchedule
	 *                The vacations that are to be scheduled.
	 * @return The built Schedule for the business day.
	 */
	public Schedule createBusinessDaySchedule(Schedule vacationSchedule) {
		// Weekdays with the vacation schedule subtracted; the null third argument adds no further
		// intersection.
		return new CompoundSchedule(createWeekdaysSchedule(),
				vacationSchedule, null);
	}

	/**
	 * <p>
	 * Generates a Schedule for the business hours on weekdays, that is the
	 * businesses opening hours on a daily interval.
	 * 
	 * @param startHour
	 *                The hour of the day the business opens at.
	 * @param durationHours
	 *                The amount of hours the business stays open.
	 * @param vacationSchedule
	 *                The vacations to exclude, or <code>null</code> for none.
	 * @return The schedule.
	 *              
	 */
	public Schedule createBusinessHourSchedule(int startHour, int durationHours, Schedule vacationSchedule) {
		return createBusinessHourSchedule(startHour, 0, durationHours, 0, vacationSchedule);
	}

	/**
	 * <p>
	 * This method creates a Schedule for the business hours on weekdays,
	 * that is the businesses opening hours on a daily interval.
	 * 
	 * @param startHour
	 *                The hour the business opens.
	 * @param startMinutes
	 *                The minute the business opens.
	 * @param durationHours
	 *                The number of hours the business stays open.
	 * @param durationMinutes
	 *                The number of minutes the business stays open.
	 * @param vacationSchedule
	 *                The vacations to exclude, or <code>null</code> for none.
	 * @return The schedule for the business hours.
	 */
	public Schedule createBusinessHourSchedule(int startHour, int startMinutes, int durationHours, int durationMinutes, Schedule vacationSchedule) {
		
		// Convert the hours to milliseconds.
		Calendar startTime = Calendar.getInstance();
		// Only the time of day matters; fixing the date to 1 January 1970 in the default time zone
		// gives an anchor for the daily window.
		startTime.set(1970, Calendar.JANUARY, 1, startHour, startMinutes, 0);
		// Calendar.set leaves the millisecond field from getInstance untouched, so it is cleared
		// explicitly.
		startTime.set(Calendar.MILLISECOND, 0);
		Calendar endTime = (Calendar) startTime.clone();
		// Duration is measured by calendar arithmetic from the anchor; for 9:00 plus 8 hours 30
		// minutes it is 30,600,000 ms.
		endTime.add(Calendar.HOUR_OF_DAY, durationHours);
		endTime.add(Calendar.MINUTE, durationMinutes);
		long duration = (endTime.getTimeInMillis() - startTime.getTimeInMillis());
		assert (duration >= 0);
		
		if (vacationSchedule == null) {
			// A null vacation schedule would otherwise be subtracted from weekdays, so plain
			// weekdays are used instead.
			return new CalendarBasedSchedule(startTime.getTimeInMillis(), duration, createWeekdaysSchedule());
		}
		// Create the calendar based schedule.
		return new CalendarBasedSchedule(startTime.getTimeInMillis(), duration, createBusinessDaySchedule(vacationSchedule));
	}
	
	/**
	 * Creates a schedule that hits each day at the hour, minute and second
	 * passed in.
	 * 
	 * @param hour The hour of the day to hit (0 - 23).
	 * @param minute The minute of the hour to hit (0 - 59). 
	 * @param second The second of the minute to hit (0 - 59).
	 * 
	 * @return A schedule that hits each day at the given hour, minute and second.
	 */
	public Schedule createDailyTimeSchedule(int hour, int minute, int second) {
	  Calendar startTime = Calendar.getInstance();
      // As with business hours, only the time of day of this 1970 anchor is used; milliseconds are
      // cleared so the hit lands on the exact second.
      startTime.set(1970, Calendar.JANUARY, 1, hour, minute, second);
      startTime.set(Calendar.MILLISECOND, 0);

	  return new DailyRecurrenceSchedule(startTime.getTime(), 1L, 1);
	}
	
	/**
	 * Generates the complementary schedule of the given Schedule, that is a schedule that
	 * returns FALSE when the given schedule returns TRUE and vice versa.
	 * 
	 * @param sched The schedule to create the complementary schedule to.
	 * @return The build complementary schedule.
	 */
	public Schedule createComplementarySchedule(Schedule sched) {
	  // Everything minus the given schedule, so the result is included exactly when sched is not.
	  return new CompoundSchedule(new AllInclusiveSchedule(), sched, null);
	}
}
