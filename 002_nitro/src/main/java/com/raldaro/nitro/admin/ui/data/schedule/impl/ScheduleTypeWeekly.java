package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.WeeklyRecurrenceScheduleInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * <code>ScheduleTypeWeekly</code> encapsulates everything needed for a weekly type of schedule. It can be used to both create a
 * <code>ScheduleInterface</code> for BL (via getSchedule()) as well as validate user input as well as generate a specific type, given a
 * schedule, for UI (via constructor argument taking <code>ScheduleInterface</code>).
 * </p>
 */

public class ScheduleTypeWeekly extends ScheduleTypeHelper implements ScheduleTypeInterface {
    
    /**
     * Constructor
     * 
     * @param locale
     *            Locale
     */
    public ScheduleTypeWeekly(Locale locale) {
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
    public ScheduleTypeWeekly(ScheduleDetailsWrapper wp, Locale mLocale) {
        super(wp, mLocale);
        WeeklyRecurrenceScheduleInterface schedItem = (WeeklyRecurrenceScheduleInterface)wp.getOriginal();

        startTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getStartTime()));
        long expTime = schedItem.getExpiry();
        
        // recur holds the number of weeks between occurrences; validate rejects values below 1
        // with code 2.
        recur = schedItem.getEveryNweek();

        // if days array is set... set our array
        int[] tmpDWeek = schedItem.getDaysOfWeek();
        startDate = new DateHelper(new Date(schedItem.getStartTime()), getLocale());

        if (tmpDWeek != null) {
            for (int i = 0; i < tmpDWeek.length; i++) {
                // Stored day values index days directly, the same way Calendar.DAY_OF_WEEK values
                // are looked up in canScheduleOccurInFuture.
                days[tmpDWeek[i]] = true;
            }
        }
        
        // Both Long.MAX_VALUE and values at or below -Long.MAX_VALUE, which includes
        // Long.MIN_VALUE, mean no expiry.
        if ((expTime > -java.lang.Long.MAX_VALUE) && (expTime != java.lang.Long.MAX_VALUE)) {
            // Do not expire view is NOT selected
            endEndTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getExpiry()));
            endOption = 1;
            endDate = new DateHelper(new Date(schedItem.getExpiry()), getLocale());
        }
        else {
            // Do not expire view is selected
            endOption = 2;
        }
        
        if (schedItem.isEnforceDuration()) {
            // Duration rather than the end time is to be used.
            setDurationSelected(true);
            durationLength = new TimeLengthHelper(schedItem.getDuration());
        }
        else {
            setDurationSelected(false);            
            endTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getEndTime()));
        }
    }

    /**
     * Constructor to support cloning.
     * 
     * @param originalScheduleType
     *                        original schedule type
     */
    protected ScheduleTypeWeekly(ScheduleTypeHelper originalScheduleType) {
        super(originalScheduleType);
    }
    
    /**
     * {@inheritDoc}
     */
    public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
        Object[] timeLength = getScheduleCalendar(false, false);
        long s_time = ((Long)timeLength[0]).longValue();
        long e_time = ((Long)timeLength[1]).longValue();
        long duration = ((Long)timeLength[2]).longValue();
        // Index 3 holds an end time Date that is null when a duration is used instead.
        Date endTime = (Date)timeLength[3];
        
        int [] weekArray = getDayOfWeeks();
        // getScheduleCalendar() shares its logic with the display function. It returns the start time,
        // the expiry time and the duration in milliseconds, and an end time that may be null.
        
        if (endTime != null) {
            // an end time is given, it is passed instead of the duration.
            return factory.createWeeklyRecurrenceSchedule(
                            new Date(s_time),
                            endTime,
                            weekArray,
                            recur, //every Nth week
                            (endOption == 2) ? null : new Date(e_time)
                        );
        } else {
            // no end time, the duration is passed instead.
            return factory.createWeeklyRecurrenceSchedule(
                                 new Date(s_time),
                                 duration,
                                 weekArray,
                                 recur, //every Nth week
                                 (endOption == 2) ? null : new Date(e_time)
                             );
        }
    }

    /**
     * {@inheritDoc}
     */
    public int validate() {
        if(!startTime.validate()) {
            return 5;
        }

        if (!isWholeDayOnly) {
            // All Day Event is not selected so we need to check the time fields...
            if (!(getDurationSelected())) {
                if(!endTime.validate()) {
                    return 5;
                }
            } else {
                if(!durationLength.validate()) {
                    return 5;
                }
                if(durationLength.getTime()<0) {
                    return 10;
                }
            }
        }

        if (endOption == 1) {
            if(!endEndTime.validate()) {
                return 5;
            }

            if (isWholeDayOnly) {                     
                if((endDate.getLongDate() - startDate.getLongDate())<0) {
                    return 1;
                }
            } else {                    
                if(((endDate.getLongDate()+endEndTime.getTime())-(startDate.getLongDate()+startTime.getTime())) < 0)
                    return 1;
            }
        }

        // A recur below 1 is rejected because the next-occurrence search steps by 7 times (recur -
        // 1) days.
        if (getRecur() < 1) {
            // the number of weeks between occurrences is invalid
            return 2;
        }

        // At least one weekday must be selected, otherwise code 3; this also keeps the search in
        // canScheduleOccurInFuture from looping forever.
        if (!(getMonday()) && !(getTuesday()) &&
                !(getWednesday()) && !(getThursday()) &&
                !(getFriday()) && !(getSaturday()) &&
                !(getSunday())) {
            return 3;
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public boolean canScheduleOccurInFuture(long currentTime) {
        if (endOption == 2) {
            return true;
        }

        Object[] tmpTimes = getScheduleCalendar(false, false);
        long tmpBeginOriginal = ((Long) tmpTimes[0]).longValue();
        long tmpEnd = ((Long) tmpTimes[1]).longValue();
        long tmpDuration = ((Long) tmpTimes[2]).longValue();

        if (tmpEnd <= currentTime) {
            // expiry is now or before
            return false;
        }

        Calendar tmpBeginCalendar = Calendar.getInstance();

        tmpBeginCalendar.setTimeInMillis(tmpBeginOriginal + tmpDuration);
        
        int tmpBeginDOW = tmpBeginCalendar.get(Calendar.DAY_OF_WEEK);

        boolean foundNext = false;
        while (!foundNext) {
            // Loop over the week looking for the next correct day.
            for (int i = 0; i < 7; i++) {
                // days is indexed by Calendar.DAY_OF_WEEK, which runs from Sunday (1) to Saturday
                // (7).
                if (days[tmpBeginDOW]) {
                    // perfect we have a Good week day
                    if (tmpBeginCalendar.getTime().getTime() > currentTime) {
                        // this day is after time
                        foundNext = true;
                        break;
                    }
                }

                // Lets look at the next day of the week
                tmpBeginCalendar.add(Calendar.DATE, 1);
                tmpBeginDOW = tmpBeginCalendar.get(Calendar.DAY_OF_WEEK);
            }

            if (!foundNext) {
                // we found no days so move to next week (Based on recur (number of weeks))
                tmpBeginCalendar.add(Calendar.DATE, (7 * (getRecur() - 1)));
            }
        }

        // Unlike the monthly check, an occurrence whose begin equals the expiry is rejected here.
        if ((tmpBeginCalendar.getTime().getTime() - tmpDuration) >= tmpEnd) {
            // next begin and duration is on or after expiry, therefore no more in progress instances and no more occurrences
            return false;
        }

        return true;
    }
}
