package com.raldaro.nitro.service.schedule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.schedule.SimpleRecurrenceScheduleInterface;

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
 * A time period which recurs periodically a specified number of times
 * within the period.
 * 
 */
public class SimpleRecurrenceSchedule extends TimePeriodSchedule 
		implements Serializable, SimpleRecurrenceScheduleInterface, IUnmarshallable, IMarshallable {

	private static final LogCategory CAT = LogCategory.getInstance(SimpleRecurrenceSchedule.class);

	/**
	 * The time duration in milliseconds that this event lasts.
	 */
	private long mDuration;
	
	/**
	 * The number of milliseconds between the start of successive events.
	 */
	private long mRecurrenceInterval;
	
	/**
	 * When not equal to UNLIMITED_RECURRING, this field specificies the number
	 * of times this event recurs (i.e. 0 means it does not recur). When it
	 * equals UNLIMITED_RECURRING, this event recurs an unlimited number of
	 * times.
	 */
	private int mRecurrenceLimit;
	
	/**
	 * Recurrence limit value signalling that the event recurs indefinitely.
	 */
	private static final int UNLIMITED_RECURRING = -1;

	/**
	 * Creates a single time recurrence of the schedule given the start time
	 * and duration.
	 * 
	 * @param startTime
	 *                the start time of the recurrence
	 * @param duration
	 *                the duration of the recurrence in milliseconds
	 */
	public SimpleRecurrenceSchedule(long startTime, long duration) {
		super(startTime);
		
		assert (duration >= 0);

		mDuration = duration;
		// An interval of 0 makes isRecurring false, so this constructor describes a single
		// occurrence despite the unlimited limit.
		mRecurrenceInterval = 0;
		mRecurrenceLimit = UNLIMITED_RECURRING;
	}
	
	/**
	 * Creates a recurrence with an unlimited number of repetitions given a
	 * specific start time, duration, and recurrence time interval from the
	 * start time.
	 * 
	 * @param startTime
	 *                the start time of the very first recurrence
	 * @param duration
	 *                the duration of the very first recurrence in milliseconds
	 * @param recurringInterval the the time interval between the start of
	 * consecutive recurrences
	 */
	public SimpleRecurrenceSchedule(long startTime, long duration, long recurringInterval) {
		super(startTime);
		
		assert (duration >= 0);
		assert recurringInterval > 0;
		
		mDuration = duration;
		mRecurrenceInterval = recurringInterval;
		mRecurrenceLimit = UNLIMITED_RECURRING;
	}
	
	/**
	 * Creates a recurrence with an unlimited number of repetitions given a
	 * specific start time, duration, recurrence time interval from the start
	 * time, and expiry. 
	 * 
	 * @param startTime
	 *                the start time of the very first recurrence
	 * @param duration
	 *                the duration of the very first recurrence in
	 *                milliseconds
	 * @param recurringInterval the the time interval between the start of
	 * consecutive recurrences
	 * @param expiry when this recurrence expires
	 */
	public SimpleRecurrenceSchedule(long startTime, long duration, long recurringInterval, long expiry) {
		super(startTime, expiry);
		
		assert duration >= 0;
		assert recurringInterval > 0;
		
		mDuration = duration;
		mRecurrenceInterval = recurringInterval;
		mRecurrenceLimit = UNLIMITED_RECURRING;
	}
	
	/**
	 * Creates a recurrence with a limited number of repetitions given a
	 * specific start time, duration, recurrence time interval from the start
	 * time, and number of repetitions
	 * 
	 * @param startTime
	 *                the start time of the very first recurrence
	 * @param duration
	 *                the duration of the very first recurrence in milliseconds
	 * @param recurringInterval the the time interval between the start of
	 * consecutive recurrences
	 * @param recurLimit the number of times to repeat the schedule
	 */
	public SimpleRecurrenceSchedule(long startTime, long duration, long recurringInterval, int recurLimit) {
		super(startTime);
		
		assert duration >= 0;
		assert recurringInterval > 0;
		assert recurLimit >= 0;
		
		mDuration = duration;
		mRecurrenceInterval = recurringInterval;
		mRecurrenceLimit = recurLimit;
	}
	
	/**
	 * Constructor for JiBX compatibility.
	 */
	SimpleRecurrenceSchedule() {
		// The start time here is a placeholder; unmarshalling is expected to set the real fields.
		super(System.currentTimeMillis());
		
		mDuration = 0;
		mRecurrenceInterval = 0;
		mRecurrenceLimit = UNLIMITED_RECURRING;
	}
	
	/**
	 * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#isIncluded(long)
	 */
	public boolean isIncluded(long timestamp) {
		if (!super.isIncluded(timestamp)) {
			return false;
		}
		
		if (!isRecurring()) {
			// getDurationSpan is inclusive, so a 1000 ms duration starting at 0 covers 0 through
			// 999.
			return timestamp <= (getStartTime()
					+ getDurationSpan());
		} else {
			// Within start time <-> expiration, check if we are in the recurring
			// part of the cycle (or near the end if we are limited) and return
			// a result appropriately.
			
			int recurCount = (int) ((timestamp - getStartTime()) / mRecurrenceInterval);

			// Past the limit only the tail of the last allowed occurrence can still be included;
			// occurrence mRecurrenceLimit starts at start + interval * limit.
			if (hasRecurrenceLimit() && recurCount > mRecurrenceLimit) {
				return timestamp - getStartTime() - mRecurrenceInterval * mRecurrenceLimit <= getDurationSpan();
			}

			// Interval is OK
			return (timestamp - getStartTime()) % mRecurrenceInterval
					<= getDurationSpan();
		}
	}

	/**
	 * @see com.raldaro.nitro.service.schedule.DateRangeSchedule#getPreviousIncludedTime(long)
	 */
	public long getPreviousIncludedTime(long timestamp) {
		if (isIncluded(timestamp)) {
			return timestamp;
		} else if (timestamp < getStartTime()) {
			return Long.MIN_VALUE;
		} else if (timestamp > getFinalIncludedTime()) {
			return getFinalIncludedTime();
		} else {
			// Within the schedule period (start time <-> expiry) but not within
			// any recurrence. Return the end of the recurrence preceding the
			// given timestamp.
			return timestamp - (timestamp - getStartTime()) % mRecurrenceInterval
					+ getDurationSpan();
		}
	}
	
	/**
	 * @see com.raldaro.nitro.service.schedule.DateRangeSchedule#getPreviousExcludedTime(long)
	 */
	public long getPreviousExcludedTime(long timestamp) {
		if (!isIncluded(timestamp)) {
			return timestamp;
		} else if (mRecurrenceInterval > mDuration) {
			// If the time is included, then it must be within a recurrence, and
			// this algorithm will determine the moment right before the 
			// recurrence in which 'timestamp' falls.
			return timestamp - (timestamp - getStartTime()) % mRecurrenceInterval
					- 1;
		} else {
			// Overlapping occurrences leave no gap, so the only excluded time before an included
			// timestamp is just before the start.
			return getStartTime() - 1;
		}
	}

	/**
	 * @see com.raldaro.nitro.service.schedule.DateRangeSchedule#getNextIncludedTime(long)
	 */
	public long getNextIncludedTime(long timestamp) {
		if (isIncluded(timestamp)) {
			return timestamp;
		}
		else if (timestamp > getFinalIncludedTime()) {
			return Long.MIN_VALUE;
		}
		else if (timestamp < getStartTime()) {
			return getStartTime();
		}
		else {
			assert isRecurring();
			
			// The timestamp falls between recurrences. This algorithm finds
			// the start of the recurrence following 'timestamp'.
			return timestamp + mRecurrenceInterval - (timestamp - getStartTime())
					% mRecurrenceInterval;
		}
	}

	/**
	 * @see com.raldaro.nitro.service.schedule.DateRangeSchedule#getNextExcludedTime(long)
	 */
	public long getNextExcludedTime(long timestamp) {
		if (!isIncluded(timestamp)) {
			return timestamp;
		}
		else if (mRecurrenceInterval <= mDuration) {
			// Recurrences overlap, so the schedule stays included until
			// the final included time.
			return (getFinalIncludedTime() == Long.MAX_VALUE) ? 
					Long.MIN_VALUE : getFinalIncludedTime() + 1;
		} else {
			// If the time is included, then it must be within a recurrence, and
			// this algorithm will determine the moment right after the
			// recurrence in which 'timestamp' falls.
			long endOfRecurring = timestamp - (timestamp - getStartTime())
					% mRecurrenceInterval + getDurationSpan();
			// The last occurrence may be cut short by the expiry or limit, so the earlier end
			// wins.
			long nextExcludedTime = endOfRecurring > getFinalIncludedTime() ? 
					getFinalIncludedTime() : endOfRecurring;
			
			// Long.MAX_VALUE means no end, and adding 1 would overflow, so the no-time sentinel is
			// returned instead.
			return((nextExcludedTime == Long.MAX_VALUE) ?
					Long.MIN_VALUE : nextExcludedTime + 1);
		}
	}

	/**
	 * Returns the duration of any given time period recurrence.  The
	 * duration corresponds to the time interval from the beginning of the
	 * instant until one millisecond before the instant ends.
	 * 
	 * @return the duration in milliseconds
	 */
	public long getDuration() {
		return mDuration;
	}

	/**
	 * Sets the duration of a recurrence interval.
	 * 
	 * @param duration
	 *                the duration in milliseconds
	 */
	public void setDuration(long duration) {
		assert duration >= 0;
		
		checkNotManaged();
		mDuration = duration;
	}
	
	/**
	 * Return true if this schedule is guaranteed to also explicitly
	 * define whole start and end days for every recurrence.
	 * 
	 * @return true if the schedule specifies whole days only
	 * 
	 */
	public boolean specifiesWholeDaysOnly() {
		return false;
	}
	
	/**
	 * Return the number of times to recur.
	 * 
	 * @return recurrence limit
	 */
	public int getRecurrenceLimit() {
		return mRecurrenceLimit;
	}

	/**
	 * Set the recurrence limit. A <code>RECUR_LIMIT</code> of 0
	 * indicates that the event never recurs. Use
	 * {@link #unsetRecurrenceLimit()} to let the event recur indefinitely.
	 * 
	 * @param recurCount the number of times to recur
	 * @param unsetExpiry <code>true</code> if expiry should also be removed because the recurrence count is set
	 * @see #setExpiry(long)
	 */
	public void setRecurrenceLimit(int recurCount, boolean unsetExpiry) {
		assert recurCount >= 0;
		checkNotManaged();
		mRecurrenceLimit = recurCount;
		
		// When a recurrence limit is established, we should always disable
		// expiry even if it was set previously. It makes it simpler
		// to understand the schedule that way. The only situation
		// where we don't want to do this, specific to the GUI, is when
		// it already disabled expiry because it already knows that an
		// expiry was not set.
		if (unsetExpiry) {
			unsetExpiry();
		}
	}

	/**
	 * Unsets the recurrence limit, so that the event recurs indefinitely.
	 * Afterwards hasRecurrenceLimit() returns false.
	 */
	public void unsetRecurrenceLimit() {
		checkNotManaged();
		mRecurrenceLimit = UNLIMITED_RECURRING;
	}
	
	/**
	 * Return the time interval between start times of recurrences.
	 * 
	 * @return recurrence interval in milliseconds
	 */
	public long getRecurrenceInterval() {
		return mRecurrenceInterval;
	}

	/**
	 * Set the recurrence interval in milliseconds.
	 * 
	 * @param recurrenceInterval
	 *                the number of milliseconds between the start of the
	 *                first recurrence and the next recurrence.
	 */
	public void setRecurrenceInterval(long recurrenceInterval) {
		assert recurrenceInterval > 0;
	
		checkNotManaged();
		mRecurrenceInterval = recurrenceInterval;
	}

	/**
	 * Unsets the recurrence interval. Afterwards isRecurring() returns false.
	 */
	public void unsetRecurrenceInterval() {
		checkNotManaged();
		mRecurrenceInterval = 0;
	}

	/**
	 * Returns whether or not the event is limited to a certain number of
	 * recurrences or not.
	 * 
	 * @return true if the event is limited to a certain number of times it can
	 *         recur
	 */
	public boolean hasRecurrenceLimit() {
		return (mRecurrenceLimit != UNLIMITED_RECURRING);
	}
	
	/**
	 * Returns whether or not this time period recurs (i.e. has a non-zero
	 * recurrence limit and recurrence interval).
	 * 
	 * @return true if this time period recurs
	 */
	public boolean isRecurring() {
		// A limit of 0 or an interval of 0 both mean a single occurrence.
		return ((mRecurrenceLimit != 0) && (mRecurrenceInterval > 0));
	}
	
	/**
	 * Determines the final included time in this schedule, based on startTime,
	 * expiry, and recurrence limit.
	 * 
	 * @return the final included time (in milliseconds) for this schedule.
	 */
	private long getFinalIncludedTime() {
		if (hasRecurrenceLimit() || !isRecurring()) {
			// With a limit, the final occurrence ends at start + limit * interval + span, and a
			// single occurrence (no interval) at start + span, unless the expiry cuts in earlier,
			// handled below.
			if (getExpiry() >= mRecurrenceLimit * mRecurrenceInterval
					+ getStartTime() + getDurationSpan()) {
				return mRecurrenceLimit * mRecurrenceInterval + getStartTime() 
						+ getDurationSpan();
			}
		}
		
		if (!hasExpiry()) {
			return Long.MAX_VALUE;
		} else if ((getExpiry() - getStartTime()) % mRecurrenceInterval 
				<= getDurationSpan()) {
			return getExpiry() - 1;
		} else {
			return getExpiry() - (getExpiry() - getStartTime()) % mRecurrenceInterval 
					+	getDurationSpan();
		}
	}
	
	/**
	 * @see TimePeriodSchedule
	 * @return duration - 1, or 0 if the duration is 0.
	 */
	private long getDurationSpan() {
		// Converts the duration to an inclusive span; a zero duration still includes the single
		// start millisecond.
		return mDuration == 0 ? mDuration : mDuration - 1;
	}
	
	// Don't start this schedule unless we have a start time.
	
	/**
	 * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#unsetStartTime()
	 */
	public void unsetStartTime() {
		// Every calculation here is relative to the start time, so it cannot be removed.
		UnsupportedOperationException e = new UnsupportedOperationException(
				"Cannot unset the start time for " + getClass());
		throw e;
	}
	
	@Override
	public int JiBX_getIndex(){
		return 69;
	}
	
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	public static SimpleRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws JiBXException {
		return new SimpleRecurrenceSchedule();
	}
	
	public final SimpleRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx) throws JiBXException {
		// just in case attribute unmarshalling is invoked outside of unmarshal method
		ctx.pushTrackedObject(this);
		
		// unmarshal attribute definitions
		mDuration = ctx.attributeLong(null, "duration", 0);
		mRecurrenceInterval = ctx.attributeLong(null, "recurrence-interval", 0);
		// A missing recurrence-limit attribute reads as 0, meaning no recurrence, while the
		// marshaller writes the -1 unlimited value explicitly because it omits only zeros.
		mRecurrenceLimit = ctx.attributeInt(null, "recurrence-limit", 0);
		
		// end attribute unmarshalling processing
		ctx.popObject();
		
		return this;
	}

	public final SimpleRecurrenceSchedule JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx) throws JiBXException {
		// unmarshal classes for mapping hierarchy with this mapping as final extension
		ctx.pushObject(this);
		
		// skip to start tag for this type
		ctx.parseToStartTag(null, "time-period-schedule");
		
		// unmarshal attributes for each extended mapping
		JiBX_MonitoringPolicies_unmarshalAttr_2_1(ctx);
		
		// skip past end tag for this type
		ctx.parsePastStartTag(null, "time-period-schedule");
		ctx.parsePastCurrentEndTag(null, "time-period-schedule");
		
		// end object unmarshalling processing
		ctx.popObject();
		
		return this;
	}
		
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		// delegate to the unmarshaller registered for this mapping
		ctx.getUnmarshaller(69).unmarshal(this, ctx);
	}
	
	/**
	 * Attribute marshaller implementation for this mapping.
	 * 
	 * @param ctx marshalling context
	 * @throws JiBXException on marshalling error
	 */
	public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx) throws JiBXException {
		// ensure that this object is marked as active while marshalling attributes
		ctx.pushObject(this);

		// marshal attribute values
		MarshallingContext mCtx = ctx;
		// Zero-valued fields are omitted, relying on the unmarshaller defaulting missing
		// attributes to 0.
		if (mDuration != 0) {
			mCtx = mCtx.attribute(0, "duration", Utility.serializeLong(
				mDuration));
		}
		if (mRecurrenceInterval != 0) {
			mCtx = mCtx.attribute(0, "recurrence-interval",
				Utility.serializeLong(mRecurrenceInterval));
		}
		if (mRecurrenceLimit != 0) {
			mCtx = mCtx.attribute(0, "recurrence-limit", Utility.serializeInt(
				mRecurrenceLimit));
		}

		// end attribute marshalling processing
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
		// ensure that this object is marked as active while marshalling
		ctx.pushObject(this);

		// opening tag with namespace prefix and extension namespace definitions
		ctx.startTagAttributes(0, "time-period-schedule");
		JiBX_MonitoringPolicies_marshalAttr_2_1(ctx);
		// The element has attributes only and no content, so it is closed as empty.
		ctx.closeStartEmpty();

		// end of element
		ctx.popObject();
	}

	/**
	 * Marshalling method for this object.
	 * @param ctx marshalling context
	 * @throws JiBXException on marshalling error
	 */
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		// delegate to the marshaller registered for this mapping
		ctx.getMarshaller(69, "com.raldaro.nitro.service.schedule.SimpleRecurrenceSchedule").marshal(this, ctx);
	}

	
}
