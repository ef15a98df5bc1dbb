package com.raldaro.nitro.service.sl.interfaces.persistence;

import java.util.Calendar;

/**
 * Very simplified method of specifying different units of time, from seconds to minutes to days, and anything in
 * between.
 */
public enum TimeUnit {

    /**
     * Each index selects this unit's entry in UNIT_MILLISECONDS, so the order of the constants and
     * their indexes must match that array.
     */
    SECOND(0), MINUTE(1), HOUR(2), DAY(3), WEEK(4), MONTH(5), YEAR(6);

    private final int mIndex;

    /**
     * The index exists only to look up the millisecond length in toMillis.
     */
    private TimeUnit(int index) {
        mIndex = index;
    }

    /**
     * Return the Calendar field corresponding to this time duration unit.  This is the constant used in the java.util
     * Calendar class.
     *
     * @return the Calendar field corresponding to this time duration unit.
     */
    public int getCalendarField() {
        final int actual;
        switch (this) {
            case SECOND:
                actual = Calendar.SECOND;
                break;
            case MINUTE:
                actual = Calendar.MINUTE;
                break;
            case HOUR:
                // HOUR_OF_DAY is used so that adding hours moves through the 24-hour day and does
                // not depend on the AM/PM field.
                actual = Calendar.HOUR_OF_DAY;
                break;
            case DAY:
                actual = Calendar.DAY_OF_YEAR;
                break;
            case WEEK:
                actual = Calendar.WEEK_OF_YEAR;
                break;
            case MONTH:
                actual = Calendar.MONTH;
                break;
            case YEAR:
                actual = Calendar.YEAR;
                break;
            default:
                // Unreachable while every constant has a case; adding a constant without a case
                // makes this throw at run time.
                throw new IllegalArgumentException("Unknown time unit: " + this);
        }
        return actual;
    }

    /**
     * Adjust the given Calendar object, with the given instance of this unit, by the given number of time units.
     *
     * @param cal     The Calendar object to be changed.
     * @param numUnit The number of units to add or subtract from this time duration unit.
     */
    public void adjustCalendar(final Calendar cal, final int numUnit) {
        // Calendar.add rolls larger fields over, so adding 90 MINUTE units to 10:00 gives 11:30,
        // and a negative numUnit moves back in time.
        cal.add(getCalendarField(), numUnit);
    }

    /**
     * Return the number of milliseconds equivalent to the given number of units.
     *
     * @param numUnits The number of units of this duration for which the number of milliseconds will be returned.
     * @return the number of milliseconds equivalent to the given number of units.
     */
    public long toMillis(final long numUnits) {
        // Fixed lengths are used, so MONTH is always 30 days and YEAR 365 days, unlike
        // adjustCalendar; for example 2 HOUR gives 2 * 3600000 = 7200000 ms.
        return numUnits * UNIT_MILLISECONDS[mIndex];
    }

    /**
     * Indexed by mIndex; the values are seconds, minutes, hours, days, weeks, 30-day months and
     * 365-day years in milliseconds, so the last two need long literals.
     */
    private static long[] UNIT_MILLISECONDS = new long[]{
            1000, 60000, 3600000, 86400000, 604800000, 2592000000L, 31536000000L};

}
