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
 * There are a set of complexities to metric aggregation that require special 
 * treatment and this class has a set of utilities for dealing with these problems
 * and isolating this logic from the rest of the code and from other aggregation
 * types (e.g. observations).
 */
public class DataAggregationHelper
{
	/**
	 * Treats any two overlapping periods, or two with the same end, as equal, so a map keyed by it
	 * finds an existing slice for any value that overlaps it. This ordering is only consistent
	 * while the stored keys do not overlap each other.
	 */
	private static final Comparator<ObservedValue> CMP_INTERSECT = new Comparator<ObservedValue>()
	{
		public int compare ( ObservedValue o1, ObservedValue o2 )
		{
			// Equal ends count as a match even for zero-length periods, which the overlap tests
			// below would otherwise order.
			if ( o1.getPeriodEnd() == o2.getPeriodEnd() )
			{
				return 0;
			}
			else if ( o1.getPeriodEnd() <= o2.getPeriodStart() )
			{
				return -1;
			}
			else if ( o1.getPeriodStart() >= o2.getPeriodEnd() )
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	};

	/**
	 * This comparator sorts based on the duration of the periods. This allows us to 
	 * add the largest periods in first followed by smaller periods. This algorithm 
	 * results in the reduction of the total number of periods.
	 */
	private static final Comparator<ObservedValue> CMP_DURATION = new Comparator<ObservedValue>()
	{
		// Longest period first; ties go to the earlier start. Two values with the same start and
		// end compare as 0, so a TreeSet keeps only one of them.
		public int compare ( ObservedValue o1, ObservedValue o2 )
		{
			long t1s = o1.getPeriodStart();
			long t1e = o1.getPeriodEnd();
			long t1 = t1e - t1s;
			long t2s = o2.getPeriodStart();
			long t2e = o2.getPeriodEnd();
			long t2 = t2e - t2s;
			if ( t1 > t2 )
			{
				return -1;
			}
			else if ( t1 < t2 )
			{
				return 1;
			}
			else
			{
				if ( t1s < t2s )
				{
					return -1;
				}
				else if ( t1s > t2s )
				{
					return 1;
				}
				else
				{
					return 0;
				}

			}
		}
	};

	/**
	 * Used for binary search over slices that are already in ascending end order from the
	 * intersection map.
	 */
	private static final Comparator<ObservedValue> CMP_ENDTIME = new Comparator<ObservedValue>()
	{
		public int compare ( ObservedValue ov1, ObservedValue ov2 )
		{
			long t1 = ov1.getPeriodEnd();
			long t2 = ov2.getPeriodEnd();
			if ( t1 < t2 )
			{
				return -1;
			}
			else if ( t1 > t2 )
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	};

	/**
	 * Merge multiple lists of {@link ObservedValue} into a single list.
	 * Multiple periods which overlap are aggregated together and the remaining 
	 * discreet periods are included in the final result. This is useful for data 
	 * which is split across multiple extent types (e.g. minute and hour data).
	 * <p/>
	 * The algorithm for this is highly complex and relies on the length of
	 * a period as well as the start time of the period. The highest duration
	 * periods are merged first and progressively the shorter durations are 
	 * aggregated in.
	 * 
	 * @param values
	 *            - the source data which can have multiple extent types (e.g.
	 *            minutes and hours)
	 * 
	 * @return - result list
	 */
	public static List<ObservedValue> mergeIntoLargestTimeslices ( List<List<ObservedValue>> values,
			CanonicalFactory factory )
	{
		// Flatten into a single list of observed values
		ArrayList<ObservedValue> allValues = new ArrayList<ObservedValue>();
		for ( List<ObservedValue> list : values )
		{
			allValues.addAll( list );
		}

		// Slices are built from the periods alone; the values are allocated to them afterwards.
		ObservedValue[] slices = buildIntervals( allValues, factory );
		aggregateIntoTimeslices( slices, allValues, factory );

		// The returned list is backed by the array, so its size cannot change.
		return Arrays.asList( slices );
	}

	/**
	 * Extends the linear interpolation to cover the
	 * whole time frame, not just the previous timeslice.  To do this we
	 * reflect the origin of the timeslice all the way up to the endtime of the
	 * extrapolation period, then zip back down the 
	 * incrementing periods by a constant duration.
	 * <pre>
	 * 
	 *             /-\       /-\    /-\
	 *      /-\   /-|-\     /-|-\  /-|-\ 
	 *     /-|-\ /--+--\   /  | -\/  | -\        
	 *    /--+--X  /   \ / -/       -/ 
	 *   /   /   \ \  / / /       -/
	 *  /  / e1   \ e2 / e3     -/
	 *    n1-2-3    \  /       / 
	 *               \ / -/  -/
	 *                X-- --/
	 * 
	 * n1 - new extrapolated points representing 1,2 & 3 transitions
	 * e1 - existing point 1 that is extrapolated far into the future
	 * e2 - existing point 2 that gets projected to 1, 2 & 3 points
	 * e3 - existing point 3 that was a sporadic large value and reflected in 2, 3
	 *      future points
	 * </pre>
	 * 
	 * <p/>
	 * TODO: this could be calculated in the future based on the average rate
	 * of growth of a method and detecting outliers (std dev outside of the
	 * upper bound maybe 2 to catch most of the outliers).
	 * 
	 * @param endTime -
	 *            if the endtime is supplied then we should extrapolate the
	 *            interesting points forward in time to the end of the time
	 *            range to illustrate how the invocations are continuing.
	 *            <p/>
	 *            e.g. We extend the minutes to fill the next hour if we roll up
	 *            across the hour boundary. Same for hours to days and so on.
	 *            <p/>
	 *            The reason for this is that unlike observations metrics
	 *            continue to exist past the last sample (typical invocation
	 *            method loads). This allows a monitor to visually indicate the
	 *            load of the as a curve rather than a saw tooth.
	 * 
	 * @param values -
	 *            the current data points which are in a valid time slice list
	 *            (lowest resolution first)
	 * @param factory -
	 *            the canonicalfactory iface for generating data points
	 * 
	 * @return - new list of extrapolated time slices if applicable to this type of
	 *         data
	 */
	public static List<ObservedValue> addExtrapolatingDataPoints ( Timestamp endTime,
			List<ObservedValue> values, CanonicalFactory factory )
	{
		assert values != null;

		// Observations are never extrapolated; an empty list is also treated as not a metric.
		if(!isMetric(values))
		{
			return values;
		}

		// Less than two data points a non extrapolatable series...
		if ( values.size() < 2 )
		{
			return values;
		}

		// all extrapolating relies on getting the the last period and copying it
		// out repeatedly <n> times until the end time of the whole set is reached
		ObservedValue latest = values.get( values.size() - 1 );
		if ( latest.getPeriodEnd() >= endTime.getTime() )
		{
			// The last point in the series already reaches the end time, so
			// there is nothing to extrapolate
			return values;
		}

		// a mirrored span of the last two points that reaches past the end time
		// is clipped at the end time
		return addExtrapolatingDataPoints( endTime.getTime(), latest, values, factory );
	}

	private static List<ObservedValue> addExtrapolatingDataPoints ( long rangeEnd,
			ObservedValue latest, List<ObservedValue> values, CanonicalFactory factory )
	{
		// Each earlier point p is reflected about this time: start = 2*mirror - p.end, end =
		// 2*mirror - p.start.
		long mirrorTs = latest.getPeriodEnd();
		ArrayList<ObservedValue> res = new ArrayList<ObservedValue>( values );

		// reflect the current points into the future to the end of time 
		// (required to show the continuing current loading to the extent 
		// time of the graph).
		int i = values.size() - 1;
		// Walking backwards yields reflected periods in ascending order; the loop stops at the
		// first one that begins at or past the range end.
		for ( ; i >= 0; i-- )
		{
			ObservedValue v = res.get( i );

			long start = mirrorTs + mirrorTs - v.getPeriodEnd();
			if ( start >= rangeEnd )
			{
				break;
			}
			long end = mirrorTs + mirrorTs - v.getPeriodStart();
			if ( end > rangeEnd )
			{
				end = rangeEnd;
			}

			// mirrored period with an empty summary
			ObservedValue nv = factory.createObservedValue();
			nv.setPeriodStart( start );
			nv.setPeriodEnd( end );
			MetricSummary ms = factory.createMetricSummary();
			nv.setValue( ms );
			res.add( nv );
		}

		// From the point of reflection continue to insert datapoints by cycling 
		// the latest available points period up until the end period
		latest = res.get( res.size() - 1 );
		long duration = (latest.getPeriodEnd() - latest.getPeriodStart());
		// A zero-length period takes as its step the gap to the previous period's end, so the fill
		// loop below still advances.
		if ( duration == 0 && res.size() > 1 )
		{
			duration = (latest.getPeriodEnd() - res.get( res.size() - 2 ).getPeriodEnd());
		}
		// Without a positive step the fill loop would never end, so it is skipped.
		if ( duration > 0 )
		{
			long start = latest.getPeriodEnd();
			while ( start < rangeEnd )
			{
				long end = start + duration;
				// The final filled period is clipped so that nothing extends past the range end.
				if ( end > rangeEnd )
				{
					end = rangeEnd;
				}

				ObservedValue nv = factory.createObservedValue();
				nv.setPeriodStart( start );
				nv.setPeriodEnd( end );
				MetricSummary ms = factory.createMetricSummary();
				nv.setValue( ms );
				res.add( nv );

				start += duration;
			}
		}
		// Unlike the early returns, which hand back the caller's list, this result is read-only.
		return Collections.unmodifiableList( res );
	}

	/**
	 * Aggregates multiple observations or a metric into a single aggregate
	 * across the whole set.
	 * 
	 * @param startTime
	 *            - the resulting obvalue will have a period starting at this
	 *            time
	 * @param endTime
	 *            - the period will end here
	 * @param values
	 *            - the list of source data to combine
	 * @param factory -
	 *            the model factory impl for producing this data
	 * 
	 * @return - returns the resulting observed value
	 */
	public static ObservedValue aggregate ( Timestamp startTime, Timestamp endTime,
			List<ObservedValue> values, CanonicalFactory factory )
	{
		// The first value decides the kind for the whole list.
		boolean isMetric = isMetric( values );

		if ( isMetric )
		{
			return MetricHelper.aggregate( startTime, endTime, values, factory );
		}
		else
		{
			return ObservationHelper.aggregate( startTime, endTime, values, factory );
		}
	}

	// calculates the timeslices required to allocates data into
	private static ObservedValue[] buildIntervals ( List<ObservedValue> values, CanonicalFactory factory )
	{
		// all incoming values are added into a total sorted set
		// this is sorted based on duration (longest to shortest)
		SortedSet<ObservedValue> pool = new TreeSet<ObservedValue>( CMP_DURATION );
		for ( ObservedValue v : values )
		{
			pool.add( v );
		}

		// a sorted map is created which sorts the slices based on their intersection
		// this is so we can add datapoints to the largest common slices even if we 
		// don't get this exactly right.
		// Example:
		//            /--\           /----\   /-\
		// large-> /--------\     /--------\/---\ 
		//       /-------------\/-------------------\ <-small
		SortedMap<ObservedValue, ObservedValue> map = new TreeMap<ObservedValue, ObservedValue>(
				CMP_INTERSECT );

		while ( !pool.isEmpty() )
		{
			// Longest remaining period first, so later and shorter periods fall inside slices that
			// already exist.
			ObservedValue value = pool.first();
			pool.remove( value );

			// Finds any existing slice that overlaps this period.
			ObservedValue slice = map.get( value );
			if ( slice == null )
			{
				slice = factory.createObservedValue();
				slice.setPeriodStart( value.getPeriodStart() );
				slice.setPeriodEnd( value.getPeriodEnd() );
				map.put( slice, slice );
			}
			else
			{
				// Only one side of the overflow is returned. A tail past the slice end is kept
				// only when the value does not also start before the slice.
				ObservedValue remainder = subtract( value, slice, factory );
				if ( remainder != null )
				{
					// The remainder is shorter and is handled later in duration order.
					pool.add( remainder );
				}
			}
		}

		// Key order is chronological because the keys do not overlap.
		Set<ObservedValue> slices = map.keySet();
		return slices.toArray( new ObservedValue[slices.size()] );
	}

	// Takes the interval and removes the second ones bounds from it and returns the
	// remainder - could be at the start or at the end of the interval
	private static ObservedValue subtract ( ObservedValue interval, ObservedValue other,
			CanonicalFactory factory )
	{
		ObservedValue remainder = null;
		if ( interval.getPeriodStart() < other.getPeriodStart() )
		{
			remainder = factory.createObservedValue();
			remainder.setPeriodStart( interval.getPeriodStart() );
			remainder.setPeriodEnd( other.getPeriodStart() );
		}
		else if ( interval.getPeriodEnd() > other.getPeriodEnd() )
		{
			remainder = factory.createObservedValue();
			remainder.setPeriodStart( other.getPeriodEnd() );
			remainder.setPeriodEnd( interval.getPeriodEnd() );
		}
		return remainder;
	}

	// allocate the source data to these slices
	private static void aggregateIntoTimeslices ( ObservedValue[] timeslices,
			List<ObservedValue> values, CanonicalFactory factory )
	{
		boolean isMetric = isMetric( values );
		int ii = 0;
		for ( ii = 0; ii < timeslices.length; ii++ )
		{
			initTimeslice( timeslices, ii, factory, isMetric );
		}
		for ( ObservedValue value : values )
		{
			// The first slice whose end is at or after the value's end takes the value; an exact
			// end match is a direct hit.
			int idx = Arrays.binarySearch( timeslices, value, CMP_ENDTIME );
			if ( idx < 0 )
			{
				// Converts the insertion point into the index of the next slice that ends later.
				idx = -idx - 1;
			}
			assert idx >= 0;
			assert idx < timeslices.length;

			addToTimeslice( timeslices, idx, value, factory, isMetric );
		}

		// As the final pass calculate derived/computed values (like average in a metric)
		if ( isMetric )
		{
			for ( ObservedValue slice : timeslices )
			{
				MetricSummary value = (MetricSummary)slice.getValue();
				long count = value.getCount();
				// Empty slices skip derived attributes, which avoids dividing by a count of zero.
				if ( count > 0 )
				{
					MetricHelper.calculateDerivedAttrs( value );
				}
			}
		}
	}

	private static boolean isMetric ( List<ObservedValue> values )
	{
		return !values.isEmpty() && values.get( 0 ).getValue() instanceof MetricSummary;
	}

	private static void initTimeslice ( ObservedValue[] timeslices, int index,
			CanonicalFactory factory, boolean isMetric )
	{
		if ( isMetric )
		{
			ObservedValue slice = timeslices[index];
			// Sets a summary only where none exists, so new slices start empty.
			if ( slice.getValue() == null )
			{
				slice.setValue( factory.createMetricSummary() );
			}
		}
	}

	private static void addToTimeslice ( ObservedValue[] timeslices, int index, ObservedValue value,
			CanonicalFactory factory, boolean isMetric )
	{
		if ( isMetric )
		{
			MetricHelper.addToTimeslice( timeslices, index, value, factory );
		}
		else
		{
			ObservationHelper.addToTimeslice( timeslices, index, value );
		}
	}
}
