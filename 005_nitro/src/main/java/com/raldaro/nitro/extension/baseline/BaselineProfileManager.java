/*
 * Core service handing out baseline profile storage, looked up either by a baseline key or by a
 * baseline engine.
 */
package com.raldaro.nitro.extension.baseline;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.extension.baseline.engine.BaselineEngine;

@CoreService
public interface BaselineProfileManager {
	
	BaselineProfileStorage getProfileStorage(BaselineKey baselineKey);
	
	BaselineProfileStorage getProfileStorage(BaselineEngine baselineEngine);
	
}
