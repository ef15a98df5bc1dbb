package com.raldaro.nitro.service.topology;

import java.sql.Timestamp;

/**
 * Immutable class that represents a range of time associated with a {@code TopologyType} version. The start time is
 * included in the range, while the end time is excluded.
 *
 */
public class VersionTimeRange
{
    /**
     * Half-open range [start, end). Example: [100, 200) spans 100 and 199, but not 200.
     */
    private final long mStart, mEnd;
    private final int mVersion;

    /**
     * Constructor taking beginning time, end time and version number of a {@code TopologyType}
     *
     * @param start   beginning time of an interval
     * @param end     end time of an interval
     * @param version version number of a {@code TopologyType}
     */
    public VersionTimeRange(long start, long end, int version)
    {
        // start <= end is not checked. If start > end, spans is always false.
        mStart = start;
        mEnd = end;
        mVersion = version;
    }

    /**
     * Returns the smallest time spanned by this range.
     *
     * @return the smallest time spanned by this interval.
     */
    public long getStartTime()
    {
        return mStart;
    }

    /**
     * Returns the end time of this range. The beginning time of the range is included in the range, while the end
     * time is excluded from the range.
     *
     * @return the end time of this range.
     */
    public long getEndTime()
    {
        return mEnd;
    }

    /**
     * Get the version of TopologyType for this version time range
     *
     * @return the version of TopologyType for this version time range
     */
    public int getVersion()
    {
        return mVersion;
    }

    /**
     * Returns {@code true} if the specified time lies within this range, {@code false} otherwise.
     *
     * @param time time
     * @return {@code true} if the specified time lies within this range, {@code false} otherwise.
     */
    public boolean spans(long time)
    {
        // For any time, exactly one of before, spans and after holds when start <= end.
        return (mStart <= time) && (mEnd > time);
    }

    /**
     * Returns {@code true} if this range ends before the specified time, {@code false} otherwise.
     *
     * @param time time
     * @return {@code true} if this range ends before the specified time, {@code false} otherwise.
     */
    public boolean before(long time)
    {
        // A range ending at 200 is before time 200, since the end itself is excluded.
        return mEnd <= time;
    }

    /**
     * Returns {@code true} if this range starts after the specified time, {@code false} otherwise.
     *
     * @param time time
     * @return {@code true} if this range starts after the specified time, {@code false} otherwise.
     */
    public boolean after(long time)
    {
        // Strict, because the start time is inside the range. A range starting at 100 is not after
        // 100.
        return mStart > time;
    }

    public String toString()
    {
        // The closing parenthesis shows that the end is excluded.
        return "[" + new Timestamp(mStart) + ", " + new Timestamp(mEnd) + ") = " + mVersion;
    }
}
