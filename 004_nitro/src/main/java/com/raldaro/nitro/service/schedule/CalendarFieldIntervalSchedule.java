package com.raldaro.nitro.service.schedule;

import java.io.Serializable;
import java.util.Calendar;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * <pre>
 * 
 * This ia an implementation of Schedule that is based on calendar field based intervals.
 * 
 * In this interval schedule, the period recurrence is a combination of the included intervals
 * and the excluded intervals, rather than a simply repeated intervals as in {@link CalendarFieldRecurringPeriodsSchedule}.
 * </pre>
 * 
 */
public class CalendarFieldIntervalSchedule extends TimePeriodSchedule implements Serializable, IUnmarshallable,
		IMarshallable {
	
	/**
	 * The calendar field (for example Calendar.MONTH) that defines the length of one period.
	 */
	private int mCalendarField;
	/**
	 * <pre>
	 *   The number of periods to be included, counting the first interval period (if the calendar field
	 *   is Calendar.YEAR, then interval period = year; if it is Calendar.MONTH, then
	 *   interval period = month, etc.). The includedPeriods number must be greater than zero.
	 * </pre>
	 * 
	 */
	private int mNumIncludedPeriods;
	/**
	 * <pre>
	 *   The number of periods to be excluded, counting the first interval period. The excludedPeriods
	 *   number must be greater than zero.
	 * </pre>
	 * 
	 */
	private int mNumExcludedPeriods;
	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	/**
	 * Leaves all counts at zero; the unmarshalling methods must fill them in before any time
	 * method runs, or the modulo divides by zero.
	 */
	CalendarFieldIntervalSchedule(){
		// for the ease of JiBX unmarshalling.
	}
	
	/**
	 * <pre>
	 * Creates a IntervalSchedule. It does not require the number of total instances to be an integral multiple
	 * of the sum of included periods and excluded ones. In other words, if the sum of included and excluded 
	 * periods (for example in month) is 31 then the start time can be August 1 and end on October 31, which does 
	 * not satisfy the requirement of "integral multiple".
	 * 
	 * Parameters:
	 *   numIncludedPeriods - the number of periods to be included, counting the first interval period (if 
	 *   					   the calendar field is Calendar.YEAR, then interval period = year; if 
	 *                         it is Calendar.MONTH, then interval period = month, etc.). 
	 *                         The includedPeriods number must be greater than zero.
	 *                         
	 *  numExcludedPeriods - the number of periods to be excluded, counting the first interval period. 
	 *                         The excludedPeriods number must be greater than zero.
	 * </pre>
	 * @param startTime
	 * @param calendarField
	 * @param numIncludedPeriods
	 * @param numExcludedPeriods
	 * @throws IllegalArgumentException if numIncludedPeriods or numExcludedPeriods is not greater than zero.
	 */
	public CalendarFieldIntervalSchedule(long startTime, int calendarField, 
										 int numIncludedPeriods, int numExcludedPeriods){
		super(startTime);
		this.mCalendarField = calendarField;
		this.mNumIncludedPeriods = numIncludedPeriods;
		this.mNumExcludedPeriods = numExcludedPeriods;
		
		if (mNumIncludedPeriods <= 0 || mNumExcludedPeriods <= 0){
			throw new IllegalArgumentException(CalendarFieldIntervalSchedule.class.getName() + " must have at least one included and one excluded period.");
		}
	}
	
	/**
	 * <pre>
	 * Creates a IntervalSchedule. It does not require the number of total instances to be an integral multiple
	 * of the sum of included periods and excluded ones. In other words, if the sum of included and excluded 
	 * periods (for example in month) is 31 then the start time can be August 1 and end on October 31, which does 
	 * not satisfy the requirement of "integral multiple".
	 * 
	 * Parameters:
	 *   numIncludedPeriods - the number of periods to be included, counting the first interval period (if 
	 *   					   the calendar field is Calendar.YEAR, then interval period = year; if 
	 *                         it is Calendar.MONTH, then interval period = month, etc.). 
	 *                         The includedPeriods number must be greater than zero.
	 *                         
	 *  numExcludedPeriods - the number of periods to be excluded, counting the first interval period. 
	 *                         The excludedPeriods number must be greater than zero.
	 * </pre>
	 * @param startTime
	 * @param expiry
	 * @param calendarField
	 * @param numIncludedPeriods
	 * @param numExcludedPeriods
	 * @throws IllegalArgumentException if numIncludedPeriods or numExcludedPeriods is not greater than zero.
	 */
	public CalendarFieldIntervalSchedule(long startTime, long expiry, int calendarField, 
			 							 int numIncludedPeriods, int numExcludedPeriods){
		super(startTime, expiry);
		this.mCalendarField = calendarField;
		this.mNumIncludedPeriods = numIncludedPeriods;
		this.mNumExcludedPeriods = numExcludedPeriods;

		
		if (mNumIncludedPeriods <= 0 || mNumExcludedPeriods <= 0){
			throw new IllegalArgumentException(CalendarFieldIntervalSchedule.class.getName() + " must have at least one included and one excluded period.");
		}
	}
	
	/**
	 * Return the first excluded time at or after the given time, capped at the schedule's expiry.
	 */
	@Override
	public long getNextExcludedTime(long timestamp) {
		// An excluded timestamp is its own answer, including one outside the start/expiry window.
		if (!isIncluded(timestamp)){
			return timestamp;
		}
		
		int diffInPeriods = CalendarUtil.getDiffInPeriods(mCalendarField, timestamp, getStartTime());
		// Moves forward to the first excluded period of the current cycle. Example: 2 included and
		// 3 excluded give a cycle of 5; diff 6 gives 6 % 5 = 1, so 6 + (2 - 1) = 7, the period
		// after the last included one.
		diffInPeriods += (mNumIncludedPeriods - (diffInPeriods % getRecurrencePeriods()));
		
		Calendar cal = CalendarUtil.getJavaCalendar(getStartTime());
		cal.add(mCalendarField, diffInPeriods);
		long nextExcludedTime = CalendarUtil.getStartOfPeriod(mCalendarField, cal.getTimeInMillis());
		
		// The result is capped at the expiry, because the schedule excludes everything from the
		// expiry on.
		if (nextExcludedTime > getExpiry()){
			nextExcludedTime = getExpiry();
		}
	
		return nextExcludedTime;
	}
	
	@Override
	public long getNextIncludedTime(long timestamp) {
		if (isIncluded(timestamp)){
			return timestamp;
		}

		// Before the start time nothing is included, so the start time itself is the first
		// included instant.
		if (timestamp < getStartTime()){
			return getStartTime();
		}

		int diffInPeriods = CalendarUtil.getDiffInPeriods(mCalendarField, timestamp, getStartTime());
		// Jumps to the start of the next cycle, whose first period is always included. Example:
		// cycle 5, diff 3 gives 3 + (5 - 3) = 5.
		diffInPeriods += (getRecurrencePeriods() - (diffInPeriods % getRecurrencePeriods()));
		Calendar cal = CalendarUtil.getJavaCalendar(getStartTime());
		cal.add(mCalendarField, diffInPeriods);
		long nextIncludedTime = CalendarUtil.getStartOfPeriod(mCalendarField, cal.getTimeInMillis());

		// A next cycle that would begin at or after the expiry never starts, so Long.MIN_VALUE is
		// returned to mean "none".
		if (nextIncludedTime >= getExpiry()){
			nextIncludedTime = Long.MIN_VALUE;
		}
		
		return nextIncludedTime;
	}

	@Override
	public long getPreviousExcludedTime(long timestamp) {
		if (!isIncluded(timestamp)){
			return timestamp;
		}

		int diffInPeriods = CalendarUtil.getDiffInPeriods(mCalendarField, timestamp, getStartTime());
		// Within the first included run there is no earlier excluded period inside the schedule,
		// so the instant just before the start is returned.
		if (diffInPeriods < mNumIncludedPeriods){
			return getStartTime() - 1;
		}
		// Rounds down to the start of the current cycle; the period before it is the last excluded
		// period of the previous cycle.
		diffInPeriods -= (diffInPeriods % getRecurrencePeriods());
		Calendar cal = CalendarUtil.getJavaCalendar(getStartTime());
		// Steps back one period from the cycle start; the end of that period is the latest
		// excluded instant.
		cal.add(mCalendarField, diffInPeriods - 1);
		long prevExcludedTime = CalendarUtil.getEndOfPeriod(mCalendarField, cal.getTimeInMillis());

		return prevExcludedTime;
	}

	@Override
	public long getPreviousIncludedTime(long timestamp) {
		
		if (timestamp < getStartTime()){
			return Long.MIN_VALUE;
		}
		
		// Timestamps at or past the expiry are clamped to the last instant the schedule can
		// include.
		if (timestamp >= getExpiry()){
			timestamp = getExpiry() - 1;
		}
		
		if (isIncluded(timestamp)){
			return timestamp;
		}
		
		int diffInPeriods = CalendarUtil.getDiffInPeriods(mCalendarField, timestamp, getStartTime());
		// Java precedence makes this diff -= (diff % cycle - included), which lands on the period
		// just after the current cycle's included run. Example: cycle 5 with 2 included, diff 3
		// gives 3 - (3 - 2) = 2, and stepping back one period below ends in period 1.
		diffInPeriods -= diffInPeriods % getRecurrencePeriods() - mNumIncludedPeriods;
		Calendar cal = CalendarUtil.getJavaCalendar(getStartTime());
		cal.add(mCalendarField, diffInPeriods - 1);
		long prevIncludedTime = CalendarUtil.getEndOfPeriod(mCalendarField, cal.getTimeInMillis());

		return prevIncludedTime;
	}

	/**
	 * Checks if the timestamp is inside the schedule's time period and falls into one of the
	 * included periods of its recurrence (included periods followed by excluded periods,
	 * counted from the start time).
	 */
	@Override
	public boolean isIncluded(long timestamp) {
		if (!super.isIncluded(timestamp)){
			return false;
		}
		
		// Periods are counted from the start time; the first mNumIncludedPeriods of each cycle are
		// included.
		int diffInPeriods = CalendarUtil.getDiffInPeriods(mCalendarField, timestamp, getStartTime());
		// The modulo needs a positive cycle length, which the public constructors guarantee by
		// rejecting non-positive counts.
		return (diffInPeriods % getRecurrencePeriods()) < mNumIncludedPeriods;
	}

	/**
	 * This sum is at least 2 for any object built by a public constructor.
	 */
	private int getRecurrencePeriods(){
		return mNumIncludedPeriods + mNumExcludedPeriods;
	}

	// JiBX binding support
	public static CalendarFieldIntervalSchedule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx)
			throws JiBXException {
		return new CalendarFieldIntervalSchedule();
	}

	public final CalendarFieldIntervalSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx)
			throws JiBXException {
		ctx.pushTrackedObject(this);
		// An absent attribute reads as 0, which matches the marshaller leaving zero values out.
		mCalendarField = ctx.attributeInt(null, "calendar-field", 0);
		mNumIncludedPeriods = ctx.attributeInt(null, "numIncludedPeriods", 0);
		mNumExcludedPeriods = ctx.attributeInt(null, "numExcludedPeriods", 0);
		ctx.popObject();
		return this;
	}

	public final CalendarFieldIntervalSchedule JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx)
			throws JiBXException {
		ctx.pushObject(this);
		ctx.parseToStartTag(null, "time-period-schedule");
		// The attributes of the parent schedule are read from the same element through the 2_1
		// method.
		JiBX_MonitoringPolicies_unmarshalAttr_2_1(ctx);
		ctx.parsePastStartTag(null, "time-period-schedule");
		ctx.parsePastCurrentEndTag(null, "time-period-schedule");
		ctx.popObject();
		return this;
	}

	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
		ctx.getUnmarshaller(83).unmarshal(this, ctx);
	}

	public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		MarshallingContext context = ctx;
		// Zero values are not written, so on unmarshalling they come back as the default 0.
		if (mCalendarField != 0) {
			context = context.attribute(0, "calendar-field", Utility.serializeInt(mCalendarField));
		}
		if (mNumIncludedPeriods != 0) {
			context = context.attribute(0, "numIncludedPeriods", Utility.serializeInt(mNumIncludedPeriods));
		}
		if (mNumExcludedPeriods != 0) {
			context.attribute(0, "numExcludedPeriods", Utility.serializeInt(mNumExcludedPeriods));
		}
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		ctx.startTagAttributes(0, "time-period-schedule");
		JiBX_MonitoringPolicies_marshalAttr_2_1(ctx);
		ctx.closeStartEmpty();
		ctx.popObject();
	}

	@Override
	public void marshal(IMarshallingContext ctx) throws JiBXException {
		ctx.getMarshaller(83, "com.raldaro.nitro.service.schedule.CalendarFieldIntervalSchedule").marshal(this, ctx);
	}

	@Override
	public int JiBX_getIndex() {
		return 83;
	}

}
