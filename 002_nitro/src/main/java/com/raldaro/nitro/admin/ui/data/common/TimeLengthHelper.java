package com.raldaro.nitro.admin.ui.data.common;

import java.util.Calendar;
import java.util.Date;

/**
 * This class translates a long time value to or from hour, minute, and second.
 */
public class TimeLengthHelper {
	/**
	 * The int products stay well within int range. Example: ONEDAY is 86,400,000.
	 */
	public static final long ONEHOUR = 1000 * 60 * 60;
	public static final long ONEMINUTE = 1000 * 60;
	public static final long ONESECOND = 1000;
	public static final long ONEDAY = 1000 * 60 * 60 * 24;

	/**
	 * Hour, minute, second for a given time
	 */
	private Long hour;
	private Long minute;
	private Long second;
	/**
	 * The int copies feed getDate, which has to give Calendar int fields.
	 */
	private int hourInt; // cached hour value to save time converting it again
	private int minuteInt; // cached minute value to save time converting it again

	/**
	 * Constructs a time object with hour, minute and second of 0.
	 */
	public TimeLengthHelper() {
		this.hour = (long) 0;
		this.minute = (long) 0;
		this.second = (long) 0;
	}

	/**
	 * Constructs a time object with hour, minute and second of time
	 *
	 * @param time:
	 *            That is an milliseconds long value
	 */
	public TimeLengthHelper(long time) {
		// Example: 3,725,000 ms gives 1 h, 2 min, 5 s. Hours are not capped at 24.
		hour = (long) Math.floor(time / ((double) ONEHOUR));
		hourInt = hour.intValue();
		minute = (long) Math.floor((time - hour * TimeLengthHelper.ONEHOUR)
				/ ((double) TimeLengthHelper.ONEMINUTE));
		minuteInt = minute.intValue();
		// Integer division truncates any leftover milliseconds below a full second.
		second = (time - hour * TimeLengthHelper.ONEHOUR - minute
				* TimeLengthHelper.ONEMINUTE)
				/ TimeLengthHelper.ONESECOND;
	}

	/**
	 * Clears all entries.
	 *
	 */
	public void clearAll() {
		hour = (long) 0;
		hourInt = 0;
		minute = (long) 0;
		minuteInt = 0;
		second = (long) 0;
	}

	/**
	 * @param mHour
	 */
	public void setHour(Long mHour) {
		hour = mHour;
		// A null argument throws here, even though validate handles null fields elsewhere.
		hourInt = mHour.intValue();
	}

	/**
	 * @return hour
	 */
	public Long getHour() {
		return hour;
	}

	/**
	 * @return hour in 2-digit format
	 */
	public String getHourString() {
		return getDigitString(hour.toString(), 2);
	}

	/**
	 * @param mMinute
	 */
	public void setMinute(Long mMinute) {
		minute = mMinute;
		minuteInt = mMinute.intValue();
	}

	/**
	 * @return minute value
	 */
	public Long getMinute() {
		return minute;
	}

	/**
	 * @return minute in 2-digit format
	 */
	public String getMinuteString() {
		return getDigitString(minute.toString(), 2);
	}

	/**
	 * @param mSecond
	 */
	public void setSecond(Long mSecond) {
		second = mSecond;
	}

	/**
	 * @return second value
	 */
	public Long getSecond() {
		return second;
	}

	/**
	 * @return second in 2-digit format
	 */
	public String getSecondString() {
		return getDigitString(second.toString(), 2);
	}

	/**
	 * Validate a time value. The check is based on order of 60 seconds in a
	 * minute, 60 minutes in an hour, hour>=0
	 *
	 * @return true if the time is valid, otherwise, false.
	 */
	public boolean validate() {
		// Null fields are set to 0 here; this changes the object's state as a side effect.
		if (getSecond() == null) {
			setSecond((long) 0);
		}
		if (getMinute() == null) {
			setMinute((long) 0);
		}
		if (getHour() == null) {
			setHour((long) 0);
		}

		// Seconds and minutes must lie in 0 to 59; hours only need to be at least 0.
		if (getSecond() < 0 || getSecond() > 59) {
			return false;
		} else if (getMinute() < 0 || getMinute() > 59) {
			return false;
		} else if (getHour() < 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @return a time string in format of HH:MM:SS
	 */
	public String getString() {
		StringBuffer bf = new StringBuffer();
		// A null field is replaced by 0 and printed as "00"; this also changes the object.
		if (hour == null) {
			hour = (long) 0;
			bf.append("0");
		} else if (hour.toString().length() == 1) {
			bf.append("0");
		}

		bf.append(hour.toString());
		bf.append(":");

		if (minute == null) {
			minute = (long) 0;
			bf.append("0");
		} else if (minute.toString().length() == 1) {
			bf.append("0");
		}
		bf.append(minute.toString());
		bf.append(":");

		if (second == null) {
			second = (long) 0;
			bf.append("0");
		} else if (second.toString().length() == 1) {
			bf.append("0");
		}
		bf.append(second.toString());

		return bf.toString();
	}

	/**
	 * @return a time long value, or 0 if the time is not valid
	 */
	public long getTime() {
		if (validate()) {
			// Example: 1:02:05 gives 3,725,000 ms.
			return (hour * ONEHOUR + minute * ONEMINUTE + second * ONESECOND);
		} else {
			return 0;
		}
	}

	/**
	 * Converts to <code>Date</code>, return a Date with same year, month and
	 * day of the beginDate, with hour and minute of this object and seconds
	 * and milliseconds set to 0.
	 *
	 * @param beginDate:
	 *            the date who has the same year, month and day; the current
	 *            time is used if it is negative
	 * @return date
	 */
	public Date getDate(long beginDate) {
		Calendar cal = Calendar.getInstance();
		// Any negative value means the current time; 0 is taken as the epoch.
		if (beginDate > -1) {
			cal.setTimeInMillis(beginDate);
		}

		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);

		// Uses the cached int fields; seconds from this object are not applied.
		cal.set(Calendar.MINUTE, minuteInt);
		cal.set(Calendar.HOUR_OF_DAY, hourInt);

		return cal.getTime();
	}

	/**
	 * Converts to a <code>Date</code> object, that date uses current date to
	 * get year, month, date, but hour and minute will use value from this
	 * TimeLengthHelper.
	 *
	 * @return date
	 */
	public Date getDate() {
		return getDate(-1);
	}

	/**
	 * Method that returns a time string. num controls the length of time string:
	 * if timeString is 1 and num is 2, a 0 will be added on the head.
	 *
	 * @param timeString
	 * @param num
	 * @return time string
	 */
	private String getDigitString(String timeString, int num) {
		if (timeString == null) return timeString;

		// Longer strings are never cut. Example: "123" with num 2 stays "123".
		if (timeString.length() >= num) {
			return timeString;
		} else {
			StringBuilder zeros = new StringBuilder();
			for (int i = 0; i < num - timeString.length(); i++) {
				zeros.append("0");
			}

			return zeros.toString() + timeString;
		}
	}
}
