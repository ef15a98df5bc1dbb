/*
 * Defines a schedule that is open for a window of the given duration starting at the start time
 * and then recurring, at the same time of day, on each day the base calendar includes, until an
 * expiry. The four previous and next lookups build on isIncluded and combine CalendarUtil day
 * arithmetic with the base calendar's own lookups. Each looping method is bounded by
 * ScheduleInfiniteLoopWatcher, which it releases in a finally block. Long.MIN_VALUE serves as the
 * "no such time" result. Setters and setManaged keep the managed state in step with the base
 * calendar, and the JiBX methods read and write the duration and base calendar as XML.
 */
package com.raldaro.nitro.service.schedule;

import java.io.Serializable;
import java.util.Calendar;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class CalendarBasedSchedule extends TimePeriodSchedule
        implements Serializable, IUnmarshallable, IMarshallable {

    /**
     * Length of each window as given; the inclusive span used in the checks is derived from it by
     * getDurationSpan.
     */
    private long mDuration;
    /**
     * Whole-day calendar choosing the days a window recurs on; constructors default it to
     * AllInclusiveSchedule, but unmarshalling leaves it null when the XML has no base calendar
     * element.
     */
    private Schedule mBaseCalendar;

    /**
     * Used by the JiBX factory method below; fields stay at their defaults until unmarshalling
     * fills them.
     */
    CalendarBasedSchedule() {
    }

    public CalendarBasedSchedule(long startTime, long duration) {
        super(startTime);
        assert duration >= 0L;
        mDuration = duration;
        mBaseCalendar = new AllInclusiveSchedule();
    }

    public CalendarBasedSchedule(long startTime, long duration, long expiry) {
        super(startTime, expiry);
        assert duration >= 0L;
        mDuration = duration;
        mBaseCalendar = new AllInclusiveSchedule();
    }

    /**
     * The base calendar must name whole days only, because this schedule takes the time of day
     * from the start time.
     */
    public CalendarBasedSchedule(long startTime, long duration, Schedule baseCalendar) {
        super(startTime);
        assert duration >= 0L;
        assert baseCalendar != null;
        assert baseCalendar.specifiesWholeDaysOnly();

        mDuration = duration;
        mBaseCalendar = baseCalendar;
    }

    public CalendarBasedSchedule(long startTime, long duration, long expiry, Schedule baseCalendar) {
        super(startTime, expiry);
        assert duration >= 0L;
        assert baseCalendar != null;
        assert baseCalendar.specifiesWholeDaysOnly();

        mDuration = duration;
        mBaseCalendar = baseCalendar;
    }

    @Override
    public boolean isIncluded(long timestamp) {
        // The first window counts even when the base calendar excludes the start day, and it is
        // tested ahead of the expiry check.
        if (timestamp >= getStartTime() && timestamp <= getStartTime() + getDurationSpan())
            return true;

        if (timestamp >= getExpiry())
            return false;

        if (timestamp < getStartTime())
            return false;

        // Example with start 09:00 and duration 3h: at 10:30 on an included day the recurrence is
        // 09:00, whose window reaches 11:59:59.999, so true; at 13:00 it is false; before 09:00 it
        // falls through, since an earlier day's window may still be running.
        if (mBaseCalendar.isIncluded(timestamp)) {
            long recurTime = CalendarUtil.getTimeInDay(timestamp, getStartTime()).getTimeInMillis();
            if (recurTime + getDurationSpan() < timestamp)
                return false;
            if (recurTime <= timestamp)
                return true;
        }

        // A window covers timestamp only if it began at or after timestamp minus the span, so days
        // are walked forward from there up to timestamp's own day. Example with start 22:00 and
        // duration 4h: at 01:00 testTime is 21:00:00.001 the day before, earlier than 22:00, so an
        // included previous day yields true.
        long testTime = timestamp - getDurationSpan();
        boolean isFirstDay = true;

        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
            while (!watcher.isInfiniteLoop() && testTime <= timestamp) {
                if (CalendarUtil.getStartOfPeriod(Calendar.DAY_OF_MONTH, testTime)
                        == CalendarUtil.getStartOfPeriod(Calendar.DAY_OF_MONTH, timestamp)) {
                    return false;
                }
                // On the first day the recurrence lies after testTime only if testTime's clock
                // time is before the start's; on later days, which all precede timestamp's day, it
                // always does.
                if (mBaseCalendar.isIncluded(testTime)
                        && (!isFirstDay
                        || CalendarUtil.compareTimeInDay(testTime, getStartTime()) < 0)) {
                    return true;
                }

                Calendar testCal = CalendarUtil.getJavaCalendar(testTime);
                testCal.add(Calendar.DAY_OF_MONTH, 1);
                testTime = testCal.getTimeInMillis();

                isFirstDay = false;
            }
            return false;
        } finally {
            watcher.release();
        }
    }

    @Override
    public long getPreviousIncludedTime(final long inTimestamp) {
        long timestamp = inTimestamp;
        // Times at or after expiry are pulled back to the last moment before it, so the answer
        // stays below the expiry.
        if (timestamp >= getExpiry()) {
            timestamp = getExpiry() - 1;
        }

        if (isIncluded(timestamp))
            return timestamp;

        if (timestamp < getStartTime())
            return Long.MIN_VALUE;

        long endOfLastRecur;
        // Today's window has started and, since timestamp is not included, already ended, so its
        // end is the answer.
        if (mBaseCalendar.isIncluded(timestamp) &&
                CalendarUtil.compareTimeInDay(timestamp, getStartTime()) >= 0) {
            endOfLastRecur = CalendarUtil.getTimeInDay(timestamp, getStartTime()).getTimeInMillis()
                    + getDurationSpan();
        } else {
            // Otherwise ask the base calendar for the latest included time up to the end of
            // yesterday; if none lies after the start time, the first window was the last one.
            Calendar cal = CalendarUtil.getJavaCalendar(timestamp);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long prevDay = mBaseCalendar.getPreviousIncludedTime(
                    CalendarUtil.getEndOfPeriod(
                            Calendar.DAY_OF_MONTH, cal.getTimeInMillis()));
            if (prevDay == Long.MIN_VALUE || prevDay <= getStartTime())
                return getStartTime() + getDurationSpan();

            Calendar prevRecurTime = CalendarUtil.getTimeInDay(prevDay, getStartTime());
            endOfLastRecur = prevRecurTime.getTimeInMillis() + getDurationSpan();
        }

        return endOfLastRecur >= getExpiry() ? getExpiry() - 1 : endOfLastRecur;
    }

    @Override
    public long getPreviousExcludedTime(final long inTimestamp) {
        long timestamp = inTimestamp;

        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
            do {
                if (!isIncluded(timestamp)) {
                    return timestamp;
                }

                // Inside the first window every earlier moment back to the start is included, so
                // the last excluded time is just before the start.
                if (timestamp <= getStartTime() + getDurationSpan()) {
                    return getStartTime() - 1;
                }

                // Each branch moves to one millisecond before the start of the latest recurrence
                // at or before timestamp, and the loop then tests that moment again.
                if (!mBaseCalendar.isIncluded(timestamp)) {
                    long lastRecurDay = mBaseCalendar.getPreviousIncludedTime(timestamp);
                    if (lastRecurDay == Long.MIN_VALUE)
                        return getStartTime() - 1;
                    timestamp = CalendarUtil.getTimeInDay(lastRecurDay, getStartTime()).getTimeInMillis() - 1;
                } else if (CalendarUtil.compareTimeInDay(timestamp, getStartTime()) >= 0) {
                    timestamp = CalendarUtil.getTimeInDay(timestamp, getStartTime()).getTimeInMillis() - 1;
                } else {
                    Calendar time = CalendarUtil.getJavaCalendar(timestamp);
                    time.add(Calendar.DAY_OF_MONTH, -1);
                    timestamp = CalendarUtil.getTimeInDay(time.getTimeInMillis(), getStartTime()).getTimeInMillis() - 1;
                }
            } while (!watcher.isInfiniteLoop());
        } finally {
            watcher.release();
        }
        // Reached only when the watcher reports an infinite loop.
        return Long.MIN_VALUE;
    }

    @Override
    public long getNextIncludedTime(final long inTimestamp) {
        long timestamp = inTimestamp;

        if (timestamp >= getExpiry())
            return Long.MIN_VALUE;

        if (isIncluded(timestamp))
            return timestamp;

        if (timestamp < getStartTime())
            return getStartTime();

        long nextRecurTime;
        boolean baseIncluded = mBaseCalendar.isIncluded(timestamp);
        // Before today's start time on an included day, today's recurrence is next; otherwise
        // search from tomorrow if today is included, or from timestamp if not.
        if (baseIncluded && CalendarUtil.compareTimeInDay(timestamp, getStartTime()) < 0) {
            nextRecurTime = CalendarUtil.getTimeInDay(timestamp, getStartTime()).getTimeInMillis();
        } else {
            long nextRecurDate;
            if (baseIncluded) {
                Calendar nextDay = CalendarUtil.getJavaCalendar(timestamp);
                nextDay.add(Calendar.DAY_OF_MONTH, 1);
                nextRecurDate = mBaseCalendar.getNextIncludedTime(nextDay.getTimeInMillis());
            } else {
                nextRecurDate = mBaseCalendar.getNextIncludedTime(timestamp);
            }

            if (nextRecurDate == Long.MIN_VALUE)
                return Long.MIN_VALUE;
            nextRecurTime =
                    CalendarUtil.getTimeInDay(nextRecurDate, getStartTime()).getTimeInMillis();
        }

        return nextRecurTime >= getExpiry() ? Long.MIN_VALUE : nextRecurTime;
    }

    @Override
    public long getNextExcludedTime(final long inTimestamp) {
        long timestamp = inTimestamp;

        if (!isIncluded(timestamp))
            return timestamp;

        ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
        try {
            do {
                // The expiry itself is excluded, so it is the answer once the walk reaches it.
                if (timestamp >= getExpiry())
                    return getExpiry();

                if (!isIncluded(timestamp))
                    return timestamp;

                long nextTime;
                // Each branch finds the recurrence whose window holds timestamp and steps one
                // millisecond past its end; the loop then retests, as that moment can still be
                // included.
                if (timestamp <= getStartTime() + getDurationSpan()) {
                    nextTime = getStartTime() + getDurationSpan() + 1;
                } else if (!mBaseCalendar.isIncluded(timestamp)) {
                    long lastRecurDay = mBaseCalendar.getPreviousIncludedTime(timestamp);
                    assert (lastRecurDay != Long.MIN_VALUE);
                    nextTime = CalendarUtil.getTimeInDay(lastRecurDay, getStartTime()).getTimeInMillis()
                            + getDurationSpan() + 1;
                } else if (CalendarUtil.compareTimeInDay(timestamp, getStartTime()) >= 0) {
                    nextTime = CalendarUtil.getTimeInDay(timestamp, getStartTime()).getTimeInMillis()
                            + getDurationSpan() + 1;
                } else {
                    Calendar time = CalendarUtil.getJavaCalendar(timestamp);
                    time.add(Calendar.DAY_OF_MONTH, -1);
                    long lastRecurDay = mBaseCalendar.getPreviousIncludedTime(time.getTimeInMillis());
                    nextTime = CalendarUtil.getTimeInDay(lastRecurDay, getStartTime()).getTimeInMillis()
                            + getDurationSpan() + 1;
                }

                // Each pass must move forward, or the loop would retest the same time until the
                // watcher stops it.
                assert nextTime > timestamp;
                timestamp = nextTime;

            } while (!watcher.isInfiniteLoop());
        } finally {
            watcher.release();
        }
        return Long.MIN_VALUE;
    }

    /**
     * Turns the duration into an inclusive offset from a window's start: duration 1000 gives 999,
     * so start through start+999 holds exactly 1000 milliseconds; zero stays zero, leaving a
     * single instant.
     */
    private long getDurationSpan() {
        return mDuration == 0L ? mDuration : mDuration - 1;
    }

    public Schedule getBaseCalendar() {
        return mBaseCalendar;
    }

    /**
     * Same whole-days rule as the constructors; checkNotManaged runs before the field changes.
     */
    public void setBaseCalendar(Schedule baseCalendar) {
        assert baseCalendar != null;
        assert baseCalendar.specifiesWholeDaysOnly();

        checkNotManaged();
        mBaseCalendar = baseCalendar;
    }

    /**
     * Restores the constructors' default AllInclusiveSchedule base calendar.
     */
    public void unsetBaseCalendar() {
        checkNotManaged();
        mBaseCalendar = new AllInclusiveSchedule();
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        assert duration >= 0L;

        checkNotManaged();
        mDuration = duration;
    }

    @Override
    public boolean specifiesWholeDaysOnly() {
        return false;
    }

    @Override
    public void setManaged() {
        // Passes the managed state on to the base calendar as well.
        super.setManaged();
        mBaseCalendar.setManaged();
    }

    public static final String JiBX_bindingList =
            "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory"
                    + "|";

    public static CalendarBasedSchedule JiBX_MonitoringPolicies_newinstance_3_0(
            UnmarshallingContext ctx)
            throws JiBXException {
        return new CalendarBasedSchedule();
    }

    public final CalendarBasedSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_0(
            UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushTrackedObject(this);
        // A missing duration attribute reads as zero, matching the marshal side, which omits the
        // attribute when it is zero.
        mDuration = ctx.attributeLong(null, "duration", 0);
        ctx.popObject();
        return this;
    }

    public final CalendarBasedSchedule JiBX_MonitoringPolicies_unmarshal_3_0(
            UnmarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        // The attributes read by unmarshalAttr_2_1 sit on an empty time-period-schedule element,
        // and the base calendar element follows it.
        ctx.parseToStartTag(null, "time-period-schedule");
        JiBX_MonitoringPolicies_unmarshalAttr_2_1(ctx);
        ctx.parsePastStartTag(null, "time-period-schedule");
        ctx.parsePastCurrentEndTag(null, "time-period-schedule");
        // The base calendar is left null when no matching element is present.
        mBaseCalendar = ctx.getUnmarshaller(66).isPresent(ctx)
                ? (Schedule) ctx.getUnmarshaller(66).unmarshal(mBaseCalendar, ctx)
                : null;
        ctx.popObject();
        return this;
    }

    @Override
    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Delegates to the binding's unmarshaller at the index JiBX_getIndex reports.
        ctx.getUnmarshaller(82).unmarshal(this, ctx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        if (mDuration != 0) {
            ctx.attribute(0, "duration", Utility.serializeLong(mDuration));
        }
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx)
            throws JiBXException {
        ctx.pushObject(this);
        // Writes an empty time-period-schedule element and then the base calendar after it, the
        // layout the unmarshal method reads back.
        ctx.startTagAttributes(0, "time-period-schedule");
        JiBX_MonitoringPolicies_marshalAttr_2_1(ctx);
        ctx.closeStartEmpty();
        if (mBaseCalendar != null) {
            ((IAbstractMarshaller) ctx
                    .getMarshaller(66, "com.raldaro.nitro.service.schedule.Schedule"))
                    .baseMarshal(mBaseCalendar, ctx);
        }
        ctx.popObject();
    }

    @Override
    public void marshal(IMarshallingContext ctx) throws JiBXException {
        // Delegates to the binding's marshaller at the same index JiBX_getIndex reports.
        ctx.getMarshaller(82, "com.raldaro.nitro.service.schedule.CalendarBasedSchedule").marshal(this, ctx);
    }

    @Override
    public int JiBX_getIndex() {
        return 82;
    }
}
