/*
 * Describes a time window of a given length, anchored at a clock time. The window either starts at
 * the anchor and runs forward, or ends at the anchor and runs backward. The base class builds the
 * anchor calendar by calling modifyCalendar to set the clock fields and the time zone, and then
 * applies any offset. getStartTime and getEndTime move that anchor by the caller's amount, in the
 * unit of the stored TimeAmount.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Spanning extends Time {
    private TimeAmount mAmount;

    private ClockTime mClock;

    private boolean mStarting;

    public Spanning(TimeAmount amount, String anchor, ClockTime clock,
            TimeOffset offset) {
        super(offset);
        mAmount = amount;
        mClock = clock;
        // Any anchor word other than 'ending' makes the span a starting one; the word is trimmed
        // and lowercased first, and a null anchor throws.
        mStarting = !(anchor.trim().toLowerCase(Locale.ENGLISH)
                .equals("ending"));
    }

    public TimeAmount getAmount() {
        return mAmount;
    }

    public ClockTime getClock() {
        return mClock;
    }

    public boolean isStarting() {
        return mStarting;
    }

    @Override
    public long getStartTime(long when, int amount, IMEnvironment env) {
        Calendar cal = getCalendar(when, env);
        if (mStarting) {
            return cal.getTimeInMillis();
        }
        // An ending span starts amount units before the anchor, using only the unit of the stored
        // TimeAmount and not its value. For example, unit 'd' with amount 3 moves DAY_OF_MONTH
        // back by 3.
        cal.add(getTimeUnit(mAmount.getTimeUnits()).mCalendarField,
                amount * -1);
        return cal.getTimeInMillis();
    }

    @Override
    public long getEndTime(long when, int amount, IMEnvironment env) {
        Calendar cal = getCalendar(when, env);
        if (!(mStarting)) {
            return cal.getTimeInMillis();
        }
        cal.add(getTimeUnit(mAmount.getTimeUnits()).mCalendarField, amount);
        return cal.getTimeInMillis();
    }

    @Override
    protected void modifyCalendar(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, mClock.getHours());
        cal.set(Calendar.MINUTE, mClock.getMinutes());
        cal.set(Calendar.SECOND, mClock.getSeconds());
        // Milliseconds are zeroed so the anchor lands exactly on the given second.
        cal.set(Calendar.MILLISECOND, 0);

        String tzStr = mClock.getTimeZone();
        // With no zone given, the calendar keeps the default zone that a new GregorianCalendar
        // starts with.
        if (tzStr != null) {
            TimeZone tz = TimeZone.getTimeZone(tzStr);
            cal.setTimeZone(tz);
        }
    }
}
