package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.SimpleRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * <code>ScheduleTypeHourly</code> encapsulates everything needed for a hourly type of schedule. It can be used to both create a
 * <code>ScheduleInterface</code> for BL (via getSchedule()) as well as validate user input as well as generate a specific type, given a
 * schedule, for UI (via constructor argument taking <code>ScheduleInterface</code>).
 * </p>
 */

public class ScheduleTypeHourly extends ScheduleTypeHelper implements ScheduleTypeInterface {
    
    /**
     * Constructor
     * 
     * @param locale
     *            Locale
     */
    public ScheduleTypeHourly(Locale locale) {
        super(locale);
    }

    /**
     * Constructor
     * 
     * @param wp
     *            ScheduleDetailsWrapper
     * @param mLocale
     *            Locale
     */
    public ScheduleTypeHourly(ScheduleDetailsWrapper wp, Locale mLocale) {
        super(wp, mLocale);
        // The stored schedule must be a simple recurrence; any other type fails this cast with a
        // ClassCastException.
        SimpleRecurrenceScheduleInterface schedItem = (SimpleRecurrenceScheduleInterface)wp.getOriginal();
        
        // Only the time of day is kept in startTime; the calendar day goes to startDate below, and
        // the two are added back together when validating.
        startTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getStartTime()));
        everyhour = new TimeLengthHelper(schedItem.getRecurrenceInterval());
        durationLength = new TimeLengthHelper(schedItem.getDuration());
        
        startDate = new DateHelper(new Date(schedItem.getStartTime()), getLocale());
        if (schedItem.hasExpiry()) {
            endEndTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getExpiry()));
            // endOption 1 means the schedule expires at endDate plus endEndTime; endOption 2 means
            // it never expires.
            endOption = 1;
            
            endDate = new DateHelper(new Date(schedItem.getExpiry()), getLocale());
        }
        else {
            endOption = 2;
        }
    }

    /**
     * Constructor to support cloning.
     * 
     * @param originalScheduleType
     *            original schedule type
     */
    protected ScheduleTypeHourly(ScheduleTypeHelper originalScheduleType) {
        super(originalScheduleType);
    }

    /**
     * {@inheritDoc}
     */
    public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
        // The returned array holds start time, expiry time and duration as Long values in that
        // order.
        Object[] timeLength = getScheduleCalendar(false, true);
        long s_time = ((Long)timeLength[0]).longValue();
        long e_time = ((Long)timeLength[1]).longValue();
        long duration = ((Long)timeLength[2]).longValue();
        // getScheduleCalendar() shares its logic with the display function. It returns the start time,
        // the expiry time and the duration, all in milliseconds.
        
        return factory.createSimpleRecurrenceSchedule(new Date(s_time), duration, everyhour.getTime(), (endOption == 2)
                ? null
                : new Date(e_time));
    }

    /**
     * {@inheritDoc}
     */
    public int validate() {
        if (!startTime.validate()) {
            return 5;
        }
        
        if (!durationLength.validate()) {
            return 5;
        }

        if (endOption == 1) {
            if (!endEndTime.validate()) {
                return 5;
            }

            // Compares the full expiry instant with the full start instant; an expiry before the
            // start gives code 1, while an equal instant is accepted.
            if ((endDate.getLongDate() + endEndTime.getTime())
                    - (startDate.getLongDate() + startTime.getTime()) < 0) {
                return 1;
            }
        }
        
        if (!everyhour.validate()) {
            return 7;
        }
        
        // the duration shall be shorter than the recurrence interval,
        // otherwise occurrences keep overlapping one another
        if((everyhour.getTime()-durationLength.getTime())<0) {
            return 9;
        }
        
        if((everyhour.getTime()-durationLength.getTime())==0) {
            return 11;
        }

        // Reached only when the duration fits within the interval, so a negative duration is
        // reported here as code 10.
        if (durationLength.getTime()<0) {
            return 10;
        }
        
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canScheduleOccurInFuture(long currentTime) {
        // A schedule that never expires can always occur again.
        if (endOption == 2) {
            return true;
        }

        Object[] tmpTimes = getScheduleCalendar(false, true);
        long tmpBeginOriginal = ((Long)tmpTimes[0]).longValue();
        long tmpEnd = ((Long)tmpTimes[1]).longValue();
        long tmpDuration = ((Long)tmpTimes[2]).longValue();

        if (tmpEnd <= currentTime) {
            // expiry is now or before
            return false;
        }

        // Starting from the end of the first occurrence, steps one interval at a time until an
        // occurrence end reaches the current time; e.g. start 10:00, duration 30 min, interval 1
        // h, now 12:10 gives an end at 12:30 and so a begin at 12:00.
        long tmpBegin = tmpBeginOriginal + tmpDuration;
        while (tmpBegin < currentTime) {
            tmpBegin += getEveryhour().getTime();
        }

        // The occurrence found has already begun but not finished, so it is still in progress.
        if ((tmpBegin - tmpDuration) <= currentTime) {
            // next begin is in progress now
            return true;
        }

        if ((tmpBegin - tmpDuration) < tmpEnd) {
            // next begin is before expiry
            return true;
        }

        // next begin is on or after expiry
        return false;
    }
    
}
