package com.raldaro.nitro.extension.baseline;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.extension.baseline.engine.BaselineEngine;

/**
 * The baseline manager exposes operation for registering/unregistering baseline engines. 
 * 
 */
@CoreService
public interface BaselineManager 
{
	/**
	 * Registers the given baseline engine
	 */
	void registerBaselineEngine(BaselineEngine baselineEngine);
	
	/**
	 * Unregisters the given baseline engine
	 */
	void unregisterBaselineEngine(BaselineEngine baselineEngine);
}
