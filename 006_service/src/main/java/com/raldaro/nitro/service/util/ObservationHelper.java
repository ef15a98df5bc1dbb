/*
 * Combines and thins time-ordered ObservedValue samples. A collapse keeps the earliest period
 * start, the value of the sample with the latest period end, and the sum of sampled periods; the
 * granularity variants apply the same merge per bucket, keyed by where each sample's period end
 * falls relative to the start. aggregateIntoTimeslices builds fixed slices over a range, spreads
 * samples that began before their slice back over earlier slices, then fills empty slices from
 * later ones. reduceDataPoints splits a list into segments and copies, collapses or recursively
 * thins each one to fit a limit.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ObservationHelper {
	/**
	 * Upper bound on how many segments reduceDataPoints cuts a list into; a smaller limit is used
	 * instead.
	 */
	private static int NUMBER_SEGMENTS = 100;

	public static ObservedValue aggregate(Timestamp aStart, Timestamp anEnd, List<ObservedValue> values, CanonicalFactory aFactory) {
		// A null bound falls back to BEGINNING_OF_TIME or END_OF_TIME, which only shows in the
		// result when the list is empty.
		return aggregate((aStart != null ? aStart.getTime() : TopologyType.BEGINNING_OF_TIME.getTime()), (anEnd != null ? anEnd.getTime() : TopologyType.END_OF_TIME.getTime()), values, aFactory);
	}
	
	/**
	 * The value comes from the sample with the latest end, and the first such sample wins a tie
	 * because the test is strict. Example: [0,10] with value A and [5,20] with value B give [0,20]
	 * with value B.
	 */
	public static ObservedValue aggregate(long aStart, long anEnd, List<ObservedValue> values, CanonicalFactory aFactory) {
		ObservedValue val = aFactory.createObservedValue();

		// These sentinels are replaced by any real sample, so if they survive the loop the list
		// was empty and the given bounds are used.
		val.setPeriodStart(Long.MAX_VALUE);
		val.setPeriodEnd(Long.MIN_VALUE);
		long sampledPeriod = 0;
		
		for (ObservedValue obsVal: values) {
			if (val.getPeriodStart() > obsVal.getPeriodStart()) {
				//remember earliest start time
				val.setPeriodStart(obsVal.getPeriodStart());
			}
			if (val.getPeriodEnd() < obsVal.getPeriodEnd()) {
				//Remember the compound value with the highest end time
				val.setPeriodEnd(obsVal.getPeriodEnd());
				val.setValue(obsVal.getValue());
			}
			sampledPeriod += obsVal.getSampledPeriod();
		}
		
		if (val.getPeriodStart() == Long.MAX_VALUE) {
			val.setPeriodStart(aStart);
		}
		if (val.getPeriodEnd() == Long.MIN_VALUE) {
			val.setPeriodEnd(anEnd);
		}
		val.setSampledPeriod(sampledPeriod);
		
		return val;
	}
	/**
	 * Buckets are keyed by (periodEnd - aStart) / granularity and merged like the single collapse;
	 * the TreeMap returns them in ascending key order, and empty buckets produce nothing. A
	 * non-positive granularity returns the input list itself. Example: start 0, granularity 10 and
	 * ends 5, 10, 15 give keys 0, 1, 1.
	 */
	public static List<ObservedValue> aggregate(Timestamp aStart, Timestamp anEnd, long granularity, List<ObservedValue> values, CanonicalFactory aFactory) {
		if (granularity <=0) {
			return values;
		}
		
		SortedMap<Long, ObservedValue> aggVals = new TreeMap<Long, ObservedValue>();
	
		long refTime = aStart.getTime();
		
		for (ObservedValue obsVal: values) {
			long delta = obsVal.getPeriodEnd()-refTime;
			// Integer division truncates toward zero, so a sample ending less than one granularity
			// before the start also lands in key 0.
			long timeslice = delta/granularity;
			ObservedValue agg = aggVals.get(timeslice);
			if (agg == null) {
				agg = aFactory.createObservedValue();
				aggVals.put(timeslice, agg);
			}
			
			// A bound equal to Long.MIN_VALUE is treated as unset, so a bucket holding it takes
			// the sample's bounds outright.
			if ((agg.getPeriodStart() == Long.MIN_VALUE)
			||(agg.getPeriodStart() > obsVal.getPeriodStart())) {
				agg.setPeriodStart(obsVal.getPeriodStart());
			}
			if ((agg.getPeriodEnd() == Long.MIN_VALUE)
			||(agg.getPeriodEnd() < obsVal.getPeriodEnd())){
				agg.setPeriodEnd(obsVal.getPeriodEnd());
				agg.setValue(obsVal.getValue());
			}
			agg.setSampledPeriod(agg.getSampledPeriod()+obsVal.getSampledPeriod());
		}

		return new ArrayList<ObservedValue>(aggVals.values());
	}

	/**
	 * Slice count is the ceiling of range over granularity, with the last slice cut short at
	 * anEnd. Each sample goes to the slice whose (start, end] contains its period end. Example:
	 * start 0, end 25, granularity 10 gives [0,10], [10,20], [20,25]; a sample ending at 10 gets
	 * index 1, minus one for the exact boundary, so slice 0.
	 */
	public static List<ObservedValue> aggregateIntoTimeslices(Timestamp aStart, Timestamp anEnd, long granularity, List<ObservedValue> values, CanonicalFactory aFactory) {
		if (granularity <=0) {
			return values;
		}

		long numTimeslices = (anEnd.getTime()-aStart.getTime())/granularity;
		if (((anEnd.getTime()-aStart.getTime())%granularity)!=0) {
			numTimeslices++;
		}
		
		ObservedValue[] timeslices = new ObservedValue[(int)numTimeslices];
		long timesliceStart = aStart.getTime();
		for (int i=0; i<numTimeslices; i++) {
			ObservedValue timeslice = aFactory.createObservedValue();
			timeslice.setPeriodStart(timesliceStart);
			timesliceStart += granularity;
			timeslice.setPeriodEnd(timesliceStart);
			timeslices[i] = timeslice;
		}
		timeslices[timeslices.length-1].setPeriodEnd(anEnd.getTime());
		
		long refTime = aStart.getTime();

		for (ObservedValue obsVal: values){
			long delta = obsVal.getPeriodEnd()-refTime;
			int index = (int) (delta/granularity);
			// An end exactly on a boundary belongs to the slice ending there, not the next one.
			if ((delta%granularity)==0){
				index--;
			}
			// Samples ending at or before the start, or whose index reaches the slice count, are
			// dropped.
			if ((delta>0) && (index>=0) && (index<numTimeslices)){
				addToTimeslice(timeslices, index, obsVal );
			}
		}
		
		plugHoles(timeslices, granularity);
		
		return Arrays.asList(timeslices);
	}
	
	/**
	 * Only the slice at index gets the sample's value; earlier slices it overlaps get sampled time
	 * only, and plugHoles may give them the value later. Coverage is sampled period over period
	 * length, and each slice gets coverage times its overlapped span. Example: slices of 10 from 0
	 * and sample [25,35] with sampled period 8 (coverage 0.8) add 4 to [30,40] and 4 to [20,30],
	 * then stop because the next slice ends at 20.
	 */
	static void addToTimeslice(ObservedValue[] timeslices, int index, ObservedValue value){	
		ObservedValue timeslice = timeslices[index];
		timeslice.setValue(value.getValue());
		if (value.getPeriodStart()<timeslice.getPeriodStart()){
			double coverage = ((double)value.getSampledPeriod()) / ((double)(value.getPeriodEnd() - value.getPeriodStart()));
			long timestamp=value.getPeriodEnd();
			while (timestamp>value.getPeriodStart()){
				long startTime = Math.max(value.getPeriodStart(), timeslice.getPeriodStart());
				timeslice.setSampledPeriod(timeslice.getSampledPeriod()+(long)(coverage*(timestamp-startTime)));
				index--;
				if (index>0) {
					timeslice = timeslices[index];
					timestamp = timeslice.getPeriodEnd();
				} else {
					return;
				}
			}
		} else {
			timeslice.setSampledPeriod(timeslice.getSampledPeriod()+value.getSampledPeriod());
		}
	}

	/**
	 * Rounding a slice's sampled period over the width estimates how many slices its sample
	 * spanned, and up to that many minus one earlier empty slices take its value. Example: width
	 * 10, slice 5 with sampled period 30 gives 3, so empty slices 3 and 4 are filled.
	 */
	private static void plugHoles(ObservedValue[] timeslices, long granularity) {
		double timesliceWidth = granularity;
		for (int i=0; i < timeslices.length; i++) {
			if (timeslices[i].getValue() != null) {
				int numTimeslices = (int) Math.round((double)timeslices[i].getSampledPeriod()/timesliceWidth);
				if (numTimeslices>1) {
					int startingTimeslice = Math.max(0, i-numTimeslices+1);
					for(int j=startingTimeslice; j<i; j++) {
						if (timeslices[j].getValue()==null) {
							timeslices[j].setValue(timeslices[i].getValue());
						}
					}
				}
			}
		}
	}

	/**
	 * The input must be ordered by period end, since its first and last entries set the span and
	 * each segment's samples are taken as one contiguous run. Segments within the cap are copied,
	 * and fuller ones are collapsed or reduced recursively. A null list or a non-positive limit
	 * gives an empty list.
	 */
	public static List<ObservedValue> reduceDataPoints(List<ObservedValue> aList, int aLimit, CanonicalFactory aFactory) {
		if ((aList == null) || (aLimit<=0)) {
			return Collections.emptyList();
		}
		if (aList.size() <= aLimit) {
			return aList;
		}
		
		// Starting one unit before the first end gives that sample a delta of at least 1, so the
		// boundary step below never drives its index to -1.
		long startTime = aList.get(0).getPeriodEnd()-1;
		long endTime = aList.get(aList.size()-1).getPeriodEnd();
		long duration = endTime-startTime;
		int numberSegments = Math.min(NUMBER_SEGMENTS, aLimit);
		// Rounded up so the segments cover the whole span; duration 1001 over 100 segments gives
		// width 11.
		long segmentWidth = (long) Math.ceil(duration*1.0/numberSegments);

		//First pass through the data to count data points per segment
		int desiredPointsPerSegment = aLimit/numberSegments;
		int[] segmentCounts = new int[numberSegments];
		int[] maxSourceIndex = new int[numberSegments];
		for (int i=0; i<aList.size(); i++) {
			ObservedValue value = aList.get(i);
			long delta = value.getPeriodEnd()-startTime;
			int index = (int) (delta/segmentWidth);
			if ((delta%segmentWidth)==0) {
				index--;
			}
			segmentCounts[index]++;
			// Because the list is ordered, this ends up as the exclusive end index of the
			// segment's run.
			maxSourceIndex[index] = i+1; //+1 to make the index exclusive
		}

		//go through the list again to determine how many data points to place into each bin
		int sparePoints = 0;
		int maxPointsPerSegment;
		int numSegmentsUnderQuota = 0;
		// Quota unused by sparse segments is shared among the others: 100 segments wanting 2 each,
		// 40 of them empty, give 80 spare points and a cap of 2 + 80/60 = 3.
		for (int i=0; i<segmentCounts.length; i++) {
			if (segmentCounts[i]<desiredPointsPerSegment) {
				sparePoints+=(desiredPointsPerSegment - segmentCounts[i]);
				numSegmentsUnderQuota++;
			}
		}
		maxPointsPerSegment = desiredPointsPerSegment;
		if  (numSegmentsUnderQuota>0) {
			maxPointsPerSegment+=(sparePoints/(numberSegments-numSegmentsUnderQuota));
		}
		
		//now output the data points to a list
		List<ObservedValue> consolidatedData = new ArrayList<ObservedValue>(aLimit);
		int nextIndex = 0;
		for (int i=0; i<numberSegments; i++) {
			// An empty segment still holds 0 here, which is never past nextIndex.
			if (maxSourceIndex[i]<=nextIndex) {
				//no data for this segment
			} else if (segmentCounts[i] <= maxPointsPerSegment) {
				consolidatedData.addAll(aList.subList(nextIndex, maxSourceIndex[i]));
			} else {
				if ((maxPointsPerSegment == 1) || (maxSourceIndex[i]-nextIndex == aList.size())) {
					//collapse all observations together
					if (aList.get(nextIndex).getValue() instanceof MetricSummary) {
						consolidatedData.add(MetricHelper.aggregate(new Timestamp(startTime+i*segmentWidth), new Timestamp(startTime+(i+1)*segmentWidth), aList.subList(nextIndex, maxSourceIndex[i]), aFactory));
					} else {
						consolidatedData.add(aggregate(new Timestamp(startTime+i*segmentWidth), new Timestamp(startTime+(i+1)*segmentWidth), aList.subList(nextIndex, maxSourceIndex[i]), aFactory));
					}
				} else {
					consolidatedData.addAll(reduceDataPoints(aList.subList(nextIndex, maxSourceIndex[i]), maxPointsPerSegment, aFactory));
				}
			}
			// The max keeps nextIndex from moving back after an empty segment.
			nextIndex = Math.max(nextIndex, maxSourceIndex[i]);
		}
		
		return consolidatedData;
	}
	
    public static int compareValues (ObservedValue o1, ObservedValue o2) {
		if (o1.getPeriodEnd()<o2.getPeriodEnd()){
			return -1;
		} else if (o1.getPeriodEnd()==o2.getPeriodEnd()) {
			return 0;
		} else {
			return 1;
		}
	}
    public final static Comparator<ObservedValue> OBSVAL_COMPARATOR = new Comparator<ObservedValue>() {
    	public int compare(ObservedValue o1, ObservedValue o2) {
    		return ObservationHelper.compareValues(o1,o2);
    	}
    };
    
    /**
     * Negating is sound because compareValues only returns -1, 0 or 1.
     */
    public final static Comparator<ObservedValue> OBSVAL_REVERSE_COMPARATOR = new Comparator<ObservedValue>() {
	    	public int compare(ObservedValue o1, ObservedValue o2) {
	    		return ObservationHelper.compareValues(o1,o2) * -1;
	    	}
    	};
	
}
