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
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class contains helper methods to manipulate ObservedValues.
 */
public class ObservationHelper
{
    /**
     * Upper bound on the number of top-level segments reduceDataPoints splits a series into; fewer
     * are used when maxDataPoints is smaller.
     */
    private static int NUMBER_SEGMENTS = 100;
    /**
     * Lower bound, in milliseconds, on the per-sample period isFresh derives from a MetricSummary;
     * a smaller derived period falls back to the whole sampled period.
     */
    private static long MIN_SAMPLED_PERIOD = 10000; //10 seconds
    /**
     * Method to aggregate a list of {@link ObservedValue}s and roll up into a
     * single {@link ObservedValue}, whose value will correspond to the most
     * recent value of the profiled metric during that period.
     * 
     * @param startTime
     *            The start time of the data in the collection.
     * @param endTime
     *            The ending time of the data in the collection.
     * @param values
     *            A List of {@link ObservedValue}s.
     * @param factory
     *            The {@link CanonicalFactory} instance to generate
     *            {@link ObservedValue}s.
     * @return An {@link ObservedValue} that rolls up the most recent value, and
     *         ranges from the start time of the earliest entry and end time of
     *         the most recent entry in the supplied List.
     */
    public static ObservedValue aggregate(Timestamp startTime, Timestamp endTime,
                                          List<ObservedValue> values, CanonicalFactory factory)
    {
       /* Create a new ObservedValue and set the period start and end times */
        ObservedValue val = factory.createObservedValue();
        // Sentinels chosen so the first entry always wins both comparisons below; they survive
        // only when the list is empty.
        val.setPeriodStart(Long.MAX_VALUE);
        val.setPeriodEnd(Long.MIN_VALUE);
        long sampledPeriod = 0;
        // Loop through the List and perform the following:
        // 1.) update the period start and end times, and set the value of the
        // most recent value
        // 2.) sums the total overall duration of the samples
        for (ObservedValue obsVal : values)
        {
            // The earliest start wins, regardless of list order.
            if (val.getPeriodStart() > obsVal.getPeriodStart())
            {
                val.setPeriodStart(obsVal.getPeriodStart());
            }
            // The value follows the latest end, so an unsorted list still yields the most recent
            // value. On a tie in end time, the earlier entry's value is kept.
            if (val.getPeriodEnd() < obsVal.getPeriodEnd())
            {
                val.setPeriodEnd(obsVal.getPeriodEnd());
                val.setValue(obsVal.getValue());
            }
            // Sampled periods are summed even when entries overlap, so the total can exceed the
            // end minus the start.
            sampledPeriod += obsVal.getSampledPeriod();
        }
        // An empty list leaves the sentinels in place; the caller's bounds replace them, giving a
        // valid period with a zero sampled period and no value set.
        if (val.getPeriodStart() == Long.MAX_VALUE)
        {
            val.setPeriodStart(startTime.getTime());
        }
        if (val.getPeriodEnd() == Long.MIN_VALUE)
        {
            val.setPeriodEnd(endTime.getTime());
        }
        val.setSampledPeriod(sampledPeriod);


        /* Return the aggregated ObservedValue */
        return val;
    }

   /**
     * Method to produce a new List of {@link ObservedValue}s from an old List, broken down 
     * into a specified granularity. The for the new List values, each entry in the list will 
     * correspond to the metric value for the rollup periods specified by the granularity.
     * The value of the rolled up entry will be the most recent.
     * 
     * @param startTime
     *            The start time of the data in the original collection.
     * @param endTime
     *            The ending time of the data in the original collection.
     * @param granularity
     *            The time granularity in which  the new List values should be
     *            generated, expressed in milliseconds. A value of <= 0 returns
     *            the supplied values unchanged.
     * @param values
     *            A List of {@link ObservedValue}s to be rolled up into the new List
     * @param factory
     *            The {@link CanonicalFactory} instance to generate
     *            {@link ObservedValue}s.
     * @return A new List of {@link ObservedValue}s with the specified granularity.
     */
    public static List<ObservedValue> aggregate(Timestamp startTime, Timestamp endTime,
                                                          long granularity,
                                                          List<ObservedValue> values,
                                                          CanonicalFactory factory)
    {
        // With no granularity there is nothing to bucket, and the caller receives the same list
        // instance, not a copy.
        if(granularity <= 0)
        {
            return values;
        }
        
        // Create a new aggregated list
        SortedMap<Long, ObservedValue> aggVals = new TreeMap<Long, ObservedValue>();
        // Buckets are measured from startTime, so bucket k holds ends in [start + k*g, start +
        // (k+1)*g). With start 1000 and g 500, an end of 1500 goes to bucket 1.
        long refTime = startTime.getTime();
        
        // Go through each original entry and add it to the appropriate
        // aggregated entry
        for(ObservedValue obsVal : values)
        {
            // Only the period end picks the bucket, so an entry that spans several buckets is
            // counted entirely in the last one.
            long delta = obsVal.getPeriodEnd() - refTime;
            // Integer division truncates toward zero. Ends before startTime that are less than one
            // granularity away therefore share bucket 0, while earlier ones get negative keys that
            // sort first.
            long timeslice = delta / granularity;
            ObservedValue agg = aggVals.get(timeslice);
            if(agg == null)
            {
                // Create a new aggregation if one does not already exist for
                // this timeslice
                agg = factory.createObservedValue();
                aggVals.put(timeslice, agg);
            }
            // This test treats Long.MIN_VALUE as "unset", which assumes the factory starts new
            // values with that period start.
            if(agg.getPeriodStart() == Long.MIN_VALUE || agg.getPeriodStart() > obsVal.getPeriodStart())
            {
                agg.setPeriodStart(obsVal.getPeriodStart());
            }
            // The latest end in the bucket decides its value; the other entries add only their
            // sampled period.
            if(agg.getPeriodEnd() == Long.MIN_VALUE || agg.getPeriodEnd() < obsVal.getPeriodEnd())
            {
                agg.setPeriodEnd(obsVal.getPeriodEnd());
                agg.setValue(obsVal.getValue());
            }
            agg.setSampledPeriod(agg.getSampledPeriod() + obsVal.getSampledPeriod());
        }
        
        // Create and return resulting list
        return new ArrayList<ObservedValue>(aggVals.values());
    }

    /**
     * Reduce a list of {@link ObservedValue}s into different number of time slices.
     * <p>
     * The last entry value of a timeslice is assigned as the timeslice's value. It is intuition to think
     * that the last entry is the latest in this timeslice.
     * <p>
     * Empty timeslices preceding a timeslice whose sampled period covers them are filled with that
     * timeslice's value.
     * <p>
     * Return the supplied values immediately if granularity <= 0.
     *
     * @param startTime the starting time (exclusive).
     * @param endTime   the ending time (inclusive).
     * @param granularity the desired timeslice's length, in milliseconds.
     * @param values the values to be reduced.
     * @param factory
     *            The {@link CanonicalFactory} instance to generate
     *            {@link ObservedValue}s.
     * @return List of {@link ObservedValue}s, the design timeslices of the result list contains the latest value
     * collected.
     */
    public static List<ObservedValue> aggregateIntoTimeslices(Timestamp startTime, Timestamp endTime,
                                                          long granularity,
                                                          List<ObservedValue> values,
                                                          CanonicalFactory factory)
    {
        if(granularity <= 0)
        {
            return values;
        }

        // Target timeslices
        long numTimeslices = (endTime.getTime() - startTime.getTime())/granularity;
        // A partial last slice is still a slice. For example, a range of 1050 with g 500 gives 3
        // slices, the last one 50 wide.
        if( (endTime.getTime() - startTime.getTime()) % granularity != 0)
            numTimeslices++;
        // There must be at least one slice: an endTime at or before startTime makes the last-slice
        // access below fail. A very long range divided by a small granularity can also overflow
        // the int cast.
        ObservedValue[] timeslices = new ObservedValue[(int)numTimeslices];


        // Prepare each timeslices, semi open and right close interval.
        long timesliceStart = startTime.getTime();
        // Slices are laid end to end from startTime. Each one is open at its start and closed at
        // its end.
        for(int i = 0; i < numTimeslices; i++)
        {
            ObservedValue timeslice = factory.createObservedValue();
            timeslice.setPeriodStart(timesliceStart);
            timesliceStart += granularity;
            timeslice.setPeriodEnd(timesliceStart);
            timeslices[i] = timeslice;
        }
        // Make sure the end time matches exactly as endTime.
        timeslices[timeslices.length-1].setPeriodEnd(endTime.getTime());


        // Go through each original entry and add it to the appropriate timeslices
        long refTime = startTime.getTime();
        for(ObservedValue obsVal : values)
        {
            long delta = obsVal.getPeriodEnd() - refTime;

            // An index of 0 covers (start, start+g]; a delta of 0 moves below it and is dropped,
            // matching the exclusive startTime.
            int index = (int)(delta / granularity);
            // An end that falls exactly on a boundary closes the previous slice. With g 500, an
            // end at start+500 goes to slice 0, not slice 1.
            if(delta % granularity == 0)
            {
                // The end point is exactly the boundary. Should go into the previous timeslices.
                index-=1;
            }
            
            // Values out of range are ignored
            if(delta > 0 && index >= 0 && index < numTimeslices)
            {
                // Entries are applied in list order, so the last one added sets a slice's value;
                // the list is assumed to be ordered by end time.
                addToTimeslice(timeslices, index, obsVal);
            }
        }

        // Plug the holes.
        plugHoles(timeslices, granularity);

        // The result is a fixed-size view over the array; callers cannot add or remove entries.
        return Arrays.asList(timeslices);
    }

    /**
     * Sets the slice's value and adds the entry's sampled period to it. When the entry starts
     * before the slice does, that period is shared across the slices it covers in proportion to
     * overlap.
     */
    static void addToTimeslice(ObservedValue[] timeslices, int index, ObservedValue value)
    {
        ObservedValue timeslice = timeslices[index];
        // The value is set only on the slice holding the entry's end; earlier covered slices
        // receive sampled time but no value, and plugHoles may fill them later.
        timeslice.setValue(value.getValue());

        if(value.getPeriodStart() < timeslice.getPeriodStart())
        {
            // "value" spans multiple timeslices.
            // Find out each timeslice's share of sampledPeriod.
            double coverage = (double)value.getSampledPeriod()/(value.getPeriodEnd() - value.getPeriodStart());
            long timestamp = value.getPeriodEnd();
            while(timestamp> value.getPeriodStart()){
                // The first slice is clipped at the entry's start, so only the overlapping part is
                // counted.
                long startTime = Math.max(value.getPeriodStart(), timeslice.getPeriodStart());
                // The cast truncates, so the shares can sum to slightly less than the sampled
                // period.
                timeslice.setSampledPeriod(timeslice.getSampledPeriod()+(long)(coverage*(timestamp - startTime)));
                index--;
                // Stops at index 0 without crediting slice 0, even when the entry reaches into it.
                if(index <= 0)
                    break;
                timeslice = timeslices[index];
                timestamp = timeslice.getPeriodEnd();
            }
        }
        else
        {
            timeslice.setSampledPeriod(timeslice.getSampledPeriod() + value.getSampledPeriod());
        }
    }

    /**
     * Copies a slice's value backward into earlier empty slices that its sampled period spans,
     * rounded to whole slices. For example, a sampled period of 1400 with g 500 rounds to 3, so it
     * fills at most the two preceding slices.
     */
    private static void plugHoles(ObservedValue[] timeslices, long granularity)
    {
        double timesliceWidth = granularity; // force floating point
        for (int i = 0; i < timeslices.length; i++) {
            if (timeslices[i].getValue() != null)
            {
                // The sampled period here is the sum accumulated by addToTimeslice, not the raw
                // entry's sampled period.
                int numTimeslices = (int) Math.round(timeslices[i].getSampledPeriod() / timesliceWidth);
                if (numTimeslices > 1)
                {
                    // If there are some empty timeslices between here and the
                    // previous value, go ahead and create them
                    int startingTimeslice = Math.max(0, i - numTimeslices + 1);
                    for (int j = startingTimeslice; j < i; j++)
                    {
                        // A slice that already has its own value is never overwritten.
                        if (timeslices[j].getValue() == null)
                        {
                            timeslices[j].setValue(timeslices[i].getValue());
                        }
                    }
                }
            }
        }
    }

    /**
    * Produces a reduced set of a provided list of {@link ObservedValue}s with a max count equal to the count 
    * specified by the caller.  The first entry in the resulting list will contain the same information as the 
    * provided list while the last entry of the resulting list will correspond to the ending period of the 
    * current data set. All of the other entries should be within the range of the list.  The days in between
    * should be expanded at the earliest possible time, so for example if there are 30 days with data and only 
    * 15 data points are needed, each data point should corresponds to 2 days.  If only 10 data points are 
    * needed, each data point should correspond to three days.  If only 7 data points are needed, the first 
    * point will encompass the 1st day, the second from the 2nd to 4th day, the third from 5th to 8th day, 
    * the fourth from 9th to the 11th day, the fifth from 12th to 15th day and so on. If only 4 data points 
    * are needed, the first point should encompass the first 8 days, the second the second 8 days, the third 
    * the third 8 days and the fourth the remaining 6 days. The value of the aggregated data point will be 
    * the most recent value during the period provided by that data point. 
    * 
    * @param data
    *           A List of the {@link ObservedValue}s for consolidation
    * @param maxDataPoints
    *           The max number of data points (entries) in the resulting list
    * @param factory
    *            The {@link CanonicalFactory} instance to generate
    *            {@link ObservedValue}s.            
    */
    public static List<ObservedValue> reduceDataPoints(List<ObservedValue> data, int maxDataPoints, CanonicalFactory factory)
    {
        // If the data list is null or maxDataPoint <= 0
        // or the size of data list is already less than the maxDataPoints
        if(data == null || maxDataPoints <= 0)
        {
            // The result is immutable and shared.
            return Collections.emptyList();
        }
        else if(data.size() <= maxDataPoints)
        {
            // No aggregation needed, return the result
            return data;
        }

        // Determine the start of the first period (first time - 1)
        long startTime = data.get(0).getPeriodEnd()-1;
        // Assumes the data is sorted by period end; the first and last entries alone define the
        // range.
        long endTime = data.get(data.size()-1).getPeriodEnd();
        long duration = endTime - startTime;

        // For each entry in the data list, count the number of points to
        // exist in each period. The array segmentCounts will hold the number of
        // data points expected to occur ina each period/segment. The array
        // maxSourceIndex of holds the max index from the source data array of
        // points in that period. This will be useful in breaking down the
        // segments
        int numberSegments =  Math.min(NUMBER_SEGMENTS, maxDataPoints);
        // The segment width is rounded up to a whole number of milliseconds.
        long segmentWidth = (long) Math.ceil(duration * 1.0 / numberSegments);
        // Max data points for each segment.
        int desiredPointsPerSegment = maxDataPoints / numberSegments;
        int[] segmentCounts = new int[numberSegments];
        int[] maxSourceIndex = new int[numberSegments];
        for (int i = 0; i < data.size(); i++)
        {
            // Get the segment in which this entry falls
            ObservedValue value = data.get(i);
            long delta = value.getPeriodEnd() - startTime;
            // With unsorted data or out-of-range ends this index can fall outside the arrays and
            // throw.
            int index = (int) (delta / segmentWidth);
            // A boundary end belongs to the earlier segment, giving the same (start, end] rule as
            // the timeslices.
            if (delta % segmentWidth == 0)
            {
                index -= 1;
            }
            // Add one to the segment count and set the max source index.
            segmentCounts[index]++;
            // Stored as an exclusive end index for subList. Because data is in order, the last
            // write is the segment's last entry.
            maxSourceIndex[index] = i + 1;
        }

        // Calculate the max points per segment
        int sparePoints = 0;
        int numSegmentsUnderQuota = 0;
        for (int i = 0; i < segmentCounts.length; i++)
        {
            // Segments with fewer points than their quota give the unused room to the busier
            // segments.
            if (segmentCounts[i] < desiredPointsPerSegment)
            {
                sparePoints += desiredPointsPerSegment - segmentCounts[i];
                numSegmentsUnderQuota++;
            }
        }
        int maxPointsPerSegment = desiredPointsPerSegment;
        if (numSegmentsUnderQuota > 0)
        {
            // The spare room is split evenly over the segments at or above quota. If every segment
            // is under quota, this divides by zero.
            maxPointsPerSegment += sparePoints / (numberSegments - numSegmentsUnderQuota);
        }

        // From these counts and max source index...
        // 1. If the count is <= the max points per segment, add the data
        // (max source index - start index)
        // 2. If the count is greater than the max points per segment...
        // a. If the max points per segment is 1, The result is a single
        // point. The end time will be be the end time marked for the
        // segment. If not at the end segment, the values will either be
        // null or will correspond to the values recorded at that timestamp.
        // However, if the last segment, the end time will be the end time
        // of the data and the value will be the value of the last data
        // point
        // b. If the max points per segment is greater than 1, recursively
        // call the reduce data points with an original list of the data
        // from the start index to the max source index the reduced max
        // data points to the max points per segment
        List<ObservedValue> consolidatedData = new ArrayList<ObservedValue>(maxDataPoints);
        
        int nextIndex = 0; // The next start index
        for (int i = 0; i < numberSegments; i++)
        {
            // Segments with no entries leave maxSourceIndex at 0 and are skipped; this also keeps
            // nextIndex moving only forward.
            if (maxSourceIndex[i] > nextIndex)
            {
                // The segment fits its share, so its raw entries are copied unchanged.
                if (segmentCounts[i] <= maxPointsPerSegment)
                {
                    // Add to the list all of the data for this segment
                    consolidatedData.addAll(data.subList(nextIndex, maxSourceIndex[i]));
                }
                else
                {
                    //if maxPointsPerSegment equals to 1 or the whole list is to be consolidated,
                    //generate the aggregation and make it as the consolidated data. Do not make recursive call in this case
                    if (maxPointsPerSegment == 1 || maxSourceIndex[i] - nextIndex == data.size())
                    {
                    	// The first entry's value type picks the aggregator: MetricSummary values
                    	// are merged by MetricHelper, and other values keep only the latest.
                    	Object tmpVal = data.get(nextIndex).getValue();
                    	if (tmpVal instanceof MetricSummary){
                    		// The segment's nominal bounds are passed, but they matter only for an
                    		// empty sublist, since aggregate otherwise uses the entries' own
                    		// periods.
                    		consolidatedData.add(MetricHelper.aggregate(new Timestamp(startTime + i * segmentWidth),
                                new Timestamp(startTime + (i + 1) * segmentWidth), data
                                .subList(nextIndex, maxSourceIndex[i]), factory));
                    	}
                    	else
	                        consolidatedData.add(ObservationHelper.aggregate(new Timestamp(
	                                startTime + i * segmentWidth), new Timestamp(startTime + (i + 1)
	                                * segmentWidth), data.subList(nextIndex, maxSourceIndex[i]), factory));
                    }
                    else
                    {
                        // Recursively call this reduce algorithm
                        List<ObservedValue> segmentData = reduceDataPoints(data.subList(nextIndex, maxSourceIndex[i]), maxPointsPerSegment, factory);
                        // A recursive result has at most maxPointsPerSegment entries, so the total
                        // stays close to maxDataPoints.
                        consolidatedData.addAll(segmentData);
                    }
                }
                nextIndex = Math.max(nextIndex, maxSourceIndex[i]);
            }
        }

        return consolidatedData;
    }

    /**
     * Convenience method to determine if an ObservedValue is considered "fresh"
     * relative to the effective time (the "current" time) based on the freshness
     * factor specified. An empty ObservedValue (as indicated by a sampledPeriod
     * of zero) is always considered fresh. A non-empty sample is considered
     * fresh if it ends within the range of [effectiveTime,
     * effectiveTime - (sample period * freshnessFactor)].
     * 
     * @param val
     *            The ObservedValue to determine freshness for.
     * @param effectiveTime
     *            The current time against which freshness should be determined.
     * @param freshnessFactor
     *            The freshness factor, as a multiplier on the sample period. A
     *            value of 2.0 corresponds to the data sample being considered
     *            fresh if is ends within the range [effectiveTime,
     *            effectiveTime - (sample period * 2).
     * @return True if the sample is considered fresh relative to the provided
     *         effectiveTime parameter, false otherwise.
     */
    public static boolean isFresh(ObservedValue val, long effectiveTime, double freshnessFactor)
    {
        // An empty record is always considered fresh.
        if (val.getSampledPeriod() == 0)
        {
            // A zero sampled period means no sample, and no staleness can be measured.
            return true;
        }
        else
        {
            long samplePeriod = val.getSampledPeriod();
            if (val.getValue() instanceof MetricSummary)
            {
                MetricSummary metric = (MetricSummary) val.getValue();
                if (metric.getCount() > 1)
                {
                    // For a summary of several samples, the interval per sample is used. For
                    // example, 60000 ms over 6 samples gives 10000.
                    samplePeriod = samplePeriod / metric.getCount();
                    // A per-sample interval under 10 seconds falls back to the whole period, so
                    // fast sampling does not make the freshness window too short.
                    if (samplePeriod < MIN_SAMPLED_PERIOD)
                        samplePeriod = val.getSampledPeriod();
                }
            }
            long delta = effectiveTime - val.getPeriodEnd();
            // An end after effectiveTime (a negative delta) counts as not fresh.
            return delta >= 0 && delta <= (samplePeriod * freshnessFactor);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // comparators

    /**
     * Convenience method to compare to PeriodEnd times within observed values
     * (for establishing order only)
     */
    public static int compareValues(ObservedValue o1, ObservedValue o2)
    {
        // Explicit comparisons instead of subtraction avoid overflow on extreme long values.
        if (o1.getPeriodEnd() < o2.getPeriodEnd()) return -1;
        else if (o1.getPeriodEnd() == o2.getPeriodEnd()) return 0;
        else return 1; // o1.getPeriodEnd() > o2.getPeriodEnd()
    }

    /**
     * Comparator that compares two ObservedVales based on PeriodEnd. Mostly
     * used with sorted sets and sorted Maps
     */
    public final static Comparator<ObservedValue> OBSVAL_COMPARATOR = new Comparator<ObservedValue>() {
        public int compare(ObservedValue o1, ObservedValue o2)
        {
            return compareValues(o1, o2);
        }
    };

    /**
     * Comparator that compares two ObservedVales based on PeriodEnd, in
     * reverse order. Mostly used with sorted sets and sorted Maps
     */
    public final static Comparator<ObservedValue> OBSVAL_REVERSE_COMPARATOR = new Comparator<ObservedValue>() {
        public int compare(ObservedValue o1, ObservedValue o2)
        {
            // Safe to negate because compareValues only returns -1, 0 or 1.
            return compareValues(o1, o2) * -1;
        }
    };

 }
