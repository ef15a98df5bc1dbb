/*
 * Plugin contract for computing baselines: an engine reports its name and the baseline types it
 * accepts, builds a handler for a key and config, and builds a baseline type from a config.
 */
package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.BaselineConfig;
import com.raldaro.nitro.extension.baseline.BaselineException;
import com.raldaro.nitro.extension.baseline.BaselineKey;

import java.util.Collection;

public interface BaselineEngine 
{	
	String getEngineName();
	
    Collection<String> getAcceptedBaselineTypes();   
	
	/**
	 * Both factory methods can reject a config by throwing BaselineException.
	 */
	BaselineHandler createBaseline(BaselineKey baselineKey,
                                                   BaselineConfig configuration) throws BaselineException;
    
    BaselineType createBaselineType(BaselineConfig baselineConfig) throws BaselineException;
}
