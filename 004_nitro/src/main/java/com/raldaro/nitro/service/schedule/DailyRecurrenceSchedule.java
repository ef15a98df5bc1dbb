package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.DailyRecurrenceScheduleInterface;

import java.util.Calendar;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * The class represents a recurring daily schedule for the time duration specified by schedule period,
 * recurring every N days.
 */
@SuppressWarnings("boxing")
public class DailyRecurrenceSchedule
        extends CalendarRecurrenceSchedule
        implements DailyRecurrenceScheduleInterface, IUnmarshallable, IMarshallable
{
    /**
     * Recurs every N days modifier.
     */
    private int mEveryNday;

    /**
     * Constructs the RecurrenceSchedule object that represents recurring schedule for a period of time
     * described by startTime and duration parameter with particular day recurrence modifier
     *
     * @param startTime            The time at which schedule starts.
     * @param duration             The duration is used by specified time period.
     * @param everyNday            The integer which denotes the days between event recurrence.
     */
    public DailyRecurrenceSchedule(Date startTime, long duration, int everyNday)
    {
        // Delegates with a null expiry.
        this(startTime, duration, everyNday, null);
    }

    /**
     * Constructs the RecurrenceSchedule object that represents recurring schedule for a period of time
     * described by startTime and duration parameter with particular day recurrence modifier.
     *
     * @param startTime            The time at which schedule starts.
     * @param duration             The duration is used by specified time period.
     * @param everyNday            The integer which denotes the days between event recurrence.
     * @param expiry               The time after which the schedule's validity expires.
     */
    public DailyRecurrenceSchedule(Date startTime, long duration, int everyNday, Date expiry)
    {
        // The calendar schedule combines a whole-day recurrence every everyNday days from
        // startTime with the time-of-day window from startTime and duration.
        super(startTime,
              duration,
              expiry,
              new CalendarDayBeginEndTimeSchedule(
                  startTime,
                  duration,
                  new DailyRecurrenceWholeDaySchedule(startTime, null, everyNday, null),
                  null));
        // Kept separately so createActualSchedule and getEveryNday have the value without going
        // through the calendar schedule.
        mEveryNday = everyNday;
    }

    /**
     * Constructs the RecurrenceSchedule object that represents recurring schedule for a period of time
     * described by startTime and endTime parameter with particular day recurrence modifier
     *
     * @param startTime            The time at which schedule starts.
     * @param endTime              The time at the end of the time period specified by the schedule
     *                             (within the bounds of every specified day)
     * @param everyNday            The integer which denotes the days between event recurrence.
     */
    public DailyRecurrenceSchedule(Date startTime, Date endTime, int everyNday)
    {
        this(startTime, endTime, everyNday, null);
    }

    /**
     * Constructs the RecurrenceSchedule object that represents recurring schedule for a period of time
     * described by startTime and endTime parameter.
     *
     * @param startTime            The time at which schedule starts.
     * @param endTime              The time at the end of the time period specified by the schedule
     *                             (within the bounds of every specified day)
     * @param everyNday            The integer which denotes the days between event recurrence.
     * @param expiry               The time after which the schedule's validity expires.
     */
    public DailyRecurrenceSchedule(Date startTime, Date endTime, int everyNday, Date expiry)
    {
        // Same structure as the duration constructor, with the window ending at endTime on each
        // included day.
        super(startTime,
              endTime,
              expiry,
              new CalendarDayBeginEndTimeSchedule(
                  startTime, 
                  endTime, 
                  new DailyRecurrenceWholeDaySchedule(startTime, null, everyNday, null),
                  null));
        mEveryNday = everyNday;
    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.CalendarRecurrenceSchedule#createActualSchedule()
     */
    @Override
    protected Schedule createActualSchedule()
    {
        // With everyNday of 1 every day qualifies, so no interval schedule is added.
        Schedule schedule;
        // Only use the intervals schedule if needed
        if (mEveryNday != 1) {
            // The interval is anchored at the start of the start day, so it counts calendar days
            // rather than from the exact start instant. The two counts add up to everyNday, for
            // example 1 and 2 when it is 3.
            schedule = new CalendarBasedSchedule(
                mStartTime, mDuration, mExpiry,
                new CalendarFieldIntervalSchedule(
                    CalendarUtil.getStartOfPeriod(Calendar.DATE, mStartTime),
                    Calendar.DATE,
                    1,
                    mEveryNday - 1));
        } else {
            schedule = new CalendarBasedSchedule(mStartTime, mDuration, mExpiry);
        }
        return schedule;
    }

    /**
     *
     * @return The number of days between this event's recurrences.
     */
    public int getEveryNday() {
        // Prefers the value held by the recurrence inside the calendar schedule. The cast relies
        // on that recurrence being a DailyRecurrenceWholeDaySchedule, as the constructors build
        // it.
        if (mCalendarSchedule != null) {
            return ((DailyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence()).getEveryNday();
        } else {
            return mEveryNday;
        }
    }

    /**
     * Standard constructor for JiBX.
     */
    DailyRecurrenceSchedule() {
    }

    public static com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule();
    }
    /**
     * A missing attribute reads as 0. The marshaller leaves out zero values, so a value of 0
     * round-trips through its absence.
     */
    public final com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushTrackedObject(this);
        this.mStartTime = ctx.attributeLong(null,"start-time", 0L);
        this.mExpiry = ctx.attributeLong(null,"expiry", 0L);
        this.mDuration = ctx.attributeLong(null,"duration", 0L);
        this.mEveryNday = ctx.attributeInt(null,"everyNday", 0);
        ctx.popObject();
        return this;
    }
    /**
     * Each child element is optional. An absent one leaves its field null, and getEveryNday then
     * falls back to mEveryNday.
     */
    public final com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        this.mCalendarSchedule = (com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule)(((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(76).isPresent(ctx) ? ((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(76).unmarshal(mCalendarSchedule, ctx) : null);
        this.mEffectivePeriodSchedule = (com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule)(((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(70).isPresent(ctx) ? ((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(70).unmarshal(mEffectivePeriodSchedule, ctx) : null);
        ctx.popObject();
        return this;
    }
    public int JiBX_getIndex() { return 72; }
    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getUnmarshaller(72).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        // Attributes holding their default value are left out.
        if (this.mStartTime != 0L) {
            ctx.attribute(0, "start-time", Utility.serializeLong(this.mStartTime));
        }
        if (this.mExpiry != 0L) {
            ctx.attribute(0, "expiry", Utility.serializeLong(this.mExpiry));
        }
        if (this.mDuration != 0L) {
            ctx.attribute(0, "duration", Utility.serializeLong(this.mDuration));
        }
        if (this.mEveryNday != 0) {
            ctx.attribute(0, "everyNday", Utility.serializeInt(this.mEveryNday));
        }
        ctx.popObject();
    }

    /**
     * Null children are written as nothing, matching the presence checks on unmarshal.
     */
    public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        if (this.mCalendarSchedule != null) {
            (((org.jibx.runtime.IMarshallingContext)ctx).getMarshaller(76,"com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule")).marshal(mCalendarSchedule, ctx);
        }
        if (this.mEffectivePeriodSchedule != null) {
            (((org.jibx.runtime.IMarshallingContext)ctx).getMarshaller(70,"com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule")).marshal(mEffectivePeriodSchedule, ctx);
        }
        ctx.popObject();
    }

    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(72, "com.raldaro.nitro.service.schedule.DailyRecurrenceSchedule").marshal(this, ctx);
    }
    public static final java.lang.String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
