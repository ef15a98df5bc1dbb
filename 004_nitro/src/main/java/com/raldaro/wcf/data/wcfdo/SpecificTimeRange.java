package com.raldaro.wcf.data.wcfdo;

import java.io.Serializable;
import java.util.Date;

/**
 * A concrete time range: a start and an end date, the granularity (in milliseconds) at which
 * values over the range are wanted, and the largest number of data points a caller wants back
 * (0 or less: no limit).
 */
public class SpecificTimeRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Date start;

    private final Date end;

    private final long granularity;

    private final int maxPoints;

    public SpecificTimeRange(Date start, Date end, long granularity, int maxPoints)
    {
        this.start = start;
        this.end = end;
        this.granularity = granularity;
        this.maxPoints = maxPoints;
    }

    public Date getStart()
    {
        return start;
    }

    public Date getEnd()
    {
        return end;
    }

    public long getGranularity()
    {
        return granularity;
    }

    public int getMaxPoints()
    {
        return maxPoints;
    }

    /**
     * The same as {@link #getMaxPoints()}; callers use both names.
     */
    public int getMaxNumberOfPoints()
    {
        return maxPoints;
    }

    /**
     * @return whether the range reaches the present, i.e. its end is not before now.
     */
    public boolean includesPresent()
    {
        return end != null && end.getTime() >= System.currentTimeMillis();
    }

    public String toString()
    {
        return "[" + start + " - " + end + ", granularity " + granularity + ", max points " + maxPoints + "]";
    }
}
