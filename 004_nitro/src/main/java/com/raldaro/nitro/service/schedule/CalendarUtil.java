package com.raldaro.nitro.service.schedule;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utility methods used in <code>Schedule</code> classes when dealing with dates and times.
 *
 */
public class CalendarUtil {

    /**
     * Marker from getSuperField for a field with no larger field. Callers test it and return
     * Long.MIN_VALUE.
     */
    private static final int INVALID_VALUE = Integer.MIN_VALUE;

    /**
     * Return Java Calendar instance for the given timeStamp (milliseconds since January 1, 1970).
     */
    public static Calendar getJavaCalendar(long timeStamp) {
        // Uses the default time zone and locale. Every method below that has no time zone
        // parameter depends on the default zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return calendar;
    }

    /**
     * Return Java Calendar instance for the given timeStamp (milliseconds since January 1, 1970). The
     * Calendar instance is calculated based on the given timezone.
     */
    public static Calendar getJavaCalendar(long timeStamp, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(timeStamp);
        return calendar;
    }

    /**
     * Return a Java Calendar instance which represents the time given by the values of its
     * fields: year, month, day of month, hour, minute, second and millisecond.
     */
    public static Calendar getJavaCalendar(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        // Month is 0-based, as in Calendar. Calendar leniently rolls out-of-range values forward;
        // for example, month 8 day 31 becomes October 1. Fields not set here keep the values of
        // the current time, but the seven given fields override all of them.
        Calendar calendar = Calendar.getInstance();
        // set(y, m, d, h, min, s) leaves out milliseconds, so they are set separately. Otherwise
        // the current time's milliseconds would remain.
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar;
    }

    /**
     * Return a Java Calendar instance which represents the time given by the values of its
     * fields: year, month, day of month, hour, minute, second and millisecond.
     * The Calendar instance is calculated based on the given timezone.
     */
    public static Calendar getJavaCalendar(int year, int month, int day, int hour, int minute, int second, int millisecond, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.set(year, month, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar;
    }

    /**
     * Return value of the specified calendar field in Java Calendar specified by the given timeStamp (milliseconds since January 1, 1970)
     */
    public static int getCalendarField(int field, long time) {
        return getJavaCalendar(time).get(field);
    }

    /**
     * Return value of the specified calendar field in Java Calendar specified by the given timeStamp (milliseconds since January 1, 1970)
     * and time zone
     */
    public static int getCalendarField(int field, long time, TimeZone timezone) {
        return getJavaCalendar(time, timezone).get(field);
    }

    /**
     * Return how many days of the time1 correspond to time2.
     */
    public static int diffInDays(long time1, long time2) {
        // Both times are moved to local midnight first, so the result counts calendar days and not
        // elapsed 24-hour blocks.
        Calendar day1 = getJavaCalendar(getStartOfPeriod(Calendar.DAY_OF_MONTH, time1));
        Calendar day2 = getJavaCalendar(getStartOfPeriod(Calendar.DAY_OF_MONTH, time2));

        if ((day1 instanceof GregorianCalendar) && (day2 instanceof GregorianCalendar)) {
            // In this case, we can do simple divisions to speed up the operation
            long startOfDay1 = day1.getTimeInMillis();
            long startOfDay2 = day2.getTimeInMillis();

            // Adding half a day before the truncating division rounds to the nearest day. This
            // absorbs 23- or 25-hour days at a daylight-saving change; for example, 47 h gives
            // (47+12)/24 = 2.
            long millesecond_of_day = 1000 * 60 * 60 * 24;

            if (startOfDay1 >= startOfDay2) {
                return (int) ((startOfDay1 - startOfDay2 + (millesecond_of_day / 2)) / millesecond_of_day);
            } else {
                // Half a day is subtracted for negative differences because long division
                // truncates toward zero, so the rounding stays symmetric.
                return (int) ((startOfDay1 - startOfDay2 - (millesecond_of_day / 2)) / millesecond_of_day);
            }
        } else {   // other calendar systems: step one day at a time
            int diff = 0;
            // Only one of these two loops runs. Each step moves day1 one day toward day2: the
            // result is positive when time1 is later.
            while (day1.compareTo(day2) > 0) {
                day1.add(Calendar.DAY_OF_MONTH, -1);
                diff++;
            }
            while (day1.compareTo(day2) < 0) {
                day1.add(Calendar.DAY_OF_MONTH, 1);
                diff--;
            }
            return diff;
        }
    }

    /**
     * Return how many weeks of time 1 corresponds to time2.
     */
    public static int diffInWeeks(long time1, long time2) {

        // Both times are moved to the start of their week, as defined by the first day of the week
        // in the default locale.
        Calendar week1 = getJavaCalendar(getStartOfPeriod(Calendar.WEEK_OF_MONTH, time1));
        Calendar week2 = getJavaCalendar(getStartOfPeriod(Calendar.WEEK_OF_MONTH, time2));

        if ((week1 instanceof GregorianCalendar) && (week2 instanceof GregorianCalendar)) {
            // In this case, we can do simple division to speed up the operation
            long startOfWeek1 = week1.getTimeInMillis();
            long startOfWeek2 = week2.getTimeInMillis();

            long millesecond_of_day = 1000 * 60 * 60 * 24;
            long millesecond_of_week = 7 * millesecond_of_day;

            if (startOfWeek1 >= startOfWeek2) {
                // Half a day of slack, not half a week, is enough because week starts differ by
                // whole days plus at most a daylight-saving hour.
                return (int) ((startOfWeek1 - startOfWeek2 + (millesecond_of_day / 2)) / millesecond_of_week);
            } else {
                return (int) ((startOfWeek1 - startOfWeek2 - (millesecond_of_day / 2)) / millesecond_of_week);
            }
        } else {    // other calendar systems: step one week at a time
            int diff = 0;
            while (week1.compareTo(week2) > 0) {
                week1.add(Calendar.WEEK_OF_YEAR, -1);
                diff++;
            }
            while (week1.compareTo(week2) < 0) {
                week1.add(Calendar.WEEK_OF_YEAR, 1);
                diff--;
            }
            return diff;
        }
    }

    /**
     * Return how many months of time 1 corresponds to time2.
     */
    public static int diffInMonths(long time1, long time2) {

        Calendar month1 = getJavaCalendar(getStartOfPeriod(Calendar.MONTH, time1));
        Calendar month2 = getJavaCalendar(getStartOfPeriod(Calendar.MONTH, time2));

        // Counts calendar month boundaries and ignores the day. For example, Jan 31 to Feb 1 gives
        // 1.
        if ((month1 instanceof GregorianCalendar) && (month2 instanceof GregorianCalendar)) {
            // In this case, we can do simple division to speed up the operation
            return 12 * (month1.get(Calendar.YEAR) - month2.get(Calendar.YEAR))
                    + (month1.get(Calendar.MONTH) - month2.get(Calendar.MONTH));
        } else {   // other calendar systems: step one month at a time
            int diff = 0;
            while (month1.compareTo(month2) > 0) {
                month1.add(Calendar.MONTH, -1);
                diff++;
            }
            while (month1.compareTo(month2) < 0) {
                month1.add(Calendar.MONTH, 1);
                diff--;
            }
            return diff;
        }
    }

    /**
     * Return how many years of time 1 corresponds to time2.
     */
    public static int diffInYears(long time1, long time2) {
        // Compares only the year numbers. Dec 31 to Jan 1 of the next year gives 1.
        return getJavaCalendar(time1).get(Calendar.YEAR) - getJavaCalendar(time2).get(Calendar.YEAR);
    }

    /**
     * Compare the time of day of two time points, field by field: hour, minute, second and
     * millisecond. Return the difference of the first field that differs, or 0.
     */
    public static int compareTimeInDay(long timeInDay, long timeInDay1) {
        // Compares the local time of day in the default zone; the dates are ignored. Only the sign
        // of the result is meaningful.
        Calendar cal = getJavaCalendar(timeInDay);
        Calendar cal1 = getJavaCalendar(timeInDay1);

        int diff = cal.get(Calendar.HOUR_OF_DAY) - cal1.get(Calendar.HOUR_OF_DAY);
        if (diff == 0) {
            diff = cal.get(Calendar.MINUTE) - cal1.get(Calendar.MINUTE);
        }
        if (diff == 0) {
            diff = cal.get(Calendar.SECOND) - cal1.get(Calendar.SECOND);
        }
        if (diff == 0) {
            diff = cal.get(Calendar.MILLISECOND) - cal1.get(Calendar.MILLISECOND);
        }
        return diff;
    }

    /**
     * Return a calendar on the day of <code>date</code> with the time of day
     * (hour, minute, second and millisecond) taken from <code>timeInDay</code>.
     */
    public static Calendar getTimeInDay(long date, long timeInDay) {
        // Setting the fields can land in a daylight-saving gap; Calendar's lenient handling then
        // moves the time.
        Calendar cal = getJavaCalendar(date);
        Calendar timeCal = getJavaCalendar(timeInDay);
        cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
        return cal;
    }

    /**
     * Return the difference between two time points expressed in the units of the <code>calendarField</code>.
     * For example, if calendarField is Calendar.DAY_OF_MONTH, then the returned value is how many days <code>time</code>
     * corresponds to <code>startTime</code>.
     */
    public static int getDiffInPeriods(int calendarField, long time, long startTime) {
        switch (calendarField) {
            case Calendar.YEAR:
                return diffInYears(time, startTime);
            case Calendar.MONTH:
                return diffInMonths(time, startTime);
            case Calendar.WEEK_OF_YEAR:
            case Calendar.WEEK_OF_MONTH:
                return diffInWeeks(time, startTime);
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_YEAR:
            case Calendar.DAY_OF_WEEK:
                return diffInDays(time, startTime);
            case Calendar.AM_PM:
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
            case Calendar.SECOND:
            case Calendar.MILLISECOND:
                // Fixed-length units are divided directly. For AM_PM, DST days can make the
                // half-day unit inexact.
                long diff = (getStartOfPeriod(calendarField, time) - getStartOfPeriod(calendarField, startTime)) / getPeriodLength(calendarField);
                // Values outside the int range throw an exception and are not truncated.
                if ((diff > Integer.MAX_VALUE) || (diff < Integer.MIN_VALUE)) {
                    throw new UnsupportedOperationException("Difference greater than integer range");
                } else {
                    return (int) diff;
                }
            default:
                throw new UnsupportedOperationException();
        }
    }

    private static long getPeriodLength(int calendarField) {
        switch (calendarField) {
            case Calendar.AM_PM:
                // 43,200,000 ms. The products fit in an int, so no overflow occurs before widening
                // to long.
                return 12 * 3600 * 1000;
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                return 3600 * 1000;
            case Calendar.MINUTE:
                return 60 * 1000;
            case Calendar.SECOND:
                return 1000;
            case Calendar.MILLISECOND:
                return 1;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Given a time point, return the start of the its period (i.e., a day, month, etc.).
     */
    public static long getStartOfPeriod(int calendarField, long time) {
        // Fields are reset from largest to smallest. Resetting DAY_OF_MONTH before the time fields
        // avoids a rollover into another day.
        int[] subFields = getSubFields(calendarField);
        Calendar start = getJavaCalendar(time);
        for (int i = 0; i < subFields.length; i++) {
            // getActualMinimum is used for the start and getActualMaximum for the end, so the end
            // of February picks day 28 or 29 depending on the year. The day of the week uses the
            // locale's first and last day of the week instead.
            start.set(subFields[i], subFields[i] == Calendar.DAY_OF_WEEK
                    ? start.getFirstDayOfWeek() : start.getActualMinimum(subFields[i]));
        }
        return start.getTimeInMillis();
    }

    /**
     * Given a time point, return the end of the its period (i.e., a day, month, etc.).
     */
    public static long getEndOfPeriod(int calendarField, long time) {
        int[] subFields = getSubFields(calendarField);
        Calendar cal = getJavaCalendar(time);
        for (int i = 0; i < subFields.length; i++) {
            // The end is the last millisecond of the period, inclusive, not the start of the next
            // period.
            cal.set(subFields[i], subFields[i] == Calendar.DAY_OF_WEEK
                    ? (cal.getFirstDayOfWeek() + 5) % 7 + 1 : cal.getActualMaximum(subFields[i]));
        }
        return cal.getTimeInMillis();
    }

    /**
     * Given a time point, return the start of the in which it resides within the period (i.e., a day, month, etc.).
     */
    protected static long getStartOfCycle(int field, long time) {
        // The cycle of a field is the period of its super field. For example, the cycle of MINUTE
        // is the hour. YEAR has no cycle and gives Long.MIN_VALUE.
        int superField = getSuperField(field);
        if (superField == INVALID_VALUE) {
            return Long.MIN_VALUE;
        } else {
            return getStartOfPeriod(superField, time);
        }
    }

    /**
     * Given a time point, return the end of the in which it resides within the period (i.e., a day, month, etc.).
     */
    protected static long getEndOfCycle(int field, long time) {
        int superField = getSuperField(field);
        if (superField == INVALID_VALUE) {
            return Long.MIN_VALUE;
        } else {
            return getEndOfPeriod(superField, time);
        }
    }

    /**
     * Given a time point, return the start of the cycle in which the time point resides, and the
     * cycle must contain timepoints whose value of calendar field named "field" is "valueOfField".
     * For example, <code>getStartOfPeriodInCycle(Calendar.MINUTE, time, 54)</code> returns the start
     * of the minute 54 in the hour in which the time resides.  Similiarly, <code>getStartOfPeriodInCycle(Calendar.DAY_OF_MONTH,
     * time, 21)</code> returns the start of the 21st day in the month where time resides. NOTE THAT THE RETURN START OF THE PERIOD IS NOT
     * NECESSARILY WITHIN THE CYCLE AND MAY WHOLLY BEYOND THE CYCLE.  For example,
     * <code>getStartOfPeriodInCycle(Calendar.MINUTE, time, 54)</code> may return the start of the 54th minute in the hour
     * following the one in which the time resides.
     */
    protected static long getStartOfPeriodInCycle(int field, long time, int valueOfField) {
        Calendar cal = getJavaCalendar(time);
        Calendar copy = (Calendar) cal.clone();
        // add() moves the calendar by the difference, carrying into larger fields. For weeks this
        // can leave the month or year, which the checks below deal with.
        copy.add(field, valueOfField - copy.get(field));

        // Make sure it is within the cycle (i.e., the next super field after the field does not
        // change).  The "copy" calendar maybe beyond cycle.
        int superField = getSuperField(field);
        // Only week fields can cross their cycle; for the other fields, a target value always lies
        // in the same cycle.
        if (!isFieldAlignedWithSuperField(field)) {
            if (copy.get(superField) < cal.get(superField)) {
                // copy before cycle
                return getStartOfCycle(field, time);
            } else if (copy.get(superField) > cal.get(superField)) {
                // Clamping to the end of the cycle means the target value may not hold; the
                // assertion below only checks this when assertions are enabled.
                copy.setTimeInMillis(getEndOfCycle(field, time));
            }
        }

        assert (copy.get(field) == valueOfField);

        // After rounding down to the start of the week, the result may fall in the previous month
        // or year; in that case the start of the cycle is returned instead.
        long startTime = getStartOfPeriod(field, copy.getTimeInMillis());
        if (!isFieldAlignedWithSuperField(field)) {
            Calendar start = getJavaCalendar(startTime);
            if (start.get(superField) != cal.get(superField)) {
                return getStartOfCycle(field, time);
            }
        }

        return startTime;
    }

    /**
     * Given a time point, return the end of the period in the cycle in which the time point resides, and the
     * cycle must contain timepoints whose value of calendar field named "field" is "valueOfField".
     * For example, <code>getEndOfPeriodInCycle(Calendar.MINUTE, time, 54)</code> returns the end
     * of the minute 54 in the hour in which the time resides.  Similiarly, <code>getEndOfPeriodInCycle(Calendar.DAY_OF_MONTH,
     * time, 21)</code> returns the end of the 21st day in the month in which time resides. NOTE THAT THE RETURN END OF THE PERIOD IS NOT
     * NECESSARILY WITHIN THE CYCLE AND MAY WHOLLY BEYOND THE CYCLE.  For example,
     * <code>getEndOfPeriodInCycle(Calendar.MINUTE, time, 54)</code> may return the end of the 54th minute in the hour
     * following the one in which the time resides.
     */
    protected static long getEndOfPeriodInCycle(int field, long time, int valueOfField) {
        Calendar cal = getJavaCalendar(time);
        Calendar copy = (Calendar) cal.clone();
        // Mirrors getStartOfPeriodInCycle. Here a copy before the cycle is clamped to its start,
        // and a copy past the cycle returns the end of the cycle.
        copy.add(field, valueOfField - copy.get(field));

        // Make sure it is within the cycle (i.e., the next super field after the field does not
        // change).  The "copy" calendar maybe beyond cycle.
        int superField = getSuperField(field);
        if (!isFieldAlignedWithSuperField(field)) {
            if (copy.get(superField) < cal.get(superField)) {
                // copy before cycle
                copy.setTimeInMillis(getStartOfCycle(field, time));
            } else if (copy.get(superField) > cal.get(superField)) {
                // copy beyond cycle
                return getEndOfCycle(field, time);
            }
        }

        assert (copy.get(field) == valueOfField);

        long endTime = getEndOfPeriod(field, copy.getTimeInMillis());
        if (!isFieldAlignedWithSuperField(field)) {
            Calendar end = getJavaCalendar(endTime);
            if (end.get(superField) != cal.get(superField)) {
                return getEndOfCycle(field, time);
            }
        }

        return endTime;
    }

    /**
     * Given a time point, return the end of the cycle before the one in which the time point resides. For example, if the time point resides in
     * the day of June 30, 1993, 3:50 pm and the cycle is a month, then the end of the previous cycle is the end of May 31, 1993 of the same time zone,
     * which is 1 millisecond before June 1, 1993 of the same time zone.
     */
    protected static long getEndOfPreviousCycle(int field, long time) {
        int superField = getSuperField(field);
        if (superField == INVALID_VALUE) {
            return Long.MIN_VALUE;
        } else {
            Calendar copy = getJavaCalendar(time);
            // Moving back by one super field unit gives a time in the previous cycle; its cycle
            // end is 1 ms before the current cycle starts.
            copy.add(superField, -1);
            return getEndOfCycle(field, copy.getTimeInMillis());
        }
    }

    /**
     * Given a time point, return the start of the cycle after the one in which the time point resides. For example, if the time point resides in
     * the day of June 30, 1993, 3:50 pm and the cycle is a month, then the start of the next cycle is the start of July 1, 1993 of the same time zone.
     */
    protected static long getStartOfNextCycle(int field, long time) {
        int superField = getSuperField(field);
        if (superField == INVALID_VALUE) {
            return Long.MIN_VALUE;
        } else {
            Calendar copy = getJavaCalendar(time);
            copy.add(superField, 1);
            return getStartOfCycle(field, copy.getTimeInMillis());
        }
    }

    /**
     * Given a calendar field, return the next larger calendar field in general. These calendar fields used in java.util.Calendar must be supported. For example,
     * if field is Calendar.MONTH, then the super field is Calendar.YEAR.
     */
    protected static int getSuperField(int field) {
        // DAY_OF_WEEK maps to WEEK_OF_MONTH and HOUR maps to AM_PM, so the cycles of these fields
        // are a week and a half day. Unlisted fields throw an exception.
        switch (field) {
            case Calendar.YEAR:
                return INVALID_VALUE;
            case Calendar.MONTH:
            case Calendar.WEEK_OF_YEAR:
                return Calendar.YEAR;
            case Calendar.WEEK_OF_MONTH:
            case Calendar.DAY_OF_MONTH:
                return Calendar.MONTH;
            case Calendar.DAY_OF_YEAR:
                return Calendar.YEAR;
            case Calendar.DAY_OF_WEEK:
                return Calendar.WEEK_OF_MONTH;
            case Calendar.AM_PM:
                return Calendar.DAY_OF_MONTH;
            case Calendar.HOUR:
                return Calendar.AM_PM;
            case Calendar.HOUR_OF_DAY:
                return Calendar.DAY_OF_MONTH;
            case Calendar.MINUTE:
                return Calendar.HOUR_OF_DAY;
            case Calendar.SECOND:
                return Calendar.MINUTE;
            case Calendar.MILLISECOND:
                return Calendar.SECOND;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Return true if value of the sub field (calendarField) determines exactly that of its super field.
     */
    protected static boolean isFieldAlignedWithSuperField(int field) {
        // Week numbers can span two months or two years, so they alone do not fix the super field.
        return field != Calendar.WEEK_OF_YEAR && field != Calendar.WEEK_OF_MONTH;
    }

    // Return the smaller fields that are reset to find the start or end of the given field's period
    private static int[] getSubFields(int superField) {
        // The lists must run from largest to smallest field. The week case resets DAY_OF_WEEK,
        // which depends on the locale's first day of the week.
        switch (superField) {
            case Calendar.YEAR:
                return new int[] {Calendar.MONTH, Calendar.DAY_OF_MONTH,
                                  Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            case Calendar.MONTH:
                return new int[] {Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
                                  Calendar.SECOND, Calendar.MILLISECOND};
            case Calendar.WEEK_OF_MONTH:
            case Calendar.WEEK_OF_YEAR:
                return new int[] {Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_YEAR:
            case Calendar.DAY_OF_WEEK:
                return new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                return new int[] {Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            case Calendar.MINUTE:
                return new int[] {Calendar.SECOND, Calendar.MILLISECOND};
            case Calendar.SECOND:
                return new int[] {Calendar.MILLISECOND};
            case Calendar.MILLISECOND:
                return new int[0];
            case Calendar.AM_PM:
                // HOUR is the 0-11 hour within AM_PM, so resetting it gives midnight or noon.
                return new int[] {Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
            default:
                throw new UnsupportedOperationException();
        }
    }
}
