/*
 * Builds a whole-day recurrence that picks calendar days once a month, or every N months, and
 * reads and writes its settings as XML through JiBX. A day is chosen either by a list of dates in
 * the month or by a week of the month plus a list of weekdays; a non-null weekday array selects
 * the second mode. createActualRecurrenceSchedule turns these fields into a tree of calendar
 * schedules bounded by the inherited start and expiry times. The unmarshal and marshal methods
 * must handle the child elements in the same order: the inherited element, then days-of-week, then
 * days-of-month.
 */
package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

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

public class MonthlyRecurrenceWholeDaySchedule extends WholeDayRecurrenceSchedule
		implements IUnmarshallable, IMarshallable {

	private int mEveryNmonth; // e.g. every 3 months, every 6 months
	private int[] mDaysOfMonth;
	/**
	 * A non-null value switches the schedule to week-of-month mode; null means dates from
	 * mDaysOfMonth are used.
	 */
	private int[] mDaysOfWeek;
	private int mWeekOfMonth;
	
	
	/**
	 * Left without arguments so the JiBX factory method can create an empty instance before
	 * unmarshalling fills in the fields.
	 */
	protected MonthlyRecurrenceWholeDaySchedule() {
	}
	
	public MonthlyRecurrenceWholeDaySchedule(Date startTime, Date expiryTime, int dayOfMonth, int weekOfMonth, int[] daysOfWeek, int everyNmonth, String timeZoneId) {
		super(startTime, expiryTime, timeZoneId);

		// The single day is wrapped in a one-element array even in weekday mode, where callers
		// pass 0 and get {0}.
		mDaysOfMonth = new int[] { dayOfMonth };
		mDaysOfWeek = daysOfWeek;
		mEveryNmonth = everyNmonth;
		mWeekOfMonth = weekOfMonth;
	}
	
	public MonthlyRecurrenceWholeDaySchedule(Date startTime, Date expiryTime, int[] daysOfMonth, int weekOfMonth, int[] daysOfWeek, int everyNmonth, String timeZoneId) {
		super(startTime, expiryTime, timeZoneId);

		// The caller's array is stored as given, so later changes to it change this schedule.
		mDaysOfMonth = daysOfMonth;
		mDaysOfWeek = daysOfWeek;
		mEveryNmonth = everyNmonth;
		mWeekOfMonth = weekOfMonth;
	}
	
	@Override
	protected Schedule createActualRecurrenceSchedule() {
		Schedule daySelectionSchedule;
		// Weekday mode pairs a seven-day window of the month with the listed weekdays, so exactly
		// one of each weekday can fall in the window.
		if (isUsingDaysOfWeek()) {
			daySelectionSchedule = new CompoundSchedule(
					new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, getDaysOfWeekInMonth(mWeekOfMonth)),
					null,
					new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek)
					);
		} else {
			daySelectionSchedule = new CalendarFieldValuesSchedule(Calendar.DATE, mDaysOfMonth);
		}

		Schedule schedule;
		// Any value other than 1, including 0 from a bare XML attribute, takes the interval
		// branch; for every 3 months the last argument passed is 2.
		if (mEveryNmonth != 1) {
			schedule = new CompoundSchedule(
					daySelectionSchedule,
					null,
					new CalendarFieldIntervalSchedule(getStartTime(), getEpiryTime(), Calendar.MONTH, 1, mEveryNmonth - 1));
		} else {
			// Even a plain monthly schedule is combined with a time period, so it is still limited
			// to the start and expiry times.
			schedule = new CompoundSchedule(
					daySelectionSchedule,
					null,
					new TimePeriodSchedule(getStartTime(), getEpiryTime()));
		}
		
		return schedule;
	}
	
	
	/**
	 * The days of the month that hold the given occurrence of a weekday: 1 to 7 for the first,
	 * 8 to 14 for the second and so on, and -7 to -1 (the last seven days) for the last (-1).
	 */
	static int[] getDaysOfWeekInMonth(int weekOfMonth) {
		// Worked values: week 3 gives 7*3-6 = 15, so days 15 to 21; week -2 gives -14, so days -14
		// to -8; week 0 takes the second branch and gives days 0 to 6.
		int firstDay = (weekOfMonth > 0) ? 7 * weekOfMonth - 6 : 7 * weekOfMonth;
		int[] days = new int[7];
		for (int i = 0; i < days.length; i++) {
			days[i] = firstDay + i;
		}
		return days;
	}
	
	public boolean isUsingDaysOfWeek() {
		return (mDaysOfWeek != null);
	}

	public int[] getDaysOfMonth() {
		return mDaysOfMonth;
	}

	public int[] getDaysOfWeek() {
		return mDaysOfWeek;
	}
	
	public int getEveryNmonth() {
		return mEveryNmonth;
	}
	
	public int getWeekOfMonth() {
		return mWeekOfMonth;
	}
	
	public static final String JiBX_bindingList =
		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	public static MonthlyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException {
		return new MonthlyRecurrenceWholeDaySchedule();
	}

	public final MonthlyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		
		// These overloads take no default value, unlike the attributes read elsewhere with a
		// fallback of 0.
		this.mWeekOfMonth = ctx.attributeInt(null, "weekOfMonth");
		this.mEveryNmonth = ctx.attributeInt(null, "everyNmonth");
		
		ctx.popObject();
		return this;
	}

	public final MonthlyRecurrenceWholeDaySchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		
	    // The inherited settings are held as attributes of an empty nested element, so the end tag
	    // is passed right after the start tag.
	    ctx.parseToStartTag(null, "whole-day-recurrence-schedule");
	    JiBX_MonitoringPolicies_unmarshalAttr_3_1(ctx);
	    ctx.parsePastStartTag(null, "whole-day-recurrence-schedule");
	    
	    ctx.parsePastCurrentEndTag(null, "whole-day-recurrence-schedule");
	    
		if (ctx.isAt(null, "days-of-week")) {
			ctx.parsePastStartTag(null, "days-of-week");
						// An existing array is handed to the adapter for reuse; a new one is made
						// only when the field is null.
						int[] daysOfWeek = mDaysOfWeek;
			if (daysOfWeek == null) {
				daysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
			}
			mDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_26(daysOfWeek, ctx);
			ctx.parsePastCurrentEndTag(null, "days-of-week");
		} else {
			// A missing element resets the field to null, which puts the schedule in date mode.
			mDaysOfWeek = (int[])null;
		}
		
		if (ctx.isAt(null, "days-of-month")) {
			ctx.parsePastStartTag(null, "days-of-month");
						int[] daysOfMonth = mDaysOfMonth;
			if (daysOfMonth == null) {
				daysOfMonth = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
			}
			mDaysOfMonth = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_26(daysOfMonth, ctx);
			ctx.parsePastCurrentEndTag(null, "days-of-month");
		} else {
			mDaysOfMonth = (int[])null;
		}
		ctx.popObject();
		return this;
	}
	
	/*
	 * Sets the values of this object from the given unmarshalling context, using the unmarshaller
	 * registered for this class's mapping index.
	 * 
	 * @param ctx  the unmarshalling context to read from
	 * @throws JiBXException on any parsing error
	 */
	@Override
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {ctx.getUnmarshaller(80).unmarshal(this, ctx);}
	
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException {ctx.pushObject(this);
		
		{
			
			// Both attributes are written every time, even when zero, because reading them back
			// requires them.
			ctx.attribute(0, "weekOfMonth", Utility.serializeInt(mWeekOfMonth))
			.attribute(0, "everyNmonth", Utility.serializeInt(mEveryNmonth));
		}
		ctx.popObject();
	}
	
	public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException {ctx.pushObject(this);
		
      // The nested element is closed as empty, matching the start-then-end parse in unmarshal.
      ctx.startTagAttributes(0, "whole-day-recurrence-schedule");
          JiBX_MonitoringPolicies_marshalAttr_3_1(ctx);ctx.closeStartEmpty();
		
		if (mDaysOfWeek != null) {
			int[] daysOfWeek = mDaysOfWeek;ctx.startTag(0, "days-of-week");
			
		   JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(daysOfWeek, ctx);
		   ctx.endTag(0, "days-of-week");
		}
		// This is written after days-of-week because unmarshal checks for the two elements in that
		// order.
		if (mDaysOfMonth != null) {
			int[] daysOfMonth = mDaysOfMonth;ctx.startTag(0, "days-of-month");
			
		   JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(daysOfMonth, ctx);
		   ctx.endTag(0, "days-of-month");
		}
		ctx.popObject();
   }
	
	
	/*
	 * Writes this object to the given marshalling context, using the marshaller registered for
	 * this class's mapping index.
	 * 
	 * @param ctx  the marshalling context to write to
	 * @throws JiBXException on any serialization error
	 */
	@Override
	public void marshal(IMarshallingContext ctx) throws JiBXException {ctx.getMarshaller(80, "com.raldaro.nitro.service.schedule.MonthlyRecurrenceWholeDaySchedule").marshal(this, ctx);}

	/**
		 * Returns the mapping index for the object
		 */@Override
	public int JiBX_getIndex() {return 80;}

}
