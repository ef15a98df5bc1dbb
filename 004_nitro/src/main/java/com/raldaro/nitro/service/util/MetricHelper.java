package com.raldaro.nitro.service.util;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.MetricSummaryImpl;
import com.raldaro.nitro.service.scripting.ObservedData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Some useful common code
 */
@SuppressWarnings("unused")
public class MetricHelper {
    /**
     * Include the specified metric value into the aggregate value
     *
     * @param aggregate the aggregate value
     * @param value     the value to include in the aggregate
     */
    public static void includeInAggregate(MetricSummary aggregate, MetricSummary value) {
        // A summary with no samples leaves the aggregate untouched, so empty inputs never pull min
        // down or max up.
        if (value.getCount() == 0) {
            return;
        }

        // Count zero marks an aggregate that has never been filled; its min and max hold no real
        // values, so the first value is copied in whole rather than compared against them.
        boolean aggregateIsInitialised = aggregate.getCount() != 0;

        if (aggregateIsInitialised) {
            aggregate.setCount(aggregate.getCount() + value.getCount());
            aggregate.setSum(aggregate.getSum() + value.getSum());
            aggregate.setMin(Math.min(aggregate.getMin(), value.getMin()));
            aggregate.setMax(Math.max(aggregate.getMax(), value.getMax()));
            aggregate.setSumSquares(aggregate.getSumSquares() + value.getSumSquares());
        } else {
            aggregate.setCount(value.getCount());
            aggregate.setSum(value.getSum());
            aggregate.setMin(value.getMin());
            aggregate.setMax(value.getMax());
            aggregate.setSumSquares(value.getSumSquares());
        }
    }

    /**
     * Calculate derived attributes of a MetricSummary.
     *
     * @param aggregate the data derived attributes should be calculated from, based
     *                  on count, sum, and sumSquares attributes available on the input. Input is also
     *                  the store for the calculated output.
     */
    public static void calculateDerivedAttrs(MetricSummary aggregate) {
        if (aggregate.getCount() != 0) {
            // Avg must be set before the stdDev step, which reads it back through getAvg.
            aggregate.setAvg(aggregate.getSum() / aggregate.getCount());
            // Variance is E[x²] minus avg²; abs keeps rounding from turning a near-zero result
            // negative before sqrt. Example: count 2, sum 6, sumSquares 20 gives avg 3 and stdDev
            // sqrt(10 - 9) = 1.
            aggregate.setStdDev(Math.sqrt(Math.abs(
                    (aggregate.getSumSquares() / aggregate.getCount()) -
                            (aggregate.getAvg() * aggregate.getAvg())
            )));
        } else {
            // An empty summary reports zero rather than NaN from dividing by a zero count.
            aggregate.setAvg(0.0);
            aggregate.setStdDev(0.0);
        }
    }

    /**
     * Generate an aggregate of the specified observed values
     *
     * @param startTime the start time to use for the aggregate
     * @param endTime   the end time to use for the aggregate
     * @param values    the ObservedValues to aggregate
     * @param factory   the CanonicalFactory
     * @return the aggregate MetricSummary of the specified values
     */
    public static ObservedValue aggregate(Timestamp startTime, Timestamp endTime,
                                          List<ObservedValue> values, CanonicalFactory factory) {
        ObservedValue val = factory.createObservedValue();
        // Start at the extremes so the first observation always replaces them; if they survive the
        // loop, the list was empty.
        val.setPeriodStart(Long.MAX_VALUE);
        val.setPeriodEnd(Long.MIN_VALUE);

        MetricSummary aggregate = factory.createMetricSummary();
        long sampledPeriod = 0;

        for (ObservedValue obsVal : values) {
            assert obsVal.getValue() instanceof MetricSummary : "Aggregating non-numeric observations";

            if (val.getPeriodStart() > obsVal.getPeriodStart()) {
                val.setPeriodStart(obsVal.getPeriodStart());
            }
            if (val.getPeriodEnd() < obsVal.getPeriodEnd()) {
                val.setPeriodEnd(obsVal.getPeriodEnd());
            }
            sampledPeriod += obsVal.getSampledPeriod();
            includeInAggregate(aggregate, (MetricSummary) obsVal.getValue());

        }

        // No observations: fall back to the requested window so the result still has a real
        // period.
        if (val.getPeriodStart() == Long.MAX_VALUE) {
            val.setPeriodStart(startTime.getTime());
        }
        if (val.getPeriodEnd() == Long.MIN_VALUE) {
            val.setPeriodEnd(endTime.getTime());
        }
        val.setSampledPeriod(sampledPeriod);

        // The summary is attached before its derived values are filled, so the returned value
        // holds the same object that calculateDerivedAttrs updates.
        val.setValue(aggregate);
        calculateDerivedAttrs(aggregate);

        return val;
    }

    /**
     * Generate an aggregate of the specified observed values
     *
     * @param values  the ObservedData to aggregate
     * @param factory the CanonicalFactory
     * @return the aggregate MetricSummary of the specified values
     */
    public static ObservedValue aggregate(List<ObservedData> values, long startTime, long endTime, CanonicalFactory factory) {
        ObservedValue val = factory.createObservedValue();
        // Same sentinel scheme as the Timestamp overload, for ObservedData given as epoch
        // milliseconds.
        val.setPeriodStart(Long.MAX_VALUE);
        val.setPeriodEnd(Long.MIN_VALUE);

        MetricSummary aggregate = factory.createMetricSummary();
        long sampledPeriod = 0;

        for (ObservedData obsVal : values) {
            assert obsVal.getValue() instanceof MetricSummary : "Aggregating non-numeric observations";

            if (val.getPeriodStart() > obsVal.getPeriodStart()) {
                val.setPeriodStart(obsVal.getPeriodStart());
            }
            if (val.getPeriodEnd() < obsVal.getPeriodEnd()) {
                val.setPeriodEnd(obsVal.getPeriodEnd());
            }
            sampledPeriod += obsVal.getSampledPeriod();
            includeInAggregate(aggregate, (MetricSummary) obsVal.getValue());
        }

        // Only reached when values is empty.
        if (val.getPeriodStart() == Long.MAX_VALUE) {
            val.setPeriodStart(startTime);
        }
        if (val.getPeriodEnd() == Long.MIN_VALUE) {
            val.setPeriodEnd(endTime);
        }
        val.setSampledPeriod(sampledPeriod);

        val.setValue(aggregate);
        calculateDerivedAttrs(aggregate);

        return val;
    }

    /**
     * Aggregate data into time slices of size 'granularity'.
     *
     * @param startTime   the start time of the period
     * @param endTime     the end time of the period
     * @param granularity the number of milliseconds per aggregate point
     * @param values      the observed values
     * @param factory     the CanonicalFactory
     * @return a List where each item is the aggregate of 'granularity' milliseconds of
     * the observed values
     */
    public static List<ObservedValue> aggregate(Timestamp startTime, Timestamp endTime,
                                                long granularity,
                                                List<ObservedValue> values,
                                                CanonicalFactory factory) {
        // A non-positive granularity means no bucketing; the input list itself is returned, not a
        // copy.
        if (granularity <= 0) {
            return values;
        }

        SortedMap<Long, ObservedValue> aggVals = new TreeMap<>();

        long refTime = startTime.getTime();

        for (ObservedValue obsVal : values) {
            assert obsVal.getValue() instanceof MetricSummary : "Aggregating non-numeric observations";

            // Values are bucketed by their end time relative to startTime. Example: refTime 0,
            // granularity 1000, end 2500 gives slice 2. Ends before refTime give negative slices,
            // which still sort first.
            long delta = obsVal.getPeriodEnd() - refTime;
            long timeslice = delta / granularity;

            ObservedValue agg = aggVals.get(timeslice);
            if (agg == null) {
                agg = factory.createObservedValue();
                agg.setValue(factory.createMetricSummary());
                aggVals.put(timeslice, agg);
            }

            // Also accepts Long.MIN_VALUE as "unset" on a fresh value.
            if (agg.getPeriodStart() == Long.MIN_VALUE || agg.getPeriodStart() > obsVal.getPeriodStart()) {
                agg.setPeriodStart(obsVal.getPeriodStart());
            }
            if (agg.getPeriodEnd() == Long.MIN_VALUE || agg.getPeriodEnd() < obsVal.getPeriodEnd()) {
                agg.setPeriodEnd(obsVal.getPeriodEnd());
            }
            agg.setSampledPeriod(agg.getSampledPeriod() + obsVal.getSampledPeriod());
            includeInAggregate((MetricSummary) agg.getValue(), (MetricSummary) obsVal.getValue());
        }

        List<ObservedValue> results = new ArrayList<>();
        // TreeMap iteration returns slices in ascending time order; empty slices produce no entry.
        for (ObservedValue agg : aggVals.values()) {
            calculateDerivedAttrs((MetricSummary) agg.getValue());
            results.add(agg);
        }

        return results;
    }

    /**
     * Check if a MetricSummary defines all attributes. Populate missing attributes
     * with best guess possible.
     *
     * @param metric the value to check
     * @return true if the values is usable, false otherwise.
     */
    public static boolean populateMissingFields(MetricSummary metric) {
        // Only this implementation is checked and filled in; any other MetricSummary is passed
        // through and reported usable.
        if (metric instanceof MetricSummaryImpl) {
            // A non-positive count makes the summary unusable, since every fallback below divides
            // or multiplies by it.
            if (metric.getCount() <= 0) {
                return false;
            }

            // Avg is rebuilt from the best source available: sum/count first, then the midpoint of
            // min and max, then whichever bound exists.
            if (Double.isNaN(metric.getAvg())) {
                if (!Double.isNaN(metric.getSum())) {
                    metric.setAvg(metric.getSum() / metric.getCount());
                } else if (!Double.isNaN(metric.getMin()) && !Double.isNaN(metric.getMax())) {
                    metric.setAvg(metric.getMax() - ((metric.getMax() - metric.getMin()) / 2));
                } else if (!Double.isNaN(metric.getMin())) {
                    metric.setAvg(metric.getMin());
                } else if (!Double.isNaN(metric.getMax())) {
                    metric.setAvg(metric.getMax());
                }
            }

            // With avg still NaN nothing else can be estimated.
            if (Double.isNaN(metric.getAvg())) {
                return false;
            }

            if (Double.isNaN(metric.getSum())) {
                metric.setSum(metric.getAvg() * metric.getCount());
            }

            if (Double.isNaN(metric.getMin())) {
                metric.setMin(metric.getAvg());
            }

            if (Double.isNaN(metric.getMax())) {
                metric.setMax(metric.getAvg());
            }

            if (Double.isNaN(metric.getSumSquares())) {
                // Assumes every sample equals avg, so the std dev worked out below is then 0.
                metric.setSumSquares(metric.getCount() * metric.getAvg() * metric.getAvg());
            }

            if (Double.isNaN(metric.getStdDev())) {
                metric.setStdDev(Math.sqrt(Math.abs(
                        (metric.getSumSquares() / metric.getCount()) -
                                (metric.getAvg() * metric.getAvg())
                )));
            }
        }

        return true;
    }

    /**
     * Aggregate data into time slices of size 'granularity'. This code
     * will handle out-of-order time slices.
     *
     * @param startTime   the start time of the period
     * @param endTime     the end time of the period
     * @param granularity the number of milliseconds per aggregate point
     * @param values      the observed values
     * @param factory     the CanonicalFactory
     * @return a List where each item is the aggregate of 'granularity' milliseconds of
     * the observed values
     */
    @SuppressWarnings("ConstantConditions")
    public static List<ObservedValue> aggregateIntoTimeslices(Timestamp startTime,
                                                              Timestamp endTime,
                                                              long granularity,
                                                              List<ObservedValue> values,
                                                              CanonicalFactory factory) {
        if (granularity <= 0) {
            return values;
        }

        // Round the slice count up so a partial final slice is kept. Example: a 2500 ms window at
        // granularity 1000 gives 3 slices. A zero-length window gives zero slices, and indexing
        // the last slice then throws.
        long numTimeslices = (endTime.getTime() - startTime.getTime()) / granularity;
        if ((endTime.getTime() - startTime.getTime()) % granularity != 0) {
            numTimeslices++;
        }

        ObservedValue[] timeslices = new ObservedValue[(int) numTimeslices];
        long timesliceStart = startTime.getTime();

        for (int i = 0; i < numTimeslices; i++) {
            ObservedValue timeslice = factory.createObservedValue();
            timeslice.setPeriodStart(timesliceStart);
            timesliceStart += granularity;
            timeslice.setPeriodEnd(timesliceStart);
            timeslice.setValue(factory.createMetricSummary());

            timeslices[i] = timeslice;
        }

        // make the last timeslice end at the same time as the period.
        timeslices[timeslices.length - 1].setPeriodEnd(endTime.getTime());

        long refTime = startTime.getTime();

        for (ObservedValue obsVal : values) {
            long delta = obsVal.getPeriodEnd() - refTime;
            // An end time exactly on a boundary belongs to the slice that ends there, hence the
            // decrement below. Example: end 2000 at granularity 1000 goes to index 1, not 2.
            int index = (int) (delta / granularity);

            // round the period down in order to include the value in the
            // last timeslice.
            if ((delta % granularity) == 0) {
                index--;
            }

            // Values outside the window are dropped silently.
            if (index < 0 || index >= numTimeslices) {
                continue;
            }

            addToTimeslice(timeslices, index, obsVal, factory);
        }

        // recalculate averages
        for (ObservedValue value : timeslices) {
            MetricSummary val = (MetricSummary) value.getValue();

            // Empty slices keep default summaries here; plugHoles may fill them afterwards.
            if (val.getCount() > 0) {
                calculateDerivedAttrs(val);
            }
        }

        plugHoles(timeslices, granularity);

        return Arrays.asList(timeslices);
    }

    static void addToTimeslice(final ObservedValue[] timeslices, int index, ObservedValue value, CanonicalFactory factory) {
        ObservedValue timeslice = timeslices[index];

        // A value that starts inside its slice is added whole; one that starts earlier is split
        // over the earlier slices it covers.
        if (value.getPeriodStart() >= timeslice.getPeriodStart()) {
            timeslice.setSampledPeriod(timeslice.getSampledPeriod() + value.getSampledPeriod());
            includeInAggregate((MetricSummary) timeslice.getValue(), (MetricSummary) value.getValue());
        } else {
            MetricSummary val = (MetricSummary) value.getValue();

            // Samples are assumed evenly spaced. Example: a 3000 ms period with count 3 gives one
            // sample per 1000 ms.
            double samplePeriod = (double) (value.getPeriodEnd() - value.getPeriodStart()) / val.getCount();

            // spread the value's samples backwards over the timeslices it overlaps
            for (long timestamp = value.getPeriodEnd();
                 timeslice != null && timestamp > value.getPeriodStart();
                 timeslice = --index >= 0 ? timeslices[index] : null) {
                long startTime = Math.max(value.getPeriodStart(), timeslice.getPeriodStart());

                // The number of samples falling between the slice start (or the value start) and
                // the current cursor, rounded up so a partial sample still counts.
                long numSamples = (long) Math.ceil((timestamp - startTime) / samplePeriod);

                if (numSamples > 0) {
                    includeInTimeslice(timeslice, value, numSamples, factory);
                }
                timestamp -= numSamples * samplePeriod;
            }
        }
    }

    /**
     * The share numSamples/count of the value's sum, sumSquares and sampled period goes to this
     * slice; min and max are taken whole because they cannot be split.
     */
    private static void includeInTimeslice(ObservedValue timesliceVal, ObservedValue value, long numSamples, CanonicalFactory factory) {
        MetricSummary timeslice = (MetricSummary) timesliceVal.getValue();
        MetricSummary val = (MetricSummary) value.getValue();
        double scale = (double) numSamples / val.getCount();

        timesliceVal.setSampledPeriod((long) (timesliceVal.getSampledPeriod() + (value.getSampledPeriod() * scale)));

        boolean aggregateIsInitialised = timeslice.getCount() != 0;

        if (aggregateIsInitialised) {
            timeslice.setCount(timeslice.getCount() + numSamples);
            timeslice.setSum(timeslice.getSum() + (val.getSum() * scale));
            timeslice.setMin(Math.min(timeslice.getMin(), val.getMin()));
            timeslice.setMax(Math.max(timeslice.getMax(), val.getMax()));
            timeslice.setSumSquares(timeslice.getSumSquares() + (val.getSumSquares() * scale));
        } else {
            timeslice.setCount(numSamples);
            timeslice.setSum(val.getSum() * scale);
            timeslice.setMin(val.getMin());
            timeslice.setMax(val.getMax());
            timeslice.setSumSquares(val.getSumSquares() * scale);
        }
    }

    /**
     * A slice whose sampled period covers several slice widths fills the empty slices just before
     * it with copies of its own statistics. Count stays zero on the filled slices, so a later pass
     * still sees them as empty.
     */
    private static void plugHoles(ObservedValue[] timeslices, long granularity) {
        double timesliceWidth = granularity;

        for (int i = 0; i < timeslices.length; i++) {
            MetricSummary aggregate = (MetricSummary) timeslices[i].getValue();

            if (aggregate.getCount() != 0) {
                // Example: a sampled period of 3000 ms at granularity 1000 rounds to 3, so up to
                // two earlier empty slices are filled.
                int numTimeslices = (int) Math.round(timeslices[i].getSampledPeriod() / timesliceWidth);

                if (numTimeslices > 1) {
                    int startingTimeslice = Math.max(0, i - numTimeslices + 1);

                    for (int j = startingTimeslice; j < i; j++) {
                        MetricSummary val = (MetricSummary) timeslices[j].getValue();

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
     * Scale the attributes of a metric by the specified factor (min, max, mean and sum are
     * scaled by X, the sum of squares is scaled by X squared)
     *
     * @param val   the metric to scale
     * @param scale the factor to scale by
     */
    public static void scaleMetric(MetricSummary val, double scale) {
        val.setMin(val.getMin() * scale);
        val.setMax(val.getMax() * scale);
        val.setAvg(val.getAvg() * scale);
        val.setSum(val.getSum() * scale);
        // Variance scales with the square of the factor, so sumSquares takes scale twice; stdDev
        // scales with the magnitude of the factor.
        val.setSumSquares(val.getSumSquares() * scale * scale);
        val.setStdDev(val.getStdDev() * Math.abs(scale));
    }
}
