/*
 * Gathers construction of the schedule types behind one object. Each create method passes its
 * arguments straight to the matching constructor and returns the new schedule, with overloads that
 * add an expiry. The instance comes from ScheduleUtilFactory rather than from a constructor here.
 * Three methods build NamedScheduleReference objects, and only createScheduleReferenceFromName
 * consults the schedule service. It throws ScheduleNotFoundException whenever that service has not
 * been set.
 */
package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;

import java.util.Calendar;
import java.util.Date;

public class ScheduleFactory {

    /**
     * Calendar day constants for the daysOfWeek arguments of the weekly, monthly and yearly
     * methods. They are listed in ascending Calendar order, Monday (2) through Friday (6).
     */
    public static final int[] WEEKDAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY};
    /**
     * Sunday (1) comes before Saturday (7), likewise ascending in Calendar numbering.
     */
    public static final int[] WEEKENDS = {Calendar.SUNDAY, Calendar.SATURDAY};
    
	/**
	 * Returns whatever ScheduleUtilFactory.getInstance supplies; this method builds nothing
	 * itself.
	 */
	public static ScheduleFactory getInstance() {
		return ScheduleUtilFactory.getInstance();
	}
	
	public AllInclusiveSchedule createAllInclusiveSchedule() {
		return new AllInclusiveSchedule();
	}

	public TimePeriodSchedule createTimePeriodSchedule(long startTime, long expiry) {
		return new TimePeriodSchedule(startTime, expiry);
	}
	
	public SimpleRecurrenceSchedule createSimpleRecurrenceSchedule(long startTime, long duration, long recurrence) {
		return new SimpleRecurrenceSchedule(startTime, duration, recurrence);
	}
	
	public SimpleRecurrenceSchedule createSimpleRecurrenceSchedule(long startTime, long duration, long recurrence, long expiry) {
		return new SimpleRecurrenceSchedule(startTime, duration, recurrence, expiry);
	}
	
	/**
	 * everyNday and the later everyN, day and month arguments are passed on as given, since this
	 * class does no range checks of its own.
	 */
	public DailyRecurrenceSchedule createDailyRecurrenceSchedule(Date startTime, long duration, int everyNday) {
	    return new DailyRecurrenceSchedule(startTime, duration, everyNday);    
	}

	public DailyRecurrenceSchedule createDailyRecurrenceSchedule(Date startTime, long duration, int everyNday, Date expiry) {
        return new DailyRecurrenceSchedule(startTime, duration, everyNday, expiry); 
	}
	
	public WeeklyRecurrenceSchedule createWeeklyRecurrenceSchedule(Date startTime, long duration,int[] daysOfWeek, int everyNweek) {
	    return new WeeklyRecurrenceSchedule(startTime, duration, daysOfWeek, everyNweek);
	  
	}

	public WeeklyRecurrenceSchedule createWeeklyRecurrenceSchedule(Date startTime, long duration, int[] daysOfWeek, int everyNweek, Date expiry) {
	    return new WeeklyRecurrenceSchedule(startTime, duration, daysOfWeek, everyNweek, expiry);
	}
	
	public MonthlyRecurrenceSchedule createMonthlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int everyNmonth) {
	    return new MonthlyRecurrenceSchedule(startTime, duration, dayOfMonth, everyNmonth);

	}
	
	public MonthlyRecurrenceSchedule createMonthlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int everyNmonth, Date expiry) {
	    return new MonthlyRecurrenceSchedule(startTime, duration, dayOfMonth, everyNmonth, expiry);
	    
	}
	
	/**
	 * Differs from the day-of-month overloads by taking a week of the month and a set of weekdays,
	 * such as WEEKDAYS.
	 */
	public MonthlyRecurrenceSchedule createMonthlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int everyNmonth) {
	    return new MonthlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, everyNmonth);        	    
	}
	
	public MonthlyRecurrenceSchedule createMonthlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int everyNmonth, Date expiry) {
	    return new MonthlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, everyNmonth, expiry);        

	}
	
	public YearlyRecurrenceSchedule createYearlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int month) {
	    return new YearlyRecurrenceSchedule(startTime, duration, dayOfMonth, month);
	    
	}
	
	public YearlyRecurrenceSchedule createYearlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int month, Date expiry) {
	    return new YearlyRecurrenceSchedule(startTime, duration, dayOfMonth, month, expiry);
	    
	}
	
	/**
	 * Same split for yearly schedules: the earlier pair takes a day of the month, while these take
	 * a week of the month with weekdays.
	 */
	public YearlyRecurrenceSchedule createYearlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int month) {
	    return new YearlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, month);            	    
	}
	
	public YearlyRecurrenceSchedule createYearlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int month, Date expiry) {
	    return new YearlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, month, expiry);            	    
	}

	/**
	 * No lookup happens here, so any id is accepted. If the service later reports it as not found,
	 * the reference's queries return their fallback values.
	 */
	public NamedScheduleReference createNamedScheduleReference(final String nameScheduleId) {
		return new NamedScheduleReference(nameScheduleId);
	}

	public NamedScheduleReference createNamedScheduleReference(final NamedSchedule nameSchedule) {
		// Copies only the id, so the reference does not keep the NamedSchedule object. A null
		// argument throws NullPointerException.
		return new NamedScheduleReference(nameSchedule.getId());
	}
	
	public NamedScheduleReference createScheduleReferenceFromName(final String name) throws ScheduleNotFoundException {
		// Resolves the name through the static service set on NamedScheduleReference.
		return NamedScheduleReference.fromName(name);
	}
}
