package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared form state for all schedule types; getScheduleType hands this state on to another type
 * when the user switches.
 */
public class ScheduleTypeHelper {
	protected Locale locale;



	protected TimeLengthHelper startTime = new TimeLengthHelper();

	protected TimeLengthHelper endTime = new TimeLengthHelper();

	protected TimeLengthHelper durationLength = new TimeLengthHelper();

	protected DateHelper startDate = null;

	protected DateHelper endDate = null;
	

	protected TimeLengthHelper endEndTime = new TimeLengthHelper();

	protected int endOption = 1;

	protected boolean isWholeDayOnly = false;

	protected TimeLengthHelper everyhour = new TimeLengthHelper();

	/**
	 * Indexed by Calendar day-of-week constants (Sunday 1 to Saturday 7); index 0 is never used.
	 */
	protected boolean[] days = {false, false, false, false, false, false, false, false };
	
	protected int recur = 1;

	protected int dayofmonth = 1;

	protected int occurrence = 1;

	protected int month = Calendar.JANUARY;

	protected int byDate = 1;
	
	private boolean durationSelected = true;

	public ScheduleTypeHelper(Locale mLocale) {
		setLocale(mLocale);
		
		startDate = new DateHelper(getLocale());
		Calendar cl = Calendar.getInstance();
		cl.add(Calendar.DATE, 1);
		Date nextDate = cl.getTime();
		// A new form defaults to starting now and ending tomorrow at the same time.
		endDate = new DateHelper(nextDate,getLocale());
	}

	public ScheduleTypeHelper(final ScheduleDetailsWrapper wp, Locale mLocale) {
		this(mLocale);
		isWholeDayOnly = wp.isWholeDayOnly();
	}

	/**
	 * Copies references, not copies: the helpers and the days array are shared with the original,
	 * so changes through either show in both.
	 */
	protected ScheduleTypeHelper(ScheduleTypeHelper originalScheduleType) {
		locale = originalScheduleType.locale;
		startTime = originalScheduleType.startTime;
		endTime = originalScheduleType.endTime;
		durationLength = originalScheduleType.durationLength;
		startDate = originalScheduleType.startDate;
		endDate = originalScheduleType.endDate;
		endEndTime = originalScheduleType.endEndTime;
		endOption = originalScheduleType.endOption;
		isWholeDayOnly = originalScheduleType.isWholeDayOnly;
		everyhour = originalScheduleType.everyhour;
		days = originalScheduleType.days;	
		recur = originalScheduleType.recur;
		dayofmonth = originalScheduleType.dayofmonth;
		occurrence = originalScheduleType.occurrence;
		month = originalScheduleType.month;
		byDate = originalScheduleType.byDate;
		durationSelected = originalScheduleType.getDurationSelected();	
	}
	
	public int getDayofmonth() {
		return dayofmonth;
	}

	public void setDayofmonth(int dayofmonth) {
		this.dayofmonth = dayofmonth;
	}

	public DateHelper getEndDate() {
		return endDate;
	}

	public void setEndDate(DateHelper hp) {
		endDate = hp;
	}

	public TimeLengthHelper getEndTime() {
		return endTime;
	}

	public void setEndTime(TimeLengthHelper hp) {
		endTime = hp;
	}

	public TimeLengthHelper getEndEndTime() {
		return endEndTime;
	}

	public void setEndEndTime(TimeLengthHelper hp) {
		endEndTime = hp;
	}

	public TimeLengthHelper getEveryhour() {
		return everyhour;
	}

	public void setEveryhour(TimeLengthHelper everyhour) {
		this.everyhour = everyhour;
	}

	public boolean getFriday() {
		return days[6];
	}

	public void setFriday(boolean friday) {
		days[6] = friday;
	}

	public boolean getMonday() {
		return days[2];
	}

	public void setMonday(boolean monday) {
		days[2] = monday;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getOccurrence() {
		return occurrence;
	}

	public void setOccurrence(int occurrence) {
		this.occurrence = occurrence;
	}

	public int getRecur() {
		return recur;
	}

	public void setRecur(int recur) {
		this.recur = recur;
	}

	public boolean getSaturday() {
		return days[7];
	}

	public void setSaturday(boolean saturday) {
		days[7] = saturday;
	}

	public DateHelper getStartDate() {
		return startDate;
	}

	public void setStartDate(DateHelper hp) {
		startDate = hp;
	}

	public TimeLengthHelper getStartTime() {
		return startTime;
	}

	public void setStartTime(TimeLengthHelper hp) {
		startTime = hp;
	}

	public boolean getSunday() {
		return days[1];
	}

	public void setSunday(boolean sunday) {
		days[1] = sunday;
	}

	public boolean getThursday() {
		return days[5];
	}

	public void setThursday(boolean thursday) {
		days[5] = thursday;
	}

	public boolean getTuesday() {
		return days[3];
	}

	public void setTuesday(boolean tuesday) {
		days[3] = tuesday;
	}

	public boolean getWednesday() {
		return days[4];
	}

	public void setWednesday(boolean wednesday) {
		days[4] = wednesday;
	}

	public int getEndOption() {
		return endOption;
	}

	public void setEndOption(int endOption) {
		this.endOption = endOption;
	}

	public boolean getIsByDate() {
		return getByDate() == 1;
	}

	public int getByDate() {
		return byDate;
	}

	public void setByDate(int byDate) {
		this.byDate = byDate;
	}

	public TimeLengthHelper getDurationLength() {
		return durationLength;
	}

	public void setDurationLength(TimeLengthHelper duration) {
		durationLength = duration;
	}

	public boolean getIsWholeDayOnly() {
		return isWholeDayOnly;
	}

	public void setIsWholeDayOnly(boolean isWholeDayOnly) {
		this.isWholeDayOnly = isWholeDayOnly;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setDayOfWeekAsBeginDate() {
		int dayOfWeek = getStartDate().getDayOfWeek();

		setSunday(dayOfWeek == Calendar.SUNDAY);

		setMonday(dayOfWeek == Calendar.MONDAY);

		setTuesday(dayOfWeek == Calendar.TUESDAY);

		setWednesday(dayOfWeek == Calendar.WEDNESDAY);

		setThursday(dayOfWeek == Calendar.THURSDAY);

		setFriday(dayOfWeek == Calendar.FRIDAY);

		setSaturday(dayOfWeek == Calendar.SATURDAY);
	}

	/**
	 * Both -1 and a millisecond time are longs, so callers must check for -1 before using the
	 * result.
	 */
	protected long findNthDay(int dow, int nth, long currentday) {
		// day of week int
		// nth integer where:
		// 1 - 5 - the 1st. 2nd etc
		// -1 - the last
		// current day - long
		// returns the nth such day of the month of currentday, or -1.

		// make sure we don't have any bad values for nth
		if (nth > 5 || nth == 0 || nth < -1) {
			return -1;
		}

		Calendar tmpC = Calendar.getInstance();
		tmpC.setTimeInMillis(currentday);
		// make this the first day of the month
		tmpC.set(Calendar.DATE, 1);

		// What is the month - we cannot go past it.
		int orgMonth = tmpC.get(Calendar.MONTH);

		// If the current month's first day is later in the week than the day of
		// week, add several days to it
		// if the the first day is a later day, add several.
		// if the first day is the same day or an earlier day (sunday) just add
		// several
		int firstDay = tmpC.get(Calendar.DAY_OF_WEEK);
		// Days from the 1st to the first wanted weekday. Java's % can be negative: with the 1st a
		// Friday (6) and Monday wanted (2), (2 - 6) % 7 is -4, raised to 3, giving the 4th.
		int m = (dow - firstDay) % 7;
		if (m < 0) {
			m = 7 + m;
		}
		tmpC.add(Calendar.DATE, m);

		if (nth == -1) {
			// We need the last day in the month. We will find the
			// nth day of this month and if this day is in the next
			// month.
			tmpC.add(Calendar.DATE, 7 * (3));
			long fourthDayMillis = tmpC.getTimeInMillis();
			// add seven days; if the month isn't the same as the original month
			// the earlier day was the last one.
			tmpC.add(Calendar.DATE, 7);
			if (tmpC.get(Calendar.MONTH) != orgMonth) {
				return fourthDayMillis;
			} else {
				return tmpC.getTimeInMillis();
			}
		} else {
			// add several weeks
			tmpC.add(Calendar.DATE, (7 * (nth - 1)));

			// if the month isn't the same as the original month
			if (tmpC.get(Calendar.MONTH) != orgMonth) {
				return -1;
			} else {
				return tmpC.getTimeInMillis();
			}
		}
	}

	// 1 - sunday, 2 -monday, 3-tuesday, 4 -wednesday, 5 - thursday, 6 -friday
	// and 7 - saturday as integers in an integer array.
	protected int[] getDayOfWeeks() {
		ArrayList<Integer> tmparray = new ArrayList<Integer>();

		for (int i = 1; i < days.length; i++) {
			if (days[i]) {
				tmparray.add(i);
			}
		}

		int[] returnval = new int[tmparray.size()];

		for (int i = 0; i < tmparray.size(); i++) {
			returnval[i] = tmparray.get(i);
		}

		return returnval;
	}

	/**
	 * Resets the form to defaults; todaysday must be 1 to 7 since it indexes days directly.
	 */
	public void clearAll(int todaysday, int todaysdate, int todaysmonth, long now) {
		isWholeDayOnly = false;
		startTime.clearAll();

		endTime.clearAll();
		durationLength.clearAll();
		startDate.setDateInMillis(now);
		endDate.setDateInMillis(now + 86400000L);
		endEndTime.clearAll();
		everyhour.clearAll();

		// all of the day option Booleans are cleared.
		setMonday(false);
		setTuesday(false);
		setWednesday(false);
		setThursday(false);
		setFriday(false);
		setSaturday(false);
		setSunday(false);

		// todaysday as integer (1-7)
		days[todaysday] = true;

		// recur, occurrence and byDate are set to 1, day of month and month to today's.
		setRecur(1);
		setDayofmonth(todaysdate);
		setOccurrence(1);
		setMonth(todaysmonth);
		setByDate(1);
	}

	/**
	 * Returns {start millis, expiry millis or -1, duration millis, end Date or null}. Slot 3 is
	 * set only for an end time or for whole-day schedules.
	 */
	protected Object[] getScheduleCalendar(final boolean isOnceScheduleOption, final boolean isHourlyScheduleOption) {
		Object[] returnTimes = new Object[4];
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(startDate.getLongDate());
		if (isWholeDayOnly) {
			// have to trim down to just the year, month, and day.
			// Get the minimum hour, minute, second and millisecond.
			cl.set(Calendar.HOUR_OF_DAY, cl.getActualMinimum(Calendar.HOUR_OF_DAY));
			cl.set(Calendar.MINUTE, cl.getActualMinimum(Calendar.MINUTE));
			cl.set(Calendar.SECOND, cl.getActualMinimum(Calendar.SECOND));
			cl.set(Calendar.MILLISECOND, cl.getActualMinimum(Calendar.MILLISECOND));
		} else {
			cl.set(Calendar.HOUR_OF_DAY, startTime.getHour().intValue());
			cl.set(Calendar.MINUTE, startTime.getMinute().intValue());
		}

		returnTimes[0] = cl.getTime().getTime();

		// default
		returnTimes[1] = -1L;

		if (isOnceScheduleOption) {
			returnTimes[2] = endEndTime.getTime() - startTime.getTime();
		} else if (isHourlyScheduleOption) {
			returnTimes[2] = durationLength.getTime();
		} else if (isWholeDayOnly) {
			returnTimes[2] = 86400000L;
		} else {
			if (durationSelected) {
				returnTimes[2] = durationLength.getTime();
			} else {
				Date endTimeDate = endTime.getDate(startDate.getLongDate());
				// An end time earlier in the day than the start means the occurrence runs past
				// midnight, so the end date moves to the next day.
				if (((Long) returnTimes[0]) - endTimeDate.getTime() > 0) {
					// Need to set it for the next day
					endTimeDate = endTime.getDate(startDate.getLongDate() + 1000L * 60L * 60L * 24L);
				}
				returnTimes[3] = endTimeDate;
				returnTimes[2] = endTime.getTime() - startTime.getTime();
				// need to figure out the number of milliseconds from beginning to end
				if ((Long) returnTimes[2] < 0) {
					returnTimes[2] = (Long) returnTimes[2] + 1000L * 60L * 60L * 24L;
				}
			}
		}

		// Only end option 1 has an expiry; otherwise slot 1 stays -1.
		if (endOption == 1) {
			cl.setTimeInMillis(endDate.getLongDate());
			cl.set(Calendar.HOUR_OF_DAY, endEndTime.getHour().intValue());
			cl.set(Calendar.MINUTE, endEndTime.getMinute().intValue());

			returnTimes[1] = cl.getTime().getTime();
		}

		if (isWholeDayOnly) {
			// the start of the day - the end is the endtime.
			// set this to 1 millisecond later than the end of startDate.

			cl.setTimeInMillis(startDate.getLongDate());

			// midnight has to be the end on the last day.
			cl.set(Calendar.HOUR_OF_DAY, 24);

			// now we are setting minute, seconds and milliseconds to their
			// minimum
			int myVal = cl.getActualMinimum(Calendar.MINUTE);
			cl.set(Calendar.MINUTE, myVal);

			// the min second
			myVal = cl.getActualMinimum(Calendar.SECOND);
			cl.set(Calendar.SECOND, myVal);

			// the min millisecond.
			myVal = cl.getActualMinimum(Calendar.MILLISECOND);
			cl.set(Calendar.MILLISECOND, myVal);

			returnTimes[3] = cl.getTime();
		}

		return returnTimes;
	}

	/**
	 * Types 1 to 6 are once, hourly, daily, weekly, monthly and yearly; any other value gives
	 * null, which callers must handle.
	 */
	public static ScheduleTypeHelper getInstance(final ScheduleDetailsWrapper wp, Locale mLocale) {
		if (wp.getScheduleType() == 1) {
			return new ScheduleTypeOnce(wp,mLocale);
		} else if (wp.getScheduleType() == 2) {
			return new ScheduleTypeHourly(wp,mLocale);
		} else if (wp.getScheduleType() == 3) {
			return new ScheduleTypeDaily(wp,mLocale);
		} else if (wp.getScheduleType() == 4) {
			return new ScheduleTypeWeekly(wp,mLocale);
		} else if (wp.getScheduleType() == 5) {
			return new ScheduleTypeMonthly(wp,mLocale);
		} else if (wp.getScheduleType() == 6) {
			return new ScheduleTypeYearly(wp,mLocale);
		}

		return null;
	}

	public ScheduleTypeInterface getScheduleType(int scheduleType) {

		if (scheduleType == 1) {
			return new ScheduleTypeOnce(this);
		} else if (scheduleType == 2) {
			return new ScheduleTypeHourly(this);
		} else if (scheduleType == 3) {
			return new ScheduleTypeDaily(this);
		} else if (scheduleType == 4) {
			return new ScheduleTypeWeekly(this);
		} else if (scheduleType == 5) {
			return new ScheduleTypeMonthly(this);
		} else if (scheduleType == 6) {
			return new ScheduleTypeYearly(this);
		}

		return null;
	}

	public boolean getDurationSelected() {
		return durationSelected;
	}

	public void setDurationSelected(boolean durationSelected) {
		this.durationSelected = durationSelected;
	}

}
