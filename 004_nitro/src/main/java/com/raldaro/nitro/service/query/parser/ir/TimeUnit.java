/*
 * Pairs a per-unit seconds figure with the Calendar field that is used when amounts of that unit
 * are added.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class TimeUnit {
    public final long mSafeSeconds;

    public final int mCalendarField;

    public TimeUnit(long safeSeconds, int calendarField) {
        mSafeSeconds = safeSeconds;
        mCalendarField = calendarField;
    }
}
