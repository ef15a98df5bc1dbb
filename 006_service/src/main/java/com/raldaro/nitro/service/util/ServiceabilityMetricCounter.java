/*
 * Keeps a running total of samples, and each resetDelta moves that total into the delta reported
 * until the next reset and restarts the total at zero.
 */
package com.raldaro.nitro.service.util;

import java.util.concurrent.atomic.AtomicLong;

public class ServiceabilityMetricCounter {
	private final AtomicLong mValue;
	private final AtomicLong mDelta;

	public ServiceabilityMetricCounter() {
		mValue = new AtomicLong();
		mDelta = new AtomicLong();
	}

	public final long getDelta() {
		return mDelta.get();
	}
	
	public final long getValue() {
		return mValue.get();
	}
	
	public final void addSample(long value) {
		mValue.addAndGet(value);
	}
	
	public final void resetDelta() {
		long delta = mValue.getAndSet(0);
		mDelta.set(delta);
	}
	
	public String toString() {
		return "" + getDelta()+ " ("+getValue()+")";
	}
}
