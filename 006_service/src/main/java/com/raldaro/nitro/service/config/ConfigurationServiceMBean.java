package com.raldaro.nitro.service.config;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigurationListener;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Management interface of the configuration service. It covers transformer registration per
 * namespace, listener registration, reading and saving configurations (PCMs and ASPs), and
 * deploying, undeploying and importing configuration objects.
 */
public interface ConfigurationServiceMBean extends DeploymentSupport, AbstractNitrogenServiceMBean, AgentConfigStatusLookup
{
    /**
     * @return String-keyed map of variable/value pairs which provide the set of wildcarded namespaces supported
     * by the configuration service.  For each namespace, the variable is the object used in the PCM's encoded
     * data to represent the relevant wildcard namespace; the value is the actual agent property up the
     * agent hierarchy that can be used to compute the wildcard value.
     */
    Map<String,String> getWildcardNamespaces();

    /**
     * Get the configuration transformer registered for a given namespace (adapter name).
     *
     * @param namespace the namespace to retrieve the transformer for
     *
     * @return the corresponding transformer
     */
    AgentConfigTransformer getAgentConfigTransformer(String namespace);

    /**
     * Register an agent config transformer for a given namespace.
     *
     * @param namespace the namespace to register the transformer for
     * @param agentConfigTransformer the transformer to register
     */
    void registerAgentConfigTransformer(String namespace, AgentConfigTransformer agentConfigTransformer);

    /**
     * Deregister the agent config transformer registered for the given namespace or
     * do nothing if an existing registration does not already exist.
     *
     * @param namespace the namespace to remove the transformer registration for
     */
    void deregisterAgentConfigTransformer(String namespace);

    /**
     * Set automatic upgrade of agent instance configurations (to latest
     * default agent instance configuration) when configurations are deployed.
     *
     * @param newSetting true to enable, false to disable
     */
    void setAutoUpgradeOnDeploy(boolean newSetting);

    /**
     * Get the automatic upgrade on deploy setting.
     *
     * @return true if autoupgrade is enabled, false if disabled
     */
    boolean getAutoUpgradeOnDeploy();

    /**
     * Set automatic upgrade of agent instance configurations (to latest
     * default agent instance configuration) when configurations are imported.
     *
     * @param newSetting true to enable, false to disable
     */
    void setAutoUpgradeOnImport(boolean newSetting);

    /**
     * Get the automatic upgrade on import setting.
     *
     * @return true if autoupgrade is enabled, false if disabled
     */
    boolean getAutoUpgradeOnImport();

    /**
     * Register a configuration listener for any default configurations in the namespace specified.
     *
     * @param listener
     *   an instance of ConfigurationChangeListener
     *
     * @param namespace
     *   the namespace to check for configurations for the specified listener
     *
     * @param agentType
     *   the agent type to check for configurations for the specified listener
     */
    void registerDefaultConfigListener(
        ConfigurationChangeListener listener,
        String namespace,
        String agentType);

    /**
     * Register a configuration listener for any agent configurations in the namespace specified.
     *
     * @param listener an instance of ConfigurationChangeListener
     *
     * @param namespace namespace to check for configurations for the specified listener
     *
     * @param agentType agent type to check for configurations for the specified listener
     *
     * @param agentId unique id pertaining to an instance of the AgentType - in which the specified
     * agent name must be unique within.
     */
    void registerAgentConfigListener(
        ConfigurationChangeListener listener,
        String namespace,
        String agentType,
        String agentId);

    /**
     * Register a configuration set listener for any default configurations in the namespace specified.
     *
     * @param listener
     *   an instance of ConfigurationSetChangeListener
     *
     * @param namespace
     *   the namespace to check for configurations for the specified listener
     *
     * @param agentType
     *   the agent type to check for configurations for the specified listener
     *
     * @param setName
     *   the set name to check for configurations for the specified listener.  For backward
     *   compatibility, null is translated to Util.DEFAULT_ASP_NAME.
     */
    void registerDefaultConfigListener(
        ConfigurationSetChangeListener listener,
        String namespace,
        String agentType,
        String setName);

    /**
     * Register a configuration set listener for any agent configurations in the namespace specified.
     *
     * @param listener an instance of ConfigurationChangeListener
     *
     * @param namespace namespace to check for configurations for the specified listener
     *
     * @param agentType agent type to check for configurations for the specified listener
     *
     * @param agentId unique id pertaining to an instance of the AgentType - in which the specified
     * agent name must be unique within.
     */
    void registerAgentConfigListener(
        ConfigurationSetChangeListener listener,
        String namespace,
        String agentType,
        String agentId);

    /**
     * Retrieve agent type identifiers of all template agent instance configurations
     *
     * @return agent type identifiers
     */
    IAgentTypeIdentifierSet getAgentTypeIdentifiersOfTemplateConfigs();

    /**
     * Retrieve agent type identifiers of agent instances with specified namespace and
     * agent type
     *
     * @return agent type identifiers
     */
    IAgentTypeIdentifierSet getAgentTypeIdentifiersOfConfigs(String namespace, String agenttype);

    /**
     * Check if the primary ASP exist of a specific agent instance
     */
    boolean existsPrimaryASPForAgentInstance(
            String namespace,
            String agentType,
            String agentId);

    /**
     * List the agent IDs of agent instances using customized primary ASPs
     */
    List<String> getAgentInstanceIDsWithPrivatePrimaryASPs(
            String namespace,
            String agentType);

    /**
     * Check if default primary ASP or primary ASP is modified.
     */
    boolean isDefaultPrimaryASPModified(String namespace, String agentType);

    /**
     * List the cartridge versions to which customized primary ASP can be upgraded.
     */
    @Deprecated
    List<String> getUpgradableCartridgeVersions();

    /**
     * Test upgrade primary ASPs for a cartridge version to update private ASP. The result will be reported
     * in log files.
     */
    void testUpgradeOnCustomizedPrimaryASPs(
        String namespace,
        String agentType,
        String cartridgeVersion);

    /**
     * Upgrade primary ASPs for a cartridge version to update private ASP
     */
    void performUpgradeOnCustomizedPrimaryASPs(
        String namespace,
        String agentType,
        String cartridgeVersion);

    /**
     * De-register a configuration listener currently registered via registerDefaultConfigListener.
     *
     * @param namespace namespace to check for configurations for the specified listener
     * @param agentType agent type to check for configurations for the specified listener
     */
    void deregisterDefaultConfigListener(String namespace, String agentType);

    /**
     * De-register a configuration listener registered via registerAgentConfigListener.
     *
     * @param namespace namespace to check for configurations for the specified listener
     * @param agentType agent type to check for configurations for the specified listener
     * @param agentName instance to check for configurations for the specified listener
     */
    void deregisterAgentConfigListener(String namespace, String agentType, String agentName);

    /**
     * De-register a all configuration listeners currently registered via registerAgentConfigListener.
     *
     * @return boolean indicating whether calling this method made changes.
     * This should be true unless the call was made after a checkpoint restart.
     */
    boolean deregisterAllAgentConfigListener();

    /**
     * Get the default primary agent configs (aka ASP Objects) belonging to the interface specified.
     *
     * @param namespace namespace of configs to retrieve
     *
     * @param agentType agent type of configs to retrieve
     *
     * @return list of default PCM objects found
     */
    List<PersistableConfigModel> getDefaultConfigs(
        String namespace,
        String agentType);

    /**
     * Returns the default configuration with the given name for the namespace and agent type.
     */
    PersistableConfigModel getDefaultConfig(
        String namespace,
        String agentType,
        String configName);

    /**
     * Get all configs (both agent instance base configs and default configs) associated with the interface specified
     *
     * @param namespace namespace of configs to retrieve
     * @param agentType adapter proxy of configs to retrieve
     *
     * @return list of default PCM objects found
     */
    List<PersistableConfigModel> getConfigs(
        String namespace,
        String agentType);

    /**
     * Get the primary agent PCM Objects belonging to the interface and instance specified.
     *
     * @param namespace namespace of PCMs to retrieve
     * @param agentType agent type of PCMs to retrieve
     * @param agentId unique id pertaining to an instance of the AgentType
     *
     * @return list of persistable PCM objects found
     */
    List<AnnotatedPCM> getAgentInstanceAnnotatedPCMs(
        String namespace,
        String agentType,
        String agentId);

    /**
     * Get the default PCM objects belonging to the interface specified.
     *
     * @param namespace namespace of PCMs to retrieve
     * @param agentType agent type of PCMs to retrieve
     * @param setName config set name
     *
     * @return list of default PCM objects found
     */
    List<AnnotatedPCM> getDefaultAnnotatedPCMs(
        String namespace,
        String agentType,
        String setName);

    /**
     * Get the PCM Objects belonging to the interface and agent specified.
     *
     * @param namespace namespace of PCMs to retrieve
     * @param agentType agent type of PCMs to retrieve
     * @param agentId unique id pertaining to an instance of the agent type
     *
     * @return list of persistable PCM objects found
     */
    List<AnnotatedPCM> getAnnotatedPCMs(
        String namespace,
        String agentType,
        String agentId);

    /**
     * Get the primary agent PCM Objects belonging to the interface and instance specified.
     *
     * @param namespace namespace of PCMs to retrieve
     * @param agentType agent type of PCMs to retrieve
     * @param agentId unique id pertaining to an instance of the AgentType
     *
     * @return list of persistable PCM objects found
     */
    List<PersistableConfigModel> getAgentInstanceConfigs(
        String namespace,
        String agentType,
        String agentId);

    /**
     * Clone a secondary ASP in a config set from an agent instance.
     * @param namespace
     *     the interface
     * @param agentType
     *     the agent type
     * @param agentID
     *     the ID of the agent instance
     * @param configName
     *     the name of the ASP
     * @param newConfigName
     *     the new name for the cloned ASP
     * @return
     *     the PCM of the cloned ASP
     */
    PersistableConfigModel cloneNamedConfig(String namespace, String agentType, String agentID,
                                            String configName, String newConfigName);

    /**
     * Save the agent instance PCM Object to the instance(s) specified.
     *
     * @param annotatedPcm the AnnotatedPCM to save
     * @param agentNames a collection of names of agents used for the AnnotatedPcm
     */
    void saveAnnotatedPCM(
        AnnotatedPCM annotatedPcm,
        List<String> agentNames);

    /**
     * Save the agent instance PCM Object to the instance(s) specified.
     *
     * @param annotatedPcm the AnnotatedPCM to save
     * @param agentNames a collection of names of agents used for the AnnotatedPcm
     * @param shouldRenamePrimaryASP boolean indicating whether naming a primary asp is required.
     */
    void saveAnnotatedPCM(
        AnnotatedPCM annotatedPcm,
        List<String> agentNames,
        boolean shouldRenamePrimaryASP);

    /**
     * Save the agent instance PCM Object to all instances of the interface
     *
     * @param annotatedPcm the AnnotatedPCM to save
     * @param shouldRenamePrimaryASP boolean indicating whether naming a primary asp is required.
     */
    void saveAnnotatedPCMToAllAgents(
        AnnotatedPCM annotatedPcm,
        boolean shouldRenamePrimaryASP);

    /**
     * Save the agent instance PCM Object to all instances of the interface
     *
     * @param annotatedPcm the AnnotatedPCM to save
     */
    void saveAnnotatedPCMToAllAgents(
        AnnotatedPCM annotatedPcm);

    /**
     * Save the configuration POJO representation. It is namespace specific, so
     * the appropriate adapter needs to be used for this command.
     *
     * @param config the configuration to save
     */
    void saveConfig(PersistableConfigModel config);

    /**
     * Save the configuration POJO representation. This is different from the original saveConfig method
     * in that the preventOverwriteCheck param controls whether or not an attempt to save will overwriting
     * a pre-existing config is to be prevented.  This method is controlled via a VM system property and defaults to
     * the semantics of overwriting (via setting VM system property value to "false").  By using setting the VM system
     * property value to "true", a saveConfig attempting to overwrite a pre-existing config will result with a
     * ConfigurationWouldOverwriteException being thrown.
     *
     * @param config the configuration to save
     * @param forceOverwrite boolean indicating whether calling this method will make changes to overwrite
     *                       existing configuration or prevent it.
     *
     * @return configuration that was actually saved.
     */
    PersistableConfigModel saveConfig(PersistableConfigModel config, boolean forceOverwrite);


    /**
     * <p>Retrieve the list of all known agents across all configuration namespaces.
     * Second generation interface implementation.</p>
     *
     * <p>Note: Foglight NG specific</p>
     *
     * @return the list of all known agents
     */
    List<AgentTypeIdentifier> retrieveAllAgentTypesUnfiltered();

    /**
     * Returns the known configuration names for one agent instance of the namespace and agent
     * type. clearKnownNameCache resets the cache that backs this lookup.
     */
    List<String> retrieveKnownNames(String namespace, String agentType, String agentID);

    /**
     * Remove the primary ASP with the specified ID.
     *
     * @param config The configuration to remove
     */
    void removeConfig(PersistableConfigModel config);

    /**
     * Looks up a configuration by its UUID. Throws ConfigNotFoundException when no configuration
     * has that UUID.
     */
    PersistableConfigModel getConfig(String configUUID)
        throws ConfigNotFoundException;

    /**
     * Check if it is a primary ASP.
     */
    boolean isPrimaryASP(PersistableConfigModel config);

    /**
     * Check if it is a secondary ASP.
     */
    boolean isSecondaryASP(PersistableConfigModel config);

    /**
     * Get primary ASP of the agent instance
     */
    PersistableConfigModel getAgentInstancePrimaryAsp(
        String namespace,
        String agentTypeName,
        String agentId);

    /**
     * Get secondary ASP from an agent instance
     */
    PersistableConfigModel getSecondaryAsp(
        String namespace,
        String agentTypeName,
        String agentId,
        String aspName);

    /**
     * Get secondary ASP from the default primary ASP
     */
    PersistableConfigModel getDefaultSecondaryAsp(String namespace, String agentTypeName, String aspName);

    /**
     * Deploy a set of configuration overrides to an agent type or all agent types of a
     * specified namespace.  If autoupgrade is set to 'true', agent instance level configurations will be
     * updated to the latest corresponding DefaultAgentInstanceConfig deployed.
     *
     * @see com.raldaro.nitro.service.DeploymentSupport#deployObject(Object, String, String, String)
     */
    void deployObject(Object configObject, String version, String namespace, String agentType) throws
        DeploymentSupportException;

    /**
     * Undeploy a set of configuration overrides from an agent type or all agent types of a
     * specified namespace.
     */
    void undeployObject(Object o, String version, String namespace,
        String agentType, boolean undeployOnly)
        throws DeploymentSupportException;

    /**
     * Undeploy a manifest and erase all historical custom agent PCM's of a given agent type
     */
    void undeployObjectClean(Object configObject, String version, String namespace, String agentType)
        throws DeploymentSupportException;

    /**
     * Imports a configuration object at the given version. If auto-upgrade on import is enabled,
     * agent instance configurations are upgraded to the latest default instance configuration.
     */
    void importObject(Object configObject, String version)
        throws DeploymentSupportException;

    /**
     * Get a set of all agent-types known to the service.
     *
     * @return Set of all agent-types known to the service.
     */
    Set<IAgentTypeIdentifier> getAgentTypes();

    /**
     * Get the set of all agent-types for the specified namespace known to the service.
     *
     * @param namespace namespace to get agent-types for
     *
     * @return Set of all agent-types for the specified namespace known to the service.
     */
    Set<IAgentTypeIdentifier> getAgentTypes(String namespace);

    /**
     * Retrieve the set of all known namespaces
     *
     * @return set of namespaces
     */
    Set<String> getNamespaces();

    /**
     * Notify configuration listeners matching all provided parameters
     * @param namespace namespace of configuration change
     * @param agentType adapterProxy of configuration change
     * @param agentName agent instance name of configuration change, if null all listeners in namespace
     *                  and agentType will be notified.
     * @return collection of listeners notified by this method call
     */
    Collection<ConfigurationListener> notifyConfigurationListeners(
        String namespace,
        String agentType,
        String agentName);

    /**
     * Resets the cache of known configuration names used by retrieveKnownNames.
     */
    void clearKnownNameCache();

    /**
     * Removes duplicated ASPs from the stored configurations.
     */
    void cleanupDuplicatedAsp();
}
