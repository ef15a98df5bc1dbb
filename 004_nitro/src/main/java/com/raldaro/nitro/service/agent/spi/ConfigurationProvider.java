package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.service.config.ConfigurationChangeListener;
import com.raldaro.nitro.service.config.ConfigurationSetChangeListener;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * The implementation of this interface provides configuration specific services to the UI.  The ConfigurationProvider
 * manages the transforms that are used to transform the agent configuration(s).
 * </p>
 * <p>
 * Note:  A default agent configuration is for a specific agent type.  The versions are implicit for that type.
 * </p>
 */
public interface ConfigurationProvider
{

	/**
	 * Register an AgentConfigTransformer that is used to translate Configurations between the UI and the Server
	 */
	public void registerAgentConfigTransformer(AgentConfigTransformer transformer);


	/**
	 * Unregisters the configuration transformer
	 * @param transformer
	 */
	public void unregisterAgentConfigTransformer(AgentConfigTransformer transformer);


	/**
	 * Registers a listener to react to when configuration changes on an agent
	 * @param handler
	 * @param agent
	 * @param listener
	 */
	public void registerAgentConfigListener(AgentProtocolHandler handler, Agent agent,
			ConfigurationChangeListener listener);


	/**
	 * Unregisters the listener for changes on an agent's configuration
	 * @param handler
	 * @param agent
	 */
	public void unregisterAgentConfigListener(AgentProtocolHandler handler, Agent agent);


	/**
	 * <p>
	 * Registers a ConfigurationSetChangeListener to monitor when an agent's configuration set changes.  If this listener
	 * is registered the configuration will not propagate to the nitro database.
	 * </p>
	 * Note:  The client must implement this in order to reflect changes when runtime configurations changes for the
	 * agent.
	 * </p>
	 */
	public void registerAgentConfigListener(AgentProtocolHandler handler, Agent agent,
			ConfigurationSetChangeListener listener);

	/**
	 * Registers a ConfigurationChangeListener to monitor for when an agent's default configuration changes.
	 */
	public void registerDefaultConfigListener(AgentProtocolHandler handler, String agentType,
			ConfigurationChangeListener listener);

	/**
	 * <p>
	 * Registers a ConfigurationChangeListener to monitor for when an agent's default configuration changes.
	 * </p>
	 * <p>
	 * Note:  This method applies to the legacy implementations.
	 * </p>
	 * @param handler           Handler.
	 * @param agentType         Agent type.
	 * @param agentNamespace    Semi-colon separated namespace/adapterId.
	 * @param listener          Configuration change listener.
	 */
	public void registerDefaultConfigListener(AgentProtocolHandler handler, String agentType, String agentNamespace,
			ConfigurationChangeListener listener);

	/**
	 * Unregisters a previously registered default configuration change listener.
	 */
	public void unregisterDefaultConfigListener(AgentProtocolHandler handler, String agentType);

	/**
	 * <p>
	 * Unregisters the previously registered agent default configuration change listener.
	 * </p>
	 * <p>
	 * Note:  This method applies to the legacy implementations.
	 * </p>
	 * @param handler           Handler.
	 * @param agentType         Agent type.
	 * @param agentNamespace    Agent namespace.
	 */
	public void unregisterDefaultConfigListener(AgentProtocolHandler handler, String agentType, String agentNamespace);

	/**
	 *
	 * @param handler
	 * @param agentType
	 * @return
	 */
	public Collection<String> getAgentTypes(AgentProtocolHandler handler, String agentType);

	/**
	 * Get the list of default configurations
	 *
	 * @return default configurations
	 */
	List<PersistableConfigModel> getDefaultConfigs(AgentProtocolHandler handler, String agentType,
			String agentTypeParent);

	/**
	 * Get the list of default configurations
	 *
	 * @return default configurations
	 */
	List<PersistableConfigModel> getDefaultConfigs(AgentProtocolHandler handler, String agentType);

	/**
	 * Get the list of instance configurations of an agent
	 *
	 * @return instance configurations
	 */
	List<PersistableConfigModel> getInstanceConfigs(AgentProtocolHandler handler, Agent agent);

	/**
	 *
	 * @param config
	 * @param agent
	 */
	public void propagateConfigurationFromAgent(AgentProtocolHandler handler, Agent agent,
			PersistableConfigModel config);


	/**
	 * Updates configuration in database, from agent if needed
	 *
	 * @param config
	 * @param newName
	 */
	public boolean propagateCloneConfigurationFromAgent(AgentProtocolHandler handler, Agent agent,
			PersistableConfigModel config, String newName);


	/**
	 *
	 * @param config
	 */
	public void propagateDefaultConfiguration(AgentProtocolHandler handler, PersistableConfigModel config);


	/**
	 *
	 * @param config
	 */
	public void removeDefaultConfiguration(AgentProtocolHandler handler, PersistableConfigModel config);


	/**
	 * Remove the AgentConfigModel
	 *
	 * @param config
	 */
	public void removeConfiguration(AgentProtocolHandler handler, Agent agent, PersistableConfigModel config);
}
