package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Base class for time objects.
 */
public abstract class Time {
    /**
     * Maps lower-case unit names and abbreviations to their unit info; lookups are case-sensitive.
     */
    private static final HashMap<String, TimeUnit> sName2UnitInfo;

    static {
        // XXX could probably move all this stuff to the TimeUnit object
        // itself.
        // XXX some of these values are approximate as there really aren't
        // constants for
        // year, month, and week.
        final TimeUnit U_MILLISECOND = new TimeUnit(0, Calendar.MILLISECOND);
        // The first argument is a rough length in seconds; the calendar field drives actual
        // arithmetic.
        final TimeUnit U_SECOND = new TimeUnit(1, Calendar.SECOND);
        final TimeUnit U_MINUTE = new TimeUnit(60, Calendar.MINUTE);
        final TimeUnit U_HOUR = new TimeUnit(3600, Calendar.HOUR_OF_DAY); // 60*60
        // 90000 is 25 hours, per the trailing note, not a plain 24-hour day.
        final TimeUnit U_DAY = new TimeUnit(90000, Calendar.DAY_OF_MONTH); // 60*60*25
        final TimeUnit U_WEEK = new TimeUnit(608400, Calendar.WEEK_OF_MONTH);
        final TimeUnit U_MONTH = new TimeUnit(2682000, Calendar.MONTH);
        final TimeUnit U_YEAR = new TimeUnit(31626000, Calendar.YEAR);

        // Initial capacity 51 holds the 37 entries below the default load factor without
        // rehashing.
        sName2UnitInfo = new HashMap<String, TimeUnit>(51);
        sName2UnitInfo.put("ms", U_MILLISECOND);
        sName2UnitInfo.put("milli", U_MILLISECOND);
        sName2UnitInfo.put("millis", U_MILLISECOND);
        sName2UnitInfo.put("millisecond", U_MILLISECOND);
        sName2UnitInfo.put("milliseconds", U_MILLISECOND);
        sName2UnitInfo.put("s", U_SECOND);
        sName2UnitInfo.put("sec", U_SECOND);
        sName2UnitInfo.put("secs", U_SECOND);
        sName2UnitInfo.put("second", U_SECOND);
        sName2UnitInfo.put("seconds", U_SECOND);
        sName2UnitInfo.put("m", U_MINUTE);
        sName2UnitInfo.put("min", U_MINUTE);
        sName2UnitInfo.put("mins", U_MINUTE);
        sName2UnitInfo.put("minute", U_MINUTE);
        sName2UnitInfo.put("minutes", U_MINUTE);
        sName2UnitInfo.put("h", U_HOUR);
        sName2UnitInfo.put("hr", U_HOUR);
        sName2UnitInfo.put("hrs", U_HOUR);
        sName2UnitInfo.put("hour", U_HOUR);
        sName2UnitInfo.put("hours", U_HOUR);
        sName2UnitInfo.put("d", U_DAY);
        sName2UnitInfo.put("day", U_DAY);
        sName2UnitInfo.put("days", U_DAY);
        sName2UnitInfo.put("w", U_WEEK);
        sName2UnitInfo.put("wk", U_WEEK);
        sName2UnitInfo.put("wks", U_WEEK);
        sName2UnitInfo.put("week", U_WEEK);
        sName2UnitInfo.put("weeks", U_WEEK);
        sName2UnitInfo.put("month", U_MONTH);
        sName2UnitInfo.put("months", U_MONTH);
        sName2UnitInfo.put("mth", U_MONTH);
        sName2UnitInfo.put("mths", U_MONTH);
        sName2UnitInfo.put("y", U_YEAR);
        sName2UnitInfo.put("yr", U_YEAR);
        sName2UnitInfo.put("yrs", U_YEAR);
        sName2UnitInfo.put("year", U_YEAR);
        sName2UnitInfo.put("years", U_YEAR);
    }

    /**
     * Throws rather than returning null for an unknown name, so callers never see a null unit.
     */
    public static TimeUnit getTimeUnit(String name) {
        TimeUnit ret = sName2UnitInfo.get(name);
        if (ret == null) {
            throw new RuntimeException("Unknown unit type: " + name);
        }
        return ret;
    }

    private TimeOffset mOffset;

    public Time(TimeOffset offset) {
        mOffset = offset;
    }

    public TimeOffset getOffset() {
        return mOffset;
    }

    // ================================================================================

    // Returns the indicated time as a Calendar, with modifyCalendar and the
    // offset (if any) applied.
    // This returns a calendar instead of a long, since we will likely need the
    // calendar anyway.
    //
    protected Calendar getCalendar(long currentMillis, IMEnvironment env) {
        // Uses the default time zone and locale; modifyCalendar may replace the zone.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(currentMillis);
        modifyCalendar(cal);

        final TimeOffset offset = getOffset();
        if (offset == null) {
            return cal;
        }

        if (offset instanceof AbsoluteTimeOffset) {
            // Replaces the date but keeps the hour and minute set by modifyCalendar; seconds and
            // milliseconds stay as they were.
            ret: {
                AbsoluteTimeOffset absoff = (AbsoluteTimeOffset) offset;
                cal.set(absoff.getYear(), absoff.getMonth(), absoff.getDay(),
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE));
            }
            return cal;
        }

        if (offset instanceof RelativeTimeOffset) {
            ret: {
                TimeAmount offsetAmount = ((RelativeTimeOffset) offset)
                        .getAmount();
                // Offsets move backward: an offset of 2 "d" subtracts two days. The null check
                // never fires because getTimeUnit throws instead.
                TimeUnit unit = getTimeUnit(offsetAmount.getTimeUnits());
                if (unit != null) {
                    cal.add(unit.mCalendarField,
                            ((int) offsetAmount.getAmount(env).longValue()) * -1);
                }
            }
            return cal;
        }

        // Only absolute and relative offsets are handled.
        throw new RuntimeException("Unknown time offset type");
    }

    // This modifies the current calendar before the offsets (if any) are
    // applied.
    // Subclasses implement this to vary their behavior.

    protected abstract void modifyCalendar(Calendar cal);

    /**
     * Returns the start time as a number of milliseconds.
     */
    public abstract long getStartTime(long currentTime, int modifier,
            IMEnvironment env);

    /**
     * Returns the end time as a number of milliseconds.
     */
    public abstract long getEndTime(long currentTime, int modifier,
            IMEnvironment env);
}
