/*
 * Converts a yearly recurring schedule into editable form fields and back. The wrapper constructor
 * copies these into fields inherited from ScheduleTypeHelper: start, month, either a day of the
 * month or a week-of-month with weekday flags, expiry, and duration or end time. getSchedule
 * rebuilds a schedule from those same fields through a factory. validate checks them and returns a
 * numeric code, with 0 meaning valid. canScheduleOccurInFuture steps the yearly pattern forward
 * past the current time to decide whether any run can still start before the expiry.
 */
package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScheduleTypeYearly extends ScheduleTypeHelper implements ScheduleTypeInterface{

	public ScheduleTypeYearly(Locale locale){
		super(locale);
	}

	/**
	 * wp.getOriginal() must be a yearly recurrence schedule, or the cast throws
	 * ClassCastException. byDate is set to 0 for weekday patterns and 1 for day-of-month patterns.
	 * That value later chooses the factory overload and the checks in validate.
	 */
	public ScheduleTypeYearly(ScheduleDetailsWrapper wp, Locale mLocale){
		super(wp, mLocale);

		YearlyRecurrenceScheduleInterface schedItem = (YearlyRecurrenceScheduleInterface)wp.getOriginal();
		startTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getStartTime()));
		long expTime = schedItem.getExpiry();

		startDate = new DateHelper(new Date(schedItem.getStartTime()), getLocale());

		if (schedItem.isUsingDaysOfWeek() ){
			this.byDate = 0;
			occurrence = schedItem.getWeekOfMonth();
			int [] tmpDWeek = schedItem.getDaysOfWeek();

			if(tmpDWeek != null)
			{
				// Each returned day number is used directly as an index into days.
				// canScheduleOccurInFuture later scans indices 1 to 7.
				for (int i=0; i<tmpDWeek.length; i++)
					days[tmpDWeek[i]] = true;
			}
			month = schedItem.getMonth();
		}
		else {
			this.byDate = 1;
			dayofmonth = schedItem.getDayOfMonth();
			month = schedItem.getMonth();
			}

		// Expiry values of Long.MIN_VALUE, Long.MIN_VALUE + 1 or Long.MAX_VALUE are read as no end
		// (endOption 2). Any other value becomes an end date plus end time (endOption 1).
		if (expTime > Long.MIN_VALUE + 1 && expTime != Long.MAX_VALUE) {
			endEndTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(expTime));
			endOption = 1;
			endDate = new DateHelper(new Date(schedItem.getExpiry()), getLocale());
		}
		else
			endOption = 2;


		if (schedItem.isEnforceDuration())
		{
			setDurationSelected(true);
			durationLength = new TimeLengthHelper(schedItem.getDuration());
		}
		else
		{
			setDurationSelected(false);
			endTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getEndTime()));
		}
	}

	/**
	 * protected constructor used when an existing schedule is switched to this type
	 * @param originalScheduleType holds all information of previous schedule
	 */
	protected ScheduleTypeYearly(ScheduleTypeHelper originalScheduleType)
	{
		super(originalScheduleType);
	}

	public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
		// The array slots are read as start millis, expiry millis, duration millis and an end Date
		// that may be null. The casts depend on that layout.
		Object[] timeLength = getScheduleCalendar(false,false);
		ScheduleInterface sched = null;

		long s_time = (Long)timeLength[0];
		long e_time = (Long)timeLength[1];
		long duration = (Long)timeLength[2];
		Date endTime = (Date)timeLength[3];

		int [] weekArray = getDayOfWeeks();

		// There are four factory overloads: a day-of-month or a week-of-month pattern, each taking
		// the end Date, or the duration when that Date is null. With endOption 2 the expiry
		// argument is null.
		if (byDate==1) {
			if(endTime != null)
			{
				sched = factory.createYearlyRecurrenceSchedule(new Date(s_time), endTime, dayofmonth, month, endOption==2?null:new Date(e_time));
			}
			else
			{
				sched = factory.createYearlyRecurrenceSchedule(new Date(s_time), duration, dayofmonth, month, endOption==2?null:new Date(e_time));

			}
			}
		else {
			if(endTime != null)
			{
				sched = factory.createYearlyRecurrenceSchedule(new Date(s_time), endTime, occurrence, weekArray, month, endOption==2?null:new Date(e_time));

			}
			else
			{
				sched = factory.createYearlyRecurrenceSchedule(new Date(s_time), duration, occurrence, weekArray, month, endOption==2?null:new Date(e_time));

			}
			}

		return sched;
	}

	/**
	 * Returns the first failing code. 5 means an invalid start, end, end-time or duration field,
	 * and 1 means the expiry lies before the start. 10 means a negative duration, 3 a weekday
	 * pattern with no day ticked, and 4 a day of month out of range. Otherwise it returns 0.
	 */
	public int validate() {
		if (!startTime.validate())
			return 5;
		if (endOption==1) {
			if (!endEndTime.validate())
				return 5;
			// Whole-day schedules compare the dates alone; otherwise each date gets its time field
			// added. For example, an expiry of 5 June 08:00 against a start of 5 June 09:00 gives
			// a negative difference and code 1.
			if ( isWholeDayOnly?(endDate.getLongDate()-startDate.getLongDate()<0):(endDate.getLongDate()+endEndTime.getTime()-(startDate.getLongDate()+startTime.getTime())<0) )
				return 1;
		}


		if(!isWholeDayOnly)
		{
			/* depending on whether a duration is selected, check either the end time or the duration
			 */
			if(!getDurationSelected())
			{
				if (!endTime.validate())
					return 5;
			}
			else
			{
				if(!durationLength.validate())
				{
					return 5;
				}

				else if(durationLength.getTime() < 0)
				{
					return 10;
				}
			}
		}

		if (!getIsByDate()) {
			if (!getMonday() && !getTuesday() && !getWednesday() && !getThursday() && !getFriday() && !getSaturday() && !getSunday())
				return 3;
		}
		else {
			if (getDayofmonth()<1 || getDayofmonth()>31)
				return 4;
			// maxdays holds 29 for February, so with month index 1, day 29 passes in every year
			// and day 30 returns 4. getMonth() must be 0 to 11, or get() throws.
			if (getDayofmonth()>SingleScheduleHelper.maxdays.get(getMonth()).intValue())
				return 4;
		}
		return 0;
	}

	public boolean canScheduleOccurInFuture(long currentTime) {
		if (this.endOption == 2) {
			return true;
		}
		Object[] tmpTimes = getScheduleCalendar(false, false);
		long tmpBeginOriginal = (Long)tmpTimes[0];
		long tmpEnd = (Long)tmpTimes[1];
		long tmpDuration = (Long)tmpTimes[2];
		//check that at least one future start time can be before our end time.
		if (tmpEnd <= currentTime)
		{
			return false;
		}
		if (this.getIsByDate())
		{
			Calendar tmpBeginCalendar = Calendar.getInstance();
			tmpBeginCalendar.setTimeInMillis(tmpBeginOriginal+tmpDuration);//start with the end of our first run

	//		We ignore the original start date's month and find the next time we'd be scheduled to occur whether
	//		it's this year or next year.
			if(tmpBeginCalendar.get(Calendar.MONTH) < this.getMonth())
			{
				tmpBeginCalendar.set(Calendar.MONTH,this.getMonth());
				tmpBeginCalendar.set(Calendar.DAY_OF_MONTH,this.getDayofmonth());
			}
			else if(tmpBeginCalendar.get(Calendar.MONTH) == this.getMonth())
			{
				if (tmpBeginCalendar.get(Calendar.DAY_OF_MONTH) < this.getDayofmonth())
				{
					tmpBeginCalendar.set(Calendar.DAY_OF_MONTH,this.getDayofmonth());
				}
				else if (tmpBeginCalendar.get(Calendar.DAY_OF_MONTH) > this.getDayofmonth())
				{
					tmpBeginCalendar.add(Calendar.YEAR,1);
					tmpBeginCalendar.set(Calendar.DAY_OF_MONTH,this.getDayofmonth());
				}
			}
			else
			{
				tmpBeginCalendar.add(Calendar.YEAR,1);
				tmpBeginCalendar.set(Calendar.MONTH,this.getMonth());
				tmpBeginCalendar.set(Calendar.DAY_OF_MONTH,this.getDayofmonth());
			}
			boolean foundNext = false;
			while(!foundNext)
			{
				if( currentTime < tmpBeginCalendar.getTime().getTime() )
				{
					foundNext = true;
					break;
				}
				else
				{
					tmpBeginCalendar.add(Calendar.YEAR,1);
				}
			}
			// Subtracting the duration removes the offset added when the search began. The run's
			// start must not lie after the expiry.
			if((tmpBeginCalendar.getTime().getTime()-tmpDuration) > tmpEnd)
			{
				//means the very next occurance comes after the end date, so we're done.
				return false;
			}
			else
			{
				//means we can occur before the end of our window.
				return true;
			}
		}
		else
		{
			Calendar tmpBeginCalendar = Calendar.getInstance();
			tmpBeginCalendar.setTimeInMillis(tmpBeginOriginal+tmpDuration);//start with the end of our first run
			if(tmpBeginCalendar.get(Calendar.MONTH) < this.getMonth())
			{
				tmpBeginCalendar.set(Calendar.MONTH,this.getMonth());
			}
			else if(tmpBeginCalendar.get(Calendar.MONTH) > this.getMonth())
			{
				tmpBeginCalendar.add(Calendar.YEAR,1);
				tmpBeginCalendar.set(Calendar.MONTH,this.getMonth());
			}
			long currentTmpBeginCalendar = tmpBeginCalendar.getTimeInMillis();
			boolean foundNext = false;
			boolean errorPreventionFlag = false;
			while(!foundNext)
			{
				// Indices 1 to 7 are scanned in order, and the first ticked day whose nth
				// occurrence after the base is past currentTime is taken. That is the first in
				// scan order, not necessarily the earliest date.
				for(int i=1;i<=7;i++)
				{
					if(days[i])
					{
						errorPreventionFlag = true;

						long mDay = findNthDay(i, this.getOccurrence(), currentTmpBeginCalendar);
						if(mDay > currentTime)
						{
							foundNext = true;
							tmpBeginCalendar.setTimeInMillis(mDay);
							break;
						}
					}
				}
				// errorPreventionFlag stays false when no weekday is ticked, and the loop then
				// breaks instead of adding years forever. The calendar keeps the month-aligned
				// point for the expiry check.
				if(errorPreventionFlag)
				{
					if(foundNext)
					{
						//we're done
						break;
					}
					else
					{
						// Advances from the month-aligned base, not from the last findNthDay
						// result, so each pass tests the same month one year later.
						tmpBeginCalendar.setTimeInMillis(currentTmpBeginCalendar);
						tmpBeginCalendar.add(Calendar.YEAR,1);
						currentTmpBeginCalendar = tmpBeginCalendar.getTimeInMillis();
						errorPreventionFlag = false;
					}
				}
				else
				{
					break;
				}
			}
			if((tmpBeginCalendar.getTime().getTime()-tmpDuration) > tmpEnd)
			{
				//means the very next occurance comes after the end date, so we're done.
				return false;
			}
			else
			{
				//means we can occur before the end of our window.
				return true;
			}
		}
	}
}
