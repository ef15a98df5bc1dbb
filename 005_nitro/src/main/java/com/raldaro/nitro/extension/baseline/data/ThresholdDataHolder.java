/*
 * Receives one baseline bound value per bound id and time range.
 */
package com.raldaro.nitro.extension.baseline.data;

public interface ThresholdDataHolder 
{
	void setBaselineBound(long start, long end, final String boundId, double value);
}
