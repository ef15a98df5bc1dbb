package com.raldaro.nitro.service.config;

import com.raldaro.common.config.ConfigNotFoundException;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;

import java.util.List;
import java.util.Map;

/**
 * Defines the management interface for the Nitrogen Configuration Service.
 */
public interface ConfigurationServiceMBean extends DeploymentSupport, AbstractNitrogenServiceMBean {

    /**
     * Returns a map (<code>Map<String, String></code>) of global namespaces
     * that trigger a wildcard notification.  For example, if
     * <code>Blackberry</code> is added to this namespace then all
     * configuration changes that that start with <code>Blackberry</code> will
     * trigger a notification.
     *
     * @return The <code>Map</code> of wild card namespaces
     */
    public Map<String, String> getWildcardNamespaces();

    /**
     * Returns a map (<code>Map<String, String></code>) of global namespaces
     * that trigger a more targeted notification.  For example, if
     * <code>Blackberry.availability</code> is added to this namespace then all
     * configuration changes that use the specific KnownName
     * <code>Blackberry.availability</code> trigger a notification.  These are more efficient
     * than a wild card notification.
     *
     * @return The <code>Map</code> of explicit change set notifications.
     */
    public Map<String, String> getExactChangeSetNotifications();

    /**
     * Force removal of a named configuration, including defaults and globals.
     *
     * @param known_name The KnownName to remove.
     * @param dry_run Set to true if you do not want to actually perform the removal yet, but just report what you would expect to happen.
     * @return Report describing what was removed or would be removed.
     */
    public String forceAllowConfigRemoval(String known_name, boolean dry_run);
    /*
    ============================
    Configuration Agent Transform Management
    ============================
    */
    /**
     * Gets the associated Agent Configuration Transform (ACT) Strategy from
     * the agent type strategy. A <code>null</code> will be return if the
     * agent type is not registered.
     *
     * @param agentType: The agent type to get the transformer.
     * @return The associated agent configuration transform. The null value will be return if
     * the parameter <code>agentType</code> does not have a corresponding
     * value in the map.
     * @see ConfigurationService#getAgentConfigTransformer(String)
     */
    public AgentConfigTransformer getAgentConfigTransformer(String agentType);

    /**
     * Registers an overriding agent configuration transform (ACT) strategy for a specific agent type.
     *
     * @param agentType              The agent type key.
     * @param agentConfigTransformer The overriding ACT value that associates with the agentType.
     */
    public void registerAgentConfigTransformer(String agentType, AgentConfigTransformer agentConfigTransformer);

    /**
     * Deregisters an agent configuration transform (ACT) strategy for a specific agent type.
     *
     * @param agentType The agent type key.
     */
    public void deregisterAgentConfigTransformer(String agentType);

    /**
     * Sets the auto configuration upgrade mode for cartridge deployment. If
     * true then the configuration service will just apply the relevant
     * upgrades to the primary templates. Otherwise it will not.
     *
     * @param value The auto upgrade flag.
     */
    public void setAutoUpgradeOnDeploy(boolean value);

    /**
     * Get the current value for the configuration upgrade auto upgrade.
     *
     * @return The auto upgrade value.
     */
    public boolean getAutoUpgradeOnDeploy();

    /**
     * Sets the auto configuration upgrade mode for the import of configurations. If
     * true then the configuration service will just apply the relevant
     * upgrades to the primary templates. Otherwise it will not.
     *
     * @param value The auto upgrade flag.
     */
    public void setAutoUpgradeOnImport(boolean value);

    /**
     * Get the current value for the configuration upgrade auto upgrade import flag.
     *
     * @return The auto upgrade value.
     */
    public boolean getAutoUpgradeOnImport();

    /*
    ============================
    Configuration Listener Management
    ============================
    */


    /**
     * Registers a listener to any notification event.  The ConfigurationServiceMBean will
     * notify the registered entity when a change in the configuration occurrs.  The format
     * of the notification (full or partial) will depend on the client request.
     * <p/>
     * The listener provides a callback to process the notification.
     * <p/>
     * The client can exclude details from notification by defining search interests.
     * There are three (3) exclusive interest types:
     * <ul>
     * <li><code>name space interest</code>. Describes a namespace such as <code>Oracle</code> or <code>OracleAgent</code> or <code>Global</code></li>
     * <li><code>agent type interest</code>. Disambiguation of the namespace.</li>
     * <li><code>agent instance interest</code>. An instance specific notification.</li>
     * </ul>
     * The interest types are defined in the constructor. All constructor parameters define the interest of client.
     * They <b>do not</b> define the property of the components such as a listener.
     * This similar to the JMS notification registration.
     * <p/>
     * The callback is defined as the <code>listener</code> in the constructor.
     * <p/>
     * A <code>null</code> parameter denotes open search criteria.  For instance, if the agent
     * type and agent instance are null, then a notification for all changes under the
     * <code>Global</code> adapter will be received.
     *
     * @param changeListener listener will be notified when a change occurs in the specified namespace.
     * @param adapter        A valid namespace in the ConfigurationService.
     * @param agent_type     the agent type.
     * @param agent_instance the target agent instance.
     */
    public void registerAgentConfigListener(
            ConfigurationChangeListener changeListener,
            String adapter,
            String agent_type,
            String agent_instance);

    /**
     * Registers a listener to any notification event.  The ConfigurationServiceMBean will
     * notify the registered entity when a change in the configuration occurrs.  The format
     * of the notification (full or partial) will depend on the client request.
     * <p/>
     * The listener provides a callback to process the notification.
     * <p/>
     * The client can exclude details from notification by defining search interests.
     * There are three (3) exclusive interest types:
     * <ul>
     * <li><code>name space interest</code>. Describes a namespace such as <code>Oracle</code> or <code>OracleAgent</code> or <code>Global</code></li>
     * <li><code>agent type interest</code>. Disambiguation of the namespace.</li>
     * <li><code>agent instance interest</code>. An instance specific notification.</li>
     * </ul>
     * The interest types are defined in the constructor. All constructor parameters define the interest of client.
     * They <b>do not</b> define the property of the components such as a listener.
     * This similar to the JMS notification registration.
     * <p/>
     * The callback is defined as the <code>listener</code> in the constructor.
     * <p/>
     * A <code>null</code> parameter denotes open search criteria.  For instance, if the agent
     * type and agent instance are null, then a notification for all changes under the
     * <code>Global</code> adapter will be received.
     *
     * @param changeListener listener will be notified when a change occurs in the specified namespace.
     * @param adapter        A valid namespace in the ConfigurationService.
     * @param agent_type     the agent type.
     * @param agent_instance the target agent instance.
     */
    public void registerAgentConfigListener(
            ConfigurationSetChangeListener changeListener,
            String adapter,
            String agent_type,
            String agent_instance);

    /**
     * Returns a set of unique agent type identifiers for the configuration models of the agent templates in the data store.
     *
     * @return [IAgentTypeIdentifierSet]
     */
    public IAgentTypeIdentifierSet getAgentTypeIdentifiersOfTemplateConfigs();

    /**
     * Get the set of agent type identifiers from an agent type.
     *
     * @param adapter
     * @param agent_type
     * @return [IAgentTypeIdentifierSet]
     * @see AgentTypeIdentifier
     */
    public IAgentTypeIdentifierSet getAgentTypeIdentifiersOfConfigs(String adapter, String agent_type);

    /**
     * Checks if a PrimaryASP exists for the agent instance.  A custom (private
     * and customized) PrimaryASP overrides the default PrimaryASP.
     *
     * @param adapterName   name of the adapter.
     * @param agent_type   agent type.
     * @param agent_instance The unique agent id.
     * @return true if a primary ASP exists for the agent instance.
     */
    public boolean existsPrimaryASPForAgentInstance(String adapterName, String agent_type, String agent_instance);

    /**
     * Get the set of IDs for all the private PrimaryASPs that exist in an
     * adapter for a certain agent type.
     *
     * @param adapterName name of adapter.
     * @param agent_type agent type.
     * @return <code>List<String></code> will be empty if no private
     * PrimaryASPs for the agent type.
     */
    public List<String> getAgentInstanceIDsWithPrivatePrimaryASPs(String adapterName, String agent_type);

    /**
     * Checks if an adapter's default PrimaryASP for an agent type is
     * modified or not.  A PrimaryASP is considered modified if any of its
     * column type or column label is changed.
     *
     * @param adapterName name of adapter.
     * @param agent_type agent type.
     * @return true if the default PrimaryASP is modified.
     */
    public boolean isDefaultPrimaryASPModified(String adapterName, String agent_type);

    /**
     * Get a list of agent cartridge versions which contain upgradable
     * configurations in the currently deployed agent cartridges.
     *
     * @return [String List] will be an empty list if non-deployed agent cartridge has upgradable
     * configurations.
     */
    public List<String> getUpgradableCartridgeVersions();

    /**
     * Test the upgradability on a single adapter and agent type of default/private Primary
     * ASP(PrimaryASP), and if there are any upgrades that can be done then test the upgradability
     * on the private PrimaryASPs/Secondary ASPs based on it.
     * <p/>
     * The test result would be logged.
     *
     * @param adapterName name of the adapter.
     * @param agent_type agent type.
     */
    public void testUpgradeOnCustomizedPrimaryASPs(String adapterName, String agent_type, String preview_file_name);

    /**
     * Initiate upgrade on a single adapter and agent type of default/private PrimaryASP, and if
     * there are any upgrades that can be done then initiate upgrade on the private
     * PrimaryASPs/Secondary ASPs based on it.
     * <p/>
     * The upgrade result would be logged.
     *
     * @param adapterName name of adapter.
     * @param agent_type agent type.
     */
    public void performUpgradeOnCustomizedPrimaryASPs(String adapterName, String agent_type, String report_file_name);

    /**
     * Deregisters a <code>ConfigurationChangeListener</code>.  The configuration service will no
     * longer notify the listener of the change event.  The interests of detection are specified
     * in the parameters.
     * There are three (3) elements of interest and <code>null</code> denotes open search criteria.
     * <p/>
     *
     * @param adapter        A valid name space in the ConfigurationService.
     * @param agent_type     the agent type.
     * @param agent_instance the target agent instance.
     * @see #registerAgentConfigListener(ConfigurationChangeListener, String, String, String)
     */
    public void deregisterAgentConfigListener(
            String adapter,
            String agent_type,
            String agent_instance);

    /**
     * Deregisters all <code>ConfigurationChangeListener</code>(s).
     * It is wildcard version of deregisterAgentConfigListener
     *
     * @return returns a boolean value whether the operation was successful
     * @see #deregisterAgentConfigListener(String, String, String)
     */
    public boolean deregisterAllAgentConfigListener();

    /**
     * Return a subset of configuration models based on searching criteria.
     * There are three (3) elements of interest but a <code>null</code>
     * element denotes open search criteria.
     * <p/>
     * Currently the <code>agent_instance</code> is not used in the
     * search criteria.
     * <p/>
     *
     * @param adapter name of the adapter for which to return configs
     * @param agent_type agent type for which to return configs
     * @return the <code>List</code> of default configs. Null will be returned if
     * no models matched criteria.
     * @see PersistableConfigModel
     */
    public List<PersistableConfigModel> getDefaultConfigs(
            String adapter,
            String agent_type);

    /**
     * Returns a subset of configuration models based on searching criteria.
     * There are three (3) elements of interest but a <code>null</code> element
     * denotes open interest.
     * <p/>
     * Currently the <code>agent_id</code> is not used in the search
     * criteria.
     *
     * @param adapter The adapter
     * @param agent_type The agent type
     * @return the <code>List</code> of configs. Returns null  if no
     * models matched criteria.
     * @see #getDefaultConfigs(String, String)
     * @see PersistableConfigModel
     */
    public List<PersistableConfigModel> getConfigs(
            String adapter,
            String agent_type);

    /**
     * Rollback todeployed version of configs of an agent cartridge from the
     * specified adapter and agent type.
     *
     * @param adapterName
     * @param agent_type
     * @return true if there has any configs need to get roll back. Returns false if
     * the current version is the same as the deployed version or no cartridge can be
     * found from the given adapter and agent type
     */
    public boolean rollbackConfigsToCartridgeDeployedVersion(String adapterName,
                                                             String agent_type);

    /**
     * Returns a subset of configuration models based on the search criteria.
     * The three (3) components of interest but a <code>null</code> element denotes
     * open interest.
     *
     * @param adapter        The adapter.
     * @param agent_type     The agent type.
     * @param agent_instance The agent id.
     * @return the <code>List</code>.
     * @see #getAgentInstanceAnnotatedPCMs(String, String, String)
     * @see AnnotatedPCM
     */
    public List<AnnotatedPCM> getAgentInstanceAnnotatedPCMs(String adapter, String agent_type, String agent_instance);

    /**
     * A set of endpoints that may be used to access the ConfigurationService service.  The
     * result will be display the default and then the agent specific MIM PersistableConfigModel.
     * Hiding the existence of the two elements dramatically simplifies the configuration
     * management specification.
     *
     * @param adapter        The adapter.
     * @param agent_type     The agent type.
     * @param agent_instance The agent id.
     * @return the <code>List</code>.
     * @see #getDefaultAnnotatedPCMs(String, String, String)
     * @see AnnotatedPCM
     */
    public List<AnnotatedPCM> getDefaultAnnotatedPCMs(String adapter, String agent_type, String agent_instance);

    /**
     * A set of endpoints that may be used to access the ConfigurationService service.  The
     * result will be display the default and then the agent specific MIM PersistableConfigModel.
     * Hiding the existence of the two elements dramatically simplifies the configuration
     * management specification.
     *
     * @param adapter        The adapter.
     * @param agent_type     The agent type.
     * @param agent_instance The agent id.
     * @return the <code>List</code>.
     * @see #getDefaultAnnotatedPCMs(String, String, String)
     * @see AnnotatedPCM
     */
    public List<AnnotatedPCM> getAnnotatedPCMs(String adapter, String agent_type, String agent_instance);

    /**
     * Returns a subset of configuration models based.  The three (3) components of interest
     * but a <code>null</code> element denotes open interest.
     * @param adapter        The adapter.
     * @param agent_type     The agent type.
     * @param agent_instance The agent id.
     * @return the <code>List</code>.
     * @see #getAgentInstanceAnnotatedPCMs(String, String, String)
     * @see PersistableConfigModel
     */
    public List<PersistableConfigModel> getAgentInstanceConfigs(String adapter, String agent_type, String agent_instance);

    /**
     * Creates a custom PersistableConfigModel (PCM) that is cloned from the default PrimaryASP (P-ASP)
     * or a secondary ASP (S-ASP).  All the records from the cloned PCM will
     * copied from the default model.  If the cloned model is neither a P-ASP
     * nor a S-ASP, this operation will have the same result as the
     * <code>getConfig(String)</code> method.
     * <p/>
     * Calling this method has the side effect creating a duplicate PCM in data store
     * and in the cached PCMs.
     * <p/>
     * The three (3) components of interest but a null element denotes open interest.
     * @param adapter        The adapter.
     * @param agent_type     The agent type.
     * @param agent_instance The agent id.
     * @param replaceKnownName        The default identity.
     * @param replaceNewAgentInstanceCustomKnownName The replacement known name for the clone.
     * @return the duplicated default configuration model
     * @see PersistableConfigModel
     */
    public PersistableConfigModel cloneNamedConfig(
            String adapter,
            String agent_type,
            String agent_instance,
            String replaceKnownName,
            String replaceNewAgentInstanceCustomKnownName);

    /**
     * Returns an AgentConfigStatus object for specified agent.  The configuration
     * status is an annotation to an AgentInfo object and there is a convenience
     * mechanism to bulk requests for more than one agent.
     * <p/>
     * In the event that the agent does not exist or there are no available
     * information, <code>null</code> will be return as
     * indication that non-default information is available.
     *
     * @param agentInfos The list of agent information
     * @return the <code>Map<AgentInfo, AgentConfigStatus></code>
     * @see AgentConfigStatus
     * @see com.raldaro.nitro.service.agent.AgentInfo
     */
    public Map<AgentInfo, AgentConfigStatus> getAgentConfigStatus(
            List<AgentInfo> agentInfos);

    /**
     * Saves the NitrogenConfigurationModel (NPCM) as agent type configuration models in
     * the format of <code>List<PersistableConfigModel></code> to
     * its namespace. This operation will not back up the current default
     * in the data store and <b>cannot</b> be undone.
     * <p/>
     * If the configuration is partially completed but fails at the end,
     * the already-saved configurations will not be rolled back.
     * <p/>
     * If this method is overwriting the existing configuration models, and an
     * exception is thrown, then the saved configuration models may not be
     * correct.
     * <p/>
     * Three (3) reasons for failures:
     * <ul>
     * <li>
     * The agent instance does not exist
     * </li>
     * <li>
     * The configuration would have caused an invalid configuration to be stored.
     * This are: reserved variants or reserve variables are being overwritten.
     * </li>
     * <li>
     * Unknown violations
     * </li>
     * </ul>
     * This method will save the entire configuration set associated with NMIM;
     * if only a single configuration element is updated use
     * {@link #saveAnnotatedPCM(AnnotatedPCM, List, boolean)}.
     * <p/>
     * See <a href="PersistableConfigModel.html#safeSave">Safe Save Mechanism</a>.
     * <p/>
     * Saving the new configuration model does <b>not</b> guarantee that the default
     * configuration in the data store is recoverable.
     *
     * @param pcm             The annotated configuration model to save.
     * @param agentIdentifier The agent identifiers.
     * @see PersistableConfigModel
     * @see AnnotatedPCM
     */
    public void saveAnnotatedPCM(AnnotatedPCM pcm, List<String> agentIdentifier);

    /**
     * Saves the NitrogenPersistableConfigModel (NPCM) as agent type configurations
     * models in <code>List<PersistableConfigModel></code>
     * format to its namespace. This operation will store a copy of the default
     * configuration model set in the data store and is <b>recoverable</b>.
     * <p/>
     * If the configuration is partially completed but fails at the end,
     * the already-saved configurations will not be rolled back.
     * </p>
     * This method may be used on both agent type and agent instance specifications.  If
     * the configuration is agent type, the configuration will be save to the entire class
     * of agent types.  Conversely, if the configuration represents an agent instance the
     * PersistableConfigModels will be saved only to the agent instance scope.
     * <p/>
     * Three (3) reasons for failures:
     * <ul>
     * <li>
     * The agent instance does not exist
     * </li>
     * <li>
     * The configuration would have caused an invalid configuration to be stored.
     * This are: reserved variants or reserve variables are being overwritten.
     * </li>
     * <li>
     * Unknown violations
     * </li>
     * </ul>
     * This method will save the entire configuration set associated with NMIM.
     * <p/>
     * Saving the new configuration model does <b>not</b> guarantee that the default
     * configuration is recoverable.
     *
     * @param pcm     The annotated configuration model to save.
     * @param agentIdentifier The agent identifiers.
     * @param force   Save the EPCM regardless of errors
     * @see PersistableConfigModel
     * @see AnnotatedPCM
     */
    public void saveAnnotatedPCM(AnnotatedPCM pcm, List<String> agentIdentifier, boolean force);

    /**
     * Convenience method that will apply default configuration to all agents
     * visible to the Configuration Service.
     * <p/>
     * Some notable differences to the default are:
     * <ul>
     * <li>The default is only issued to all Agent Types.</li>
     * <li>If the PersistableConfigModel is Agent Type specific then all agent types under the
     * namespace are effected.</li>
     * <li>If a configuration specifies a specific agent instance the configuration will
     * only be sent to that agent instance.</li>
     * <li>The configuration may contain both Agent Type and Instance type configurations,
     * but it will only effect the applicable agents instances.</li>
     * </ul>
     * This method will save the entire configuration set associated with NMIM.
     * <p/>
     * Three (3) reasons for failures:
     * <ul>
     * <li>The agent instance does not exist</li>
     * <li>The configuration would have caused an invalid configuration to be stored.
     *  This are: reserved variants or reserve variables are being overwritten.</li>
     * <li>Unknown violations</li>
     * <li>Saving the new configuration model does
     * <b>not</b>  guarantee that the default configuration in the data
     * store is recoverable.</li>
     * </ul>
     * Therefore this method apply new default configurations to all agents.  Setting the force parameter to true the
     * method will apply new default configurations to all agents even if the configuration uses are reserved.  This is dangerous
     * and may cause undesirable changes if the internal configurations are modified.
     * <p/>
     * See <a href="PersistableConfigModel.html#safeSave">Safe Save Mechanism</a>
     *
     * @param pcm The configuration model to be saved.
     * @see PersistableConfigModel
     * @see AnnotatedPCM
     */
    public void saveAnnotatedPCMToAllAgents(AnnotatedPCM pcm, boolean force);

    /**
     * Convenience method that will apply default configuration to all agents
     * visible to the Configuration Service.
     * <p/>
     * Some notable differences to the default are:
     * <ul>
     * <li>The default is only issued to all Agent Types.</li>
     * <li>If the PersistableConfigModel is Agent Type specific then all agent types under the
     * namespace are effected.</li>
     * <li>If a configuration specifies a specific agent instance the configuration will
     * only be sent to that agent instance.</li>
     * <li>The configuration may contain both Agent Type and Instance type configurations,
     * but it will only effect the applicable agents instances.</li>
     * </ul>
     * This method will save the entire configuration set associated with NMIM.
     * <p/>
     * Three (3) reasons for failures:
     * <ul>
     * <li>The agent instance does not exist</li>
     * <li>The configuration would have caused an invalid configuration to be stored.
     * This are: reserved variables or reserve variables are being overwritten.</li>
     * <li>Unknown violations</li>
     * <li>Saving the new configuration model does <b>not</b>
     * guarantee that the default configuration in the data store is recoverable.</li>
     * </ul>
     * <p/>
     * See <a href="PersistableConfigModel.html#safeSave">Safe Save Mechanism</a>
     *
     * @param pcm The configuration model to be saved.
     * @see PersistableConfigModel
     * @see AnnotatedPCM
     */
    public void saveAnnotatedPCMToAllAgents(AnnotatedPCM pcm);

    /**
     * Save a configuration instance to the data store. It may partition the
     * key into multiple columns or tables.
     *
     * @param pcm The configuration model to save.
     * @see PersistableConfigModel
     */
    public void saveConfig(PersistableConfigModel pcm);

    /**
     * Save a configuration instance to the data store. It may partition the
     * key into multiple columns or tables. If the configuration KnownName
     * is reserved, it will be overwritten.
     *
     * @param pcm The configuration model to save.
     * @param force Force overwrite of reserved variables and multiple column entries.
     */
    public void saveConfig(PersistableConfigModel pcm, boolean force);

    /**
     * Returns a collection of unique <code>AgentTypeIdentifier</code> from
     * the ConfigurationService.  An AgentTypeIdentifier is composed of an adapter
     * namespace identity and an agent type identity.
     * Each AgentTypeIdentifier identifies a meta information model for a
     * certain agent type, not an agent instance object.
     * <p/>
     * All of these AgentTypeIdentifier objects include a non-null adapter
     * identifier and a non-null agent type string.
     * Field variables of AgentTypeIdentifier objects refer to the
     * <code>getAdapterInfo()</code> and
     * <code>getAgentTypeID()</code> methods.
     *
     * @return a <code>Collection<AgentTypeIdentifier></code>, but will not
     * return null.
     * @see AgentTypeIdentifier#getAdapter()
     * @see AgentTypeIdentifier#getAgentType()
     */
    public List<AgentTypeIdentifier> retrieveAgentTypes();

    /**
     * This method will search properties based on namespace information
     * provided. If agent type is null, then all of the namespaces in the
     * data store will be search in lexicographic order, default items
     * first then instances, named and unnamed.
     * <p/>
     * If the agent instance is provided then this method will obtain the
     * most specific model name from the naming pattern, default by default.
     * <p/>
     * The method will not return the value of the model,
     * only the model names.
     * <p/>
     *
     * @param nativeNamespace The namespace (not the wildcard)
     * @param agent_type The agent type (not the adapter)
     * @param agent_instance The agent instance or <code>null</code>
     * @return the available standard models.
     * @see PersistableConfigModel
     */
    public List<String> retrieveKnownNames(String nativeNamespace, String agent_type, String agent_instance);

    /**
     * Delete all of the data entries in the data store that are associated
     * with this PCM and remove it from the cache.
     *
     * @param pcm The default configuration model to remove.
     * @see PersistableConfigModel
     */
    public void removeConfig(PersistableConfigModel pcm);

    /**
     * Returns a particular configuration model (PCM) from the
     * <code>ConfigurationService</code>, using its name as the key. The
     * name must be the unique identifier and can even include the scope and
     * agent information.  The value of the name is s the <b>KnownName</b>.  If
     * a KnownName does not exist in the data store, an exception will be
     * thrown.
     *
     * @param knownName Name of the PCM to look for in the ConfigurationService
     * @return the <code>PersistableConfigModel</code> entry if it can be
     * found.
     * @throws ConfigNotFoundException if a config with the same name cannot be
     *                                 found
     * @see PersistableConfigModel
     */
    public PersistableConfigModel getConfig(String knownName) throws ConfigNotFoundException;

    /**
     * Checks if the configuration status of a PCM is a primary ASP at the
     * cached configurations.
     *
     * @param pcm a <code>PersistableConfigModel</code> to identify if it is
     *            a primary ASP.
     * @return returns true if the PCM is a primary ASP.
     */
    public boolean isPrimaryASP(PersistableConfigModel pcm);

    /**
     * Checks if the configuration status of a PCM is a secondary ASP at the
     * cached configurations.
     *
     * @param pcm a <code>PersistableConfigModel</code> to identify if it is
     *            a secondary ASP.
     * @return returns true if the PCM is a secondary ASP.
     */
    public boolean isSecondaryASP(PersistableConfigModel pcm);

    /**
     * Deploys a configuration object into the scope given by the adapter, agent type and agent
     * instance.
     */
    public void deployObject(Object configObject, String adapter, String agent_type, String agent_instance) throws DeploymentSupportException;

    /**
     * Undeploys a configuration object from the given scope; removeRegistryConfigs chooses whether
     * registry configurations are removed as well.
     */
    public void undeployObject(Object configObject, String adapter, String agent_type, String agent_instance, boolean removeRegistryConfigs) throws DeploymentSupportException;

    /**
     * Undeploys a configuration object from the given scope, with no removeRegistryConfigs flag.
     */
    public void undeployObjectClean(Object configObject, String adapter, String agent_type, String agent_instance) throws DeploymentSupportException;

    /**
     * Imports a configuration object, with the name of the file it came from.
     */
    public void importObject(Object configObject, String fileName) throws DeploymentSupportException;
}
