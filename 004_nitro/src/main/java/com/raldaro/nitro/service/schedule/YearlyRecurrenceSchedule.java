package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.schedule.YearlyRecurrenceScheduleInterface;

import java.util.Calendar;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * This is a schedule describing the yearly occurrence of day or days in a year. Examples are a specific day each year
 * (e.g. the 5th of March) or a number of days in a specified week of a month (e.g. the Wednesdays and Saturdays of the
 * first week of March).
 */
public class YearlyRecurrenceSchedule extends CalendarRecurrenceSchedule implements YearlyRecurrenceScheduleInterface,
        IUnmarshallable, IMarshallable
{
    /**
     * When built from a day of the month, the week fields stay 0 and null. When built from days of
     * the week, this field stays 0. These fields hold the same values that are passed to the
     * nested whole-day schedule, and they are what gets marshalled as attributes.
     */
    private int mDayOfMonth;
    private int mWeekOfMonth;
    private int[] mDaysOfWeek;
    private int mMonth;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * a default package-private constructor used by JiBX
     */
    YearlyRecurrenceSchedule()
    {
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param duration The duration each occurrence should last, in milliseconds
     * @param dayOfMonth The day of the month (1 .. 31) each year when the occurrence happens
     * @param month The month (0 .. 11) when the occurrences happens
     */
    public YearlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int month)
    {
        // Delegates with a null expiry, so the recurrence has no end time.
        this(startTime, duration, dayOfMonth, month, null);
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param duration The duration each occurrence should last, in milliseconds
     * @param dayOfMonth The day of the month (1 .. 31) each year when the occurrence happens
     * @param month The month (0 .. 11) when the occurrences happens
     * @param expiryTime The ending point of the recurrence (no more recurrence after this time). Optional, may be null
     *            for no end time.
     */
    public YearlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int month, Date expiryTime)
    {
        // The nested whole-day schedule gets the day of the month with weekOfMonth 0 and null
        // days, which puts it in day-of-month mode. It only receives the start time; its expiry
        // and time zone are null, and the expiry given here goes to the superclass alone. Example:
        // dayOfMonth 5 with month 2 (Calendar.MARCH) selects the 5th of March each year.
        super(startTime, duration, expiryTime, new CalendarDayBeginEndTimeSchedule(startTime, duration,
                                                                                   new YearlyRecurrenceWholeDaySchedule(startTime,
                                                                                                                        null,
                                                                                                                        dayOfMonth,
                                                                                                                        0,
                                                                                                                        null,
                                                                                                                        month,
                                                                                                                        null),
                                                                                   null));

        // createActualSchedule and the marshaller read these fields rather than the nested
        // schedule, so they must match what was passed to it.
        mDayOfMonth = dayOfMonth;
        mMonth = month;
        // A null array is what marks day-of-month mode, since isUsingDaysOfWeek tests only this
        // field.
        mDaysOfWeek = null;
        mWeekOfMonth = 0;
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param duration The duration each occurrence should last, in milliseconds
     * @param weekOfMonth The week of the month (1 .. 5 or -1) when the occurrences happen
     * @param daysOfWeek The day or days of the days on which the occurrence happens, using {@link java.util.Calendar}
     *            values such as Calendar.SUNDAY.
     * @param month The month (0 .. 11) when the occurrences happen
     */
    public YearlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int month)
    {
        this(startTime, duration, weekOfMonth, daysOfWeek, month, null);
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param duration The duration each occurrence should last, in milliseconds
     * @param weekOfMonth The week of the month (1 .. 5 or -1) when the occurrences happen
     * @param daysOfWeek The day or days of the days on which the occurrence happens, using {@link java.util.Calendar}
     *            values such as Calendar.SUNDAY.
     * @param month The month (0 .. 11) when the occurrences happen
     * @param expiryTime The ending point of the recurrence (no more recurrence after this time). Optional, may be null
     *            for no end time.
     */
    public YearlyRecurrenceSchedule(Date startTime,
                                    long duration,
                                    int weekOfMonth,
                                    int[] daysOfWeek,
                                    int month,
                                    Date expiryTime)
    {
        // The nested schedule gets dayOfMonth 0 along with the week and days. It only uses
        // days-of-week mode if daysOfWeek is non-null, because the mode follows the array and not
        // weekOfMonth. Example: weekOfMonth 1, days {Calendar.WEDNESDAY, Calendar.SATURDAY} and
        // month 2 give those days in the first week of March.
        super(startTime, duration, expiryTime, new CalendarDayBeginEndTimeSchedule(startTime, duration,
                                                                                   new YearlyRecurrenceWholeDaySchedule(startTime,
                                                                                                                        null,
                                                                                                                        0,
                                                                                                                        weekOfMonth,
                                                                                                                        daysOfWeek,
                                                                                                                        month,
                                                                                                                        null),
                                                                                   null));

        // mDayOfMonth keeps its default of 0. The same array reference is stored here and in the
        // nested schedule, so changing it later changes both.
        mWeekOfMonth = weekOfMonth;
        mDaysOfWeek = daysOfWeek;
        mMonth = month;
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param endTime The end time of the period for which the schedule will apply.
     * @param dayOfMonth The day of the month (1 .. 31) each year when the occurrence happens
     * @param month The month (0 .. 11) when the occurrences happens
     */
    public YearlyRecurrenceSchedule(Date startTime, Date endTime, int dayOfMonth, int month)
    {
        this(startTime, endTime, dayOfMonth, month, null);
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param endTime The end time of the period for which the schedule will apply.
     * @param dayOfMonth The day of the month (1 .. 31) each year when the occurrence happens
     * @param month The month (0 .. 11) when the occurrences happens
     * @param expiryTime The ending point of the recurrence (no more recurrence after this time). Optional, may be null
     *            for no end time.
     */
    public YearlyRecurrenceSchedule(Date startTime, Date endTime, int dayOfMonth, int month, Date expiryTime)
    {
        // Same as the duration form, except that an end time bounds each occurrence. The end time
        // goes to both the superclass and the day-begin-end schedule.
        super(startTime, endTime, expiryTime, new CalendarDayBeginEndTimeSchedule(startTime, endTime,
                                                                                   new YearlyRecurrenceWholeDaySchedule(startTime,
                                                                                                                        null,
                                                                                                                        dayOfMonth,
                                                                                                                        0,
                                                                                                                        null,
                                                                                                                        month,
                                                                                                                        null),
                                                                                   null));

        mDayOfMonth = dayOfMonth;
        mMonth = month;
        mDaysOfWeek = null;
        mWeekOfMonth = 0;
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param endTime The end time of the period for which the schedule will apply.
     * @param weekOfMonth The week of the month (1 .. 5 or -1) when the occurrences happen
     * @param daysOfWeek The day or days of the days on which the occurrence happens, using {@link java.util.Calendar}
     *            values such as Calendar.SUNDAY.
     * @param month The month (0 .. 11) when the occurrences happen
     */
    public YearlyRecurrenceSchedule(Date startTime, Date endTime, int weekOfMonth, int[] daysOfWeek, int month)
    {
        this(startTime, endTime, weekOfMonth, daysOfWeek, month, null);
    }

    /**
     * Creates a new YearlyRecurrenceSchedule using the specified properties
     *
     * @param startTime The starting point of the recurrence
     * @param endTime The end time of the period for which the schedule will apply.
     * @param weekOfMonth The week of the month (1 .. 5 or -1) when the occurrences happen
     * @param daysOfWeek The day or days of the days on which the occurrence happens, using {@link java.util.Calendar}
     *            values such as Calendar.SUNDAY.
     * @param month The month (0 .. 11) when the occurrences happen
     * @param expiryTime The ending point of the recurrence (no more recurrence after this time). Optional, may be null
     *            for no end time.
     */
    public YearlyRecurrenceSchedule(Date startTime,
                                    Date endTime,
                                    int weekOfMonth,
                                    int[] daysOfWeek,
                                    int month,
                                    Date expiryTime)
    {
        // Same as the duration form of the days-of-week constructor. The mode again depends on
        // daysOfWeek being non-null.
        super(startTime, endTime, expiryTime, new CalendarDayBeginEndTimeSchedule(startTime, endTime,
                                                                                   new YearlyRecurrenceWholeDaySchedule(startTime,
                                                                                                                        null,
                                                                                                                        0,
                                                                                                                        weekOfMonth,
                                                                                                                        daysOfWeek,
                                                                                                                        month,
                                                                                                                        null),
                                                                                   null));
        mWeekOfMonth = weekOfMonth;
        mDaysOfWeek = daysOfWeek;
        mMonth = month;
    }

    /**
     * Create the internal actual schedule instance that is used to implement this recurrence
     *
     * @return the created schedule. Never null.
     */
    @Override
    protected Schedule createActualSchedule()
    {
        Schedule daySelectionSchedule;

        // The mode test may read the nested schedule, while the selectors below read this object's
        // own fields. Both come from the same constructor arguments, so they agree on a
        // constructed object.
        if (isUsingDaysOfWeek())
        {
            // Combines the week-of-month selector with the day-of-week selector. Example: week 1
            // with Calendar.WEDNESDAY.
            daySelectionSchedule = new CompoundSchedule(new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH,
                                                                                        MonthlyRecurrenceWholeDaySchedule.getDaysOfWeekInMonth(mWeekOfMonth)),
                                                        null,
                                                        new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK,
                                                                                        mDaysOfWeek));
        }
        else
        {
            daySelectionSchedule = new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, mDayOfMonth);
        }

        Schedule monthSelectionSchedule = new CalendarFieldValuesSchedule(Calendar.MONTH, mMonth);
        // Built from this object's own start, duration and expiry fields, not from the nested
        // calendar schedule.
        return new CalendarBasedSchedule(mStartTime,
                                         mDuration,
                                         mExpiry,
                                         new CompoundSchedule(daySelectionSchedule, null, monthSelectionSchedule));
    }

    /**
     * @return the day of the month (1 .. 31) each year when the occurrence happens.
     */
    public int getDayOfMonth()
    {
        // When a nested schedule is present, its value wins over the field. Every constructor
        // builds a YearlyRecurrenceWholeDaySchedule as the recurrence, so this cast holds for
        // constructed objects. An unmarshalled recurrence of any other type would throw
        // ClassCastException here.
        if (mCalendarSchedule != null)
        {
            YearlyRecurrenceWholeDaySchedule daysSchedule = (YearlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence();
            return daysSchedule.getDayOfMonth();
        }
        else
        {
            // With no nested schedule, as after reading a document that lacks one, the attribute
            // values read into the fields are returned.
            return mDayOfMonth;
        }
    }

    /**
     * @return the day or days of the days on which the occurrence happens, using {@link java.util.Calendar} values such
     *         as Calendar.SUNDAY. Will return null to indicate {@link #isUsingDaysOfWeek()} will return false.
     */
    public int[] getDaysOfWeek()
    {
        if (mCalendarSchedule != null)
        {
            YearlyRecurrenceWholeDaySchedule daysSchedule = (YearlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence();
            return daysSchedule.getDaysOfWeek();
        }
        else
        {
            return mDaysOfWeek;
        }

    }

    /**
     * @return the month (0 .. 11) when the occurrences happens.
     */
    public int getMonth()
    {
        if (mCalendarSchedule != null)
        {
            YearlyRecurrenceWholeDaySchedule daysSchedule = (YearlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence();
            return daysSchedule.getMonth();
        }
        else
        {
            return mMonth;
        }
    }

    /**
     * @return the week of the month (1 .. 5 or -1) when the occurrences happen. Will return 0 to indicate
     *         {@link #isUsingDaysOfWeek()} will return false.
     */
    public int getWeekOfMonth()
    {
        if (mCalendarSchedule != null)
        {
            YearlyRecurrenceWholeDaySchedule daysSchedule = (YearlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence();
            return daysSchedule.getWeekOfMonth();
        }
        else
        {
            return mWeekOfMonth;
        }
    }

    /**
     * @return true if this schedule is using the days of the week to determine when the timing rule applies, instead of
     *         a fixed day of the month. If this returns true, {@link #getDaysOfWeek()} will return the list of days,
     *         and {@link #getWeekOfMonth()} will describe in which week the days occur. If this return false,
     *         {@link #getDayOfMonth()} will indicate which day each month the rule applies to.
     */
    public boolean isUsingDaysOfWeek()
    {
        if (mCalendarSchedule != null)
        {
            YearlyRecurrenceWholeDaySchedule daysSchedule = (YearlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence();
            return daysSchedule.isUsingDaysOfWeek();
        }
        else
        {
            // Only nullity counts here, so an empty array still means days-of-week mode.
            return (mDaysOfWeek != null);
        }
    }

    // JiBX binding hooks; the numeric indices refer to the MonitoringPolicies binding factory.

    public static YearlyRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        return new YearlyRecurrenceSchedule();
    }

    public final YearlyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushTrackedObject(this);
        // Absent attributes read as 0, and the marshaller omits zero values. So month 0
        // (Calendar.JANUARY), a dayOfMonth of 0 and a 0 start time all survive a round trip
        // without being written.
        mStartTime = ctx.attributeLong(null, "start-time", 0L);
        mExpiry = ctx.attributeLong(null, "expiry", 0L);
        mDuration = ctx.attributeLong(null, "duration", 0L);
        mDayOfMonth = ctx.attributeInt(null, "dayOfMonth", 0);
        mMonth = ctx.attributeInt(null, "month", 0);
        mWeekOfMonth = ctx.attributeInt(null, "weekOfMonth", 0);
        ctx.popObject();
        return this;
    }

    public final YearlyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(this);
        // Child order must match the marshaller: days-of-week first, then the calendar schedule,
        // then the effective-period schedule.
        if (ctx.isAt(null, "days-of-week"))
        {
            ctx.parsePastStartTag(null, "days-of-week");
            // An existing array is handed to the adapter; if there is none, the adapter creates
            // one first.
            int[] daysOfWeek = this.mDaysOfWeek;
            if (daysOfWeek == null)
            {
                daysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
            }
            this.mDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_26(daysOfWeek, ctx);
            ctx.parsePastCurrentEndTag(null, "days-of-week");
        }
        else
        {
            // Cleared when the element is absent, so a reused object does not keep days from an
            // earlier read, which would keep isUsingDaysOfWeek true.
            this.mDaysOfWeek = null;
        }

        CalendarDayBeginEndTimeSchedule calendarSchedule;
        // Index 76 is the CalendarDayBeginEndTimeSchedule binding, as the marshaller shows. When
        // it is absent the nested schedule becomes null and the getters fall back to this object's
        // fields.
        if (!ctx.getUnmarshaller(76).isPresent(ctx))
        {
            calendarSchedule = null;
        }
        else
        {
            calendarSchedule = (CalendarDayBeginEndTimeSchedule)ctx.getUnmarshaller(76)
                    .unmarshal(this.mCalendarSchedule, ctx);
        }
        this.mCalendarSchedule = calendarSchedule;

        CalendarTimePeriodSchedule effectivePeriodSchedule;
        // Index 70 is the CalendarTimePeriodSchedule binding, as the marshaller shows.
        if (!ctx.getUnmarshaller(70).isPresent(ctx))
        {
            effectivePeriodSchedule = null;
        }
        else
        {
            effectivePeriodSchedule = (CalendarTimePeriodSchedule)ctx.getUnmarshaller(70)
                    .unmarshal(this.mEffectivePeriodSchedule, ctx);
        }
        this.mEffectivePeriodSchedule = effectivePeriodSchedule;
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // Index 75 is this class's own binding, the same value JiBX_getIndex returns.
        ctx.getUnmarshaller(75).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        MarshallingContext current = ctx;
        long startTime = this.mStartTime;
        // Zero values are left out, and the unmarshaller's 0 default restores them.
        if (startTime != 0L)
        {
            current = current.attribute(0, "start-time", Utility.serializeLong(startTime));
        }
        long expiry = this.mExpiry;
        if (expiry != 0L)
        {
            current = current.attribute(0, "expiry", Utility.serializeLong(expiry));
        }
        long duration = this.mDuration;
        if (duration != 0L)
        {
            current = current.attribute(0, "duration", Utility.serializeLong(duration));
        }
        int dayOfMonth = this.mDayOfMonth;
        if (dayOfMonth != 0)
        {
            current = current.attribute(0, "dayOfMonth", Utility.serializeInt(dayOfMonth));
        }
        int month = this.mMonth;
        if (month != 0)
        {
            current = current.attribute(0, "month", Utility.serializeInt(month));
        }
        int weekOfMonth = this.mWeekOfMonth;
        if (weekOfMonth != 0)
        {
            current.attribute(0, "weekOfMonth", Utility.serializeInt(weekOfMonth));
        }
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        // Written only when non-null, matching the unmarshaller, which sets null when the element
        // is absent.
        if (this.mDaysOfWeek != null)
        {
            int[] daysOfWeek = this.mDaysOfWeek;
            ctx.startTag(0, "days-of-week");
            JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(daysOfWeek, ctx);
            ctx.endTag(0, "days-of-week");
        }
        if (this.mCalendarSchedule != null)
        {
            CalendarDayBeginEndTimeSchedule calendarSchedule = this.mCalendarSchedule;
            ctx.getMarshaller(76, "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule")
                    .marshal(calendarSchedule, ctx);
        }
        if (this.mEffectivePeriodSchedule != null)
        {
            CalendarTimePeriodSchedule effectivePeriodSchedule = this.mEffectivePeriodSchedule;
            ctx.getMarshaller(70, "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule")
                    .marshal(effectivePeriodSchedule, ctx);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        // Must use the same index, 75, as unmarshal and JiBX_getIndex.
        ctx.getMarshaller(75, "com.raldaro.nitro.service.schedule.YearlyRecurrenceSchedule").marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        return 75;
    }
}
