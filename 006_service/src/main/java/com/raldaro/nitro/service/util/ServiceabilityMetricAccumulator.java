package com.raldaro.nitro.service.util;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;

/**
 * Collects samples into a summary that prepareMetric publishes and replaces. getMetric returns the
 * last prepared summary, or null before the first call.
 */
public class ServiceabilityMetricAccumulator  {
	private final CanonicalFactory mCanonicalFactory;
	
	private MetricSummary mValue;
	private MetricSummary mPreparedValue;
	
	public ServiceabilityMetricAccumulator(CanonicalFactory canonicalFactory) {
		mCanonicalFactory = canonicalFactory;
		mValue = mCanonicalFactory.createMetricSummary();
	}
	
	public synchronized void addSample(double value) {
		MetricHelper.includeInAggregate(mValue, value);
	}

	public synchronized void addSample(MetricSummary value) {
		MetricHelper.includeInAggregate(mValue, value);
	}

	public synchronized void prepareMetric() {
		// An empty period reports zeros instead of whatever the new summary starts with.
		if (mValue.getCount() == 0) {
			// Zero these values if nothing has been added
			mValue.setMin(0);
			mValue.setMax(0);
			mValue.setSum(0);
			mValue.setSumSquares(0);
		}
		
		// Calculate the derived attributes
		MetricHelper.calculateDerivedAttrs(mValue);
		
		// Shift the active mValue to a new mValue instance and save the old one
		mPreparedValue = mValue;
		// Samples added after this point go to the next period only.
		mValue = mCanonicalFactory.createMetricSummary();
	}
	
	public synchronized MetricSummary getMetric() {
		return mPreparedValue;
	}
	
	public String toString() {
		return String.valueOf(getMetric());
	}
}
