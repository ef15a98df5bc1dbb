/*
 * Declares the core service through which an agent protocol handler reads default and per-agent
 * configuration models, registers change listeners, and pushes configuration changes made on an
 * agent or to the defaults. Every method takes the calling AgentProtocolHandler as its first
 * argument, so each request is tied to a handler. Listeners are keyed either by an Agent or by
 * agent-type and config-type strings. Unregister methods take the same keys as their register
 * counterparts but no listener, so removal goes by key rather than by listener instance.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.service.config.ConfigurationChangeListener;
import com.raldaro.nitro.service.config.ConfigurationSetChangeListener;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.util.Collection;
import java.util.List;

/**
 * Lets callers grab their configuration and register for configuration changes
 */
@CoreService
public interface ConfigurationProvider {

    /**
     * Adds a transformer for agent configuration models; removal goes through
     * unregisterAgentConfigTransformer with the same instance.
     */
    void registerAgentConfigTransformer(AgentConfigTransformer transformer);

    void unregisterAgentConfigTransformer(AgentConfigTransformer transformer);

    /**
     * Registers a single-change listener keyed by handler and Agent; the unregister method below
     * removes it by that key without naming the listener.
     */
    void registerAgentConfigListener(AgentProtocolHandler protocolHandler, Agent agentType, ConfigurationChangeListener listener);
    void unregisterAgentConfigListener(AgentProtocolHandler protocolHandler, Agent agentType);

    /**
     * Same key as the overload above but takes a ConfigurationSetChangeListener; only the one
     * Agent-keyed unregister method is declared for both forms.
     */
    void registerAgentConfigListener(AgentProtocolHandler protocolHandler, Agent agentType, ConfigurationSetChangeListener listener);

    /**
     * Default-config listeners are keyed by agent type as a string; this form omits configType,
     * while the next one adds it.
     */
    @SuppressWarnings("unused")
    void registerDefaultConfigListener(AgentProtocolHandler protocolHandler, String agentType, ConfigurationChangeListener listener);

    @SuppressWarnings("unused")
    void registerDefaultConfigListener(AgentProtocolHandler protocolHandler, String agentType, String configType, ConfigurationChangeListener listener);

    @SuppressWarnings("unused")
    void unregisterDefaultConfigListener(AgentProtocolHandler protocolHandler, String agentType);

    /**
     * Removes by agent type plus config type, matching the four-argument registration.
     */
    void unregisterDefaultConfigListener(AgentProtocolHandler protocolHandler, String agentType, String configType);

    Collection<String> getAgentTypes(AgentProtocolHandler protocolHandler, String agentType);

    /**
     * Returns a list, so one config type may hold several default instances; getDefaultConfig
     * narrows the result to one by instanceName.
     */
    List<PersistableConfigModel> getDefaultConfigs(AgentProtocolHandler protocolHandler, String agentType, String configType);

    @SuppressWarnings("unused")
    PersistableConfigModel getDefaultConfig(AgentProtocolHandler protocolHandler, String agentType, String configType, String instanceName);

    List<PersistableConfigModel> getInstanceConfigs(AgentProtocolHandler protocolHandler, Agent agent);

    @SuppressWarnings("unused")
    List<PersistableConfigModel> getDefaultConfigs(AgentProtocolHandler protocolHandler, String configType);

    /**
     * Pushes a model changed on the given agent, whereas the clone variant below copies it toward
     * targetIdentifier and reports the outcome as a boolean.
     */
    void propagateConfigurationFromAgent(AgentProtocolHandler protocolHandler, Agent agent, PersistableConfigModel configuration);

    boolean propagateCloneConfigurationFromAgent(AgentProtocolHandler protocolHandler, Agent sourceAgent, PersistableConfigModel configuration, String targetIdentifier);

    /**
     * Default configurations are added or removed without an Agent, while removeConfiguration
     * needs the agent that holds the instance.
     */
    void propagateDefaultConfiguration(AgentProtocolHandler protocolHandler, PersistableConfigModel diConfigInstance);

    void removeDefaultConfiguration(AgentProtocolHandler protocolHandler, PersistableConfigModel diConfigInstance);

    void removeConfiguration(AgentProtocolHandler protocolHandler, Agent agent, PersistableConfigModel diConfigInstance);
}
