package com.raldaro.wcf.core.timerange.impl;

import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.Serializable;
import java.util.Date;

/**
 * A time range relative to now: the last N units (e.g. the last 7 days), with the granularity
 * wanted for values over it.
 */
public class LastNTimeRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The units the range counts in, with their length in milliseconds. */
    public enum Unit
    {
        second(1000L), minute(60L * 1000L), hour(60L * 60L * 1000L), day(24L * 60L * 60L * 1000L),
        week(7L * 24L * 60L * 60L * 1000L);

        private final long millis;

        private Unit(long millis)
        {
            this.millis = millis;
        }

        public long getMillis()
        {
            return millis;
        }
    }

    private final Unit unit;

    private final int count;

    private final long granularity;

    public LastNTimeRange(Unit unit, int count, long granularity)
    {
        this.unit = unit;
        this.count = count;
        this.granularity = granularity;
    }

    /**
     * @return the range as it is now: from count units ago up to now.
     */
    public SpecificTimeRange toSpecificTimeRange()
    {
        long now = System.currentTimeMillis();
        return new SpecificTimeRange(new Date(now - count * unit.getMillis()), new Date(now), granularity, 0);
    }

    public String toString()
    {
        return "last " + count + " " + unit + (count == 1 ? "" : "s");
    }
}
