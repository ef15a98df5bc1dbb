/*
 * Turns one schedule object into display strings and flags for an admin screen, and can rebuild an
 * equivalent schedule through a factory. The locale-only constructor loads the schedule label
 * bundle and fills every text field with a fallback label. The schedule constructor then takes the
 * first schedule interface that matches. It records a numeric type and end kind, and builds the
 * time period, details, next run and end date texts with the private formatting helpers. The
 * static helpers removeDays and specifiesWholeDay also work alone, while copy depends on the type
 * code and end kind that the schedule constructor stored.
 */
package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.TimeLengthHelper;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleActionConstants;
import com.raldaro.nitro.service.sl.interfaces.schedule.DailyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.SimpleRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.TimePeriodScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.WeeklyRecurrenceScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This is an ui utility class making it easier to display required information about a schedule  
 * <br>
 */
public class ScheduleDetailsWrapper
{
    /**
     * Logger used only to record, at debug level, a failure while asking the schedule for its next
     * included time.
     */
    private static final LogCategory CAT = LogCategory.getInstance(ScheduleDetailsWrapper.class);

    /**
     * Locale for all bundle lookups and date formats; it is set first in the constructor because
     * the bundle load right after reads it through getLocale.
     */
    private Locale locale;
    /**
     * Schedule label bundle, loaded once per wrapper; month and weekday names come from a separate
     * common bundle that is loaded on each helper call.
     */
    private ResourceBundle labelBundle = null;

    /**
     * The actual schedule
     */
    private ScheduleInterface original;

    /**
     * The type of the schedule
     */
    private int scheduleType = 0;

    /**
     * The type of schedule end
     */
    private int scheduleEnd  = 2;  // Never is the default

    /**
     * A human readable version of the scheduled time period
     */
    private String timeperiod = null;

    /**
     * The next scheduled time
     */
    private long nextScheduled = Long.MIN_VALUE;
    /**
     * Display text of nextScheduled; it keeps the invalid-start-time label unless a next time was
     * found.
     */
    private String nextScheduledString = null;

    /**
     * The schedule end date
     */
    private long scheduleEndDate = Long.MIN_VALUE;
    /**
     * Keeps the no-end label unless hasExpiry accepts scheduleEndDate at the end of the schedule
     * constructor.
     */
    private String scheduleEndDateString = null;

    /**
     * Human readable details property
     */
    private String detailsString = null;

    /**
     * Starts from specifiesWholeDay, but the simple recurrence and time period branches force it
     * back to false, so only daily, weekly, monthly and yearly schedules can report true.
     */
    private boolean isWholeDayOnly = false;

    public ScheduleDetailsWrapper(Locale mLocale) 
    {
        // Must run before getBundle, since the bundle is chosen through getLocale.
        setLocale(mLocale);
        labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.schedule.ScheduleLabels", getLocale());
        // These fallback labels are what the getters return when the schedule matches none of the
        // known interfaces or a branch below leaves a field untouched. A missing key makes the
        // bundle throw MissingResourceException, so construction fails.
        timeperiod = labelBundle.getString("schedule_timeperiod_unavailable");
        nextScheduledString = labelBundle.getString("schedule_invalidstarttime");
        scheduleEndDateString = labelBundle.getString("schedule_no_end");
        detailsString = labelBundle.getString("schedule_details_unknown");
    }

    /**
     * Decides whole-day display: true if the schedule says so itself. Otherwise it is true only
     * when a daily, weekly, monthly or yearly schedule without an enforced duration has a duration
     * of exactly 86400000 ms, such as 00:00 to 24:00. A duration of 86399000 ms (23:59:59) or any
     * other type gives false.
     */
    public static boolean specifiesWholeDay(ScheduleInterface sched)
    {
        boolean wholeDayOnly = sched.specifiesWholeDaysOnly();
        if(!wholeDayOnly) {
            // one day in millis
            long millis  = 86400000L;
            // Stays 0 for types not checked below and for enforced durations, so those can never
            // equal one day here.
            long tLength = 0;
            if(sched instanceof WeeklyRecurrenceScheduleInterface) {
                WeeklyRecurrenceScheduleInterface mSched = (WeeklyRecurrenceScheduleInterface)sched;
                // Only the start/end form can count as whole day; an enforced duration of 24 hours
                // is shown as a length instead.
                if(!mSched.isEnforceDuration()) {
                    tLength = mSched.getDuration();
                }
            } else if(sched instanceof MonthlyRecurrenceScheduleInterface) {
                MonthlyRecurrenceScheduleInterface mSched = (MonthlyRecurrenceScheduleInterface)sched;
                if(!mSched.isEnforceDuration()) {
                    tLength = mSched.getDuration();
                }
            } else if(sched instanceof YearlyRecurrenceScheduleInterface) {
                YearlyRecurrenceScheduleInterface mSched = (YearlyRecurrenceScheduleInterface)sched;
                if(!mSched.isEnforceDuration()) {
                    tLength = mSched.getDuration();
                }
            } else if(sched instanceof DailyRecurrenceScheduleInterface) {
                DailyRecurrenceScheduleInterface mSched = (DailyRecurrenceScheduleInterface)sched;
                if(!mSched.isEnforceDuration()) {
                    tLength = mSched.getDuration();
                }
            }
            // A schedule with a duration of exactly one day is handled as whole day only
            if(tLength == millis) {
                wholeDayOnly = true;
            }
        }
        return wholeDayOnly;
    }

    /**
     * Fills the display fields from sched, looking up the next included time from currenttime. The
     * branches test interfaces in a fixed order and the first match wins, so a schedule that
     * implements several of them is described by the earliest. A schedule matching none keeps type
     * 0, the fallback labels and end kind 2, which makes copy return null for it.
     */
    public ScheduleDetailsWrapper(ScheduleInterface sched, long currenttime, Locale mLocale) 
    {
        this(mLocale);
        original = sched;
        boolean hasNextScheduled = false;
        // Computed before the type branches because each recurring branch reads it to choose the
        // whole-day label.
        isWholeDayOnly = specifiesWholeDay(sched);
        // A throwing schedule is not fatal: the exception is logged and nextScheduled keeps
        // Long.MIN_VALUE, which the check below treats as no next time.
        try {
            nextScheduled = original.getNextIncludedTime(currenttime);
        } catch (Exception e) {
            CAT.debug("ScheduleDetailsWrapper problem calling getNextIncludedTime in constructor: " + e, e);
        }
        // Long.MIN_VALUE serves as the no-next-time marker, whether it is the field's initial
        // value or the value the schedule returned.
        if (nextScheduled != Long.MIN_VALUE) {
            hasNextScheduled = true;
            nextScheduledString = ScheduleActionConstants.getScheduleDateFormat(
                    getLocale()).format(new Date(nextScheduled));
        }
        
        // Find what schedule type it is
        if (sched instanceof DailyRecurrenceScheduleInterface)
        {
            DailyRecurrenceScheduleInterface dailySched = (DailyRecurrenceScheduleInterface) sched;
            // Set some helper attributes
            scheduleType = 3; // daily
            scheduleEndDate = dailySched.getExpiry();
            // hasExpiry treats Long.MAX_VALUE and values at or below -Long.MAX_VALUE as no expiry,
            // so only other values switch the end kind from 2 to 1.
            if (hasExpiry(scheduleEndDate)) {
                scheduleEnd = 1; // ends on a date
            }
            
            // Build the time period
            long basetime = removeDays(dailySched.getStartTime());
            long t_endtime = basetime+dailySched.getDuration();
            if (t_endtime >= 86400000L) {
                t_endtime -= 86400000L;
            }
            // Start and end are first reduced to times of day by removeDays, so the date part of
            // the stored timestamps never shows. Enforced-duration schedules read as "<length>
            // <hours-from label> <start>", others as "<start>-<end>"; the same pattern repeats in
            // the weekly, monthly and yearly branches.
            if(isWholeDayOnly) {
                //Special handling for schedules with wholedays only
                timeperiod = labelBundle.getString("schedule_timeperiod_wholeday");
            } else {
                if(dailySched.isEnforceDuration()) { 
                    timeperiod = getTimeFormat(dailySched.getDuration()) 
                        + " " + labelBundle.getString("schedule_timeperiod_hours_from") 
                            + " " + getTimeFormat(basetime);
                } else {
                    timeperiod = getTimeFormat(basetime) + "-"
                        + getTimeFormat(removeDays(dailySched.getEndTime()));
                }
            }
            // Build a nice details string of the schedule
            // Should the details be:
            // Recur every <N> day(s)
            detailsString = labelBundle.getString("recurrence_daily_1") + " "
                + dailySched.getEveryNday() + " "
                + labelBundle.getString("recurrence_daily_2");
        }
        else if (sched instanceof WeeklyRecurrenceScheduleInterface)
        {
            WeeklyRecurrenceScheduleInterface weeklySched = (WeeklyRecurrenceScheduleInterface) sched;
            // Set some helper attributes
            scheduleType = 4; // weekly
            scheduleEndDate = weeklySched.getExpiry();
            if (hasExpiry(scheduleEndDate)) {
                scheduleEnd = 1; // ends on a date
            }
            
            // Build the time period
            long basetime = removeDays(weeklySched.getStartTime());
            if(isWholeDayOnly) {
                //Special handling for schedules with wholedays only
                timeperiod = labelBundle.getString("schedule_timeperiod_wholeday");
            } else {
                if(weeklySched.isEnforceDuration()) { 
                    timeperiod = getTimeFormat(weeklySched.getDuration()) 
                        + " " + labelBundle.getString("schedule_timeperiod_hours_from") 
                        + " " + getTimeFormat(basetime);
                } else {
                    timeperiod = getTimeFormat(basetime) + "-"
                        + getTimeFormat(removeDays(weeklySched.getEndTime()));
                }
            }
            
            // Build a nice details string of the schedule
            // Should the details be:
            // Recur every <N> week(s) on <M>, <T>, ...
            // M = Monday, T = Tuesday, etc
            StringBuffer dString = new StringBuffer();
            // Produces "<label> <N> <label> <days>", where the days are the comma-joined names
            // from getDaysOfWeek in array order.
            dString.append(labelBundle.getString("recurrence_weekly_1") + " ");
            dString.append(String.valueOf(weeklySched.getEveryNweek()) + " ");
            dString.append(labelBundle.getString("recurrence_weekly_2") + " ");
            dString.append(getDaysOfWeek(weeklySched.getDaysOfWeek()));
            // trim strips surrounding whitespace, including any carried in the bundle labels; the
            // monthly and yearly texts built below are not trimmed.
            detailsString = dString.toString().trim();
            
        }
        else if (sched instanceof MonthlyRecurrenceScheduleInterface)
        {
            MonthlyRecurrenceScheduleInterface monthlySched = (MonthlyRecurrenceScheduleInterface) sched;
            // Set some helper attributes
            scheduleType = 5; // monthly
            scheduleEndDate = monthlySched.getExpiry();
            if (hasExpiry(scheduleEndDate)) {
                scheduleEnd = 1; // ends on a date
            }
            
            // Build the time period
            long basetime = removeDays(monthlySched.getStartTime());
            if(isWholeDayOnly) {
                //Special handling for schedules with wholedays only
                timeperiod = labelBundle.getString("schedule_timeperiod_wholeday");
            } else {
                if(monthlySched.isEnforceDuration()) { 
                    timeperiod = getTimeFormat(monthlySched.getDuration()) 
                        + " " + labelBundle.getString("schedule_timeperiod_hours_from") 
                        + " " + getTimeFormat(basetime);
                } else {
                    timeperiod = getTimeFormat(basetime) + "-"
                        + getTimeFormat(removeDays(monthlySched.getEndTime()));
                }
            }
            
            // Build a nice details string of the schedule
            // If we are using Days of Week:
            // "The <FIRST/SECOND/THIRD/FOURTH/LAST> <SUNDAY/MONDAY/TUESDAY ..> Recur every <N> month(s)"
            
            // Else using Date:
            // "The day <D> Recur every <N> month(s)"
            if(monthlySched.isUsingDaysOfWeek()) 
            {
                // Use week/days
                StringBuffer dString = new StringBuffer();
                // Week-of-month plus weekday form; for example weekOfMonth -1 with days
                // {Calendar.FRIDAY} puts the "last" label before the bundle's Friday name, then
                // the every-N-months part.
                dString.append(labelBundle.getString("recurrence_month_week_1"));
                dString.append(" ");
                dString.append(getWeekOfMonth(monthlySched.getWeekOfMonth()));
                dString.append(" ");
                dString.append(getDaysOfWeek(monthlySched.getDaysOfWeek()));
                dString.append(" ");
                dString.append(labelBundle.getString("recurrence_month_week_2"));
                dString.append(" ");
                dString.append(monthlySched.getEveryNmonth());
                dString.append(" ");
                dString.append(labelBundle.getString("recurrence_month_week_3"));
                detailsString = dString.toString();
            }
            else // using date
            {
                // Day-of-month form; the day number is printed as stored, with no ordinal suffix.
                detailsString = labelBundle.getString("recurrence_month_date_1") + " "
                    + monthlySched.getDayOfMonth() + " " 
                    + labelBundle.getString("recurrence_month_date_2") + " "
                    + monthlySched.getEveryNmonth() + " "
                    + labelBundle.getString("recurrence_month_date_3");
            }
        }
        else if (sched instanceof YearlyRecurrenceScheduleInterface)
        {
            YearlyRecurrenceScheduleInterface yearlySched = (YearlyRecurrenceScheduleInterface) sched;
            // Set some helper attributes
            scheduleType = 6; // yearly
            scheduleEndDate = yearlySched.getExpiry();
            if (hasExpiry(scheduleEndDate)) {
                scheduleEnd = 1; // ends on a date
            }
            
            // Build the time period
            long basetime = removeDays(yearlySched.getStartTime());
            if(isWholeDayOnly) {
                //Special handling for schedules with wholedays only
                timeperiod = labelBundle.getString("schedule_timeperiod_wholeday");
            } else {
                if(yearlySched.isEnforceDuration()) { 
                    timeperiod = getTimeFormat(yearlySched.getDuration()) 
                        + " " + labelBundle.getString("schedule_timeperiod_hours_from") + " "
                        + getTimeFormat(basetime);
                } else {
                    timeperiod = getTimeFormat(basetime) + "-"
                        + getTimeFormat(removeDays(yearlySched.getEndTime()));
                }
            }
            
            // Build a nice details string of the schedule
            // If we are using Days of Week:
            // "The <FIRST/SECOND/THIRD/FOURTH/LAST> <SUNDAY/MONDAY/TUESDAY ..> of <Month>"
            
            // Else using Date:
            // "The day <D> of <Month>"
            if(yearlySched.isUsingDaysOfWeek()) 
            {
                // Use week/days
                StringBuffer dString = new StringBuffer();
                // Same week and weekday wording as the monthly form, but it ends with the month
                // name instead of a month interval.
                dString.append(labelBundle.getString("recurrence_year_week_1"));
                dString.append(" ");
                dString.append(getWeekOfMonth(yearlySched.getWeekOfMonth()));
                dString.append(" ");
                dString.append(getDaysOfWeek(yearlySched.getDaysOfWeek()));
                dString.append(" ");
                dString.append(labelBundle.getString("recurrence_year_week_2"));
                dString.append(" ");
                // getMonth expects Calendar month constants, 0 for January through 11 for
                // December; any other value yields an empty string.
                dString.append(getMonth(yearlySched.getMonth()));
                detailsString = dString.toString();
            }
            else // using date
            {
                // The date form puts the month name before the day number, while the day-of-week
                // form ends with the month.
                detailsString = labelBundle.getString("recurrence_year_date_1") + " "
                    + getMonth(yearlySched.getMonth()) + " "
                    + yearlySched.getDayOfMonth();
            }
            
        }
        else if (sched instanceof SimpleRecurrenceScheduleInterface)
        {
            SimpleRecurrenceScheduleInterface hourlySched = (SimpleRecurrenceScheduleInterface) sched;
            // Set some helper attributes
            scheduleType = 2; // simple recurrence
            // Forced false even if the schedule reports whole days, because this type shows no
            // time period and timeperiod keeps its unavailable label. Its details show interval
            // and duration, both lengths in ms formatted by getTimeFormat and labelled [hh:mm].
            isWholeDayOnly = false;
            scheduleEndDate = hourlySched.getExpiry();
            if (hasExpiry(scheduleEndDate)) {
                scheduleEnd = 1; // ends on a date
            }
            
            // Build the time period
            // NOT NEEDED FOR HOURLY TYPE
            
            // Build a nice details string of the schedule
            // Should the details be:
            // Every <HH> hour(s) for <HH> hour(s)
            detailsString = labelBundle.getString("recurrence_hourly_1") + " "
                + getTimeFormat(hourlySched.getRecurrenceInterval()) + "[hh:mm] "
                + labelBundle.getString("recurrence_hourly_2") + ", "
                + labelBundle.getString("recurrence_hourly_3") + " "
                + getTimeFormat(hourlySched.getDuration()) + " [hh:mm]";
        }
        else if (sched instanceof TimePeriodScheduleInterface)
        {
            // Also forced false; this type shows no time period, only its start and end dates as
            // details.
            isWholeDayOnly = false;
            TimePeriodScheduleInterface onceSched = (TimePeriodScheduleInterface) sched;
            // Set some helper attributes
            scheduleType = 1; // once
            // The expiry decides the end kind and also supplies the right-hand date of the details
            // text, which is formatted from scheduleEndDate whether or not hasExpiry accepts it.
            scheduleEndDate = onceSched.getExpiry();
            if (hasExpiry(scheduleEndDate)) {
                scheduleEnd = 1; // ends on a date
            }
            
            // Build the time period
            // NOT NEEDED FOR ONCE TYPE
            
            // Set the details which is the date..date
            detailsString = ScheduleActionConstants.getScheduleDateFormatShort(
                getLocale()).format(new Date(onceSched.getStartTime())) 
                + "-" + ScheduleActionConstants.getScheduleDateFormatShort(
                    getLocale()).format(new Date(scheduleEndDate));
        }
        
        // scheduleEndDateString is populated when we have a valid scheduleEndeDate member
        if(hasExpiry(scheduleEndDate)) {
            // Uses the short date format, like the time period details, while the next run uses
            // the longer schedule date format.
            scheduleEndDateString = ScheduleActionConstants.getScheduleDateFormatShort(getLocale()).format(new Date(scheduleEndDate));
        }
    }

    /**
     * Maps a Calendar month constant to its name from the common bundle, which is looked up again
     * on each call. Any value outside Calendar.JANUARY to Calendar.DECEMBER returns "".
     */
    private String getMonth(int month)
    {
        ResourceBundle cBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", getLocale());
        
        switch(month) {
        case Calendar.JANUARY:
            return cBundle.getString("january");
        case Calendar.FEBRUARY:
            return cBundle.getString("february");
        case Calendar.MARCH:
            return cBundle.getString("march");
        case Calendar.APRIL:
            return cBundle.getString("april");
        case Calendar.MAY:
            return cBundle.getString("may");
        case Calendar.JUNE:
            return cBundle.getString("june");
        case Calendar.JULY:
            return cBundle.getString("july");
        case Calendar.AUGUST:
            return cBundle.getString("august");
        case Calendar.SEPTEMBER:
            return cBundle.getString("september");
        case Calendar.OCTOBER:
            return cBundle.getString("october");
        case Calendar.NOVEMBER:
            return cBundle.getString("november");
        case Calendar.DECEMBER:
            return cBundle.getString("december");
        }
        return "";
    }
    
    /**
     * Maps the stored week-of-month index to its ordinal label: -1 is the last week and 1 to 4 are
     * the first to fourth. Zero, 5 and any other value return "".
     */
    private String getWeekOfMonth(int weekOfMonth)
    {
        switch(weekOfMonth) {
        case -1: // last week
            return labelBundle.getString("recurrence_month_week_last");
        case 1:
            return labelBundle.getString("recurrence_month_week_first");
        case 2:
            return labelBundle.getString("recurrence_month_week_second");
        case 3:
            return labelBundle.getString("recurrence_month_week_third");
        case 4:
            return labelBundle.getString("recurrence_month_week_fourth");
        }
        return "";
    }
    
    /**
     * Joins weekday names for Calendar.SUNDAY (1) through Calendar.SATURDAY (7) in array order,
     * separated by ", ", and returns null for a null or empty array. Duplicates repeat and values
     * outside 1 to 7 are skipped. For {Calendar.MONDAY, Calendar.WEDNESDAY} it builds "<Monday>,
     * <Wednesday>, " from the bundle names, and the final substring strips the last ", ".
     */
    private String getDaysOfWeek(int[] daysOfWeek)
    {
        if(daysOfWeek == null || daysOfWeek.length == 0) {
            return null;
        }
        
        StringBuffer dString = new StringBuffer();
        ResourceBundle cBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", getLocale());
        
        String delim = ", ";
        for(int i = 0; i < daysOfWeek.length; i++) {
            if(daysOfWeek[i] == Calendar.SUNDAY) {
                dString.append(cBundle.getString("sunday") + delim);
            } else if(daysOfWeek[i] == Calendar.MONDAY) {
                dString.append(cBundle.getString("monday") + delim);
            } else if(daysOfWeek[i] == Calendar.TUESDAY) {
                dString.append(cBundle.getString("tuesday") + delim);
            } else if(daysOfWeek[i] == Calendar.WEDNESDAY) {
                dString.append(cBundle.getString("wednesday") + delim);
            } else if(daysOfWeek[i] == Calendar.THURSDAY) {
                dString.append(cBundle.getString("thursday") + delim);
            } else if(daysOfWeek[i] == Calendar.FRIDAY) {
                dString.append(cBundle.getString("friday") + delim);
            } else if(daysOfWeek[i] == Calendar.SATURDAY) {
                dString.append(cBundle.getString("saturday") + delim);
            }
        }
        String returnString = dString.toString();
        // Removes the delimiter appended after the last name; this needs at least one recognized
        // day to have been appended.
        return returnString.substring(0, returnString.length() - delim.length());
    }
    
    /** Helper method. Will return the time of day as millis between 0 and (one day in millis -1)
     * 
     * @param original      The input timestamp in a random format
     * @return the timestamp as millis between 0 and (one day in millis -1)
     */
    public static long removeDays(long original) 
    {
        // Values up to and including 86400000 are taken to be a time of day already and are
        // returned unchanged, negatives included. Larger values are read as epoch millis. For
        // example, a timestamp at 14:30:15.250 local time gives 14*3600000 + 30*60000 + 15*1000 =
        // 52215000, and the 250 ms are dropped.
        if (86400000L < original) {
            // Calendar.getInstance uses the JVM default time zone, so the same timestamp can give
            // different times of day on machines in different zones.
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(original);
            int hours  = cl.get(Calendar.HOUR_OF_DAY);
            int minute = cl.get(Calendar.MINUTE);
            int second = cl.get(Calendar.SECOND);
            return ((hours*3600000L)
                    + minute*60000L 
                    + second*1000L);
        }
        return original;
    }
    
    /**
     * Cuts the length text from TimeLengthHelper at its last colon, dropping the final field; a
     * text such as "01:30:00" would become "01:30". Text without a colon is returned trimmed but
     * otherwise unchanged.
     */
    private String getTimeFormat(long time) {
        String formattedString = new TimeLengthHelper(time).getString();
        formattedString = formattedString.trim();
        int lastIndex = formattedString.lastIndexOf(":");
        if (lastIndex != -1) {
            return formattedString.substring(0, lastIndex);
        }
        return formattedString;
    }
    
    /**
     * True for any value above -Long.MAX_VALUE except Long.MAX_VALUE, so Long.MIN_VALUE,
     * -Long.MAX_VALUE and Long.MAX_VALUE mean no expiry. Zero and other small values still count
     * as expiries.
     */
    private boolean hasExpiry(long time)
    {
        return time > -Long.MAX_VALUE && time != Long.MAX_VALUE;
    }

    // Getters and setters

    public String getScheduleEndDate() {
        // Returns the same field as getScheduleEndDateString.
        return scheduleEndDateString;
    }

    public ScheduleInterface getOriginal() {
        return original;
    }

    public int getScheduleEnd() {
        return scheduleEnd;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public String getTimeperiod() {
        return timeperiod;
    }

    public String getDetailsString() {
        return detailsString;
    }

    public String getNextScheduledString() {
        return nextScheduledString;
    }

    /**
     * @return the scheduleEndDateString
     */
    public String getScheduleEndDateString() {
        return scheduleEndDateString;
    }
    
    /** True for schedules where the whole day is included (per day)
     * 
     * @return true for schedules where the whole day is included (per day)
     */
    public boolean isWholeDayOnly() 
    {
        return isWholeDayOnly;
    }
    
    /**
     * Builds a new schedule with the same settings through factory and wraps it in the same
     * locale. The new wrapper looks up its next run from the current clock time, not from the time
     * given to this wrapper's constructor. The branch comes from the stored scheduleType, so each
     * cast matches the interface the constructor matched. Returns null for a wrapper made with
     * only a locale and for type 0.
     */
    public ScheduleDetailsWrapper copy(UnionScheduleInterface factory)
    {
        if (original==null) {
            return null;
        }
        ScheduleInterface newIf = null;
        if(scheduleType == 3)
        {
            // An end kind of 2 means hasExpiry rejected the expiry, so each branch passes null to
            // the factory instead of a date made from that value.
            DailyRecurrenceScheduleInterface org = (DailyRecurrenceScheduleInterface) original;
            // Enforced duration rebuilds from start plus duration, otherwise from start and end
            // dates, matching how the constructor chose between the two time period texts.
            if(org.isEnforceDuration()) {
                newIf = factory.createDailyRecurrenceSchedule(
                    new Date(org.getStartTime()), 
                    org.getDuration(), 
                    org.getEveryNday(),
                    scheduleEnd == 2 ? null : new Date(org.getExpiry()));
            } else {
                newIf = factory.createDailyRecurrenceSchedule(
                    new Date(org.getStartTime()), 
                    new Date(org.getEndTime()), 
                    org.getEveryNday(),
                    scheduleEnd == 2 ? null : new Date(org.getExpiry()));
            }
        }
        else if(scheduleType == 2)
        {
            SimpleRecurrenceScheduleInterface org = (SimpleRecurrenceScheduleInterface) original;
            // Simple recurrence has no enforced-duration choice and is always rebuilt from
            // duration and interval.
            newIf = factory.createSimpleRecurrenceSchedule(
                new Date(org.getStartTime()), 
                org.getDuration(), 
                org.getRecurrenceInterval(),
                scheduleEnd == 2 ? null : new Date(org.getExpiry()));
        }
        else if(scheduleType == 5)
        {
            MonthlyRecurrenceScheduleInterface org = (MonthlyRecurrenceScheduleInterface) original;
            // Monthly and yearly each use four factory forms: day-of-week or day-of-month, each
            // with either a duration or an end date.
            if(org.isUsingDaysOfWeek()) {
                if(org.isEnforceDuration()) {
                    newIf = factory.createMonthlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        org.getDuration(), 
                        org.getWeekOfMonth(),
                        org.getDaysOfWeek(),
                        org.getEveryNmonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                } else {
                    newIf = factory.createMonthlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        new Date(org.getEndTime()), 
                        org.getWeekOfMonth(),
                        org.getDaysOfWeek(),
                        org.getEveryNmonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                }
            } else {
                if(org.isEnforceDuration()) {
                    newIf = factory.createMonthlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        org.getDuration(), 
                        org.getDayOfMonth(),
                        org.getEveryNmonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                } else {
                    newIf = factory.createMonthlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        new Date(org.getEndTime()), 
                        org.getDayOfMonth(),
                        org.getEveryNmonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                }
            }
        }
        else if(scheduleType == 1)
        {
            TimePeriodScheduleInterface org = (TimePeriodScheduleInterface) original;
            // The time period branch passes the expiry directly, without the end-kind check the
            // other branches use.
            newIf = factory.createTimePeriodSchedule(
                new Date(org.getStartTime()), 
                new Date(org.getExpiry()));
        }
        else if(scheduleType == 4)
        {
            WeeklyRecurrenceScheduleInterface org = (WeeklyRecurrenceScheduleInterface) original;
            if(org.isEnforceDuration()) {
                newIf = factory.createWeeklyRecurrenceSchedule(
                    new Date(org.getStartTime()), 
                    org.getDuration(), 
                    org.getDaysOfWeek(),
                    org.getEveryNweek(),
                    scheduleEnd == 2 ? null : new Date(org.getExpiry()));
            } else {
                newIf = factory.createWeeklyRecurrenceSchedule(
                    new Date(org.getStartTime()), 
                    new Date(org.getEndTime()), 
                    org.getDaysOfWeek(),
                    org.getEveryNweek(),
                    scheduleEnd == 2 ? null : new Date(org.getExpiry()));
            }
        }
        else if(scheduleType == 6)
        {
            YearlyRecurrenceScheduleInterface org = (YearlyRecurrenceScheduleInterface) original;
            if(org.isUsingDaysOfWeek()) {
                if(org.isEnforceDuration()) {
                    newIf = factory.createYearlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        org.getDuration(), 
                        org.getWeekOfMonth(),
                        org.getDaysOfWeek(),
                        org.getMonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                } else {
                    newIf = factory.createYearlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        new Date(org.getEndTime()),
                        org.getWeekOfMonth(),
                        org.getDaysOfWeek(),
                        org.getMonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                }
            } else {
                if(org.isEnforceDuration()) {
                    newIf = factory.createYearlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        org.getDuration(), 
                        org.getDayOfMonth(),
                        org.getMonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                } else {
                    newIf = factory.createYearlyRecurrenceSchedule(
                        new Date(org.getStartTime()), 
                        new Date(org.getEndTime()), 
                        org.getDayOfMonth(),
                        org.getMonth(),
                        scheduleEnd == 2 ? null : new Date(org.getExpiry()));
                }
            }
        }
        else
        {
            // Reached for type 0, which the constructor leaves when the schedule matched none of
            // its interfaces.
            return null;
        }
        return new ScheduleDetailsWrapper(newIf, System.currentTimeMillis(), getLocale());
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Changing the locale after construction affects only later work such as copy; the label
     * bundle and the texts already built keep the old locale.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

}
