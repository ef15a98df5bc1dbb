package com.raldaro.nitro.service.schedule;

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
 * Base of the recurrences made of whole days (daily, weekly, monthly, yearly): the days start on
 * the day of the start time and end at the expiry. Subclasses build the schedule of the days they
 * select from {@link #getStartTime()} and {@link #getEpiryTime()}.
 */
public abstract class WholeDayRecurrenceSchedule extends WrapperSchedule implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	/** Marker of a missing expiry, as in the calendar based schedules. */
	private static final long NO_EXPIRY = Long.MIN_VALUE;

	private long mStartTime;

	private long mExpiryTime = NO_EXPIRY;

	/** Null for the default time zone. */
	private String mTimeZoneId;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX. */
	protected WholeDayRecurrenceSchedule()
	{
	}

	/**
	 * @param startTime the first day of the recurrence is the day of this time
	 * @param expiryTime may be null, for a recurrence that never expires
	 * @param timeZoneId zone in which days start, null for the default zone
	 */
	protected WholeDayRecurrenceSchedule(Date startTime, Date expiryTime, String timeZoneId)
	{
		mStartTime = startTime.getTime();
		mExpiryTime = (expiryTime == null) ? NO_EXPIRY : expiryTime.getTime();
		mTimeZoneId = timeZoneId;
	}

	/**
	 * Builds the schedule of the days this recurrence selects.
	 */
	protected abstract Schedule createActualRecurrenceSchedule();

	@Override
	protected Schedule createActualSchedule()
	{
		return createActualRecurrenceSchedule();
	}

	/**
	 * The start of the day of the start time, so the first day is included as a whole.
	 */
	public long getStartTime()
	{
		Calendar cal = CalendarUtil.getJavaCalendar(mStartTime, getTimeZone());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * The expiry, or Long.MIN_VALUE when the recurrence never expires.
	 */
	public long getEpiryTime()
	{
		return mExpiryTime;
	}

	public boolean hasExpiry()
	{
		return mExpiryTime != NO_EXPIRY;
	}

	public String getTimeZoneId()
	{
		return mTimeZoneId;
	}

	private TimeZone getTimeZone()
	{
		return (mTimeZoneId == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(mTimeZoneId);
	}

	@Override
	public boolean specifiesWholeDaysOnly()
	{
		return true;
	}

	/**
	 * The base mapping is abstract; only the mappings of the subclasses create instances.
	 */
	public static WholeDayRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		throw new JiBXException("Cannot create instance of abstract class "
				+ WholeDayRecurrenceSchedule.class.getName());
	}

	public final WholeDayRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushTrackedObject(this);
		JiBX_MonitoringPolicies_unmarshalAttr_3_1(ctx);
		ctx.popObject();
		return this;
	}

	/**
	 * Reads start-time, expiry and time-zone; a missing expiry or time zone leaves it unset.
	 */
	public final WholeDayRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_1(UnmarshallingContext ctx)
			throws JiBXException
	{
		mStartTime = ctx.attributeLong(null, "start-time", 0L);
		mExpiryTime = ctx.attributeLong(null, "expiry", NO_EXPIRY);
		mTimeZoneId = ctx.attributeText(null, "time-zone", null);
		// a schedule read again is built anew from the new settings
		mActualSchedule = null;
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		JiBX_MonitoringPolicies_marshalAttr_3_1(ctx);
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_3_1(MarshallingContext ctx) throws JiBXException
	{
		MarshallingContext attrCtx = ctx.attribute(0, "start-time", Utility.serializeLong(mStartTime));
		if (hasExpiry())
		{
			attrCtx = attrCtx.attribute(0, "expiry", Utility.serializeLong(mExpiryTime));
		}
		if (mTimeZoneId != null)
		{
			attrCtx.attribute(0, "time-zone", mTimeZoneId);
		}
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(JiBX_getIndex()).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(JiBX_getIndex(), getClass().getName()).marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 77;
	}
}
