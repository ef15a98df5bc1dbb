package com.raldaro.nitro.service.sl.interfaces.config;

import java.util.List;

/**
 * Configuration listener notifies interested party of changes to primary asps. 
 */
public interface ConfigurationListener extends AgentInstanceAware
{
	/**
	 * Use this method to provide the implementation to react to the configuration changes.  
	 * 
	 * @param configs the list of primary config
	 */
	void handleNotification(List<IPersistableConfigModel> configs);
}
