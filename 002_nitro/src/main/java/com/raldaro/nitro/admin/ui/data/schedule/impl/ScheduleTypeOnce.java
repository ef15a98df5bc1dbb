package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.TimePeriodScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * <code>ScheduleTypeOnce</code> encapsulates everything needed for a once type of schedule. It can be used to both create a
 * <code>ScheduleInterface</code> for BL (via getSchedule()) as well as validate user input as well as generate a specific type, given a
 * schedule, for UI (via constructor argument taking <code>ScheduleInterface</code>).
 * </p>
 */

public class ScheduleTypeOnce extends ScheduleTypeHelper implements ScheduleTypeInterface {

    /**
     * Constructor
     * 
     * @param locale
     *            Locale
     */
    public ScheduleTypeOnce(Locale locale) {
        super(locale);
    }

    /**
     * Constructor that will take a ScheduleInterface item and pull out likely values for this Type. By doing this we can actually display our
     * schedule to the customer...
     * 
     * @param wp
     *            The ScheduleDetailsWrapper to wrap at construction time
     * @param mLocale
     *            Locale
     */
    public ScheduleTypeOnce(ScheduleDetailsWrapper wp, Locale mLocale) {
        super(wp, mLocale);
        // A one-time schedule always has an expiry, so endOption is fixed at 1 and the end fields
        // are always filled.
        TimePeriodScheduleInterface schedItem = (TimePeriodScheduleInterface)wp.getOriginal();

        startTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getStartTime()));
        endEndTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getExpiry()));
        
        endOption = 1;

        startDate = new DateHelper(new Date(schedItem.getStartTime()), getLocale());
        endDate = new DateHelper(new Date(schedItem.getExpiry()), getLocale());
    }

    /**
     * Constructor to support cloning.
     * 
     * @param originalScheduleType
     *            original schedule type
     */
    protected ScheduleTypeOnce(ScheduleTypeHelper originalScheduleType) {
        super(originalScheduleType);
    }

    /**
     * {@inheritDoc}
     */
    public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
        // The first flag is true only for this one-time type; only the start and expiry are read
        // from the result.
        Object[] timeLength = getScheduleCalendar(true, false);
        long s_time = ((Long)timeLength[0]).longValue();
        long e_time = ((Long)timeLength[1]).longValue();
        ScheduleInterface sched = factory.createTimePeriodSchedule(new Date(s_time), new Date(e_time));

        return sched;

    }

    /**
     * {@inheritDoc}
     */
    public int validate() {
        if (!startTime.validate()) {
            return 5;
        }

        if (!endEndTime.validate()) {
            return 5;
        }

        // Rejects an end before the start with code 1; an end equal to the start is accepted.
        if ((endDate.getLongDate() + endEndTime.getTime()) - (startDate.getLongDate() + startTime.getTime()) < 0) {
            return 1;
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canScheduleOccurInFuture(long currentTime) {
        Object[] tmpTimes = getScheduleCalendar(true, false);
        long tmpEnd = ((Long)tmpTimes[1]).longValue();

        // Only the expiry matters here: the schedule is still usable until its end has passed.
        if (tmpEnd <= currentTime) {
            // expiry is now or before
            return false;
        }

        return true;
    }
}
