package com.raldaro.nitro.service.util;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 *
 * Utility methods for data aggregation.
 *
 *
 */
public class DataAggregationHelper {
    /**
     * Treats overlapping periods as equal so that a TreeMap lookup finds any stored slice that
     * intersects the key. Touching periods, where one ends where the other starts, do not match.
     */
    private final static Comparator<ObservedValue> CMP_INTERSECT = new Comparator<ObservedValue>() {
        @Override
        public int compare(ObservedValue o1, ObservedValue o2) {
            if (o1.getPeriodEnd() == o2.getPeriodEnd())
                return 0;
            else if (o1.getPeriodEnd() <= o2.getPeriodStart())
                return -1;
            else if (o1.getPeriodStart() >= o2.getPeriodEnd())
                return 1;
            else
                return 0;
        }
    };

    /**
     * Longest first, then earliest start. Equal duration and start count as duplicates, so the
     * TreeSet keeps only one of them.
     */
    private final static Comparator<ObservedValue> CMP_DURATION = new Comparator<ObservedValue>()
    {
        @Override
        public int compare(ObservedValue o1, ObservedValue o2)
        {
            long tss1 = o1.getPeriodStart();
            long dur1 = o1.getPeriodEnd() - tss1;
            long tss2 = o2.getPeriodStart();
            long dur2 = o2.getPeriodEnd() - tss2;
            if (dur1 > dur2)
                return -1;
            else if (dur1 < dur2)
                return 1;
            else if (tss1 < tss2)
                return -1;
            else if (tss1 > tss2)
                return 1;
            else
                return 0;
        }
    };

    /**
     * Orders by end time only; the slices do not overlap, so this also sorts them by start.
     */
    private final static Comparator<ObservedValue> CMP_ENDTIME = new Comparator<ObservedValue>()
    {
        @Override
        public int compare(ObservedValue ov1, ObservedValue ov2)
        {
            long ts1 = ov1.getPeriodEnd();
            long ts2 = ov2.getPeriodEnd();

            if (ts1 < ts2)
                return -1;
            else if (ts1 > ts2)
                return 1;
            else
                return 0;
        }
    };

    /**
     * Merges data points into largest time slices.
     * For each time interval, merges all data points that intersect with that interval.
     *
     * @param values observed values to merge
     * @param cf {@link CanonicalFactory} to use for creating new instances
     * @return the list of time slices
     */
    public static List<ObservedValue> mergeIntoLargestTimeslices(List<List<ObservedValue>> values, CanonicalFactory cf)
    {
        // collect all data and determine maximum big time slices
        List<ObservedValue> allValues = new ArrayList<ObservedValue>();
        // All input lists are pooled; which list a value came from is not kept.
        for(List<ObservedValue> list : values)
        {
            allValues.addAll(list);
        }
        ObservedValue[] intervals = buildIntervals(allValues, cf);

        // perform aggregation
        aggregateIntoTimeslices(intervals, allValues, cf);

        // The returned list is fixed-size, backed by the slice array.
        return Arrays.asList(intervals);
    }

    public static List<ObservedValue> addExtrapolatingDataPoints(Timestamp endTime, List<ObservedValue> ovs, CanonicalFactory cf)
    {
        assert ovs != null;

        // Observations other than metrics are returned unchanged.
        if (!isMetric(ovs)) {
            return ovs;
        }

        if (ovs.size() < 2) {
            return ovs;
        }

        ObservedValue latest = ovs.get(ovs.size() - 1);

        if (latest.getPeriodEnd() >= endTime.getTime())
        {
            return ovs;
        }

        // A mirrored span of the last two points that passes the end is clipped at the end.
        return addExtrapolatingDataPoints(endTime.getTime(), latest, ovs, cf);
    }

    private static List<ObservedValue> addExtrapolatingDataPoints(long rangeEnd, ObservedValue latest, List<ObservedValue> values, CanonicalFactory cf)
    {
        long mirrorTs = latest.getPeriodEnd();
        // The list is never empty here, because the public caller requires at least two values.
        long maxEndTime = values.isEmpty() ? -1 : values.get(values.size() - 1).getPeriodEnd();
        // create a modifiable list out of the original observation list
        ArrayList<ObservedValue> res = new ArrayList<ObservedValue>(values);

        // try to mirror values from before lastEnd
        // while going backwards starting at lastEnd - 1
        for (int i = values.size() - 1; i >= 0; i--)
        {
            ObservedValue v = res.get(i);
            // Reflects each earlier period about the latest end. Example: mirror 100, period 80 to
            // 90 becomes 110 to 120.
            long start = mirrorTs + mirrorTs - v.getPeriodEnd();
            if (start >= rangeEnd)
            {
                break;
            }
            long end = mirrorTs + mirrorTs - v.getPeriodStart();
            if (end > rangeEnd)
            {
                end = rangeEnd;
            }

            ObservedValue nv = cf.createObservedValue();
            nv.setPeriodStart(start);
            nv.setPeriodEnd(end);

            MetricSummary ms = cf.createMetricSummary();
            nv.setValue(ms);

            // Only mirrored periods that extend past the current maximum end are added, so the
            // added points stay in increasing order.
            if (nv.getPeriodEnd() > maxEndTime)
            {
                res.add(nv);
                maxEndTime = nv.getPeriodEnd();
            }
        }

        // if we still have slots left, extrapolate them
        latest = res.get(res.size() - 1);
        long duration =latest.getPeriodEnd() - latest.getPeriodStart();
        // A zero-length last point takes its step from the gap between the last two ends.
        if (duration == 0 && res.size() > 1)
        {
            duration = latest.getPeriodEnd() - res.get(res.size() - 2).getPeriodEnd();
        }

        // A duration of zero leaves the range unfilled rather than looping forever.
        if (duration > 0)
        {
            long start = latest.getPeriodEnd();
            while (start < rangeEnd)
            {
                long end = start + duration;
                if (end > rangeEnd)
                {
                    end = rangeEnd;
                }

                ObservedValue nv = cf.createObservedValue();
                nv.setPeriodStart(start);
                nv.setPeriodEnd(end);

                MetricSummary ms = cf.createMetricSummary();
                nv.setValue(ms);

                res.add(nv);

                start += duration;
            }
        }

        // The result cannot be modified, unlike the input returned on the early exits.
        return Collections.unmodifiableList(res);
    }

    /**
     * Convenience method for data aggregation.
     * This method will automatically call {@link ObservationHelper}.aggregate or
     * {@link MetricHelper}.aggregate depending on the value of the data points in the list.
     * Note that this assumes that there is at least one data point in the list and all points
     * will have the same value type.
     */
    public static ObservedValue aggregate(Timestamp startTime, Timestamp endTime, List<ObservedValue> values, CanonicalFactory cf)
    {
        boolean isMetric = isMetric(values);

        if (isMetric)
        {
            return MetricHelper.aggregate(startTime, endTime, values, cf);
        }
        else
        {
            return ObservationHelper.aggregate(startTime, endTime, values, cf);
        }
    }

    /**
     * Builds a list of intervals that cover the entire range of
     * intervals of all values, giving precedence to the longest values.
     * The intervals are guaranteed to not be intersected.
     */
    private static ObservedValue[] buildIntervals(List<ObservedValue> values, CanonicalFactory cf)
    {
        // expand values in order of wide->small (longest duration)
        SortedSet<ObservedValue> pool = new TreeSet<ObservedValue>(CMP_DURATION);
        for(ObservedValue o : values)
        {
            pool.add(o);
        }

        SortedMap<ObservedValue, ObservedValue> map = new TreeMap<ObservedValue, ObservedValue>(CMP_INTERSECT);

        while (!pool.isEmpty())
        {
            ObservedValue value = pool.first();
            pool.remove(value);

            // check if there is an existing interval in the map that intersects the value
            ObservedValue slice = map.get(value);
            // No stored slice intersects, so the whole value becomes a new slice.
            if (slice == null)
            {
                // non-overlapping interval found; record it and continue
                slice = cf.createObservedValue();
                slice.setPeriodStart(value.getPeriodStart());
                slice.setPeriodEnd(value.getPeriodEnd());
                map.put(slice, slice);
            }
            else
            {
                // overlap with existing interval found; subtract existing interval from new
                // value, and re-add the remainder if present
                ObservedValue remainder = subtract(value, slice, cf);
                if (remainder != null)
                {
                    pool.add(remainder);
                }
            }
        }

        Set<ObservedValue> slices = map.keySet();
        // Keys come out in time order, as needed by the binary search by end time.
        return slices.toArray(new ObservedValue[slices.size()]);
    }

    /**
     * Subtracts the subtrahend range from the minuend range and returns any remainder
     * of the minuend range.
     */
    private static ObservedValue subtract(ObservedValue minuend, ObservedValue subtrahend, CanonicalFactory cf)
    {
        ObservedValue remainder = null;
        // The left-hand part is preferred when both sides stick out.
        if (minuend.getPeriodStart() < subtrahend.getPeriodStart())
        {
            remainder = cf.createObservedValue();
            remainder.setPeriodStart(minuend.getPeriodStart());
            remainder.setPeriodEnd(subtrahend.getPeriodStart());
        }
        else if (minuend.getPeriodEnd() > subtrahend.getPeriodEnd())
        {
            remainder = cf.createObservedValue();
            remainder.setPeriodStart(subtrahend.getPeriodEnd());
            remainder.setPeriodEnd(minuend.getPeriodEnd());
        }

        // otherwise, subtrahend fully contains minuend, so nothing left over
        return remainder;
    }

    /**
     * Aggregates the values into the specified time slices.  Each time slice
     * is expected to be of a duration >= each value that intersects it.
     */
    private static void aggregateIntoTimeslices(ObservedValue[] timeslices, List<ObservedValue> values, CanonicalFactory cf)
    {
        boolean isMetric = isMetric(values);

        for (int i = 0; i < timeslices.length; i++)
        {
            initTimeslice(timeslices, i, cf, isMetric);
        }

        for (ObservedValue value : values)
        {
            // A value that ends inside a slice gets its insertion point, which is the slice that
            // covers it.
            int idx = Arrays.binarySearch(timeslices, value, CMP_ENDTIME);
            if (idx < 0) {
                idx = -idx - 1;
            }
            assert idx >= 0;
            assert idx < timeslices.length;
            addToTimeslice(timeslices, idx, value, cf, isMetric);
        }

        if (isMetric)
        {
            for (ObservedValue slice : timeslices)
            {
                MetricSummary value = (MetricSummary)slice.getValue();
                // Slices that received no values are left without derived attributes.
                if (value.getCount() > 0)
                {
                    MetricHelper.calculateDerivedAttrs(value);
                }
            }
        }
    }

    private static boolean isMetric(List<ObservedValue> values)
    {
        // An empty list counts as not metric. Only the first element is checked, so mixed lists
        // follow its type.
        return !values.isEmpty() && values.get(0).getValue() instanceof MetricSummary;
    }

    private static void initTimeslice(ObservedValue[] timeslices, int index, CanonicalFactory cf, boolean isMetric)
    {
        if (isMetric)
        {
            ObservedValue slice = timeslices[index];
            if (slice.getValue() == null)
            {
                slice.setValue(cf.createMetricSummary());
            }
        }
    }

    private static void addToTimeslice(ObservedValue[] timeslices, int index, ObservedValue value, CanonicalFactory cf, boolean isMetric)
    {
        if (isMetric)
        {
            MetricHelper.addToTimeslice(timeslices, index, value, cf);
        }
        else
        {
            ObservationHelper.addToTimeslice(timeslices, index, value);
        }

    }
}
