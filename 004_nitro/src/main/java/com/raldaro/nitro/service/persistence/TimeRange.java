package com.raldaro.nitro.service.persistence;

import java.io.Serializable;

/**
 * A period of time, from a start time to an end time in milliseconds. Two ranges with the same
 * start and end are equal, so ranges can be kept in sets.
 */
public class TimeRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long mStartTime;
    private final long mEndTime;

    public TimeRange(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TimeRange))
            return false;
        TimeRange other = (TimeRange) obj;
        return mStartTime == other.mStartTime && mEndTime == other.mEndTime;
    }

    @Override
    public int hashCode() {
        return (int) (mStartTime ^ (mStartTime >>> 32)) * 31 + (int) (mEndTime ^ (mEndTime >>> 32));
    }

    @Override
    public String toString() {
        return "[" + mStartTime + ", " + mEndTime + "]";
    }
}
