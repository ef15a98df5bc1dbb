package com.raldaro.nitro.service.schedule;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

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
 * A schedule that occurs at a particular occurrence (or the reverse
 * of the occurrence) of a particular calendar field in a base schedule.
 * For example, this schedule can be used to implement an schedule that
 * occurs on the first Monday of every month.
 */
public class CalendarFieldOccurrenceSchedule extends BasePeriodSchedule implements Serializable, IUnmarshallable,
        IMarshallable {

    private Schedule mBaseSchedule;
    private int mCalendarField;
    private int mOccurrence;
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    CalendarFieldOccurrenceSchedule() {
    }

    /**
     * @param baseSchedule base schedule; cannot be null
     * @param calendarField any one of: Calendar.DAY_OF_YEAR, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.WEEK_OF_MONTH, Calendar.DAY_OF_WEEK, Calendar.DAY_OF_WEEK_IN_MONTH 
     * @param occurrence if greater than zero, then it means to find the Nth occurrence of calendarField inside the base schedule.  If less than zero, it means to count the 
     * occurrences from the end of the cycle.  This cannot be zero.
     */
    public CalendarFieldOccurrenceSchedule(Schedule baseSchedule,
    											 int calendarField, 
    											 int occurrence) {
        assert(baseSchedule != null);
        assert(occurrence != 0);
        mBaseSchedule = baseSchedule;
        mCalendarField = calendarField;
        mOccurrence = occurrence;
    }

    /**
	 * Gets the base schedule.
	 * @return the mBaseSchedule
	 */
	public Schedule getBaseSchedule() {
		return mBaseSchedule;
	}

	/**
	 * Sets the base schedule.
	 * @param baseSchedule the baseSchedule to set
	 */
	public void setBaseSchedule(final Schedule baseSchedule) {
		checkNotManaged();
		assert(baseSchedule != null);
		mBaseSchedule = baseSchedule;
	}



	/**
	 * @return the mCalendarField
	 */
	public int getCalendarField() {
		return mCalendarField;
	}

	/**
	 * @param calendarField the calendarField to set
	 */
	public void setCalendarField(final int calendarField) {
		checkNotManaged();
		this.mCalendarField = calendarField;
	}

	/**
	 * @return the occurrence
	 */
	public int getOccurrence() {
		return mOccurrence;
	}

	/**
	 * @param occurrence the occurrence to set
	 */
	public void setOccurrence(final int occurrence) {
		checkNotManaged();
		// Unlike the constructor, this setter also rejects negative occurrences, so the
		// count-from-the-end form can only be set through the constructor.
		if (occurrence <= 0){
			throw new IllegalArgumentException(CalendarFieldOccurrenceSchedule.class.getName() + " cannot have zero or less occurrence.");
		}
		
		Calendar cal = Calendar.getInstance();
		// Limits the occurrence to the number of values the field can take at most, using the
		// maximum range and not the actual one for a given date.
		if (cal.getMaximum(mCalendarField) - cal.getMinimum(mCalendarField) + 1 < occurrence){
			throw new IllegalArgumentException(CalendarFieldOccurrenceSchedule.class.getName() + " occurrence greater than allowed maximum.");
		}
		
		mOccurrence = occurrence;
	}

	@Override
    public boolean isIncluded(long timestamp) {
        if (!mBaseSchedule.isIncluded(timestamp)) {
            return false;
        }
        Calendar cal = CalendarUtil.getJavaCalendar(timestamp);
        int fieldValue = cal.get(mCalendarField);
        if (mOccurrence > 0) {
            int minimum = cal.getActualMinimum(mCalendarField);
            // Forces the lower bound to 1 for WEEK_OF_MONTH on GregorianCalendar, so the same
            // range is used here as in the next and previous searches.
            if(mCalendarField == Calendar.WEEK_OF_MONTH &&
               cal instanceof GregorianCalendar)
            {
                minimum = 1;
            }

            int occurance = 1;
            // Counts the base-included periods earlier in the same cycle, stopping as soon as the
            // count goes past the wanted occurrence.
            for (int value = fieldValue - 1; value >= minimum; --value) {
                // Moves the calendar to the start of the unit period with this field value within
                // the same cycle.
                cal.setTimeInMillis(CalendarUtil.getStartOfPeriodInCycle(mCalendarField, cal.getTimeInMillis(), value));
                if (mBaseSchedule.isIncluded(cal.getTimeInMillis())) {
                    ++occurance;
                    if (occurance > mOccurrence) {
                        return false;
                    }
                }
            }
            // The timestamp's own period counts as the first, because the base schedule includes
            // it.
            return occurance == mOccurrence;
        } else {
            int maximum = cal.getActualMaximum(mCalendarField);
            int occurance = 1;
            // For a negative occurrence it counts the included periods after this one, from the
            // end of the cycle; -1 means the last one.
            for (int value = maximum; value > fieldValue; --value) {
                cal.setTimeInMillis(CalendarUtil.getStartOfPeriodInCycle(mCalendarField, cal.getTimeInMillis(), value));
                if (mBaseSchedule.isIncluded(cal.getTimeInMillis())) {
                    ++occurance;
                    if (occurance > -mOccurrence) {
                        return false;
                    }
                }
            }
            return occurance == -mOccurrence;
        }
    }

    /**
     * Searches the cycle containing the timestamp for the unit period of the wanted occurrence
     * (counting from the start of the cycle for a positive occurrence, from its end for a negative one).
     * If the end of that period lies at or before the timestamp it is returned; otherwise the search continues
     * in the previous cycle, from the base schedule's previous included time.
     **/
    @Override
    public long getPreviousIncludedTime(long timestamp) {
        if (isIncluded(timestamp)) {
            return timestamp;
        }
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
        	long tCycleStart;
        	long tLastIncludedTime = 0;
        	int tInclusionsCounter = 0;
        	Calendar cal;
            do {
                if (mOccurrence > 0) {
                	// A positive occurrence is searched forward from the cycle start, and a
                	// negative one backward from the cycle end.
                	tCycleStart = CalendarUtil.getStartOfCycle(mCalendarField, timestamp);
                    cal = CalendarUtil.getJavaCalendar(tCycleStart);
                } else {
                	tCycleStart = CalendarUtil.getEndOfCycle(mCalendarField, timestamp);
                    cal = CalendarUtil.getJavaCalendar(tCycleStart);
                }
                
                tInclusionsCounter = 0;
                // Resets the search state for each cycle, so a partial count never carries over
                // into the next cycle.
                tLastIncludedTime = 0; // reset
                
                int min = cal.getActualMinimum(mCalendarField);
                // Uses the same minimum as isIncluded so that the search and the inclusion test
                // agree.
                if(mCalendarField == Calendar.WEEK_OF_MONTH && cal instanceof GregorianCalendar) min = 1;
                int max = cal.getActualMaximum(mCalendarField);
                
                if (mOccurrence > 0) {
                    for (int i = min; i <= max && tInclusionsCounter < mOccurrence; ++i) {
                    	// start at cycle start, check all the unit periods 
                    	// (ex. mcalendarfiled DAY_OF_MONTH, then all 30 periods in a cycle (that is one month))
                    	if(mBaseSchedule.isIncluded(cal.getTimeInMillis())){
                    		++tInclusionsCounter;
                    		tLastIncludedTime = cal.getTimeInMillis();
                    	}
                    	cal.add(mCalendarField, 1);
                    }
                	if(tInclusionsCounter == mOccurrence){
                		// we have found the occurence period, use it if it ends at or before the timestamp
                		long time = CalendarUtil.getEndOfPeriod(mCalendarField, tLastIncludedTime);
                		// An occurrence period that ends after the timestamp is not
                		// before it, so the search moves to the previous cycle.
                		if(time<=timestamp) return time;
                	}
                } else {
                	// start at cycle end, check all the unit periods 
                	// (ex. mcalendarfiled DAY_OF_MONTH, then all 30 periods in a cycle (that is one month))
                    for (int i = max; i >=min && tInclusionsCounter < -mOccurrence; --i) {
                        if (mBaseSchedule.isIncluded(cal.getTimeInMillis())) {
                        	tInclusionsCounter++;
                        	tLastIncludedTime = cal.getTimeInMillis();
                        }
                        cal.add(mCalendarField, -1);
                    }
                    if(tInclusionsCounter == -mOccurrence){
                		// we have found the occurence period, use it if it ends at or before the timestamp
                		long time = CalendarUtil.getEndOfPeriod(mCalendarField, tLastIncludedTime);
                		if(time<=timestamp) return time;
                	}
                }
                
                // we could not find the desired occurence period in this cycle, move to the previous cycle to search
                long tPrevCycleEndTime = CalendarUtil.getEndOfPreviousCycle(mCalendarField, timestamp);
                // Jumps to the base schedule's previous included time before the previous cycle's
                // end. A result of Long.MIN_VALUE ends the loop.
                timestamp = mBaseSchedule.getPreviousIncludedTime(tPrevCycleEndTime);
            } while (!watcher.isInfiniteLoop() && timestamp != Long.MIN_VALUE);

            return Long.MIN_VALUE;
        } finally {
            // The watcher is released even on return or exception, so its state does not leak into
            // later calls.
            watcher.release();
        }
    }

    @Override
    public long getPreviousExcludedTime(long timestamp) {
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
            // Steps back one unit period at a time until an excluded instant is found. If the
            // watcher reports a loop, Long.MIN_VALUE is returned.
            while (!watcher.isInfiniteLoop() && isIncluded(timestamp)) {
                // Step back to 1ms before the start of the current period
                timestamp = CalendarUtil.getStartOfPeriod(mCalendarField, timestamp) - 1;
            }
            return watcher.isInfiniteLoop() ? Long.MIN_VALUE : timestamp;
        } finally {
            watcher.release();
        }
    }

    /**
     * Same search as in getPreviousIncludedTime(timestamp), but returns the start of the
     * occurrence period if it lies at or after the timestamp, and otherwise continues in the next cycle
     * (using <b>getStartOfNextCycle</b> and the base schedule's <b>getNextIncludedTime(time)</b>).
     **/
    @Override
    public long getNextIncludedTime(long timestamp) {
        if (isIncluded(timestamp)) {
            return timestamp;
        }
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
        	long tCycleStart;
        	long tLastIncludedTime = 0;
        	int tInclusionsCounter = 0;
        	Calendar cal;
            do {
                if (mOccurrence > 0) {
                	// begin to search occurence from the start of the cycle
                    tCycleStart = CalendarUtil.getStartOfCycle(mCalendarField, timestamp);
                    cal = CalendarUtil.getJavaCalendar(tCycleStart);
                } else {
                	// begin to search occurence from the end of the cycle
                	tCycleStart = CalendarUtil.getEndOfCycle(mCalendarField, timestamp);
                    cal = CalendarUtil.getJavaCalendar(tCycleStart);
                }
                tInclusionsCounter = 0;
                tLastIncludedTime = 0; // reset
                
                int min = cal.getActualMinimum(mCalendarField);
                if(mCalendarField == Calendar.WEEK_OF_MONTH && cal instanceof GregorianCalendar) min = 1;
                int max = cal.getActualMaximum(mCalendarField);
                if (mOccurrence > 0) { // begin to search occurence is forward(begin at start of the cycle)
                    for (int i = min; i <= max && tInclusionsCounter < mOccurrence; ++i) {
                    	
                    	// start at cycle start, check all the unit periods 
                    	// (ex. mcalendarfiled DAY_OF_MONTH, then all 30 periods in a cycle (that is one month))
                    	if(mBaseSchedule.isIncluded(cal.getTimeInMillis())){
                    		++tInclusionsCounter;
                    		tLastIncludedTime = cal.getTimeInMillis();
                    	}
                    	cal.add(mCalendarField, 1);
                    }
                    if(tInclusionsCounter == mOccurrence){
                		// we have found the occurence period, use it if it starts at or after the timestamp
                		long time = CalendarUtil.getStartOfPeriod(mCalendarField, tLastIncludedTime);
                		// Only a period that starts at or after the timestamp counts. Otherwise
                		// the search goes on in the next cycle.
                		if(time>=timestamp) return time;
                	}
                } else {
                	// start at cycle end, check all the unit periods 
                	// (ex. mcalendarfiled DAY_OF_MONTH, then all 30 periods in a cycle (that is one month))
                    for (int i = max; i >=min && tInclusionsCounter < -mOccurrence; --i) {
                        if (mBaseSchedule.isIncluded(cal.getTimeInMillis())) {
                        	tInclusionsCounter++;
                        	tLastIncludedTime = cal.getTimeInMillis();
                        }
                        cal.add(mCalendarField, -1);
                    }
                    if(tInclusionsCounter == -mOccurrence){
                		// we have found the occurence period, use it if it starts at or after the timestamp
                		long time = CalendarUtil.getStartOfPeriod(mCalendarField, tLastIncludedTime);
                		if(time>=timestamp) return time;
                	}
                }
                
                // we could not find the desired occurence period in this cycle, move to the next cycle to search
                long tNextCycleStartTime = CalendarUtil.getStartOfNextCycle(mCalendarField, timestamp);
                // Continues from the base schedule's first included time in the next cycle.
                // Long.MIN_VALUE from the base schedule ends the search.
                timestamp = mBaseSchedule.getNextIncludedTime(tNextCycleStartTime);
            } while (!watcher.isInfiniteLoop() && timestamp != Long.MIN_VALUE);
            return Long.MIN_VALUE;
        } finally {
            watcher.release();
        }
    }

    @Override
    public long getNextExcludedTime(long timestamp) {
        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
            while (!watcher.isInfiniteLoop() && isIncluded(timestamp)) {
            	// Jumps to the first millisecond after the current unit period and tests again.
            	timestamp = CalendarUtil.getEndOfPeriod(mCalendarField, timestamp) + 1;
            }
            return watcher.isInfiniteLoop() ? Long.MIN_VALUE : timestamp;
        } finally {
            watcher.release();
        }
    }
    
    /**
     * The fields listed below all span whole days. Any other field returns false.
     */
    public boolean specifiesWholeDaysOnly() {
        switch(mCalendarField) {
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_WEEK:
            case Calendar.DAY_OF_WEEK_IN_MONTH:
            case Calendar.DAY_OF_YEAR:
            case Calendar.WEEK_OF_MONTH:
            case Calendar.WEEK_OF_YEAR:
            case Calendar.MONTH:
                return true;
            default:
                return false;
        }
    }

    // JiBX binding support
    public static CalendarFieldOccurrenceSchedule JiBX_MonitoringPolicies_newinstance_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        return new CalendarFieldOccurrenceSchedule();
    }

    public final CalendarFieldOccurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(this);
        mCalendarField = ctx.attributeInt(null, "calendar-field", 0);
        // The attribute name is spelled "occurence", and that spelling must match the marshaller
        // and any stored XML.
        mOccurrence = ctx.attributeInt(null, "occurence", 0);
        ctx.popObject();
        return this;
    }

    public final CalendarFieldOccurrenceSchedule JiBX_MonitoringPolicies_unmarshal_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        Schedule schedule;
        // The base schedule is optional in the XML; when it is absent, it stays null even though
        // the constructor requires it.
        if (!ctx.getUnmarshaller(66).isPresent(ctx)) {
            schedule = null;
        } else {
            schedule = (Schedule) ctx.getUnmarshaller(66).unmarshal(mBaseSchedule, ctx);
        }
        mBaseSchedule = schedule;
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        ctx.getUnmarshaller(84).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        MarshallingContext context = ctx;
        if (mCalendarField != 0) {
            context = context.attribute(0, "calendar-field", Utility.serializeInt(mCalendarField));
        }
        // Zero values are not written, so on unmarshalling they come back as the default 0.
        if (mOccurrence != 0) {
            context.attribute(0, "occurence", Utility.serializeInt(mOccurrence));
        }
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        if (mBaseSchedule != null) {
            ((IAbstractMarshaller) ctx.getMarshaller(66, "com.raldaro.nitro.service.schedule.Schedule"))
                    .baseMarshal(mBaseSchedule, ctx);
        }
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(84, "com.raldaro.nitro.service.schedule.CalendarFieldOccurrenceSchedule").marshal(this, ctx);
    }

    public int JiBX_getIndex() {
        return 84;
    }
}
