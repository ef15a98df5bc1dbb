/*
 * Describes a whole-day recurrence on chosen days of the week, repeated every n-th week, and
 * converts it to and from XML with JiBX. The constructor stores the day values and week interval,
 * and createActualRecurrenceSchedule combines them with the start and expiry times into one
 * CompoundSchedule. Marshalling writes an empty whole-day-recurrence-schedule element carrying the
 * superclass attributes, then a days-of-week element. Unmarshalling reads the same elements in the
 * same order, so the two sequences must change together.
 */
package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.util.Calendar;
import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;

public class WeeklyRecurrenceWholeDaySchedule extends WholeDayRecurrenceSchedule implements IUnmarshallable,
		IMarshallable
{
	/**
	 * Values matched against Calendar.DAY_OF_WEEK, such as Calendar.SUNDAY.
	 */
	private int mDaysOfWeek[];
	private int mEveryNweek;

	/**
	 * default constructor for JiBX
	 * 
	 */
	protected WeeklyRecurrenceWholeDaySchedule()
	{		
	}
	
	/**
	 * The array reference is stored as passed; the start, expiry and time zone ID go to the
	 * superclass.
	 */
	public WeeklyRecurrenceWholeDaySchedule(
			Date aStartAt, Date aExpiresAt, int[] aDaysOfWeek, int aEveryNweek, String aTimeZoneID) 
	{
		super(aStartAt, aExpiresAt, aTimeZoneID);
		
		this.mDaysOfWeek = aDaysOfWeek;
		this.mEveryNweek = aEveryNweek;
	}
	
	@Override
	protected Schedule createActualRecurrenceSchedule()
	{
		Schedule theSchedule = null;
		
		// Any value other than 1 takes the week-interval branch.
		if (mEveryNweek != 1)
		{
			// The interval schedule gets 1 and n - 1 as its last two arguments; for n = 3 those
			// are 1 and 2.
			theSchedule = new CompoundSchedule(
						new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek), 
						null, 
						new CalendarFieldIntervalSchedule(getStartTime(), getEpiryTime(), Calendar.WEEK_OF_YEAR, 1, mEveryNweek - 1));				
		}
		else
		{
			// With n = 1, the chosen weekdays are limited only by the period between the start and
			// expiry times.
			theSchedule = new CompoundSchedule(
						new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek), 
						null, 
						new TimePeriodSchedule(getStartTime(), getEpiryTime()));												
		}
		
		return theSchedule;
	}
	
	public int [] getDaysOfWeek()
	{
		return mDaysOfWeek;
	}
	
	public int getEveryNweek()
	{
		return mEveryNweek;
	}
	
	/** JiBX generated code **/
    public static final String	JiBX_bindingList	= "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    
    @Override
    public int JiBX_getIndex()
	{
		// Index 79 must match the one passed to getMarshaller and getUnmarshaller below.
		return 79;
	}
    
    public final void JiBX_MonitoringPolicies_marshal_4_0(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushObject(this);
		// The superclass attributes go on an element that is closed empty, so days-of-week is
		// written as the element after it.
		ctx.startTagAttributes(0,  "whole-day-recurrence-schedule");
		((WholeDayRecurrenceSchedule)this).JiBX_MonitoringPolicies_marshalAttr_3_1(ctx);
		ctx.closeStartEmpty();
		ctx.startTag(0, "days-of-week");
		JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(
				this.mDaysOfWeek, ctx);
		ctx.endTag(0,  "days-of-week");
		ctx.popObject();	
	}
	
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushObject(this);
		
		ctx.attribute(0, "everyNweek",
				org.jibx.runtime.Utility.serializeInt(this.mEveryNweek));
	
		ctx.popObject();	
	}
	
	@Override
	public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{	
		ctx.getMarshaller(79,"com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule" ).marshal(this, ctx);
	}
	
	public static com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_newinstance_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		return new com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule();
	}
	
	public final com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshal_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushObject(this);
		ctx.parseToStartTag(null, "whole-day-recurrence-schedule");
		((WholeDayRecurrenceSchedule)this).JiBX_MonitoringPolicies_unmarshalAttr_3_1(ctx);
		ctx.parsePastStartTag(null, "whole-day-recurrence-schedule");
		ctx.parsePastCurrentEndTag(null, "whole-day-recurrence-schedule");
		ctx.parsePastStartTag(null, "days-of-week");
		// An existing array is handed to the adapter; a new one is created only when the field is
		// null.
		int aDaysOfWeek[] = mDaysOfWeek;

		if(aDaysOfWeek == null) {
			aDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
		}
        aDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_26(aDaysOfWeek, ctx);
        mDaysOfWeek = aDaysOfWeek;
		ctx.parsePastCurrentEndTag(null, "days-of-week");
		ctx.popObject();
		return this;
	}
    
	public final com.raldaro.nitro.service.schedule.WeeklyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{
		ctx.pushTrackedObject(this);
		
		// This overload has no default value, so the everyNweek attribute is required here, while
		// marshalAttr always writes it.
		mEveryNweek = ctx.attributeInt(null, "everyNweek");
		
		ctx.popObject();
		return this;		
	}

	@Override
	public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
	{	
		ctx.getUnmarshaller(79).unmarshal(this, ctx);
	}
	/** end of JiBX generated code **/
}
