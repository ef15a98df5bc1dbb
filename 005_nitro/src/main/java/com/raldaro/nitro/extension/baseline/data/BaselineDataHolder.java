/*
 * Interval holder that receives a baseline minimum and maximum value.
 */
package com.raldaro.nitro.extension.baseline.data;

public interface BaselineDataHolder extends IntervalDataHolder 
{
	public void setBaselineMin(double value);
	public void setBaselineMax(double value);
}
