/*
 * Remote manager that lists installed agent types and their template configuration names, reports
 * a persistence flag, and creates an activatable agent from a package name and a configuration
 * name.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.Set;

public interface RemoteAgentManager extends RemoteManagerBase {
	
	public
	Set<String>
	getInstalledAgentTypes();
	
	
	public
	Set<String>
	getTemplateConfigurationNames(String agentType);
	

	public
	boolean
	getAgentPersistenceFlag();
	
	

	public
	ActivatableAgent
	initializeAgent(
			String pkgName,
			String configName)
			;
	
	

}
