/*
 * Gathers samples into a running summary; prepareMetric publishes it and starts a fresh one, so
 * getMetric returns the last prepared interval, or null before the first prepare.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;

public class ServiceabilityMetricAccumulator {

    private final CanonicalFactory mCanonicalFactory;
    private MetricSummary mValue;
    private MetricSummary mPreparedValue;

    public ServiceabilityMetricAccumulator(CanonicalFactory canonicalFactory){
        mCanonicalFactory = canonicalFactory;
        mValue = mCanonicalFactory.createMetricSummary();
    }
	
    public synchronized void addSample(double value){
        MetricHelper.includeInAggregate(mValue, mCanonicalFactory.createMetricSummary(value));
    }

    public synchronized void prepareMetric(){
        // An interval with no samples publishes zeros before derived attributes are computed.
        if(mValue.getCount() == 0)
        {
            mValue.setMin(0);
            mValue.setMax(0);
            mValue.setSum(0);
            mValue.setSumSquares(0);
        }

        //Calculate the derived attributes
        MetricHelper.calculateDerivedAttrs(mValue);
        // The finished summary object itself is published; new samples go only to its replacement.
        mPreparedValue = mValue;
        mValue = mCanonicalFactory.createMetricSummary();
    }
    
    public synchronized MetricSummary getMetric(){
        return mPreparedValue;
    }
    
    public String toString(){
        return String.valueOf(getMetric());
    }
}
