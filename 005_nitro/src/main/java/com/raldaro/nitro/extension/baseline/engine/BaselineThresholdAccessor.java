/*
 * Fills a threshold holder with bounds for the given time range.
 */
package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.ThresholdDataHolder;

public interface BaselineThresholdAccessor 
{
	void retrieveBounds(long timeStart, long timeEnd, ThresholdDataHolder boundsHolder);
}
