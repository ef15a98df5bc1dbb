/*
 * Wraps a UnionSchedule entity behind the service-layer UnionScheduleInterface, keeping no state
 * of its own. Every time query is passed straight to that entity. The schedule list is copied into
 * a fresh ArrayList on the way in and on the way out. The create methods build stand-alone
 * schedule objects of each recurrence kind from their arguments and return them without touching
 * the entity. To become part of the union, a created schedule has to be passed back through
 * setSchedules.
 */
package com.raldaro.nitro.service.sl.impl.schedule;

import com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule;
import com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule;
import com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule;
import com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule;
import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.UnionSchedule;
import com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule;
import com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule;
import com.raldaro.nitro.service.sl.interfaces.schedule.DailyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.SimpleRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.TimePeriodScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.WeeklyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UnionScheduleBean implements UnionScheduleInterface {

	/**
	 * The only state: setSchedules replaces this object's list, and every query method reads from
	 * it, so two beans wrapping the same entity see each other's changes.
	 */
	private UnionSchedule entity;

	/**
	 * No null check is made here; a null entity only shows up later, as a NullPointerException
	 * from the first method that uses it.
	 */
	public UnionScheduleBean(UnionSchedule sc) {
		this.entity = sc;
	}

	/**
	 * Copies the caller's list element by element into a new ArrayList presized to its length, so
	 * later changes to the caller's list do not reach the entity; a null list throws
	 * NullPointerException at size().
	 */
	public void setSchedules(List<ScheduleInterface> includedSchedules) {
		ArrayList<ScheduleInterface> realSched = new ArrayList<ScheduleInterface> (includedSchedules.size());

		for (ScheduleInterface sc : includedSchedules) {
			realSched.add(sc);
		}

		entity.setSchedules(realSched);
	}

	/**
	 * Builds a new ArrayList from the entity's current list, so callers may add or remove entries
	 * without altering the union, though the entries themselves are the same objects; it is read
	 * twice, once for sizing and once for the loop.
	 */
	public List<ScheduleInterface> getSchedules() {
		ArrayList<ScheduleInterface> tmpSched = new ArrayList<ScheduleInterface>(entity.getSchedules().size()); 
		for (ScheduleInterface sc: entity.getSchedules()) {
			tmpSched.add(sc);
		}

		return tmpSched;
	}

	/**
	 * This and the query methods down to specifiesWholeDaysOnly add no logic, so their results and
	 * edge cases are those of UnionSchedule for the same timestamp.
	 */
	public boolean isIncluded() {
		return entity.isIncluded();
	}

	public boolean isIncluded(long timestamp) {
		return entity.isIncluded(timestamp);
	}

	public long getPreviousIncludedTime(long timestamp) {
		return entity.getPreviousIncludedTime(timestamp);
	}

	public long getPreviousExcludedTime(long timestamp) {
		return entity.getPreviousExcludedTime(timestamp);
	}

	public long getNextIncludedTime(long timestamp) {
		return entity.getNextIncludedTime(timestamp);
	}

	public long getNextExcludedTime(long timestamp) {
		return entity.getNextExcludedTime(timestamp);
	}

	public boolean specifiesWholeDaysOnly() {
		return entity.specifiesWholeDaysOnly();
	}

	/**
	 * Hands out the wrapped entity itself, not a copy, so changes made through it are seen by this
	 * bean at once.
	 */
	public Schedule getEntityObject() {
		return entity;
	}


	/**
	 * The create methods only construct and return; none reads or modifies the entity, so calling
	 * one has no effect on what isIncluded reports.
	 */
	public TimePeriodScheduleInterface createTimePeriodSchedule(Date startTime, Date expiry) {
		return new CalendarTimePeriodSchedule (startTime, expiry, null);
	}

	public SimpleRecurrenceScheduleInterface createSimpleRecurrenceSchedule(Date startTime,long duration,long recurringInterval,Date expiry) {
		return new CalendarSimpleRecurrenceSchedule(startTime, duration, recurringInterval, expiry, null);
	}

	/**
	 * Most recurrence kinds come in pairs of overloads, one taking a long duration and one a Date
	 * endTime, with the other arguments passed on in the same order.
	 */
	public DailyRecurrenceScheduleInterface createDailyRecurrenceSchedule(Date startTime,long duration,int everyNday, Date expiry) {
		return new DailyRecurrenceSchedule(startTime, duration, everyNday, expiry);
	}

	public DailyRecurrenceScheduleInterface createDailyRecurrenceSchedule(Date startTime,Date endTime,int everyNday,Date expiry) {
		return new DailyRecurrenceSchedule(startTime, endTime, everyNday, expiry);
	}

	public WeeklyRecurrenceScheduleInterface createWeeklyRecurrenceSchedule(Date startTime,long duration,int[] daysOfWeek,int everyNweek,Date expiry) {
		return new WeeklyRecurrenceSchedule(startTime, duration, daysOfWeek, everyNweek, expiry);
	}

	public WeeklyRecurrenceScheduleInterface createWeeklyRecurrenceSchedule(Date startTime,Date endTime,int[] daysOfWeek,int everyNweek,Date expiry) {
		return new WeeklyRecurrenceSchedule(startTime, endTime, daysOfWeek, everyNweek, expiry);
	}

	public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date startTime,long duration,int dayOfMonth,int everyNmonth,Date expiry) {
		return new MonthlyRecurrenceSchedule(startTime, duration, dayOfMonth, everyNmonth, expiry);
	}

	/**
	 * Takes weekOfMonth plus a daysOfWeek array instead of a single dayOfMonth; the array is
	 * handed to the constructor as given.
	 */
	public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date startTime,long duration,int weekOfMonth,int[] daysOfWeek,int everyNmonth,Date expiry) {
		return new MonthlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, everyNmonth, expiry);
	}

	public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date startTime,Date endTime,int dayOfMonth,int everyNmonth,Date expiry) {
		return new MonthlyRecurrenceSchedule(startTime, endTime, dayOfMonth, everyNmonth, expiry);
	}

	public MonthlyRecurrenceScheduleInterface createMonthlyRecurrenceSchedule(Date startTime,Date endTime,int weekOfMonth,int[] daysOfWeek,int everyNmonth,Date expiry) {
		return new MonthlyRecurrenceSchedule(startTime, endTime, weekOfMonth, daysOfWeek, everyNmonth, expiry);
	}

	public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date startTime,long duration,int dayOfMonth,int month,Date expiry) {
		return new YearlyRecurrenceSchedule(startTime, duration, dayOfMonth, month, expiry);
	}

	public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date startTime,long duration,int weekOfMonth,int[] daysOfWeek,int month,Date expiry) {
		return new YearlyRecurrenceSchedule(startTime, duration, weekOfMonth, daysOfWeek, month, expiry);
	}

	public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date startTime,Date endTime,int dayOfMonth,int month,Date expiry) {
		return new YearlyRecurrenceSchedule(startTime, endTime, dayOfMonth, month, expiry);
	}

	public YearlyRecurrenceScheduleInterface createYearlyRecurrenceSchedule(Date startTime,Date endTime,int weekOfMonth,int[] daysOfWeek,int month,Date expiry) {
		return new YearlyRecurrenceSchedule(startTime, endTime, weekOfMonth, daysOfWeek, month, expiry);
	}

	/**
	 * The entry and exit lookups, like the Date-based recurrence lookups after them, forward the
	 * argument unchanged and return the entity's answer.
	 */
	public long getNextEntryTime(long timestamp) {
		return entity.getNextEntryTime(timestamp);
	}

	public long getNextExitTime(long timestamp) {
		return entity.getNextExitTime(timestamp);
	}

	public long getPreviousEntryTime(long timestamp) {
		return entity.getPreviousEntryTime(timestamp);
	}

	public long getPreviousExitTime(long timestamp) {
		return entity.getPreviousExitTime(timestamp);
	}

	public Date getRecurringTimeAfter(Date time) {
		return entity.getRecurringTimeAfter(time);
	}

	public Date getRecurringTimeBefore(Date time) {
		return entity.getRecurringTimeBefore(time);
	}

}
