package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.schedule.WeeklyRecurrenceScheduleInterface;

import java.util.Calendar;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;

/**
 * Recurring schedule on selected days of the week, repeated every n-th week.
 */
public class WeeklyRecurrenceSchedule extends CalendarRecurrenceSchedule implements WeeklyRecurrenceScheduleInterface,
		IUnmarshallable, IMarshallable {
	/**
	 * Stored as given, not copied, so later changes to the caller's array show up here and in the
	 * nested recurrence, which holds the same array.
	 */
	private int mDaysOfWeek[];
	private int mEveryNweek;

	/**
	 * default constructor for JiBX
	 * 
	 */
	protected WeeklyRecurrenceSchedule() {
	}

	/**
	 * Create a schedule for an indefinitely repeated event.
	 * 
	 * This is a convenience constructor with no explicit expiration
	 * 
	 * @param aStartDate
	 *            the (possibly recurring) event starting time
	 * @param aDayDurationMilis
	 *            the day duration of event in milisecs
	 * @param aDaysOfWeek
	 *            the array of days of the week. Use Calendar constants(see API for
	 *            GregorianCalendar, e.g., Calendar.SUNDAY )
	 * @param aEveryNweek
	 *            installment comes each n weeks ( every week => n=1, every second
	 *            week => n=2, etc.)
	 */
	public WeeklyRecurrenceSchedule(Date aStartDate, long aDayDurationMilis, int[] aDaysOfWeek, int aEveryNweek) {
		// Delegates with a null expiry, so the schedule has no explicit end.
		this(aStartDate, aDayDurationMilis, aDaysOfWeek, aEveryNweek, null);
	}

	/**
	 * Create a schedule for an indefinitely repeated event.
	 * 
	 * @param aStartDate
	 *            the (possibly recurring) event starting time
	 * @param aDayDurationMilis
	 *            the day duration of event in milisecs
	 * @param aDaysOfWeek
	 *            the array of days of the week. Use Calendar constants(see API for
	 *            GregorianCalendar, e.g., Calendar.SUNDAY )
	 * @param aEveryNweek
	 *            installment comes each n weeks ( every week => n=1, every second
	 *            week => n=2, etc.)
	 * @param aExpiresAt
	 *            the expiry time
	 */
	public WeeklyRecurrenceSchedule(Date aStartDate, long aDayDurationMilis, int[] aDaysOfWeek, int aEveryNweek, Date aExpiresAt) {
		// The calendar schedule gets its own whole-day weekly recurrence built from the same days
		// and interval. The getters read those values back from it whenever it is present.
		super(aStartDate, aDayDurationMilis, aExpiresAt,
				new CalendarDayBeginEndTimeSchedule(aStartDate, aDayDurationMilis,
						new WeeklyRecurrenceWholeDaySchedule(aStartDate, null, aDaysOfWeek, aEveryNweek, null), null));

		// Kept here as well because createActualSchedule and the marshal methods read these fields
		// directly, not through the nested recurrence.
		this.mDaysOfWeek = aDaysOfWeek;
		this.mEveryNweek = aEveryNweek;
	}

	/**
	 * Create a schedule for repeated event limited to a given time period
	 * 
	 * This is a convenience constructor with no explicit expiration
	 * 
	 * @param aStartDate
	 *            the (possibly recurring) event starting time
	 * @param aEndDate
	 *            the (possibly recurring) event termination time
	 * @param aDaysOfWeek
	 *            the array of days of the week. Use Calendar constants(see API for
	 *            GregorianCalendar, e.g., Calendar.SUNDAY )
	 * @param aEveryNweek
	 *            installment comes each n weeks ( every week => n=1, every second
	 *            week => n=2, etc.)
	 */
	public WeeklyRecurrenceSchedule(Date aStartDate, Date aEndDate, int[] aDaysOfWeek, int aEveryNweek) {
		this(aStartDate, aEndDate, aDaysOfWeek, aEveryNweek, null);
	}

	/**
	 * Create a schedule for repeated event limited to a given time period
	 * 
	 * @param aStartDate
	 *            the (possibly recurring) event starting time
	 * @param aEndDate
	 *            the (possibly recurring) event termination time
	 * @param aDaysOfWeek
	 *            the array of days of the week. Use Calendar constants(see API for
	 *            GregorianCalendar, e.g., Calendar.SUNDAY )
	 * @param aEveryNweek
	 *            installment comes each n weeks ( every week => n=1, every second
	 *            week => n=2, etc.)
	 * @param aExpiresAt
	 *            time when this schedule expires
	 */
	public WeeklyRecurrenceSchedule(Date aStartDate, Date aEndDate, int[] aDaysOfWeek, int aEveryNweek, Date aExpiresAt) {
		// Same nesting as the duration-based constructor, except that the day span is given as an
		// end date.
		super(aStartDate, aEndDate, aExpiresAt,
				new CalendarDayBeginEndTimeSchedule(aStartDate, aEndDate, new WeeklyRecurrenceWholeDaySchedule(aStartDate, null, aDaysOfWeek, aEveryNweek, null), null));

		// Same array reference as the nested recurrence, as in the other constructor.
		this.mDaysOfWeek = aDaysOfWeek;
		this.mEveryNweek = aEveryNweek;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raldaro.nitro.service.schedule.WrapperSchedule#createActualSchedule()
	 */
	@Override
	protected Schedule createActualSchedule() {
		Schedule theSchedule = null;

		// Only n = 1 skips the week interval. Any other value, including 0 from a missing
		// attribute, takes the interval branch with n - 1 as the last argument: for n = 3 that is
		// 2, and for n = 0 it is -1.
		if (mEveryNweek != 1) {
			// The week interval is anchored at the start of the DATE period containing mStartTime,
			// not at mStartTime itself.
			theSchedule = new CalendarBasedSchedule(mStartTime, mDuration, this.mExpiry, new CompoundSchedule(
					new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek), null, new CalendarFieldIntervalSchedule(CalendarUtil
							.getStartOfPeriod(Calendar.DATE, mStartTime), Calendar.WEEK_OF_YEAR, 1, mEveryNweek - 1)));
		}
		else {
			theSchedule = new CalendarBasedSchedule(mStartTime, mDuration, this.mExpiry, new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek));
		}

		return theSchedule;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raldaro.nitro.service.sl.interfaces.schedule.WeeklyRecurrenceScheduleInterface#getDaysOfWeek()
	 */
	public int[] getDaysOfWeek() {
		// After unmarshalling, the nested recurrence carries its own days, so it is preferred over
		// the local copy. The cast throws ClassCastException if the recurrence is any other type.
		if (this.mCalendarSchedule != null) {
			return ((WeeklyRecurrenceWholeDaySchedule) this.mCalendarSchedule.getRecurrence()).getDaysOfWeek();
		}

		return this.mDaysOfWeek;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raldaro.nitro.service.sl.interfaces.schedule.WeeklyRecurrenceScheduleInterface#getEveryNweek()
	 */
	public int getEveryNweek() {
		// mEveryNweek falls back to 0 when the everyNweek attribute is absent, so the nested
		// recurrence is the more reliable source when present.
		if (this.mCalendarSchedule != null) {
			return ((WeeklyRecurrenceWholeDaySchedule) this.mCalendarSchedule.getRecurrence()).getEveryNweek();
		}

		return this.mEveryNweek;
	}

	/** JiBX generated code **/
	public static final String	JiBX_bindingList	= "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	/**
	 * Must stay equal to the index passed to getMarshaller and getUnmarshaller in marshal() and
	 * unmarshal().
	 */
	public int JiBX_getIndex()
	{
		return 73;
	}

	/**
	 * Child order is days-of-week, then the calendar schedule, then the effective period. The
	 * unmarshal method reads them in exactly this order, so both must change together.
	 */
	public final void JiBX_MonitoringPolicies_marshal_4_0(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushObject(this);
		ctx.startTag(0, "days-of-week");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(
				this.mDaysOfWeek, ctx);
		ctx.endTag(0,  "days-of-week");
		
		// A null child is simply omitted, and unmarshalling turns an absent child back into null.
		if(this.mCalendarSchedule != null) {
			CalendarDayBeginEndTimeSchedule mCalendarSchedule_item = this.mCalendarSchedule;
			((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller(76,"com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule" ).marshal(mCalendarSchedule_item, ctx);
		}
		
		if(this.mEffectivePeriodSchedule != null) {
			CalendarTimePeriodSchedule mEffectivePeriodSchedule_item = this.mEffectivePeriodSchedule;
			((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller(70,"com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule" ).marshal(mEffectivePeriodSchedule_item, ctx);
		}
		
		ctx.popObject();	
	}
	
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushObject(this);
		
		org.jibx.runtime.impl.MarshallingContext attr_off = ctx;
		
		// Zero values are not written. The reader defaults each missing attribute to 0, so a zero
		// still round-trips.
		if( this.mStartTime != 0) attr_off = attr_off.attribute(0, "start-time",
				org.jibx.runtime.Utility.serializeLong(this.mStartTime));
	
		if( this.mExpiry != 0) attr_off = attr_off.attribute(0, "expiry",
				org.jibx.runtime.Utility.serializeLong(this.mExpiry));
	
		if( this.mDuration !=0) attr_off = attr_off.attribute(0, "duration",
				org.jibx.runtime.Utility.serializeLong(this.mDuration));
	
		// The returned context is not kept because this is the last attribute written.
		if( this.mEveryNweek !=0) attr_off.attribute(0, "everyNweek",
				org.jibx.runtime.Utility.serializeInt(this.mEveryNweek));
	
		ctx.popObject();	
	}
	
	public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.getMarshaller(73,"com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule" ).marshal(this, ctx);
	}
	
	public static com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		return new com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule();
	}
	
	public final com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshal_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushObject(this);
		
		ctx.parsePastStartTag(null, "days-of-week");
		// An existing array is handed to the adapter. A new one is created only when the field is
		// null.
		int aDaysOfWeek[] = mDaysOfWeek;

		if(aDaysOfWeek == null) {
			aDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
		}
		aDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_26(aDaysOfWeek, ctx);
		mDaysOfWeek = aDaysOfWeek;
		ctx.parsePastCurrentEndTag(null, "days-of-week");

		CalendarDayBeginEndTimeSchedule mCalendarSchedule_item = mCalendarSchedule;

		// Both children are optional. An absent element sets the field to null and discards any
		// earlier value.
		boolean mCalendarSchedule_class = ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller(76).isPresent(ctx);

		mCalendarSchedule_item = mCalendarSchedule_class ? (com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule)((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller(76).unmarshal(
				mCalendarSchedule_item, ctx) : null;

		mCalendarSchedule = mCalendarSchedule_item;

		CalendarTimePeriodSchedule mEffectivePeriodSchedule_item = mEffectivePeriodSchedule;
		
		boolean mEffectivePeriodSchedule_class = ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller(70).isPresent(ctx);
		
		mEffectivePeriodSchedule_item = mEffectivePeriodSchedule_class ? (com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule)((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller(70).unmarshal(mEffectivePeriodSchedule_item, ctx) : null;
		
		mEffectivePeriodSchedule = mEffectivePeriodSchedule_item;

		
		ctx.popObject();
		return this;
	}
    
	public final com.raldaro.nitro.service.schedule.WeeklyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushTrackedObject(this);
		
		mStartTime = ctx.attributeLong(null, "start-time", 0L);
		
		mExpiry = ctx.attributeLong(null, "expiry", 0L);
		
		mDuration = ctx.attributeLong(null, "duration", 0L);
		
		// Defaults to 0 when absent, which sends createActualSchedule into the interval branch.
		mEveryNweek = ctx.attributeInt(null, "everyNweek", 0);
		
		ctx.popObject();
		return this;		
	}

	public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.getUnmarshaller(73).unmarshal(this, ctx);
	}
	/** end of JiBX generated code **/
}
