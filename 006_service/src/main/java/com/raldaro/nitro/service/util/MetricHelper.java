package com.raldaro.nitro.service.util;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.MetricSummaryImpl;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MetricHelper {

    /*
     * observation or metric
     */
    public static boolean isMetric(TopologyProperty observation,
            List<ObservedValue> vals) {
        // A non-empty value list wins over the declared type. Only the first element is checked,
        // so a mixed list is classified by its head.
        if ((vals != null) && !vals.isEmpty()) {
            return (vals.get(0).getValue() instanceof MetricSummary);
        }

        // With no values to inspect, the declared type hierarchy decides. The walk stops at the
        // first "Metric" or "Observation" ancestor, so a type below both takes whichever it meets
        // first.
        for (TopologyType obsType = (TopologyType) observation.getValueType(); obsType != null; obsType = (TopologyType) obsType
                .getSuperType()) {
            if ("Metric".equals(obsType.getName())) {
                return true;
            }
            if ("Observation".equals(obsType.getName())) {
                return false;
            }
        }
        return false;
    }

    /**
     * Add a value to an aggragate metric summary.  If the aggregate is not
     * yet populated it will be initialised to the values in val.
     * 
     * @param agg The aggregate metric summary.
     * @param val The value to include in the aggregate.
     */
    public static void includeInAggregate(MetricSummary agg, MetricSummary val) {
        // An empty summary contributes nothing. Returning early also keeps its unset min and max
        // from being merged into the aggregate.
        if (val.getCount() == 0) {
            return;
        }
        // A count of zero marks an unpopulated aggregate. Its min and max are copied rather than
        // compared, because comparing against default fields could keep a stale extreme.
        boolean aggregateIsInitialised = (agg.getCount() != 0);
        if (aggregateIsInitialised) {
            agg.setCount(agg.getCount() + val.getCount());
            agg.setSum(agg.getSum() + val.getSum());
            agg.setMin(Math.min(agg.getMin(), val.getMin()));
            agg.setMax(Math.max(agg.getMax(), val.getMax()));
            agg.setSumSquares(agg.getSumSquares() + val.getSumSquares());
        } else {
            agg.setCount(val.getCount());
            agg.setSum(val.getSum());
            agg.setMin(val.getMin());
            agg.setMax(val.getMax());
            agg.setSumSquares(val.getSumSquares());
        }
    }

    /**
     * Add a value to an aggragate metric summary.  If the aggregate is not
     * yet populated it will be initialised to the value in val.
     * 
     * @param agg The aggregate metric summary.
     * @param val The value to include in the aggregate.
     */
    public static void includeInAggregate(MetricSummary agg, double val) {
        // This is the same rule as the summary overload, treating val as a single sample. For
        // example, adding 3 to {count 1, sum 2, sumSquares 4} gives {count 2, sum 5, sumSquares
        // 13}.
        boolean aggregateIsInitialised = (agg.getCount() != 0);
        if (aggregateIsInitialised) {
            agg.setCount(agg.getCount() + 1);
            agg.setSum(agg.getSum() + val);
            agg.setMin(Math.min(agg.getMin(), val));
            agg.setMax(Math.max(agg.getMax(), val));
            agg.setSumSquares(agg.getSumSquares() + (val * val));
        } else {
            agg.setCount(1L);
            agg.setSum(val);
            agg.setMin(val);
            agg.setMax(val);
            agg.setSumSquares(val * val);
        }
    }

    public static void calculateDerivedAttrs(MetricSummary agg) {
        if (agg.getCount() != 0) {
            agg.setAvg(agg.getSum() / agg.getCount());
            // This uses variance = E[x²] − avg². The abs guards against small negative results
            // from floating-point cancellation. For example, sum 6, sumSquares 20 and count 2 give
            // avg 3 and stdDev sqrt(10 − 9) = 1.
            agg.setStdDev(Math.sqrt(Math.abs((agg.getSumSquares() / agg
                    .getCount()) - (agg.getAvg() * agg.getAvg()))));
        } else {
            // A zero count yields zeros rather than NaN from 0/0.
            agg.setAvg(0.0);
            agg.setStdDev(0.0);
        }
    }


    /**
     * Aggregate several numeric ObservedValues. The MetricSummary of the result
     * conforms to the description of aggregation in the IMetricStorage class.
     * <b>Derived data is always calculated.</b> The period start is set to the 
     * minimum period start of the values being aggregated, and
     * the period end set to the maximum period end. Sampled period is the sum
     * of sampled periods.
     * 
     * @param startTime optional start time
     * @param endTime optional end time
     * @param values
     * @param factory
     * @return a new ObservedValue whose value is a
     * MetricSummary.
     */
    public static ObservedValue aggregate(Timestamp startTime,
            Timestamp endTime, List<ObservedValue> values,
            CanonicalFactory factory) {
        // A null bound falls back to the open-ended limits, which are used only when values is
        // empty.
        return aggregate((startTime != null) ? startTime.getTime() : TopologyType.BEGINNING_OF_TIME.getTime(),
                (endTime != null) ? endTime.getTime() : TopologyType.END_OF_TIME.getTime(), values, factory);
    }

    /**
     * Aggregate several numeric ObservedValues. The MetricSummary of the result
     * conforms to the description of aggregation in the IMetricStorage class.
     * <b>Derived data is always calculated.</b> The period start is set to the 
     * minimum period start of the values being aggregated, and
     * the period end set to the maximum period end. Sampled period is the sum
     * of sampled periods.
     * 
     * @param startTime start time used when there are no values
     * @param endTime end time used when there are no values
     * @param values
     * @param factory
     * @return a new ObservedValue whose value is a
     * MetricSummary.
     */
    public static ObservedValue aggregate(long startTime, long endTime,
            List<ObservedValue> values, CanonicalFactory factory) {
        ObservedValue val = factory.createObservedValue();
        // These sentinels let the first value win both comparisons. If they survive the loop, no
        // value was seen and the supplied bounds are used.
        val.setPeriodStart(Long.MAX_VALUE);
        val.setPeriodEnd(Long.MIN_VALUE);
        MetricSummary agg = factory.createMetricSummary();
        long sampledPeriod = 0;
        for (ObservedValue obsVal : values) {
            assert obsVal.getValue() instanceof MetricSummary :
                    "Aggregating non-numeric observations";
            
            if(val.getPeriodStart() > obsVal.getPeriodStart())
                val.setPeriodStart(obsVal.getPeriodStart());
            if(val.getPeriodEnd() < obsVal.getPeriodEnd())
                val.setPeriodEnd(obsVal.getPeriodEnd());
            sampledPeriod += obsVal.getSampledPeriod();
            includeInAggregate(agg, (MetricSummary) obsVal.getValue());
        }
        if(val.getPeriodStart() == Long.MAX_VALUE)
            val.setPeriodStart(startTime);
        if(val.getPeriodEnd() == Long.MIN_VALUE)
            val.setPeriodEnd(endTime);
        
        val.setSampledPeriod(sampledPeriod);
        val.setValue(agg);

        // This runs after every summary has been merged, because avg and stdDev depend on the
        // final count, sum and sumSquares.
        calculateDerivedAttrs(agg);
        return val;
    }

    /**
     * Aggregate several numeric ObservedValues. The MetricSummary of the result
     * conforms to the description of aggregation in the IMetricStorage class.
     * <b>Derived data is always calculated.</b> The period start is set to the 
     * minimum period start of the values being aggregated, and
     * the period end set to the maximum period end.  Sampled period is the sum
     * of sampled periods.
     * 
     * @param startTime           start time the timeslices are measured from
     * @param endTime             optional end time
     * @param granularity         aggregation granularity; MetricGranularity.DAILY, MetricGranularity.HOURLY, ...
     * @param values
     * @param factory
     * @return a new list of ObservedValues whose value is a
     * MetricSummary.
     */
    public static List<ObservedValue> aggregate(Timestamp startTime,
            Timestamp endTime, long granularity, List<ObservedValue> values,
            CanonicalFactory factory) {

        // A non-positive granularity returns the input list itself, not a copy, and derived data
        // is not recalculated.
        if (granularity <= 0) {
            return values;
        }

        // The TreeMap keys are slice indices, so the results come out in time order. Slices with
        // no values are absent rather than empty.
        SortedMap<Long, ObservedValue> aggVals = new TreeMap<Long, ObservedValue>();

        long refTime = startTime.getTime();
        for (ObservedValue obsVal : values) {
            assert obsVal.getValue() instanceof MetricSummary :
                "Aggregating non-numeric observations";

            // Each value is bucketed by its period end, so a value that spans a slice boundary
            // lands wholly in the slice where it ends. Ends before refTime give a negative delta.
            // Integer division truncates toward zero, so a delta from -granularity+1 to
            // granularity-1 shares slice 0.
            long delta = obsVal.getPeriodEnd() - refTime;
            long timeslice = delta / granularity;

            ObservedValue agg = aggVals.get(timeslice);

            if (agg == null) {
                agg = factory.createObservedValue();

                agg.setValue(factory.createMetricSummary());

                aggVals.put(timeslice, agg);
            }

            // XXX: why are 'undefined' start/end values assumed to be Long.MIN? 
            if (agg.getPeriodStart() == Long.MIN_VALUE
                    || agg.getPeriodStart() > obsVal.getPeriodStart()) {
                // A freshly created value is assumed to report Long.MIN_VALUE for an unset start
                // or end. This test treats that value as unset.
                agg.setPeriodStart(obsVal.getPeriodStart());
            }
            // XXX: why are 'undefined' start/end values assumed to be Long.MIN? 
            if (agg.getPeriodEnd() == Long.MIN_VALUE
                    || agg.getPeriodEnd() < obsVal.getPeriodEnd()) {
                agg.setPeriodEnd(obsVal.getPeriodEnd());
            }
            agg.setSampledPeriod(agg.getSampledPeriod()
                    + obsVal.getSampledPeriod());

            includeInAggregate((MetricSummary) agg.getValue(),
                    (MetricSummary) obsVal.getValue());
        }

        List<ObservedValue> results = new ArrayList<ObservedValue>();
        for (ObservedValue agg : aggVals.values()) {
            // Derived fields are computed once per slice after all merging is done.
            calculateDerivedAttrs((MetricSummary) agg.getValue());
            results.add(agg);
        }

        return results;
    }

    /**
     * Populate all fields of this MetricSummary object to ensure consistency,
     * but only for simple {@link MetricSummaryImpl} implementation objects.  The
     * minimum data specified is the average metric value and the count of 
     * values making up the metric.  If this minimal data is supplied in a 
     * metric summary, then it can be populated to have a complete set of derived
     * data.
     * <p>
     * WARNING: This will overwrite fields that have data in them if they are 
     * not consistent with the other data supplied.
     * 
     * @param metric
     * @return true if there is sufficient data to populate the metric summary
     *        object, or false if insufficient data to do so.
     */
    public static boolean populateMissingFields(MetricSummary metric) {
        // Only MetricSummaryImpl is filled in. Any other implementation reports success without
        // being checked.
        if( ! (metric instanceof MetricSummaryImpl) ){
            return true;    // other implementations are left untouched
        }
        // With a zero or negative count, nothing can be derived, so the method fails.
        if ( metric.getCount() > 0 ) {
            if ( Double.isNaN(metric.getAvg()) ) {
                if ( ! Double.isNaN(metric.getSum()) ) {
                    metric.setAvg(metric.getSum() / metric.getCount());
                } else if ( ! Double.isNaN(metric.getMin()) && ! Double.isNaN(metric.getMax()) ) {
                    // This is the midpoint of min and max. For example, min 2 and max 10 give 10 −
                    // 4 = 6.
                    metric.setAvg(metric.getMax() - ((metric.getMax() - metric.getMin()) / 2));
                } else if ( ! Double.isNaN(metric.getMin()) ) {
                    metric.setAvg(metric.getMin());
                } else if ( ! Double.isNaN(metric.getMax()) ) {
                    metric.setAvg(metric.getMax());
                }
            }
        } else {
            return false;
        }
        // An average is required. Every other missing field below is filled from it and the count.
        if ( Double.isNaN(metric.getAvg()) ) {
            return false;
        } else {
            if ( Double.isNaN(metric.getSum()) ) {
                metric.setSum(metric.getAvg() * metric.getCount());
            }
            if ( Double.isNaN(metric.getMin()) ) {
                metric.setMin(metric.getAvg());
            }
            if ( Double.isNaN(metric.getMax()) ) {
                metric.setMax(metric.getAvg());
            }
            if ( Double.isNaN(metric.getSumSquares()) ) {
                // This assumes every sample equals avg, which makes the derived stdDev zero. For
                // example, count 4 and avg 3 give sumSquares 36.
                metric.setSumSquares((metric.getCount() * metric.getAvg() * metric.getAvg())); 
            }
            if ( Double.isNaN(metric.getStdDev()) ) {
                metric.setStdDev(Math.sqrt(Math.abs((metric.getSumSquares() / metric.getCount()) 
                        - (metric.getAvg() * metric.getAvg()))));
            }
        }
        return true;
    }
    

    
    /**
     * Aggregate timeseries observation into discrete timeslices since the
     * observations facts all have different start and end times; a single
     * observation can also overlap several incoming facts. Timeslice width is
     * the aggregation interval; MetricGranularity.HOURLY, DAILY, etc.
     * 
     * @param startTime           start time of the first timeslice
     * @param endTime             end time of the last timeslice
     * @param granularity         aggregation granularity; MetricGranularity.DAILY, MetricGranularity.HOURLY, ...
     * @param values              list of facts to aggregate
     * @param factory
     * @return a new list of ObservedValues whose value is a
     *         MetricSummary.
     */
    public static List<ObservedValue> aggregateIntoTimeslices(
            Timestamp startTime, Timestamp endTime, long granularity,
            List<ObservedValue> values, CanonicalFactory factory) {

        if (granularity <= 0) {
            return values;
        }

        // The period is divided up into timeslices which are lowest discrete 
        // time periods for consistent aggregation.

        // Work out how many timeslices there should be.  If the interval
        // between is not an exact number of timeslices we need 1 extra.
        long numTimeslices =
                (endTime.getTime() - startTime.getTime()) / granularity;
        // A partial final interval gets its own slice. For example, a 25-unit range with
        // granularity 10 gives 3 slices: 0–10, 10–20 and 20–25.
        if (((endTime.getTime() - startTime.getTime()) % granularity) != 0) {
            numTimeslices += 1;
        }

        // Initialise an array of timeslices with the valid timestamps where each
        // timeslice is equal to the granularity.
        ObservedValue timeslices[] = new ObservedValue[(int) numTimeslices];

        long timesliceStart = startTime.getTime();

        for (int i = 0; i < numTimeslices; i++) {
            ObservedValue timeslice = factory.createObservedValue();
            timeslice.setPeriodStart(timesliceStart);
            timesliceStart += granularity;
            timeslice.setPeriodEnd(timesliceStart);
            timeslice.setValue(factory.createMetricSummary());
            timeslices[i] = timeslice;
        }
        // slightly massage so last timeslice ends on the end time
        timeslices[timeslices.length - 1].setPeriodEnd(endTime.getTime());

        long refTime = startTime.getTime();
        long maxDelta = (endTime.getTime() - refTime);
        for (ObservedValue obsVal : values) {
            // For this observation we only need to aggregate into the timeslices overlapped by
            // the observation. Find the index of the one containing its end.

            long delta = obsVal.getPeriodEnd() - refTime;
            int index = (int) (delta / granularity);
            // Slices are treated as ending inclusive. An end exactly on a boundary belongs to the
            // earlier slice. For example, delta 20 with granularity 10 gives index 1, not 2.
            if ((delta % granularity) == 0) {
                index--;
            }

            // Observations ending outside the requested period are skipped.
            if (index >= 0 && index < numTimeslices && delta <= maxDelta) {
                addToTimeslice(timeslices, index, obsVal, factory);
            }
        }

        for (ObservedValue value : timeslices) {
            MetricSummary val = (MetricSummary) value.getValue();
            // Empty slices keep their factory defaults here, and plugHoles below may then fill
            // them.
            if (val.getCount() > 0) {
                calculateDerivedAttrs(val);
            }
        }

        // This must run after the derived values exist, because it copies avg and stdDev into
        // earlier empty slices.
        plugHoles(timeslices, granularity);

        return Arrays.asList(timeslices);
    }

    static void addToTimeslice(ObservedValue[] timeslices, int index,
                               ObservedValue value, CanonicalFactory factory) {
        ObservedValue timeslice = timeslices[index];

        // A value that starts inside its end slice is merged whole. Otherwise its samples are
        // split across earlier slices, working backwards.
        if (value.getPeriodStart() >= timeslice.getPeriodStart()) {
            // Speedy shortcut for values lying entirely within this timeslice
            timeslice.setSampledPeriod(timeslice.getSampledPeriod()
                    + value.getSampledPeriod());
            includeInAggregate((MetricSummary) timeslice.getValue(), 
                               (MetricSummary) value.getValue());
        } else {
            // get value from the source metric
            MetricSummary val = (MetricSummary) value.getValue();

            // the sample period is the time divided up equally between all samples in the metric summary
            double samplePeriod = (double) (value.getPeriodEnd() - value.getPeriodStart()) / val.getCount();
            long numSamples = 0;
            // The loop walks backward one slice per step until it passes the value's start or the
            // first slice.
            for (long timestamp = value.getPeriodEnd(); timeslice != null && timestamp > 
                    value.getPeriodStart(); timestamp -= numSamples * samplePeriod,
                    timeslice = (--index >= 0) ? timeslices[index] : null) {
                // Anchor at the later of the value's period start
                // and the timeslice start time
                long startTime = Math.max(value.getPeriodStart(), timeslice.getPeriodStart());
                // Determine number of samples included in timeslice by the end of the period vs
                // the start. Always round up so we take enough
                numSamples = (long) Math.ceil((timestamp - startTime) / samplePeriod);

                if (numSamples > 0) {
                    includeInTimeslice(timeslice, value, numSamples, factory);
                }
            }
        }
    }

    /**
     * Include some subset of an observation's metric summary into a timeslice.
     * The subset is determined by <code>numSamples</code> which range of samples
     * from 0 to value.getValue().getCount()
     * 
     * @param timesliceVal the ObservedValue for the timeslice we're accumulating data into
     * @param value the ObservedValue for the source data we're contributing from
     * @param numSamples the number of samples to contribute
     * @param factory a factory for creating a MetricSummary object
     */
    private static void includeInTimeslice(ObservedValue timesliceVal,
                                           ObservedValue value, 
                                           long numSamples,
                                           CanonicalFactory factory) {
        MetricSummary timeslice = (MetricSummary) timesliceVal.getValue();
        MetricSummary val = (MetricSummary) value.getValue();

        // Sum, sumSquares and sampled period are prorated by the fraction of samples taken. Min
        // and max cannot be split, so the whole value's extremes are used.
        double scale = (double) numSamples / val.getCount();
        
        timesliceVal.setSampledPeriod
            ((long) (timesliceVal.getSampledPeriod()
                    + value.getSampledPeriod() * scale));

        boolean aggregateIsInitialised = (timeslice.getCount() != 0);
        if (aggregateIsInitialised) {
            timeslice.setCount(timeslice.getCount() + numSamples);
            timeslice.setSum(timeslice.getSum() + val.getSum() * scale);
            timeslice.setMin(Math.min(timeslice.getMin(), val.getMin()));
            timeslice.setMax(Math.max(timeslice.getMax(), val.getMax()));
            timeslice.setSumSquares(timeslice.getSumSquares() + 
                    (val.getSumSquares() * scale));
        } else {
            timeslice.setCount(numSamples);
            timeslice.setSum(val.getSum() * scale);
            timeslice.setMin(val.getMin());
            timeslice.setMax(val.getMax());
            timeslice.setSumSquares(val.getSumSquares() * scale);
        }
    }
    
    
    
    private static void plugHoles(ObservedValue[] timeslices, long granularity) {
        double timesliceWidth = granularity;
        
        for (int i = 0; i < timeslices.length; i++) {
            MetricSummary aggregate = (MetricSummary) timeslices[i].getValue();

            if (aggregate.getCount() != 0) {
                // how many timeslices does this metric overlap?
                int numTimeslices = (int) Math.round(timeslices[i].getSampledPeriod() / timesliceWidth);
                if (numTimeslices > 1) {
                    // copy the average to all the timeslices previously 
                    // overlapped by this metric (where no more recent metric 
                    // has overwritten the value)
                    int startingTimeslice = Math.max(0, i - numTimeslices + 1);
                    for (int j = startingTimeslice; j < i; j++) {
                        MetricSummary val = (MetricSummary) timeslices[j].getValue();
                        // Only slices that are still empty are filled. Their count stays 0, so a
                        // filled slice never contributes to a later fill.
                        if (val.getCount() == 0) {
                            val.setMin(aggregate.getMin());
                            val.setMax(aggregate.getMax());
                            val.setAvg(aggregate.getAvg());
                            val.setSum(aggregate.getSum());
                            val.setSumSquares(aggregate.getSumSquares());
                            val.setStdDev(aggregate.getStdDev());
                        }
                    }
                }
            }
        }
    }

    /**
     * Scale a MetricSummary object including derived data components,
     * and compensating for the non-linear behaviour of SumSquares.
     * 
     * @param val The summary to be scaled.
     * @param scale The amount to scale it by.
     */
    public static void scaleMetric(MetricSummary val, double scale) {
        val.setMin(val.getMin() * scale);
        val.setMax(val.getMax() * scale);
        val.setAvg(val.getAvg() * scale);
        val.setStdDev(val.getStdDev() * scale);
        val.setSum(val.getSum() * scale);
        // Sum of squares grows with scale², unlike the other fields, which grow linearly.
        val.setSumSquares((val.getSumSquares() * scale) * scale);
    }
}
