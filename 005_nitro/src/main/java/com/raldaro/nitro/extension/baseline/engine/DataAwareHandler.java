/*
 * Baseline handler that also exposes an accessor for baseline data.
 */
package com.raldaro.nitro.extension.baseline.engine;

public interface DataAwareHandler extends BaselineHandler 
{	
	BaselineDataAccessor getBaselineDataAccessor();
}
