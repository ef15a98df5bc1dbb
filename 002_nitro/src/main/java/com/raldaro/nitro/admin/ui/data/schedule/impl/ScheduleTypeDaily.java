/*
 * Form model for a schedule that repeats every N days. It is built empty, from a service daily
 * recurrence held in a wrapper, or by copying another helper's fields when the user switches
 * schedule type. getSchedule turns the fields into start, end and duration through the inherited
 * getScheduleCalendar and hands them to the factory. validate reports the first problem it finds
 * as a numeric code. canScheduleOccurInFuture steps occurrences forward by recur days.
 */
package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.DailyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.Date;
import java.util.Locale;

public class ScheduleTypeDaily extends ScheduleTypeHelper implements ScheduleTypeInterface {
	public ScheduleTypeDaily(Locale locale) {
		super(locale);
	}

	public ScheduleTypeDaily(ScheduleDetailsWrapper wp, Locale mLocale) {
		super(wp, mLocale);
		// The cast requires the wrapped original to be a daily recurrence; any other type throws
		// ClassCastException.
		DailyRecurrenceScheduleInterface schedItem = (DailyRecurrenceScheduleInterface) wp.getOriginal();
		startTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getStartTime()));

		long expTime = schedItem.getExpiry();

		recur = schedItem.getEveryNday();
		startDate = new DateHelper(new Date(schedItem.getStartTime()),getLocale());

		// This flag decides whether getScheduleCalendar later takes the stored duration or derives
		// one from endTime.
		if (schedItem.isEnforceDuration()) {
			durationLength = new TimeLengthHelper(schedItem.getDuration());
			setDurationSelected(true);
		} else {
			setDurationSelected(false);
			endTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getEndTime()));
		}

		// An expiry of -Long.MAX_VALUE or lower, or exactly Long.MAX_VALUE, means the schedule
		// never expires (endOption 2). Any other value supplies the end date and time.
		if (expTime <= -Long.MAX_VALUE || expTime == Long.MAX_VALUE) {
			endOption = 2;
		} else {
			endOption = 1;
			long mExpiry = schedItem.getExpiry();
			endDate = new DateHelper(new Date(mExpiry),getLocale());
			endEndTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(mExpiry));
		}
	}

	protected ScheduleTypeDaily(ScheduleTypeHelper originalScheduleType) {
		super(originalScheduleType);
	}

	public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
		// The array holds the start millis, the expiry millis (or -1), the duration, and an end
		// Date that is null unless end-time or whole-day mode set it.
		Object[] timeLength = getScheduleCalendar(false, false);
		long s_time = (Long) timeLength[0];
		long e_time = (Long) timeLength[1];
		long duration = (Long) timeLength[2];

		Date endTime = (Date) timeLength[3];

		if (endTime != null) {
			// endOption 2 passes a null expiry to the factory.
			return factory.createDailyRecurrenceSchedule(new Date(s_time), endTime, recur, endOption == 2 ? null : new Date(e_time));
		} else {
			return factory.createDailyRecurrenceSchedule(new Date(s_time), duration, recur, endOption == 2 ? null : new Date(e_time));
		}
	}

	public int validate() {

		// The codes are 5 for an invalid time field, 10 for a negative duration, 1 for an end
		// before the start, 2 for recur below 1, and 0 when valid.
		if (!startTime.validate()) {
			return 5;
		}

		// Whole-day schedules skip the duration and end-time checks.
		if (!isWholeDayOnly)
			if (getDurationSelected()) {
				if (!durationLength.validate()) {
					return 5;
				}

				if (durationLength.getTime() < 0L) {
					return 10;
				}
			} else {
				if (!endTime.validate()) {
					return 5;
				}
			}

		if (endOption == 1) {
			if (!endEndTime.validate()) {
				return 5;
			}

			if (isWholeDayOnly) {
				if ((endDate.getLongDate() - startDate.getLongDate()) < 0L) {
					return 1;
				}
			} else {
				// For example, on the same date an end at 09:00 and a start at 10:00 gives -1h, so
				// the method returns 1.
				if ((endDate.getLongDate() + endEndTime.getTime() - (startDate.getLongDate() + startTime.getTime())) < 0L) {
					return 1;
				}
			}
		}

		if (getRecur() < 1) {
			return 2;
		}

		return 0;
	}

	public boolean canScheduleOccurInFuture(long currentTime) {
		// No end
		if (endOption == 2) {
			return true;
		}

		Object[] tmpTimes = getScheduleCalendar(false, false);
		long tmpBeginOriginal = (Long) tmpTimes[0];
		long tmpEnd = (Long) tmpTimes[1];
		long tmpDuration = (Long) tmpTimes[2];
		long tmpBegin;

		// Expires
		if (tmpEnd <= currentTime) {
			return false;
		}

		// Hasn't started yet
		if (tmpBeginOriginal >= currentTime) {
			return true;
		}

		// tmpBegin tracks the end of an occurrence. With start 0, duration 1h, recur 2 and now at
		// 50h, it goes 1h, then 49h, then 97h, so an occurrence still running counts.
		tmpBegin = tmpBeginOriginal + tmpDuration;

		while (tmpBegin < currentTime) {
			tmpBegin += getRecur() * 86400000L;
		}

		// The first occurrence found starting at or after expiry means nothing is left to run.
		if ((tmpBegin - tmpDuration) >= tmpEnd) {
			return false;
		}
		
		return true;
	}
}
