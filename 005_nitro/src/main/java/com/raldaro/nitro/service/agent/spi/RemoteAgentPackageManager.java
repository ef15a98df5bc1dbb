package com.raldaro.nitro.service.agent.spi;

import java.util.Collection;

/**
 * Provides various serverside methods for the 
 * client-driven agent package upgrade.
 * 
 */
public interface RemoteAgentPackageManager extends RemoteManagerBase {
	
	/**
	 * Both operations are asynchronous and report through the progress handle.
	 */
	public
	void
	queryAgentPackageNames(AsyncOperationProgress<Collection<? extends String>> ph);
	
	
	public
	void
	undeployAgentPackage(
			AsyncOperationProgress<Void> ph, 
			String name);
	
}
