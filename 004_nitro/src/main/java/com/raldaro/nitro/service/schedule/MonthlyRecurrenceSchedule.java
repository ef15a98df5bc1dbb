package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;
import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;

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

/**
 * Class for creating Schedules with monthly recurrence.
 *
 */
public class MonthlyRecurrenceSchedule extends CalendarRecurrenceSchedule
		implements MonthlyRecurrenceScheduleInterface, IUnmarshallable, IMarshallable {

	/**
	 * Only one of two modes is active at a time. Day-of-month mode leaves mDaysOfWeek null and
	 * mWeekOfMonth 0, and week mode sets mDayOfMonth to 0.
	 */
	private int mDayOfMonth;
	private int mWeekOfMonth;
	private int[] mDaysOfWeek;
	/**
	 * This is the month interval. The value 1 means every month, and any other value adds a
	 * month-interval filter that skips mEveryNmonth - 1 months.
	 */
	private int mEveryNmonth;		

	///// CONSTRUCTORS /////

	MonthlyRecurrenceSchedule() {
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param duration   the duration of the event
	 * @param dayOfMonth  the day of the month
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 */
	public MonthlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int everyNmonth) {
		this(startTime, duration, dayOfMonth, everyNmonth, null);
	}
		
	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param duration   the duration of the event
	 * @param dayOfMonth  the day of the month
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 * @param expiry  the date after which this schedule has expired
	 */
	public MonthlyRecurrenceSchedule(Date startTime, long duration, int dayOfMonth, int everyNmonth, Date expiry) {
		// The whole-day recurrence built here has no expiry and no time zone, and its day-of-week
		// array is null, so its isUsingDaysOfWeek() is false. The getters read this recurrence
		// back once mCalendarSchedule is set.
		super(startTime, duration, expiry,
				new CalendarDayBeginEndTimeSchedule(startTime, duration, 
						new MonthlyRecurrenceWholeDaySchedule(startTime, null, dayOfMonth, 0, null, everyNmonth, null), null));
	
		mDayOfMonth = dayOfMonth;
		mEveryNmonth = everyNmonth;
		// A null mDaysOfWeek is what marks this schedule as day-of-month when mCalendarSchedule is
		// null, so it must stay null here.
		mDaysOfWeek = null;
		mWeekOfMonth = 0;
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the week of a certain week of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param duration   the duration of the event
	 * @param weekOfMonth  the week of the month
	 * @param daysOfWeek the specific days of the week (possible values: Calendar.SUNDAY, Calendar.MONDAY, etc)
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 */
	public MonthlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int everyNmonth) {
		this(startTime, duration, weekOfMonth, daysOfWeek, everyNmonth, null);
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the week of a certain week of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param duration   the duration of the event
	 * @param weekOfMonth  the week of the month
	 * @param daysOfWeek the specific days of the week (possible values: Calendar.SUNDAY, Calendar.MONDAY, etc)
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 * @param expiry  the date after which this schedule has expired
	 */
	public MonthlyRecurrenceSchedule(Date startTime, long duration, int weekOfMonth, int[] daysOfWeek, int everyNmonth, Date expiry) {
		// Day-of-month is passed as 0 because week mode ignores it, and the days-of-week array
		// becomes the mode marker in the nested recurrence.
		super(startTime, duration, expiry, 
				new CalendarDayBeginEndTimeSchedule(startTime, duration, 
						new MonthlyRecurrenceWholeDaySchedule(startTime, null, 0, weekOfMonth, daysOfWeek, everyNmonth, null), null));
	
		mWeekOfMonth = weekOfMonth;
		// The caller's array is stored as given, not copied, and the same reference goes into the
		// nested recurrence. Changing it later alters both.
		mDaysOfWeek = daysOfWeek;
		mEveryNmonth = everyNmonth;
		// A dayOfMonth of 0 is never written out when marshalling, so a week-mode schedule
		// round-trips without a dayOfMonth attribute.
		mDayOfMonth = 0;
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param endTime    the end time of the event
	 * @param dayOfMonth  the day of the month
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 */
	public MonthlyRecurrenceSchedule(Date startTime, Date endTime, int dayOfMonth, int everyNmonth) {
		this(startTime, endTime, dayOfMonth, everyNmonth, null);
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param endTime    the end time of the event
	 * @param dayOfMonth  the day of the month
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 * @param expiry  the date after which this schedule has expired
	 */
	public MonthlyRecurrenceSchedule(Date startTime, Date endTime, int dayOfMonth, int everyNmonth, Date expiry) {
		super(startTime, endTime, expiry, 
				new CalendarDayBeginEndTimeSchedule(startTime, endTime, 
						new MonthlyRecurrenceWholeDaySchedule(startTime, null, dayOfMonth, 0, null, everyNmonth, null), null));
	
		mDayOfMonth = dayOfMonth;
		mEveryNmonth = everyNmonth;
		mDaysOfWeek = null;
		mWeekOfMonth = 0;
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the week of a certain week of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param endTime    the end time of the event
	 * @param weekOfMonth  the week of the month
	 * @param daysOfWeek the specific days of the week (possible values: Calendar.SUNDAY, Calendar.MONDAY, etc)
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 */
	public MonthlyRecurrenceSchedule(Date startTime, Date endTime, int weekOfMonth, int[] daysOfWeek, int everyNmonth) {
		this(startTime, endTime, weekOfMonth, daysOfWeek, everyNmonth, null);
	}

	/**
	 * Creates a monthly recurrence schedule that happens on the specified day of the week of a certain week of the month.
	 *
	 * @param startTime  the time at which this triggers to start firing
	 * @param endTime    the end time of the event
	 * @param weekOfMonth  the week of the month
	 * @param daysOfWeek the specific days of the week (possible values: Calendar.SUNDAY, Calendar.MONDAY, etc)
	 * @param everyNmonth  the number of months between instances of the scheduled event e.g. 1 for every month
	 *        3 for every three months.
	 * @param expiry  the date after which this schedule has expired
	 */
	public MonthlyRecurrenceSchedule(Date startTime, Date endTime, int weekOfMonth, int[] daysOfWeek, int everyNmonth, Date expiry) {
		super(startTime, endTime, expiry, 
				new CalendarDayBeginEndTimeSchedule(startTime, endTime, 
						new MonthlyRecurrenceWholeDaySchedule(startTime, null, 0, weekOfMonth, daysOfWeek, everyNmonth, null), null));
	
		mWeekOfMonth = weekOfMonth;
		mDaysOfWeek = daysOfWeek;
		mEveryNmonth = everyNmonth;
		mDayOfMonth = 0;
	}

	@Override
	protected Schedule createActualSchedule() {
		Schedule daySelectionSchedule;
		// Week mode fires only on days that match both the week of the month and one of the listed
		// weekdays. For example, week 2 with Calendar.MONDAY gives the second Monday of each month.
		if (isUsingDaysOfWeek()) {
			daySelectionSchedule = new CompoundSchedule(
					new CalendarFieldValuesSchedule(Calendar.DAY_OF_MONTH, MonthlyRecurrenceWholeDaySchedule.getDaysOfWeekInMonth(mWeekOfMonth)),
					null,
					new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, mDaysOfWeek)
					);
		} else {
			daySelectionSchedule = new CalendarFieldValuesSchedule(Calendar.DATE, mDayOfMonth);
		}

		Schedule schedule;
		// When everyNmonth is 3, the interval schedule is counted from the start of the start day,
		// taking 1 month and then skipping 2. So a March start fires in March, June, September and
		// so on. An everyNmonth of 0 also takes this branch and passes a skip of -1.
		if (mEveryNmonth != 1) {
			schedule = new CalendarBasedSchedule(mStartTime, mDuration, mExpiry, new CompoundSchedule(
					daySelectionSchedule,
					null,
					new CalendarFieldIntervalSchedule(CalendarUtil.getStartOfPeriod(Calendar.DATE, mStartTime), Calendar.MONTH, 1, mEveryNmonth - 1)));
		} else {
			schedule = new CalendarBasedSchedule(mStartTime, mDuration, mExpiry, daySelectionSchedule);
		}
		
		return schedule;
	}
	
	/**
	 * Gets the day of the month for which this schedule runs.
	 */
	public int getDayOfMonth() {
		// Once the nested calendar schedule exists, the getters read from its recurrence rather
		// than from the local fields. After unmarshalling, only that recurrence carries the
		// values, because the local fields are not rebuilt from it.
		if (mCalendarSchedule != null) {
			// This takes the first entry only. If the recurrence holds several days of month, the
			// rest are not returned. In week mode the value is the 0 that was stored at
			// construction.
			return ((MonthlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence()).getDaysOfMonth()[0];
		} else {
			return mDayOfMonth;
		}
	}

	/**
	 * Gets the days of the week for which this schedule runs (possible values: Calendar.SUNDAY, Calendar.MONDAY, etc)
	 */
	public int[] getDaysOfWeek() {
		if (mCalendarSchedule != null) {
			return ((MonthlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence()).getDaysOfWeek();
		} else {
			return mDaysOfWeek;
		}
	}
	
	/**
	 * Gets the number of months between runs of this schedule
	 */
	public int getEveryNmonth() {
		if (mCalendarSchedule != null) {
			return ((MonthlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence()).getEveryNmonth();
		} else {
			return mEveryNmonth;
		}
	}

	/**
	 * Gets the week of the month for which this schedule runs
	 */
	public int getWeekOfMonth() {
		if (mCalendarSchedule != null) {
			return ((MonthlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence()).getWeekOfMonth();
		} else {
			return mWeekOfMonth;
		}
	}
	
	/**
	 * Whether or not this schedule runs on the days of the week.
	 */
	public boolean isUsingDaysOfWeek() {
		if (mCalendarSchedule != null) {
			return ((MonthlyRecurrenceWholeDaySchedule)mCalendarSchedule.getRecurrence()).isUsingDaysOfWeek();
		} else {
			// This fallback applies only while there is no calendar schedule, such as after
			// unmarshalling a document that has none.
			return mDaysOfWeek != null;
		}
	}
	
	public static final String JiBX_bindingList =
		"|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
	
	public static MonthlyRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx) throws JiBXException {
		return new MonthlyRecurrenceSchedule();
	}

	/**
	 * A missing attribute reads as 0. This matches the marshaller, which leaves out zero values,
	 * so those fields round-trip as 0.
	 */
	public final MonthlyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushTrackedObject(this);
		
		this.mStartTime = ctx.attributeLong(null, "start-time", 0L);
		this.mExpiry = ctx.attributeLong(null, "expiry", 0L);
		this.mDuration = ctx.attributeLong(null, "duration", 0L);
		this.mDayOfMonth = ctx.attributeInt(null, "dayOfMonth", 0);
		this.mWeekOfMonth = ctx.attributeInt(null, "weekOfMonth", 0);
		this.mEveryNmonth = ctx.attributeInt(null, "everyNmonth", 0);
		
		ctx.popObject();
		return this;
	}

	public final MonthlyRecurrenceSchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx) throws JiBXException {
		ctx.pushObject(this);
		
		// When the element is absent, mDaysOfWeek is set to null, which puts the fallback getters
		// into day-of-month mode.
		if (ctx.isAt(null, "days-of-week")) {
			ctx.parsePastStartTag(null, "days-of-week");
						// An existing array is handed to the adapter for reuse, and a new one is
						// created only when the field is null.
						int[] daysOfWeek = mDaysOfWeek;
			if (daysOfWeek == null) {
				daysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
			}
			mDaysOfWeek = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_26(daysOfWeek, ctx);
			ctx.parsePastCurrentEndTag(null, "days-of-week");
		} else {
			mDaysOfWeek = (int[])null;
		}
		
			       // The child elements must appear in the same order the marshaller writes them:
			       // days-of-week, then the calendar schedule (index 76), then the effective
			       // period (index 70).
			       CalendarDayBeginEndTimeSchedule calendarSchedule;if (!ctx.getUnmarshaller(76).isPresent(ctx)) {
			        calendarSchedule = null;
			       } else {
			        CalendarDayBeginEndTimeSchedule existingCalendarSchedule = mCalendarSchedule;
			        calendarSchedule = (CalendarDayBeginEndTimeSchedule)ctx.getUnmarshaller(76).unmarshal(existingCalendarSchedule, ctx);
			       }mCalendarSchedule = calendarSchedule;
			    
			       CalendarTimePeriodSchedule effectivePeriodSchedule;if (!ctx.getUnmarshaller(70).isPresent(ctx)) {
			        effectivePeriodSchedule = null;
			       } else {
			        CalendarTimePeriodSchedule existingPeriodSchedule = mEffectivePeriodSchedule;
			        effectivePeriodSchedule = (CalendarTimePeriodSchedule)ctx.getUnmarshaller(70).unmarshal(existingPeriodSchedule, ctx);
			       }mEffectivePeriodSchedule = effectivePeriodSchedule;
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
	public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {ctx.getUnmarshaller(74).unmarshal(this, ctx);}
	
	public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException {ctx.pushObject(this);
		
		MarshallingContext tmpctx = ctx;
		
		long startTime = mStartTime;
		if (startTime != 0L) {
			
			tmpctx = tmpctx.attribute(0, "start-time", Utility.serializeLong(startTime));
		}
		
		long expiry = mExpiry;
		if (expiry != 0L) {
			
			tmpctx = tmpctx.attribute(0, "expiry", Utility.serializeLong(expiry));
		}
		
		long duration = mDuration;
		if (duration != 0L) {
			
			tmpctx = tmpctx.attribute(0, "duration", Utility.serializeLong(duration));
		}
		
		int dayOfMonth = mDayOfMonth;
		if (dayOfMonth != 0) {
			
			tmpctx = tmpctx.attribute(0, "dayOfMonth", Utility.serializeInt(dayOfMonth));
		}
		
		int weekOfMonth = mWeekOfMonth;
		if (weekOfMonth != 0) {
			
			tmpctx = tmpctx.attribute(0, "weekOfMonth", Utility.serializeInt(weekOfMonth));
		}
		
		int everyNmonth = mEveryNmonth;
		// This is the last attribute, so the chained context it returns is not needed.
		if (everyNmonth != 0) {tmpctx.attribute(0, "everyNmonth", Utility.serializeInt(everyNmonth));}
		ctx.popObject();
	}
	
	public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException {ctx.pushObject(this);
		
		
			        // A null days-of-week array writes no element, and unmarshalling reads that
			        // absence back as null, so the mode survives the round trip.
			        if (mDaysOfWeek != null) {
			            int[] daysOfWeek = mDaysOfWeek;ctx.startTag(0, "days-of-week");
			            
			           JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_27(daysOfWeek, ctx);
			           ctx.endTag(0, "days-of-week");
			        }
			       if (mCalendarSchedule != null) {
			        CalendarDayBeginEndTimeSchedule calendarSchedule = mCalendarSchedule;
			        ((IMarshallingContext)ctx).getMarshaller(76, "com.raldaro.nitro.service.schedule.CalendarDayBeginEndTimeSchedule").marshal(calendarSchedule, ctx);
			       }if (mEffectivePeriodSchedule != null) {
			        CalendarTimePeriodSchedule effectivePeriodSchedule = mEffectivePeriodSchedule;
			        ((IMarshallingContext)ctx).getMarshaller(70, "com.raldaro.nitro.service.schedule.CalendarTimePeriodSchedule").marshal(effectivePeriodSchedule, ctx);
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
	public void marshal(IMarshallingContext ctx) throws JiBXException {ctx.getMarshaller(74, "com.raldaro.nitro.service.schedule.MonthlyRecurrenceSchedule").marshal(this, ctx);}

  	/**
		 * Returns the mapping index for the object
		 */public int JiBX_getIndex() {return 74;}
	}
