package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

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
 * This is a whole day schedule describing the occurrence of a day within a year.
 * The occurrence can be described either using a day of the month, or a particular day of the week within a month
 */
public class YearlyRecurrenceWholeDaySchedule extends WholeDayRecurrenceSchedule implements IUnmarshallable,
        IMarshallable
{
    /**
     * A 0 for dayOfMonth or weekOfMonth means "not in use", but only the nullity of mDaysOfWeek
     * decides the mode.
     */
    private int mDayOfMonth;
    private int mWeekOfMonth;
    private int[] mDaysOfWeek;
    private int mMonth;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";


    /**
     * A protected constructor used by JiBX
     */
    protected YearlyRecurrenceWholeDaySchedule()
    {
    }

    /**
     * Creates a schedule that describes a repeating daily occurrence that happens once each year.
     * The day of the occurrence can be expressed as either a day of the month,
     * or particular days of the week within a given week of the month.
     *
     * @param startTime The instant the recurrence starts. Optional, may be null for an unbounded start.
     * @param expiryTime The instant the recurrence ends. Optional, may be null to indicate no ending end date
     * @param dayOfMonth The day of the month upon which the schedule can recur, i.e. 1-31. A value of 0 is used to indicate this schedule is using {@link #mDaysOfWeek} for
     *                   determining the day instead.
     * @param weekOfMonth The week of the month (i.e. 2 for the second week in the month). A value of 0 is used to indicate this schedule is using {@link #mDayOfMonth} for
     *                    determining the day instead.
     * @param daysOfWeek The types of the day of the week that the schedule can recur, i.e. {@link Calendar#SUNDAY}. Null when the day of the month is used.
     * @param month The month of the year the schedule can recur, i.e. {@link Calendar#JANUARY}
     * @param timeZoneId An ID describing the time zone this schedule is defined in. Optional, may be null.
     */
    public YearlyRecurrenceWholeDaySchedule(Date startTime,
                                            Date expiryTime,
                                            int dayOfMonth,
                                            int weekOfMonth,
                                            int[] daysOfWeek,
                                            int month,
                                            String timeZoneId)
    {
        super(startTime, expiryTime, timeZoneId);
        mDayOfMonth = dayOfMonth;
        // The array is stored, not copied, so later changes by the caller show up here.
        mDaysOfWeek = daysOfWeek;
        mMonth = month;
        mWeekOfMonth = weekOfMonth;
    }

    /**
     * Build the actual schedule to from this recurrence instance
     *
     * @return the newly created schedule. Never null.
     */
    @Override
    protected Schedule createActualRecurrenceSchedule()
    {
        Schedule daysSchedule;

        if (isUsingDaysOfWeek())
        {
            // The days are defined using the day of the week within a given week of the month
            daysSchedule = new CompoundSchedule(new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, MonthlyRecurrenceWholeDaySchedule.getDaysOfWeekInMonth(mWeekOfMonth)),
                                                null,
                                                new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek));
        }
        else
        {
            // The day is defined as a particular day of the month, e.g. (the 12th of April)
            daysSchedule = new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, mDayOfMonth);
        }

        Schedule monthsSchedule = new CalendarFieldValuesSchedule(Calendar.MONTH, mMonth);
        // The day and month selection is also combined with a period built from the start and
        // expiry times. When built by YearlyRecurrenceSchedule, the expiry is null.
        return new CompoundSchedule(new CompoundSchedule(daysSchedule, null, monthsSchedule),
                                    null,
                                    new TimePeriodSchedule(getStartTime(), getEpiryTime()));
    }

    /**
     * @return the day of the month (1 .. 31) each year when the occurrence happens
     */
    public int getDayOfMonth()
    {
        return mDayOfMonth;
    }

    /**
     * @return the day or days of the days on which the occurrence happens, using {@link Calendar} values such
     *         as Calendar.SUNDAY. Will return null to indicate {@link #isUsingDaysOfWeek()} will return false.
     */
    public int[] getDaysOfWeek()
    {
        return mDaysOfWeek;
    }

    /**
     * @return the month (0 .. 11) when the occurrences happens.
     */
    public int getMonth()
    {
        return mMonth;
    }

    /**
     * @return the week of the month (1 .. 5 or -1) when the occurrences happen. Will return 0 to indicate
     *         {@link #isUsingDaysOfWeek()} will return false.
     */
    public int getWeekOfMonth()
    {
        return mWeekOfMonth;
    }

    /**
     * @return true if this schedule is using the days of the week to determine when the timing rule applies, instead of
     *         a fixed day of the month. If this returns true, {@link #getDaysOfWeek()} will return the list of days,
     *         and {@link #getWeekOfMonth()} will describe in which week the days occur. If this return false,
     *         {@link #getDayOfMonth()} will indicate which day each month the rule applies to.
     */
    public boolean isUsingDaysOfWeek()
    {
        // An empty array still counts as days-of-week mode.
        return (mDaysOfWeek != null);
    }

    // JiBX binding hooks; the numeric indices refer to the MonitoringPolicies binding factory.

    public static YearlyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        return new YearlyRecurrenceWholeDaySchedule();
    }

    public final YearlyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushTrackedObject(this);
        // Unlike the outer schedule, these attributes have no default and are required. The
        // marshaller always writes all three, including zeros, so a round trip keeps them.
        mDayOfMonth = ctx.attributeInt(null, "dayOfMonth");
        mMonth = ctx.attributeInt(null, "month");
        mWeekOfMonth = ctx.attributeInt(null, "weekOfMonth");
        ctx.popObject();
        return this;
    }

    public final YearlyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx)
            throws JiBXException
    {
        ctx.pushObject(this);
        // The base class attributes sit on an empty whole-day-recurrence-schedule element. That
        // element must come before days-of-week, in the same order the marshaller writes.
        ctx.parseToStartTag(null, "whole-day-recurrence-schedule");
        JiBX_MonitoringPolicies_unmarshalAttr_3_1(ctx);
        ctx.parsePastStartTag(null, "whole-day-recurrence-schedule");
        ctx.parsePastCurrentEndTag(null, "whole-day-recurrence-schedule");
        if (ctx.isAt(null, "days-of-week"))
        {
            ctx.parsePastStartTag(null, "days-of-week");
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
            // Cleared when the element is absent, so a reused object cannot carry over days and
            // stay in days-of-week mode.
            this.mDaysOfWeek = null;
        }
        ctx.popObject();
        return this;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // Index 81 is this class's own binding, the same value JiBX_getIndex returns.
        ctx.getUnmarshaller(81).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        ctx.attribute(0, "dayOfMonth", Utility.serializeInt(mDayOfMonth))
                .attribute(0, "month", Utility.serializeInt(mMonth))
                .attribute(0, "weekOfMonth", Utility.serializeInt(mWeekOfMonth));
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(this);
        // The base attributes go on this element, which closeStartEmpty ends as empty.
        // days-of-week follows as a sibling, which the unmarshaller expects.
        ctx.startTagAttributes(0, "whole-day-recurrence-schedule");
        JiBX_MonitoringPolicies_marshalAttr_3_1(ctx);
        ctx.closeStartEmpty();
        if (this.mDaysOfWeek != null)
        {
            int[] daysOfWeek = this.mDaysOfWeek;
            ctx.startTag(0, "days-of-week");
            JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(daysOfWeek, ctx);
            ctx.endTag(0, "days-of-week");
        }
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        // Must use the same index, 81, as unmarshal and JiBX_getIndex.
        ctx.getMarshaller(81, "com.raldaro.nitro.service.schedule.YearlyRecurrenceWholeDaySchedule").marshal(this, ctx);
    }

    @Override
    public int JiBX_getIndex()
    {
        return 81;
    }

}
