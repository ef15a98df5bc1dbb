package com.raldaro.nitro.service.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A period of the day that recurs on the days a whole-day recurrence selects. Each occurrence
 * begins at the time of day of the start time on a selected day and lasts either the given
 * duration (enforced duration) or until the time of day of the given end time, past midnight
 * when that time of day is not later than the beginning.
 */
public class CalendarDayBeginEndTimeSchedule extends BasePeriodSchedule implements IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	private static final long DAY = 24L * 60L * 60L * 1000L;

	/** Upper bound of the days stepped over in one search, about ten years. */
	private static final int MAX_SEARCH_DAYS = 3700;

	private long mStartTime;

	private long mDuration;

	private boolean mEnforceDuration;

	private WholeDayRecurrenceSchedule mRecurrence;

	/** Null for the default time zone. */
	private String mTimeZoneId;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/** For JiBX. */
	CalendarDayBeginEndTimeSchedule()
	{
	}

	/**
	 * Occurrences of the given duration, beginning at the time of day of startTime.
	 */
	public CalendarDayBeginEndTimeSchedule(Date startTime, long duration, WholeDayRecurrenceSchedule recurrence,
			String timeZoneId)
	{
		mStartTime = startTime.getTime();
		mDuration = duration;
		mEnforceDuration = true;
		mRecurrence = recurrence;
		mTimeZoneId = timeZoneId;
	}

	/**
	 * Occurrences from the time of day of startTime to the time of day of endTime.
	 */
	public CalendarDayBeginEndTimeSchedule(Date startTime, Date endTime, WholeDayRecurrenceSchedule recurrence,
			String timeZoneId)
	{
		mStartTime = startTime.getTime();
		mDuration = endTime.getTime() - startTime.getTime();
		mEnforceDuration = false;
		mRecurrence = recurrence;
		mTimeZoneId = timeZoneId;
	}

	public long getStartTime()
	{
		return mStartTime;
	}

	public long getEndTime()
	{
		return mStartTime + mDuration;
	}

	public long getDuration()
	{
		return mDuration;
	}

	public boolean isEnforceDuration()
	{
		return mEnforceDuration;
	}

	/**
	 * The whole-day recurrence that selects the days.
	 */
	public WholeDayRecurrenceSchedule getRecurrence()
	{
		return mRecurrence;
	}

	@Override
	public void setManaged()
	{
		super.setManaged();
		if (mRecurrence != null)
		{
			mRecurrence.setManaged();
		}
	}

	// ---------------------------------------------------------------- occurrences

	private TimeZone getTimeZone()
	{
		return (mTimeZoneId == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(mTimeZoneId);
	}

	private long startOfDay(long time)
	{
		Calendar cal = CalendarUtil.getJavaCalendar(time, getTimeZone());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** The start of the day after the day of the given day start. */
	private long nextDay(long dayStart)
	{
		return startOfDay(dayStart + DAY + DAY / 2);
	}

	/** The start of the day before the day of the given day start. */
	private long previousDay(long dayStart)
	{
		return startOfDay(dayStart - DAY / 2);
	}

	/** The beginning of the occurrence on the day starting at dayStart. */
	private long beginOn(long dayStart)
	{
		Calendar start = CalendarUtil.getJavaCalendar(mStartTime, getTimeZone());
		Calendar cal = CalendarUtil.getJavaCalendar(dayStart, getTimeZone());
		cal.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, start.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, start.get(Calendar.MILLISECOND));
		return cal.getTimeInMillis();
	}

	/**
	 * The length of each occurrence: the duration when it is enforced, otherwise the span from
	 * the beginning to the time of day of the end, a whole day when both times of day are equal.
	 */
	private long getOccurrenceLength()
	{
		if (mEnforceDuration)
		{
			return mDuration;
		}
		long length = (getEndTime() - beginOn(startOfDay(getEndTime()))) % DAY;
		if (length <= 0)
		{
			length += DAY;
		}
		return length;
	}

	private boolean isSelectedDay(long begin)
	{
		return mRecurrence == null || mRecurrence.isIncluded(begin);
	}

	/**
	 * The latest beginning of an occurrence at or before the time, or Long.MIN_VALUE.
	 */
	private long previousBegin(long time)
	{
		long day = startOfDay(time);
		for (int i = 0; i < MAX_SEARCH_DAYS; i++)
		{
			long begin = beginOn(day);
			if (begin <= time && isSelectedDay(begin))
			{
				return begin;
			}
			long prev = previousDay(day);
			if (mRecurrence != null)
			{
				// jump to the last selected day before this one
				long included = mRecurrence.getPreviousIncludedTime(prev + DAY - 1);
				if (included == Long.MIN_VALUE)
				{
					return Long.MIN_VALUE;
				}
				prev = startOfDay(included);
			}
			day = prev;
		}
		return Long.MIN_VALUE;
	}

	/**
	 * The earliest beginning of an occurrence at or after the time, or Long.MIN_VALUE.
	 */
	private long nextBegin(long time)
	{
		long day = startOfDay(time);
		for (int i = 0; i < MAX_SEARCH_DAYS; i++)
		{
			long begin = beginOn(day);
			if (begin >= time && isSelectedDay(begin))
			{
				return begin;
			}
			long next = nextDay(day);
			if (mRecurrence != null)
			{
				// jump to the next selected day
				long included = mRecurrence.getNextIncludedTime(next);
				if (included == Long.MIN_VALUE)
				{
					return Long.MIN_VALUE;
				}
				next = startOfDay(included);
			}
			day = next;
		}
		return Long.MIN_VALUE;
	}

	public boolean isIncluded(long time)
	{
		if (!isValidTime(time))
		{
			return false;
		}
		long begin = previousBegin(time);
		return begin != Long.MIN_VALUE && time < begin + getOccurrenceLength();
	}

	public long getNextIncludedTime(long time)
	{
		if (isIncluded(time))
		{
			return time;
		}
		return nextBegin(time);
	}

	public long getPreviousIncludedTime(long time)
	{
		if (isIncluded(time))
		{
			return time;
		}
		long begin = previousBegin(time);
		return begin == Long.MIN_VALUE ? Long.MIN_VALUE : begin + getOccurrenceLength() - 1;
	}

	public long getNextExcludedTime(long time)
	{
		long candidate = time;
		for (int i = 0; i < MAX_SEARCH_DAYS && candidate != Long.MIN_VALUE; i++)
		{
			if (!isIncluded(candidate))
			{
				return candidate;
			}
			// the end of the occurrence holding the candidate; overlapping occurrences go on
			candidate = previousBegin(candidate) + getOccurrenceLength();
		}
		return Long.MIN_VALUE;
	}

	public long getPreviousExcludedTime(long time)
	{
		long candidate = time;
		for (int i = 0; i < MAX_SEARCH_DAYS && candidate != Long.MIN_VALUE; i++)
		{
			if (!isIncluded(candidate))
			{
				return candidate;
			}
			candidate = previousBegin(candidate) - 1;
		}
		return Long.MIN_VALUE;
	}

	public boolean specifiesWholeDaysOnly()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return getClass().getName() + "[start=" + mStartTime + ", duration=" + mDuration + ", enforced="
				+ mEnforceDuration + ", recurrence=" + mRecurrence + "]";
	}

	// ---------------------------------------------------------------- JiBX

	public static CalendarDayBeginEndTimeSchedule JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		return new CalendarDayBeginEndTimeSchedule();
	}

	public final CalendarDayBeginEndTimeSchedule JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushTrackedObject(this);
		mStartTime = ctx.attributeLong(null, "start-time");
		mDuration = ctx.attributeLong(null, "duration", 0L);
		mEnforceDuration = ctx.attributeBoolean(null, "enforce-duration", true);
		mTimeZoneId = ctx.attributeText(null, "time-zone", null);
		ctx.popObject();
		return this;
	}

	/**
	 * Reads the whole-day recurrence (abstract mapping 77); without one every day is selected.
	 */
	public final CalendarDayBeginEndTimeSchedule JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx)
			throws JiBXException
	{
		ctx.pushObject(this);
		if (((IUnmarshallingContext) ctx).getUnmarshaller(77).isPresent(ctx))
		{
			mRecurrence = (WholeDayRecurrenceSchedule) ((IUnmarshallingContext) ctx).getUnmarshaller(77)
					.unmarshal(mRecurrence, ctx);
		}
		else
		{
			mRecurrence = null;
		}
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		MarshallingContext attrCtx = ctx.attribute(0, "start-time", Utility.serializeLong(mStartTime));
		attrCtx = attrCtx.attribute(0, "duration", Utility.serializeLong(mDuration));
		attrCtx = attrCtx.attribute(0, "enforce-duration", Utility.serializeBoolean(mEnforceDuration));
		if (mTimeZoneId != null)
		{
			attrCtx.attribute(0, "time-zone", mTimeZoneId);
		}
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		if (mRecurrence != null)
		{
			((IAbstractMarshaller) ((IMarshallingContext) ctx).getMarshaller(77,
					"com.raldaro.nitro.service.schedule.WholeDayRecurrenceSchedule")).baseMarshal(mRecurrence, ctx);
		}
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
	{
		ctx.getUnmarshaller(76).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException
	{
		ctx.getMarshaller(76, "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule").marshal(this, ctx);
	}

	public int JiBX_getIndex()
	{
		return 76;
	}
}
