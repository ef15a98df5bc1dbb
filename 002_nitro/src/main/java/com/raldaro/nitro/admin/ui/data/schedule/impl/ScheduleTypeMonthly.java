package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.data.schedule.ScheduleTypeInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * <code>ScheduleTypeMonthly</code> encapsulates everything needed for a monthly type of schedule. It can be used to both create a
 * <code>ScheduleInterface</code> for BL (via getSchedule()) as well as validate user input as well as generate a specific type, given a
 * schedule, for UI (via constructor argument taking <code>ScheduleInterface</code>).
 * </p>
 */
public class ScheduleTypeMonthly extends ScheduleTypeHelper implements ScheduleTypeInterface {

    /**
     * Constructor
     * 
     * @param locale
     *            Locale
     */
    public ScheduleTypeMonthly(Locale locale) {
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
    public ScheduleTypeMonthly(ScheduleDetailsWrapper wp, Locale mLocale) {
        super(wp, mLocale);
        MonthlyRecurrenceScheduleInterface schedItem = (MonthlyRecurrenceScheduleInterface)wp.getOriginal();
        startTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(schedItem.getStartTime()));
        
        long expTime = schedItem.getExpiry();

        startDate = new DateHelper(new Date(schedItem.getStartTime()), getLocale());
        if (schedItem.isUsingDaysOfWeek()) {
            // If the scheduling is done using the occurrence (i.e. every 3rd
            // Monday) then the byDate (bydate select box) should be false
            // (i.e. by day of the Week)
            byDate = 0;
            
            // By-weekday mode keeps the week-of-month position and the chosen days; the day of
            // month is left unset.
            occurrence = schedItem.getWeekOfMonth();
                        
            // if days array is set... set our array
            int[] tmpDWeek = schedItem.getDaysOfWeek();
            if (tmpDWeek != null) {
                for (int i = 0; i < tmpDWeek.length; i++) {
                    // Each stored day value is used directly as an index into days, so it has to
                    // lie within that array's bounds.
                    days[tmpDWeek[i]] = true;
                }
            }
            
            // every Nth month
            recur = schedItem.getEveryNmonth();
        }
        else {
            // If the scheduling is done by date (i.e. the 5th day of the
            // month) then byDate (bydate select box) should be true
            byDate = 1;
            dayofmonth = schedItem.getDayOfMonth();
            
            // every Nth month
            recur = schedItem.getEveryNmonth();
        }

        // Both Long.MAX_VALUE and values at or below -Long.MAX_VALUE, which includes
        // Long.MIN_VALUE, mean no expiry.
        if ((expTime > -java.lang.Long.MAX_VALUE) && (expTime != java.lang.Long.MAX_VALUE)) {
            // Do not expire view is NOT selected
            endEndTime = new TimeLengthHelper(ScheduleDetailsWrapper.removeDays(expTime));
            endOption = 1;
            endDate = new DateHelper(new Date(schedItem.getExpiry()), getLocale());
        }
        else {
            // Do not expire view is selected
            endOption = 2;
        }

       // Exactly one of durationLength and endTime is filled here; validate reads only the one
       // that matches getDurationSelected.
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
     *            original schedule type
     */
    protected ScheduleTypeMonthly(ScheduleTypeHelper originalScheduleType) {
        super(originalScheduleType);
    }

    /**
     * {@inheritDoc}
     */
    public ScheduleInterface getSchedule(UnionScheduleInterface factory) {
        Object[] timeLength = getScheduleCalendar(false, false);
        ScheduleInterface sched = null;
        long s_time = ((Long)timeLength[0]).longValue();
        long e_time = ((Long)timeLength[1]).longValue();
        long duration = ((Long)timeLength[2]).longValue();
        // Index 3 holds an end time Date that is null when a duration is used instead.
        Date endTime = (Date)timeLength[3];
        
        // getScheduleCalendar() shares its logic with the display function. It returns the start time,
        // the expiry time and the duration in milliseconds, and an end time that may be null.
        int[] weekArray = getDayOfWeeks();

        // byDate 1 selects the day-of-month factory overloads; any other value selects the
        // week-of-month overloads, which also take the weekday array.
        if (byDate == 1) {
            // the scheduling is done by date (i.e. the 5th day of the month)
            if (endTime != null) {
                // an end time is given, it is used instead of the duration.
                sched = factory.createMonthlyRecurrenceSchedule(new Date(s_time), endTime, dayofmonth, recur, //every Nth month
                        (endOption == 2) ? null : new Date(e_time));
            } else {
                // no end time, the duration is used instead.
                sched = factory.createMonthlyRecurrenceSchedule(new Date(s_time), duration, dayofmonth, recur, //every Nth month
                        (endOption == 2) ? null : new Date(e_time));
            }
        }
        else {
            // the scheduling is done using the occurrence (i.e. every 3rd Monday)
            if (endTime != null) {
                // an end time is given, it is used instead of the duration.
                sched = factory.createMonthlyRecurrenceSchedule(new Date(s_time), endTime, occurrence, weekArray, recur, //every Nth month
                        (endOption == 2) ? null : new Date(e_time));
            } else {
                // no end time, the duration is used instead.
                sched = factory.createMonthlyRecurrenceSchedule(new Date(s_time), duration, occurrence, weekArray, recur, //every Nth month
                        (endOption == 2) ? null : new Date(e_time));
            }
        }
        return sched;
    }

    /**
     * {@inheritDoc}
     */
    public int validate() {
        if (!startTime.validate()) {
            return 5;
        }
        if (endOption == 1) {
            if (!endEndTime.validate()) {
                return 5;
            }

            // For whole-day events only the dates are compared, because the time fields are not
            // checked in that case.
            if (isWholeDayOnly) {
                if (endDate.getLongDate() - startDate.getLongDate() < 0) {
                    return 1;
                }
            }
            else {
                if ((endDate.getLongDate() + endEndTime.getTime()) - (startDate.getLongDate() + startTime.getTime()) < 0) {
                    return 1;
                }
            }
        }

        // The time fields are validated only when the event is not whole-day, and only the field
        // that matches the duration or end-time choice.
        if (!isWholeDayOnly) {
            // All Day Event is not selected so we need to check the time
            // fields...
            if (!(getDurationSelected())) {
                if (!endTime.validate()) {
                    return 5;
                }
            }
            else {
                if (!durationLength.validate()) {
                    return 5;
                }
                if (durationLength.getTime()<0) {
                    return 10;
                }
            }
        }

        // If by date is not selected we need to check that some days are
        // selected. day of week buttons validation
        if (getIsByDate() == false) {
            // This a by occurance option thus days should be checked...
            if (!(getMonday()) && !(getTuesday()) && !(getWednesday()) && !(getThursday()) && !(getFriday()) && !(getSaturday())
                    && !(getSunday())) {
                return 3;
            }
        }
        else {
            // By date selected so we need to check date field...
            // day of month pull-down validation
            if (!(getDayofmonth() >= 1 && getDayofmonth() <= 31)) {
                return 4;
            }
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
        long tmpBeginOriginal = ((Long)tmpTimes[0]).longValue();
        long tmpEnd = ((Long)tmpTimes[1]).longValue();
        long tmpDuration = ((Long)tmpTimes[2]).longValue();

        if (tmpEnd <= currentTime) {
            // expiry is now or before
            return false;
        }

        Calendar tmpBeginCalendar = Calendar.getInstance();

        if (getIsByDate()) {
            // Day of the month...
            tmpBeginCalendar.setTimeInMillis(tmpBeginOriginal + tmpDuration);

            int tmpBeginDOM = tmpBeginCalendar.get(Calendar.DAY_OF_MONTH);
            if (tmpBeginDOM < getDayofmonth()) {
                // start is before expected date skip to date
                tmpBeginCalendar.add(Calendar.DATE, (getDayofmonth() - tmpBeginDOM));
                tmpBeginDOM = tmpBeginCalendar.get(Calendar.DAY_OF_MONTH);
            }
            else if (tmpBeginDOM > getDayofmonth()) {
                // start is after expected date skip to date
                tmpBeginCalendar.add(Calendar.DATE, (getDayofmonth() - tmpBeginDOM));
                tmpBeginCalendar.add(Calendar.MONTH, 1);
                tmpBeginDOM = tmpBeginCalendar.get(Calendar.DAY_OF_MONTH);
            }

            boolean foundNext = false;
            // This loop only ends when a matching day after currentTime is found; a month too
            // short for the target day, for example the 31st, is skipped.
            while (!foundNext) {
                if (getDayofmonth() <= tmpBeginCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    tmpBeginCalendar.set(Calendar.DAY_OF_MONTH, getDayofmonth());
                }
                tmpBeginDOM = tmpBeginCalendar.get(Calendar.DAY_OF_MONTH);
                // Check if date is good
                if (tmpBeginDOM == getDayofmonth()) {
                    // check if its after current Time
                    if (tmpBeginCalendar.getTime().getTime() > currentTime) {
                        foundNext = true;
                        break;
                    }
                }

                // Its not a good date move to the next month
                tmpBeginCalendar.add(Calendar.MONTH, (1 * getRecur()));
            }

            // Subtracts the duration from the candidate date before comparing it with the expiry,
            // so an occurrence that starts exactly at expiry still counts.
            if (tmpBeginCalendar.getTime().getTime() - tmpDuration > tmpEnd) {
                // next begin is after expiry, therefore no more in progress instances and no more occurrences
                return false;
            }

            return true;
        }
        else {
            // Day of the week...
            tmpBeginCalendar.setTimeInMillis(tmpBeginOriginal + tmpDuration);
            long currentTmpBeginCalendar = tmpBeginCalendar.getTimeInMillis();

            boolean foundNext = false;
            // Set once any day is selected; if none is, the search stops at once instead of
            // looping forever.
            boolean errorPreventionFlag = false; // stays false when no day is selected
            while (!foundNext) {
                // Loop over the days of the week looking for the next instance of the day occuring
                for (int i = 1; i <= 7; i++) {
                    if (days[i]) {
                        errorPreventionFlag = true;
                        //find the nth occurance of the day
                        long mDay = findNthDay(i, getOccurrence(), currentTmpBeginCalendar);
                        if (mDay > currentTime) {
                            tmpBeginCalendar.setTimeInMillis(mDay);
                            foundNext = true;
                            break;
                        }
                    }
                }

                if (!errorPreventionFlag) {
                    break;
                } else {
                    // we found no days so move to next month
                    if (!foundNext) {
                        // The month step starts from the month being searched, so the months
                        // advance one recur at a time.
                        tmpBeginCalendar.setTimeInMillis(currentTmpBeginCalendar);
                        tmpBeginCalendar.add(Calendar.MONTH, getRecur());
                        currentTmpBeginCalendar = tmpBeginCalendar.getTimeInMillis();
                    }
                }
            }

            if (tmpBeginCalendar.getTimeInMillis() - tmpDuration > tmpEnd) {
                // next begin is after expiry, therefore no more in progress instances and no more occurrences
                return false;
            }

            return true;
        }
    }
}
