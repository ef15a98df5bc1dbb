package com.raldaro.nitro.extension.baseline.engine;

import java.util.Collection;

/**
 * The BaselineType corresponds to one of the baseline types defined by
 * the CartridgeDeveloper when he created the baseline.
 * 
 */
public interface BaselineType {
	/**
	 * Lists the threshold bounds that this baseline type can produce.
	 */
	Collection<ThresholdBoundInfo> getAvailableThresholdBounds();
}
