/*
 * Baseline handler that also exposes an accessor for threshold bounds.
 */
package com.raldaro.nitro.extension.baseline.engine;

public interface ThresholdAwareHandler extends BaselineHandler
{
	BaselineThresholdAccessor getBaselineThresholdAccessor();
}
