/*
 * Stores a schedule's start, and an optional expiry, as separate calendar fields plus a time-zone
 * id, and turns them back into epoch milliseconds on demand. The constructor splits two Date
 * values into fields in the chosen zone. getStartTime and getActualExpiry rebuild the instants,
 * and createActualSchedule passes them to a TimePeriodSchedule. Long.MIN_VALUE means "no expiry"
 * both for the constructor's null input and for the getters' output. The rest reads and writes the
 * same fields as XML attributes through JiBX, so a new field needs handling in every marshal and
 * unmarshal method.
 */
package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.TimePeriodScheduleInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A <code>Schedule</code> that starts at a time given as years, months, etc.
 * <p>
 * This schedule specifies the start time with seven integer fields:
 * <ul>
 *   <li>year
 *   <li>month
 *   <li>day of month
 *   <li>hour
 *   <li>minute
 *   <li>second
 *   <li>millisecond
 * </ul>
 * A particular combination may describe an invalid time, like Sept. 31, 2008 6:25 am.
 * Such invalid time cannot be used as the actual start time of a
 * <code>TimePeriodSchedule</code>. The schedule must make its valid start time
 * available through its method <code>getStartTime</code>.
 * </p>
 * <p>If an instance of <code>CalendarTimePeriodSchedule</code> specifies an expiry time,
 * the expiry time must not be before the start time.</p>
 * <p>
 * The time zone in which all fields are interpreted is given by <code>timezone</code>.
 * If <code>timezone</code> is null, default time zone as returned by
 * <code>TimeZone.getDefault</code> is used.
 * </p>
 */
public class CalendarTimePeriodSchedule extends WrapperSchedule implements TimePeriodScheduleInterface, IUnmarshallable,
        IMarshallable {
    /**
     * Passed to TimeZone.getTimeZone. Null means the default zone at the moment each time is
     * computed, so the same fields can map to a different instant if the default zone changes.
     */
    private String mTimeZoneId;

    /**
     * Start fields follow java.util.Calendar numbering, so the month is zero-based (0 is January)
     * and the hour runs from 0 to 23.
     */
    private int mStartYear;
    private int mStartMonth;
    private int mStartDayOfMonth;
    private int mStartHour;
    private int mStartMinute;
    private int mStartSecond;
    private int mStartMilliSecond;

    /**
     * When false, getExpiry and getActualExpiry ignore the expiry fields, and the constructor
     * leaves them at 0.
     */
    private boolean mHasExpiry;
    private int mExpiryYear;
    private int mExpiryMonth;
    private int mExpiryDayOfMonth;
    private int mExpiryHour;
    private int mExpiryMinute;
    private int mExpirySecond;
    private int mExpiryMilliSecond;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    /**
     * The start must be non-null because getTime is called on it directly. A null expiry is mapped
     * to Long.MIN_VALUE, the same value getExpiry returns for no expiry, before isValidTime
     * decides mHasExpiry.
     */
    public CalendarTimePeriodSchedule(Date startDateTime, Date expiryDateTime, String timezone) {
        mTimeZoneId = timezone;

        long startTime = startDateTime.getTime();
        long expiry = (expiryDateTime == null) ? Long.MIN_VALUE : expiryDateTime.getTime();

        // Both asserts run only when assertions are enabled; otherwise an invalid start or an
        // expiry before the start is stored unchanged.
        assert isValidTime(startTime);
        // Fields are read in the schedule's own zone, so getStartTime rebuilds exactly startTime
        // as long as that zone resolves the same way later.
        Calendar startCal = CalendarUtil.getJavaCalendar(startTime, getTimeZone());
        mStartYear = startCal.get(Calendar.YEAR);
        mStartMonth = startCal.get(Calendar.MONTH);
        mStartDayOfMonth = startCal.get(Calendar.DAY_OF_MONTH);
        mStartHour = startCal.get(Calendar.HOUR_OF_DAY);
        mStartMinute = startCal.get(Calendar.MINUTE);
        mStartSecond = startCal.get(Calendar.SECOND);
        mStartMilliSecond = startCal.get(Calendar.MILLISECOND);

        if (isValidTime(expiry)) {
            assert expiry >= startTime;
            mHasExpiry = true;
            Calendar expiryCal = CalendarUtil.getJavaCalendar(expiry, getTimeZone());
            mExpiryYear = expiryCal.get(Calendar.YEAR);
            mExpiryMonth = expiryCal.get(Calendar.MONTH);
            mExpiryDayOfMonth = expiryCal.get(Calendar.DAY_OF_MONTH);
            mExpiryHour = expiryCal.get(Calendar.HOUR_OF_DAY);
            mExpiryMinute = expiryCal.get(Calendar.MINUTE);
            mExpirySecond = expiryCal.get(Calendar.SECOND);
            mExpiryMilliSecond = expiryCal.get(Calendar.MILLISECOND);
        } else {
            mHasExpiry = false;
        }
    }

    /**
     * Leaves every field at its default for the unmarshalling factory and attribute readers below
     * to fill.
     */
    protected CalendarTimePeriodSchedule() {}

    /**
     * Builds a lenient Calendar from the stored fields, so an impossible combination rolls forward
     * instead of failing: month 8 with day 31 (September 31) becomes October 1.
     */
    public long getStartTime() {
        return CalendarUtil.getJavaCalendar(mStartYear, mStartMonth, mStartDayOfMonth,
                    mStartHour, mStartMinute, mStartSecond, mStartMilliSecond, getTimeZone()).getTimeInMillis();
    }

    /**
     * Rebuilds the expiry instant the same way getStartTime rebuilds the start.
     */
    public long getExpiry() {
        if (!mHasExpiry) {
            return Long.MIN_VALUE;
        } else {
            return CalendarUtil.getJavaCalendar(mExpiryYear, mExpiryMonth, mExpiryDayOfMonth,
                        mExpiryHour, mExpiryMinute, mExpirySecond, mExpiryMilliSecond, getTimeZone()).getTimeInMillis();
        }
    }

    // expiry can not be the same as start time
    protected long getActualExpiry() {
        // Example: start 5000 and expiry 5000 give 5001, a period one millisecond long. Any later
        // expiry is returned as it is.
        if (!mHasExpiry) {
            return Long.MIN_VALUE;
        } else {
            long start = getStartTime();
            long expiry = getExpiry();
            return (start == expiry) ? (start + 1) : expiry;
        }
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so a mistyped
     * time-zone attribute shifts every computed time.
     */
    private TimeZone getTimeZone() {
        return (mTimeZoneId == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(mTimeZoneId);
    }

    @Override
    protected Schedule createActualSchedule() {
        // Uses getActualExpiry rather than getExpiry, so equal start and expiry never produce a
        // zero-length period.
        return new TimePeriodSchedule(getStartTime(), getActualExpiry());
    }

    // ==============================
    //     Public Methods
    // ==============================

    public boolean hasExpiry() {
        // Reports only the flag. After unmarshalling, the expiry fields may be non-zero even when
        // this is false.
        return mHasExpiry;
    }

    // JiBX binding support

    public static CalendarTimePeriodSchedule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx)
            throws JiBXException {
        // Returns an empty instance, which the attribute unmarshaller then fills.
        return new CalendarTimePeriodSchedule();
    }

    public final CalendarTimePeriodSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx)
            throws JiBXException {
        // Registers this object with the context while the attributes are read and removes it with
        // popObject at the end, so the two calls must stay paired.
        ctx.pushTrackedObject(this);
        // time-zone is optional and defaults to null, which means the default zone. The start
        // fields and has-expiry use the two-argument form, which treats each attribute as required
        // and raises JiBXException when one is absent.
        mTimeZoneId = ctx.attributeText(null, "time-zone", null);
        mStartYear = ctx.attributeInt(null, "start-year");
        mStartMonth = ctx.attributeInt(null, "start-month");
        mStartDayOfMonth = ctx.attributeInt(null, "start-day-of-month");
        mStartHour = ctx.attributeInt(null, "start-hour");
        mStartMinute = ctx.attributeInt(null, "start-minute");
        mStartSecond = ctx.attributeInt(null, "start-second");
        mStartMilliSecond = ctx.attributeInt(null, "start-millisecond");
        mHasExpiry = ctx.attributeBoolean(null, "has-expiry");
        // Expiry year, month and day default to 0 when absent, and the marshaller leaves them out
        // when they are 0. A January expiry (month 0) therefore round-trips through an absent
        // attribute. Expiry hour through millisecond are required.
        mExpiryYear = ctx.attributeInt(null, "expiry-year", 0);
        mExpiryMonth = ctx.attributeInt(null, "expiry-month", 0);
        mExpiryDayOfMonth = ctx.attributeInt(null, "expiry-day-of-month", 0);
        mExpiryHour = ctx.attributeInt(null, "expiry-hour");
        mExpiryMinute = ctx.attributeInt(null, "expiry-minute");
        mExpirySecond = ctx.attributeInt(null, "expiry-second");
        mExpiryMilliSecond = ctx.attributeInt(null, "expiry-millisecond");
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Delegates to the unmarshaller registered under index 70, the same index that marshal
        // uses and JiBX_getIndex returns.
        ctx.getUnmarshaller(70).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        // Writes the zone only when an id is set, so reading it back restores null rather than
        // some real id.
        if (mTimeZoneId != null) {
            context = context.attribute(0, "time-zone", mTimeZoneId);
        }
        // Each attribute call returns the context, so all seven start fields and the has-expiry
        // flag are written in one fixed chain.
        MarshallingContext context1 = context.attribute(0, "start-year", Utility.serializeInt(mStartYear))
                .attribute(0, "start-month", Utility.serializeInt(mStartMonth))
                .attribute(0, "start-day-of-month", Utility.serializeInt(mStartDayOfMonth))
                .attribute(0, "start-hour", Utility.serializeInt(mStartHour))
                .attribute(0, "start-minute", Utility.serializeInt(mStartMinute))
                .attribute(0, "start-second", Utility.serializeInt(mStartSecond))
                .attribute(0, "start-millisecond", Utility.serializeInt(mStartMilliSecond))
                .attribute(0, "has-expiry", Utility.serializeBoolean(mHasExpiry));
        // Local copies shadow the fields. A zero value is left out, and unmarshalling restores it
        // through the 0 default.
        int mExpiryYear = this.mExpiryYear;
        if (mExpiryYear != 0) {
            context1 = context1.attribute(0, "expiry-year", Utility.serializeInt(mExpiryYear));
        }
        int mExpiryMonth = this.mExpiryMonth;
        if (mExpiryMonth != 0) {
            context1 = context1.attribute(0, "expiry-month", Utility.serializeInt(mExpiryMonth));
        }
        int mExpiryDayOfMonth = this.mExpiryDayOfMonth;
        if (mExpiryDayOfMonth != 0) {
            context1 = context1.attribute(0, "expiry-day-of-month", Utility.serializeInt(mExpiryDayOfMonth));
        }
        // Writes these four unconditionally, even without expiry, because the unmarshaller
        // requires them.
        context1.attribute(0, "expiry-hour", Utility.serializeInt(mExpiryHour))
                .attribute(0, "expiry-minute", Utility.serializeInt(mExpiryMinute))
                .attribute(0, "expiry-second", Utility.serializeInt(mExpirySecond))
                .attribute(0, "expiry-millisecond", Utility.serializeInt(mExpiryMilliSecond));
        // Matches the pushObject at the start of this method.
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(70, "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 70;
    }

    /**
     * Reads the same attributes with the same defaults as
     * JiBX_MonitoringPolicies_unmarshalAttr_3_0, but without pushing this object onto the context.
     */
    public final CalendarTimePeriodSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_1(UnmarshallingContext ctx)
            throws JiBXException {
        mTimeZoneId = ctx.attributeText(null, "time-zone", null);
        mStartYear = ctx.attributeInt(null, "start-year");
        mStartMonth = ctx.attributeInt(null, "start-month");
        mStartDayOfMonth = ctx.attributeInt(null, "start-day-of-month");
        mStartHour = ctx.attributeInt(null, "start-hour");
        mStartMinute = ctx.attributeInt(null, "start-minute");
        mStartSecond = ctx.attributeInt(null, "start-second");
        mStartMilliSecond = ctx.attributeInt(null, "start-millisecond");
        mHasExpiry = ctx.attributeBoolean(null, "has-expiry");
        mExpiryYear = ctx.attributeInt(null, "expiry-year", 0);
        mExpiryMonth = ctx.attributeInt(null, "expiry-month", 0);
        mExpiryDayOfMonth = ctx.attributeInt(null, "expiry-day-of-month", 0);
        mExpiryHour = ctx.attributeInt(null, "expiry-hour");
        mExpiryMinute = ctx.attributeInt(null, "expiry-minute");
        mExpirySecond = ctx.attributeInt(null, "expiry-second");
        mExpiryMilliSecond = ctx.attributeInt(null, "expiry-millisecond");
        return this;
    }

    /**
     * Writes the same attributes under the same zero and null rules as
     * JiBX_MonitoringPolicies_marshalAttr_3_0, but without pushing and popping this object.
     */
    public final void JiBX_MonitoringPolicies_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException {
        MarshallingContext context = ctx;
        if (mTimeZoneId != null) {
            context = context.attribute(0, "time-zone", mTimeZoneId);
        }
        MarshallingContext context1 = context.attribute(0, "start-year", Utility.serializeInt(mStartYear))
                .attribute(0, "start-month", Utility.serializeInt(mStartMonth))
                .attribute(0, "start-day-of-month", Utility.serializeInt(mStartDayOfMonth))
                .attribute(0, "start-hour", Utility.serializeInt(mStartHour))
                .attribute(0, "start-minute", Utility.serializeInt(mStartMinute))
                .attribute(0, "start-second", Utility.serializeInt(mStartSecond))
                .attribute(0, "start-millisecond", Utility.serializeInt(mStartMilliSecond))
                .attribute(0, "has-expiry", Utility.serializeBoolean(mHasExpiry));
        int mExpiryYear = this.mExpiryYear;
        if (mExpiryYear != 0) {
            context1 = context1.attribute(0, "expiry-year", Utility.serializeInt(mExpiryYear));
        }
        int mExpiryMonth = this.mExpiryMonth;
        if (mExpiryMonth != 0) {
            context1 = context1.attribute(0, "expiry-month", Utility.serializeInt(mExpiryMonth));
        }
        int mExpiryDayOfMonth = this.mExpiryDayOfMonth;
        if (mExpiryDayOfMonth != 0) {
            context1 = context1.attribute(0, "expiry-day-of-month", Utility.serializeInt(mExpiryDayOfMonth));
        }
        context1.attribute(0, "expiry-hour", Utility.serializeInt(mExpiryHour))
                .attribute(0, "expiry-minute", Utility.serializeInt(mExpiryMinute))
                .attribute(0, "expiry-second", Utility.serializeInt(mExpirySecond))
                .attribute(0, "expiry-millisecond", Utility.serializeInt(mExpiryMilliSecond));
    }
}
