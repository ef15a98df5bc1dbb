package com.raldaro.nitro.service.sl.interfaces.config;

import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigString;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTable;

import java.util.List;

/**
 * Reads, clones, saves and upgrades agent configurations, each addressed by an adapter and type
 * pair.
 */
public interface IConfigurationService extends EntityLookupSupport {
	
	/**
	 * Get the DEFAULT configs for an agent type, notably in the Cartridge.
	 * @param adapter
	 * @param type
	 * @return
	 */
	List<IPersistableConfigModel> getDefaultConfigs(String adapter, String type);
	
	/**
	 * Get all configs for an agent type
	 * @param adapter
	 * @param type
	 * @return
	 */
	List<IPersistableConfigModel> getConfigs(String adapter, String type);
	
	/**
	 * Get all the configs that have my agent id in the list of shared agents list.
	 * Any new variable added to a shared secondary ASP that is not found in this agent template would be added to this list. 
	 * @param adapter
	 * @param type
	 * @param agentId
	 * @return
	 */
	List<IPersistableConfigModel> getAgentInstanceConfigs(String adapter, String type, String agentId);
	
	/**
	 * Given the knownName of the configuration, clone it for an agent/template.
	 * @param adapter
	 * @param type
	 * @param knownName 
	 * @param forAgent The agent to apply it. blank string if we shall duplicate the template. NULL if we want to restore the template one.
	 * @return
	 */
	IPersistableConfigModel cloneNamedConfig(String adapter, String type, String knownName, String forAgent);
	
	/**
	 * Persist the specified agent/template configuration.
	 * @param config
	 */
	void saveConfig(IPersistableConfigModel config);
	
	/**
	 * Complete agent types list
	 * @return
	 */
	List<IAgentTypeIdentifier> retrieveAgentTypes();
	
	/**
	 * Get the full list or cartridge defaults or existing configurations.
	 * @param adapter
	 * @param type
	 * @return
	 */
	List<String> retrieveKnownNames(String adapter, String type);
	
	/*
	 * Remove specific agent configuration
	 * @param config
	 */
	void removeConfig(IPersistableConfigModel config);
	
	/**
	 * Factories for configuration values; the no-argument table form sets no column limit here.
	 */
	public IConfigTable makeConfigTable();
	public IConfigTable makeConfigTable(final int maximumColumns);
	public IConfigString makeConfigString(final String value);
	
	/*
	 * Used to create a secondary ASP on the fly
	 * @param adapter this should be CORESetup for associated Instance
	 * @param type the instance ID type, i.e. node
	 * @param nodeName
	 * @param shared
	 */
	@Deprecated
	public IPersistableConfigModel makeSecondaryASP(String adapter, String type, String nodeName, boolean shared);

    /*
	 * Used to create a secondary ASP on the fly
     * @param params User defined set of secondary ASP parameters
	 *
	 */
	public IPersistableConfigModel makeSecondaryASP(SecondaryASPParams params);
	
	/*
	 * Return a list of upgradable cartridge versions.
	 */
	List<String> getUpgradableCartridgeVersions();
	
	/*
	 * Load the target version upgrade definition and try applying it to an ISOLATED copy of the existing customized ASPs.
	 * Sample target version: 5.0
	 * @param adapter the current adapter ID
	 * @param type the current ASP type ID
	 * @param version the upgrade target version (null to consider all available versions)
	 * @exception ConfigUpgradeException if the test fails - message will contain the cause
	 */
	void testUpgradeOnCustomizedPrimaryASPs(String adapter, String type, String version);
	
	/*
	 * Load the target version upgrade definition and try applying it to the existing customized ASPs.
	 * Sample target version: 5.0
	 * @param adapter the current adapter ID
	 * @param type the current ASP type ID
	 * @param version the upgrade target version (null to consider all available versions)
	 * @exception ConfigUpgradeException if the test fails - message will contain the cause
	 */
	void performUpgradeOnCustomizedPrimaryASPs(String adapter, String type, String version);

    /**
     * Builds an empty parameter object to fill in and pass to makeSecondaryASP.
     */
    public SecondaryASPParams makeSecondaryASPParams();
}
