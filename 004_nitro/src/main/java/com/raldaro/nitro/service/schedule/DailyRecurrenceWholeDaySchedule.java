/*
 * Builds a whole-day schedule that repeats every N days and reads and writes it as XML through the
 * JiBX runtime. createActualRecurrenceSchedule chooses the underlying schedule from mEveryNday: a
 * plain TimePeriodSchedule for 1, otherwise a CalendarFieldIntervalSchedule stepping over
 * day-of-month. The marshal and unmarshal entry points hand the work to the marshaller and
 * unmarshaller found at index 78, the same value JiBX_getIndex returns. The _4_0 attribute methods
 * carry everyNday, while the _4_0 element methods handle an empty whole-day-recurrence-schedule
 * element whose attributes come from the superclass's _3_1 methods. Each of these pushes this
 * object onto the context first and pops it after, so pushes and pops must stay paired.
 */
package com.raldaro.nitro.service.schedule;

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

public class DailyRecurrenceWholeDaySchedule extends WholeDayRecurrenceSchedule implements IUnmarshallable, IMarshallable
{

	/**
	 * Recurrence step in days, where 1 means every day; set by the public constructor or from the
	 * everyNday attribute, and left at 0 by the protected constructor until that attribute is
	 * read.
	 */
	private int mEveryNday;
	/**
	 * Pipe-delimited list of binding factory class names, kept in a static field that the JiBX
	 * runtime looks up by name to find this class's binding.
	 */
	public final static String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

	/**
	 * Used by JiBX_MonitoringPolicies_newinstance_4_0 to make an empty object that unmarshalling
	 * then fills in.
	 */
	protected DailyRecurrenceWholeDaySchedule()
	{
		
	}
	
	public DailyRecurrenceWholeDaySchedule(Date startTime, Date endTime,
			int everyNday, String timeZoneId)
	{
		super(startTime, endTime, timeZoneId);
		mEveryNday = everyNday;
	}
	@Override
	protected Schedule createActualRecurrenceSchedule()
	{
		Schedule schedule;
		// Every value other than 1 takes this branch, including 0 and negatives, which are not
		// range-checked here: 3 passes an interval argument of 2, and 0 passes -1.
		if(mEveryNday != 1 )
		{
			// skip (everyNday - 1) days between each active day
			schedule =  new CalendarFieldIntervalSchedule(getStartTime(), getEpiryTime(), 
						Calendar.DAY_OF_MONTH, 1, mEveryNday-1);
		}
		else
		{
			// A step of 1 leaves no days to skip, so the whole span from start to expiry is one
			// continuous period.
			schedule =   new TimePeriodSchedule(getStartTime(), getEpiryTime());
		}
		return schedule;
	}

	public int getEveryNday()
	{
		return mEveryNday;
	}
	
	public static DailyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ictx) throws JiBXException
	{
		return new DailyRecurrenceWholeDaySchedule();
	}

	/**
	 * Reads only everyNday, as an int, from the start tag the caller has already positioned the
	 * context on; it does not move past that tag.
	 */
	public final DailyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ictx) throws JiBXException
	{
		ictx.pushTrackedObject(this);
		mEveryNday = ictx.attributeInt(null, "everyNday");
		ictx.popObject();
		return this;
	}

	/**
	 * Reads an empty whole-day-recurrence-schedule element: the superclass attributes are taken
	 * while on the start tag, and the end tag is consumed directly after it, so child content is
	 * not expected.
	 */
	public final DailyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ictx) throws JiBXException
	{
		ictx.pushObject(this);
		ictx.parseToStartTag(null, "whole-day-recurrence-schedule");
		super.JiBX_MonitoringPolicies_unmarshalAttr_3_1(ictx);
		ictx.parsePastStartTag(null, "whole-day-recurrence-schedule");
		ictx.parsePastCurrentEndTag(null, "whole-day-recurrence-schedule");
		ictx.popObject();
		return this;
	}

	public void unmarshal(IUnmarshallingContext ictx) throws JiBXException
	{
		// Index 78 must match the one used in marshal and returned by JiBX_getIndex, or a
		// different unmarshaller would be picked.
		ictx.getUnmarshaller(78).unmarshal(this, ictx);
	}

	/**
	 * Must run while a start tag is still open, because it adds everyNday as an attribute in
	 * namespace index 0.
	 */
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		ctx.attribute(0, "everyNday", Utility.serializeInt(mEveryNday));
		ctx.popObject();
	}

	public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException
	{
		ctx.pushObject(this);
		ctx.startTagAttributes(0, "whole-day-recurrence-schedule");
		super.JiBX_MonitoringPolicies_marshalAttr_3_1(ctx);
		// closeStartEmpty writes a self-closing tag, which matches the unmarshal side expecting
		// the end tag right after the start tag.
		ctx.closeStartEmpty();
		ctx.popObject();
	}

	public void marshal(IMarshallingContext octx) throws JiBXException
	{
		octx.getMarshaller(78, "com.raldaro.nitro.service.schedule.DailyRecurrenceWholeDaySchedule").marshal(this, octx);
	}

	/**
	 * Kept equal to the index used by marshal and unmarshal so the runtime resolves this object to
	 * the same binding entry.
	 */
	public int JiBX_getIndex()
	{
		return 78;
	}

}
