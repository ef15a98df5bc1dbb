package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.TimePeriodScheduleInterface;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * A single period of time: included from the start time (inclusive) up to the expiry
 * (exclusive). Without a start time the period reaches back without limit, without an expiry it
 * never ends. Subclasses narrow the period further.
 */
public class TimePeriodSchedule extends BasePeriodSchedule
		implements TimePeriodScheduleInterface, Serializable, IUnmarshallable, IMarshallable {

	private static final long serialVersionUID = 1L;

	/**
	 * Start time when none is set: every time is at or after it.
	 */
	private static final long NO_START_TIME = Long.MIN_VALUE;

	/**
	 * Expiry when none is set: every valid time is before it, so getExpiry can be compared
	 * against without checking hasExpiry first.
	 */
	private static final long NO_EXPIRY = Long.MAX_VALUE;

	private long mStartTime = NO_START_TIME;

	private long mExpiry = NO_EXPIRY;

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * A period without start and expiry, which includes every time.
	 */
	public TimePeriodSchedule() {
	}

	/**
	 * A period that starts at the given time and never ends.
	 */
	public TimePeriodSchedule(long startTime) {
		mStartTime = startTime;
	}

	/**
	 * A period from the start time up to the expiry. An expiry of Long.MIN_VALUE (the marker of
	 * the calendar based schedules for "no expiry") gives a period that never ends.
	 */
	public TimePeriodSchedule(long startTime, long expiry) {
		mStartTime = startTime;
		mExpiry = (expiry == Long.MIN_VALUE) ? NO_EXPIRY : expiry;
	}

	public boolean hasStartTime() {
		return mStartTime != NO_START_TIME;
	}

	/**
	 * Returns Long.MIN_VALUE when no start time is set.
	 */
	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		checkNotManaged();
		mStartTime = startTime;
	}

	public void unsetStartTime() {
		checkNotManaged();
		mStartTime = NO_START_TIME;
	}

	public boolean hasExpiry() {
		return mExpiry != NO_EXPIRY;
	}

	/**
	 * Returns Long.MAX_VALUE when no expiry is set.
	 */
	public long getExpiry() {
		return mExpiry;
	}

	public void setExpiry(long expiry) {
		checkNotManaged();
		mExpiry = expiry;
	}

	public void unsetExpiry() {
		checkNotManaged();
		mExpiry = NO_EXPIRY;
	}

	public boolean isIncluded(long timestamp) {
		return inPeriod(timestamp);
	}

	/**
	 * The period test. The searches below use it rather than isIncluded, which subclasses narrow,
	 * because subclasses call them through super to get the answer of the period alone.
	 */
	private boolean inPeriod(long timestamp) {
		return timestamp >= mStartTime && timestamp < mExpiry;
	}

	public long getPreviousIncludedTime(long timestamp) {
		if (inPeriod(timestamp)) {
			return timestamp;
		}
		// Before the start nothing earlier is included; past the expiry the last included
		// millisecond is just before it.
		if (timestamp < mStartTime || mExpiry <= mStartTime) {
			return Long.MIN_VALUE;
		}
		return mExpiry - 1;
	}

	public long getPreviousExcludedTime(long timestamp) {
		if (!inPeriod(timestamp)) {
			return timestamp;
		}
		return hasStartTime() ? mStartTime - 1 : Long.MIN_VALUE;
	}

	public long getNextIncludedTime(long timestamp) {
		if (inPeriod(timestamp)) {
			return timestamp;
		}
		if (timestamp < mStartTime && mStartTime < mExpiry) {
			return mStartTime;
		}
		return Long.MIN_VALUE;
	}

	public long getNextExcludedTime(long timestamp) {
		if (!inPeriod(timestamp)) {
			return timestamp;
		}
		return hasExpiry() ? mExpiry : Long.MIN_VALUE;
	}

	/**
	 * The period itself puts no limit on the time of day, so whole days are decided by the
	 * schedules that narrow it.
	 */
	public boolean specifiesWholeDaysOnly() {
		return true;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[start=" + (hasStartTime() ? String.valueOf(mStartTime) : "none")
				+ ", expiry=" + (hasExpiry() ? String.valueOf(mExpiry) : "none") + "]";
	}

	public static TimePeriodSchedule JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx)
			throws JiBXException {
		return new TimePeriodSchedule();
	}

	public final TimePeriodSchedule JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx)
			throws JiBXException {
		return JiBX_MonitoringPolicies_unmarshalAttr_2_1(ctx);
	}

	/**
	 * Reads the start-time and expiry attributes; a missing attribute leaves that bound unset.
	 */
	public final TimePeriodSchedule JiBX_MonitoringPolicies_unmarshalAttr_2_1(UnmarshallingContext ctx)
			throws JiBXException {
		ctx.pushTrackedObject(this);
		mStartTime = ctx.attributeLong(null, "start-time", NO_START_TIME);
		mExpiry = ctx.attributeLong(null, "expiry", NO_EXPIRY);
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
		JiBX_MonitoringPolicies_marshalAttr_2_1(ctx);
	}

	/**
	 * Writes only the bounds that are set.
	 */
	public final void JiBX_MonitoringPolicies_marshalAttr_2_1(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		MarshallingContext attrCtx = ctx;
		if (hasStartTime()) {
			attrCtx = attrCtx.attribute(0, "start-time", Utility.serializeLong(mStartTime));
		}
		if (hasExpiry()) {
			attrCtx.attribute(0, "expiry", Utility.serializeLong(mExpiry));
		}
		ctx.popObject();
	}

	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(JiBX_getIndex()).unmarshal(this, ctx);
	}

	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(JiBX_getIndex(), "com.raldaro.nitro.service.schedule.TimePeriodSchedule").marshal(this, ctx);
	}

	public int JiBX_getIndex() {
		return 68;
	}
}
