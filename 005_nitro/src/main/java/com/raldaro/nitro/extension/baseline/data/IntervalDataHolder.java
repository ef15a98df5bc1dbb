/*
 * Exposes an interval's start, end and sampled period as longs.
 */
package com.raldaro.nitro.extension.baseline.data;

public interface IntervalDataHolder 
{
	public long getPeriodStart();
	public long getPeriodEnd();
	public long getSampledPeriod();
}
