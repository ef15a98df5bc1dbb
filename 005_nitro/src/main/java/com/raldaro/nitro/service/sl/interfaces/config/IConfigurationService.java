package com.raldaro.nitro.service.sl.interfaces.config;

import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigString;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Provides access into configs or asps that control the behavior of various agents.
 * 
 */
public interface IConfigurationService extends EntityLookupSupport {

	/**
	 * Retrieves the default configs for the specified agent type, or <code>null</code>
	 * if there is no default configured for the agent type.
	 * 
	 * @param namespace
	 * @param agentType
	 * @return	matching configs
	 */
    List<IPersistableConfigModel> getDefaultConfigs(String namespace, String agentType);

    /**
     * Returns all configs persisted for the specific agent type sorted first by isPrivate, isDefault then by known name.
     * 
	 * @param namespace
	 * @param agentType
	 * @return	matching configs
     */
    List<IPersistableConfigModel> getConfigs(String namespace, String agentType);

	/**
	 * Retrieves the config for the specific known name.
	 * 
	 * @param namespace
	 * @param agentType
	 * @param knownName for a config
	 * @return	named config
	 */
    IPersistableConfigModel getNamedConfig(String namespace, String agentType, String knownName);

    /**
     * Retrieves the set of configs persisting specific to a agent type/instance pair.
     * 
     * @param namespace
     * @param agentType
     * @param agentInstanceId
     * @return matching configs
     */
    List<IPersistableConfigModel> getAgentInstanceConfigs(String namespace, String agentType, String agentInstanceId);

    /**
     * Retrieves the primary ASP for the agent type.
     * 
     * @param namespace
     * @param agentType
     * @return matching primary ASP
     */
    IPrimaryAsp getAgentTypePrimaryAsp(String namespace, String agentType);

    /**
     * Retrieves the primary ASP for the agent instance.
     * 
     * @param namespace
     * @param agentType
     * @param agentInstanceId
     * @return matching primary ASP
     */
    IPrimaryAsp getAgentInstancePrimaryAsp(String namespace, String agentType, String agentInstanceId);
    
    /**
     * Returns a secondary asp instance belonging to a given agent that has a matching knownName. If sharingName is 
     * specified and the sharingNames don't match a RuntimeException will be thrown.
     * 
     * @param namespace
     * @param agentType
     * @param knownName
     * @param sharingName
     * @return matching ASP or null if none found
     */
    ISecondaryAsp getSecondaryAsp(String namespace, String agentType, String knownName, String sharingName);

    /**
     * Retrieves the secondary ASP for the specified agent type that has the lowercased sharingName specified,
     * and isIdentifyToAgentByKnownName is FALSE and isSharedWithPrivateAgents = TRUE. If multiple such ASPs exist with 
     * the same sharing name, an exception is thrown. First such ASP found 
     * is returned instance matches the required criteria.
     * 
     * @param namespace
     * @param agentType
     * @param sharingName
     * @return default ASP or null if none found
     */
    ISecondaryAsp getDefaultSecondaryAsp(String namespace, String agentType, String sharingName);
    
    /**
     * Creates a shallow clone of a source config and binds it to the specified agent type. The new
     * config gets saved in persistent store under given <code>newKnownName</code>.
     * <p>
     * Source config must belong to the same namespace as the owner agent.
     *
     * @param namespace namespace of the source and destination configs
     * @param agentType agent's type to which new config will belong. This parameter must be valid
     * @param knownName a name for which persistence store is queried to retrieve desired config. For <code>IPrimaryAsp</code> it's namespace and
     * agent type. For <code>SecondaryAsp</code> this is a desired knownName.
     * @param newKnownName a name designated to be set for new config. Null means do not change name
     * @return	cloned config instance
     */
    @Deprecated
    IPersistableConfigModel cloneNamedConfig(String namespace, String agentType, String knownName, String newKnownName);
    
    /**
     * Creates a shallow clone of a source config and binds it to the specified agent type. The new
     * config gets saved in persistent store under given <code>newKnownName</code>.
     * <p>
     * Source config must belong to the same namespace as the owner agent.
     *
     * @param namespace namespace of the source and destination configs
     * @param agentType agent's type to which new config will belong. This parameter must be valid
     * @param knownName a name for which persistence store is queried to retrieve desired config. For <code>IPrimaryAsp</code> it's namespace and
     * agent type. For <code>SecondaryAsp</code> this is a desired knownName.
     * @param newKnownName a name designated to be set for new config. Null means do not change name
     * @param sharingName the sharingName for the cloned config. Null means to use the same sharingName as the original
     * @return	cloned config instance
     */
    @Deprecated
    IPersistableConfigModel cloneNamedConfig(String namespace, String agentType, String knownName, String newKnownName, String sharingName);
    
    /**
     * Creates a shallow clone of a given config. Note that the returned cloned instance doesn't have 
     * the name of the original. 
     * 
     * @param config
     * @param newKnownName
     * @return	cloned config
     */
    IPersistableConfigModel cloneNamedConfig(IPersistableConfigModel config, String newKnownName);

    /**
     * Clones sourceSecondary under knownPrimary into a new config named newKnownName and returns
     * the clone.
     */
    ISecondaryAsp cloneSecondaryAsp(String namespace, String agentType, String knownPrimary, String sourceSecondary, String newKnownName);
    
    /**
     * Save the given config to the persistent store for the specific agent type/instance pair. 
     * @param config
     */
    void saveConfig(IPersistableConfigModel config);

    /**
     * Retrieve a handle to the current set of agent types that have configuration stored remotely.
     * @return	set of agent types
     */
    @Deprecated
    List<IAgentTypeIdentifier> retrieveAgentTypes();
    
    /**
     * @deprecated
     */
    @Deprecated
    List<String> retrieveKnownNames(String agentType, String namespace);

    /**
     * @param namespace 
     * @param agentType 
     * @param sharingName 
     * @return	an array of known names for the sharing name.
     */
    String[] getKnownNamesForSharingName(String namespace, String agentType, String sharingName);

        
    /**
     * Removes the correspondingly identified config from the persistent store.
     * 
     * @param configModel
     */
    void removeConfig(IPersistableConfigModel configModel);
    
	/**
	 * Make a config table model that has no columns defined and no rows defined.  
	 * @return	a new config table
	 */
	IConfigTable makeConfigTable();

	/**
	 * Creates a config table 
	 * @param size determines the size of the new config table.
	 * @return a ConfigTable
	 */
	IConfigTable makeConfigTable(int size);

	/**
	 * Creates a new config string 
	 * @return a new config string
	 */
	IConfigString makeConfigString(String agentType);
	


    /**
     * Create a <code>SecondaryASP</code> for specified agent type and of saved at the time of the config creation.
     * 
     * @param namespace namespace
     * @param agentType agent type
     * @param knownName known name
     * @param identifyToAgentByKnownName flag to be used as optimization
     * 
     * @return <code>ISecondaryASP</code> object defaulting fields
     * @deprecated use {@link #makeSecondaryASP(SecondaryASPParams)}
     */
    @Deprecated
	IPersistableConfigModel makeSecondaryASP(String namespace, String agentType, String knownName, boolean identifyToAgentByKnownName);

    /**
     * Create a <code>SecondaryASP</code> for specified agent type and of saved at the time of the config creation.
     * Use {@link #makeSecondaryASPParams()} for creating {@link SecondaryASPParams}.
     * 
     * @param params
     * 
     * @return <code>ISecondaryASP</code> object defaulting fields
     */
    IPersistableConfigModel makeSecondaryASP(SecondaryASPParams params);

    /**
     * Returns set of version to which any of known agent types can upgrade its primary asp.
     * 
     * @return set of versions.
     * @deprecated
     */
	@Deprecated
	List<String> getUpgradableCartridgeVersions();

	/**
	 * Test the progressed upgrade of customized primary ASPs and in the case of exceptions returns the user
	 * messages of first 100 errors. The user messages for the errors are translatable for the local locale.
	 * @param toVer	the version to be tested for upgrade
	 * @param productVer the product version of the given primary asp to be verified with productVer and generation in primary asp
	 * @param cartridgeName to restrict the upgrade testing to a particular cartridge 
	 */
	void testUpgradeOnCustomizedPrimaryASPs(String cartridgeName, String productVer, String toVer);

	/**
	 * Progressive upgrade of customized primary ASPs and in the case of exceptions returns the user
	 * messages of first 100 errors.
	 * @param toVer to be upgraded
	 * @param productVer the product version of the given primary asp to be verified with productVer and generation in primary asp
	 * @param cartridgeName to restrict the upgrade to a particular cartridge 
	 */
	void performUpgradeOnCustomizedPrimaryASPs(String cartridgeName, String productVer, String toVer);

	/**
	 * Returns instance of SecondaryASPParams object.
	 * @return secondary ASP params object.
	 */
	SecondaryASPParams makeSecondaryASPParams();

	/**
	 * Checks if the specified config is a primary asp.
	 * @param config primary or secondary asp
	 * @return true if is primary ASP, false otherwise
	 */
	boolean isPrimaryAsp(IPersistableConfigModel config);

	/**
	 * Checks if the specified config is a secondary asp.
	 * @param config primary or secondary asp
	 * @return true if is secondary ASP, false otherwise
	 */
	boolean isSecondaryAsp(IPersistableConfigModel config);

	/**
	 * Obtains set of namespaces present in rule engine.
	 * @return set of namespaces
	 */
	Set<String> getNamespaces();

	/**
	 * Obtains set of agent types present in rule engine.
	 * @param namespace to be searched; can be null, in which case all namespaces are included when scanning
	 * @return set of agent type identifiers
	 */
	Set<IAgentTypeIdentifier> getAgentTypes(String namespace);

	/**
	 * Obtains set of all agent types with known namespaces present in rule engine.
	 * @return set of agent type identifiers
	 */
	Set<IAgentTypeIdentifier> getAgentTypes();

	/**
	 * For each known listener, determines notification interest and notifies. 
	 * @param namespace
	 * @param updatedAgentType
	 * @param agentId
	 * @return	configuration listeners
	 */
	Collection<ConfigurationListener> notifyConfigurationListeners(String namespace, String updatedAgentType, String agentId);
}
