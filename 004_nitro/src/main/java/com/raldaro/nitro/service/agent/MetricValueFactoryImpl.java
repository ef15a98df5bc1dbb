/*
 * Builds MetricSummary objects from aggregate figures through the canonical factory. Both
 * overloads set the fields they are given, then let MetricHelper.populateMissingFields fill in the
 * rest. When it returns false, they throw IllegalArgumentException with all the inputs in the
 * message instead of returning a partial summary. The two overloads differ only in whether a sum
 * is supplied.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.service.agent.spi.MetricValueFactory;
import com.raldaro.nitro.service.util.MetricHelper;

/**
 * Implementation of the MetricValueFactory interface.
 */
public class MetricValueFactoryImpl implements MetricValueFactory {

    private final CanonicalFactory mCanonicalFactory;

    MetricValueFactoryImpl(CanonicalFactory canonicalFactory) {
        mCanonicalFactory = canonicalFactory;
    }

    /**
     * Creates the Metric Summary which has all averaged data
     * @see com.raldaro.nitro.service.agent.spi.MetricValueFactory#createAverageValue(double, long, double, double)
     */
    public Object createAverageValue(double avg, long numSamples, double min, double max) {
        MetricSummary ms = mCanonicalFactory.createMetricSummary();
        ms.setAvg(avg);
        ms.setCount(numSamples);
        ms.setMin(min);
        ms.setMax(max);

        // Rejects input that cannot yield a complete summary, so callers never get one with fields
        // left unset.
        if (!MetricHelper.populateMissingFields(ms)) {
            throw new IllegalArgumentException("Insufficient data for an aggregate metric value: "+avg+", "+numSamples+", "+min+", "+max);
        }

        return ms;
    }

    /**
     * Same as the four-argument version, except that the sum is set too, so populateMissingFields
     * has one more field to start from.
     */
    public Object createAverageValue(double avg, long numSamples, double min, double max, double sum) {
        MetricSummary ms = mCanonicalFactory.createMetricSummary();
        ms.setAvg(avg);
        ms.setCount(numSamples);
        ms.setMin(min);
        ms.setMax(max);
        ms.setSum(sum);
        if (!MetricHelper.populateMissingFields(ms)) {
            throw new IllegalArgumentException("Insufficient data for an aggregate metric value: "
                    +avg+", "+numSamples+", "+min+", "+max+", "+sum);
        }

        return ms;
    }
}
