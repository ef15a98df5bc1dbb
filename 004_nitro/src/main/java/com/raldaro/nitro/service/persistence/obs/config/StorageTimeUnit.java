package com.raldaro.nitro.service.persistence.obs.config;

import java.util.Calendar;

/**
 * This enum represents the various <em>time units</em> of storage durations.
 *
 */
public enum StorageTimeUnit
{
    /** Representation of a second. */
    SECOND(0),
    /** Representation of a minute */
    MINUTE(1),
    /** Representation of a hour */
    HOUR(2),
    /** Representation of a day */
    DAY(3),
    /** Representation of a week */
    WEEK(4),
    /** Representation of a month */
    MONTH(5),
    /** Representation of a year */
    YEAR(6);

    private final int mIndex;

    private StorageTimeUnit(int index)
    {
        mIndex = index;
    }

    /**
     * Adjust the given calendar by the given number of units.
     *
     * @param cal
     *            the {@link Calendar} to adjust
     * @param numUnits
     *            the number of units to adjust the calendar by
     */
    public void adjustCalendar(Calendar cal, int numUnits)
    {
        // Maps each unit to the Calendar field that Calendar.add rolls with, so months and years
        // follow the calendar instead of a fixed length.
        int calendarField;
        switch (this)
        {
        case SECOND:
            calendarField = Calendar.SECOND;
            break;
        case MINUTE:
            calendarField = Calendar.MINUTE;
            break;
        case HOUR:
            // HOUR_OF_DAY counts on the 24-hour clock; Calendar.add moves the time by the same
            // amount as HOUR would.
            calendarField = Calendar.HOUR_OF_DAY;
            break;
        case DAY:
            // Adding to DAY_OF_YEAR carries over into the next year, so adding 1 on the last day
            // of a year gives January 1.
            calendarField = Calendar.DAY_OF_YEAR;
            break;
        case WEEK:
            calendarField = Calendar.WEEK_OF_YEAR;
            break;
        case MONTH:
            calendarField = Calendar.MONTH;
            break;
        case YEAR:
            calendarField = Calendar.YEAR;
            break;
        default:
            throw new IllegalArgumentException("Unknown time unit: " + this);
        }
        // A negative numUnits moves the calendar backwards.
        cal.add(calendarField, numUnits);
    }
}
