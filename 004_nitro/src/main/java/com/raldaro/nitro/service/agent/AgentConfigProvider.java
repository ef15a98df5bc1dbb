/*
 * Routes agent configuration requests from protocol handlers to the ConfigurationService, turning
 * an agent or handler into the adapter id, agent type and agent id keys that the service uses.
 * Per-agent calls resolve the agent through the AgentManager to an AgentInfo, and its namespace
 * becomes the adapter id. Default-level calls use an explicit namespace, or the handler's simple
 * name when it is null, and pass a null agent id. Listener registration first checks that the
 * agent's adapter is the calling handler. Both setters must run before any other method, since
 * every call goes through those two fields.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.spi.Agent;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.config.ConfigurationChangeListener;
import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.ConfigurationSetChangeListener;
import com.raldaro.nitro.service.config.model.agent.AgentConfigTransformer;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AgentConfigProvider
        extends AbstractNitrogenService
        implements AgentConfigProviderMBean {
    private ConfigurationService mConfigService;
    private AgentManager mAgentManager;

    public void registerAgentConfigTransformer(AgentConfigTransformer transformer) {
        // Transformers are registered under their encoding system, and deregistration passes only
        // that key, so the encoding system a transformer reports must stay the same between the
        // two calls.
        mConfigService.registerAgentConfigTransformer(transformer.getEncodingSystem(), transformer);
    }

    public void unregisterAgentConfigTransformer(AgentConfigTransformer transformer) {
        mConfigService.deregisterAgentConfigTransformer(transformer.getEncodingSystem());
    }

    /**
     * If the agent belongs to another adapter, checkAdapterAgentMatch throws IllegalStateException
     * before anything is registered. Otherwise the listener is keyed by adapter namespace, agent
     * type and the agent's id as a string.
     */
    public void registerAgentConfigListener(AgentProtocolHandler plugin, Agent agent, ConfigurationChangeListener listener) {
        AgentInfo ai = getAgentInfo(agent);
        checkAdapterAgentMatch(ai, plugin);
        mConfigService.registerAgentConfigListener(listener, getAdapterIdForConfigService(ai), getAgentType(ai), getAgentIdForConfigService(agent));
    }

    /**
     * Uses the same keys and the same check as the single-change overload. Only the listener type
     * differs, which selects the matching service overload.
     */
    public void registerAgentConfigListener(AgentProtocolHandler plugin, Agent agent, ConfigurationSetChangeListener listener) {
        AgentInfo ai = getAgentInfo(agent);
        checkAdapterAgentMatch(ai, plugin);
        mConfigService.registerAgentConfigListener(listener, getAdapterIdForConfigService(ai), getAgentType(ai), getAgentIdForConfigService(agent));
    }

    /**
     * No adapter match check is made here. The same three keys are rebuilt from the agent's
     * AgentInfo so that they line up with the registration.
     */
    public void unregisterAgentConfigListener(AgentProtocolHandler plugin, Agent agent) {
        AgentInfo ai = getAgentInfo(agent);
        mConfigService.deregisterAgentConfigListener(getAdapterIdForConfigService(ai), getAgentType(ai), getAgentIdForConfigService(agent));
    }

    public void registerDefaultConfigListener(AgentProtocolHandler plugin, String agentType, ConfigurationChangeListener listener) {
        // Delegates with a null namespace, so the handler's simple name becomes the adapter id.
        registerDefaultConfigListener(plugin, null, agentType, listener);
    }

    public void registerDefaultConfigListener(AgentProtocolHandler plugin, String namespace, String agentType, ConfigurationChangeListener listener) {
        String adapterId = getAdapterIdForConfigService(plugin, namespace);
        // The null agent id is what sets this registration apart from the per-agent ones, which
        // pass the agent's id.
        mConfigService.registerAgentConfigListener(listener, adapterId, agentType, null);
    }

    public void unregisterDefaultConfigListener(AgentProtocolHandler plugin, String agentType) {
        unregisterDefaultConfigListener(plugin, null, agentType);
    }

    public void unregisterDefaultConfigListener(AgentProtocolHandler plugin, String namespace, String agentType) {
        // Must use the same namespace, or null, as the matching registration so that the adapter
        // id resolves to the same key.
        String adapterId = getAdapterIdForConfigService(plugin, namespace);
        mConfigService.deregisterAgentConfigListener(adapterId, agentType, null);
    }

    /**
     * Scans every known type identifier and keeps the type names whose adapter equals the resolved
     * adapter id. The set drops duplicate names, and the caller gets a read-only view. When
     * nothing matches, the result is an empty collection, not null.
     */
    public Collection<String> getAgentTypes(AgentProtocolHandler plugin, String namespace) {
        String adapterId = getAdapterIdForConfigService(plugin, namespace);
        List<AgentTypeIdentifier> types = mConfigService.retrieveAgentTypes();
        Set<String> agentTypes = new HashSet<String>(4);
        for (AgentTypeIdentifier type : types) {
            if (adapterId.equals(type.getAdapter())) {
                agentTypes.add(type.getType());
            }
        }
        return Collections.unmodifiableCollection(agentTypes);
    }

    public List<PersistableConfigModel> getDefaultConfigs(AgentProtocolHandler adapter, String agentType) {
        return getDefaultConfigs(adapter, null, agentType);
    }

    public List<PersistableConfigModel> getDefaultConfigs(AgentProtocolHandler plugin, String namespace, String agentType) {
        return getDefaultConfigs(getAdapterIdForConfigService(plugin, namespace), agentType);
    }

    /**
     * The first parameter is used as the adapter id, in the form produced by
     * getAdapterIdForConfigService.
     */
    List<PersistableConfigModel> getDefaultConfigs(String namespace, String agentType) {
        return mConfigService.getConfigs(namespace, agentType);
    }

    public List<PersistableConfigModel> getInstanceConfigs(AgentProtocolHandler adapter, Agent agent) {
        AgentInfo ai = getAgentInfo(agent);
        return getInstanceConfigs(ai);
    }

    /**
     * Takes an AgentInfo directly and builds the same three keys used for listener registration.
     */
    List<PersistableConfigModel> getInstanceConfigs(AgentInfo ai) {
        return mConfigService.getAgentInstanceConfigs(getAdapterIdForConfigService(ai), getAgentType(ai), getAgentIdForConfigService(ai));
    }

    public void propagateConfigurationFromAgent(AgentProtocolHandler plugin, Agent agent, PersistableConfigModel config) {
        // Clears the save-as-default flag on the caller's own model object before saving, so it is
        // stored as agent-level configuration.
        config.setSaveAsDefault(false);
        mConfigService.saveConfig(config);
    }

    /**
     * Returns true only when cloneName is not yet a known name for this sharing name, agent type
     * and adapter, and the service returns a clone, which is then saved. Example: with known names
     * [a, b], a cloneName of b returns false and saves nothing. The passed config has its default
     * flag cleared even when false is returned.
     */
    public boolean propagateCloneConfigurationFromAgent(AgentProtocolHandler plugin, Agent agent, PersistableConfigModel config, String cloneName) {
        config.setSaveAsDefault(false);
        List knownNames = mConfigService.retrieveKnownNames(config.getSharingName(), config.getAgentType(), config.getAdapterName());
        if (!knownNames.contains(cloneName)) {
            PersistableConfigModel clone = mConfigService.cloneNamedConfig(config.getSharingName(), config.getKnownName(), cloneName, config.getAgentType(), config.getAdapterName());
            if (clone != null) {
                mConfigService.saveConfig(clone);
                return true;
            }
        }
        return false;
    }

    public void propagateDefaultConfiguration(AgentProtocolHandler plugin, PersistableConfigModel config) {
        // Setting the flag to true makes the same saveConfig call store the model as a default.
        // The caller's model object is changed.
        config.setSaveAsDefault(true);
        mConfigService.saveConfig(config);
    }

    public void removeDefaultConfiguration(AgentProtocolHandler plugin, PersistableConfigModel config) {
        mConfigService.removeConfig(config);
    }

    public void removeConfiguration(AgentProtocolHandler plugin, Agent agent, PersistableConfigModel config) {
        mConfigService.removeConfig(config);
    }

    private AgentInfo getAgentInfo(Agent agent) {
        return mAgentManager.getAgentInfo(agent.getAgentID());
    }

    private static String getAgentType(AgentInfo ai) {
        return ai.getAgentType();
    }

    private static String getAdapterIdForConfigService(AgentInfo ai) {
        return ai.getAgentNamespace();
    }

    /**
     * Example: a null namespace with a handler whose simple name is X gives X, while a non-null
     * namespace is returned unchanged.
     */
    private static String getAdapterIdForConfigService(AgentProtocolHandler plugin, String namespace) {
        // If the namespace is null, use the simple name of the plugin
        if (namespace == null) {
            namespace = plugin.getSimpleName();
        }
        return namespace;
    }

    /**
     * Compares the JMX name of the adapter that registered the agent with the handler's service
     * name. A mismatch throws IllegalStateException naming both.
     */
    private static void checkAdapterAgentMatch(AgentInfo ai, AgentProtocolHandler plugin) {
        // Ensure that an agentInfo is in fact registered by this plugin.

        if (!ai.getAdapterInfo().getJmxName().equals(plugin.getServiceName())) {
            throw new IllegalStateException("Agent " + ai.getJmxName().getCanonicalName() + " is not registered by " +
                    plugin.getServiceName().getCanonicalName());
        }
    }

    /**
     * Renders the numeric id with String.valueOf, so 42 becomes "42". The AgentInfo overload below
     * does the same with getAgentId.
     */
    private static String getAgentIdForConfigService(Agent agent) {
        return String.valueOf(agent.getAgentID());
    }

    private static String getAgentIdForConfigService(AgentInfo ai) {
        return String.valueOf(ai.getAgentId());
    }

    public void setConfigService(ConfigurationService configService) {
        mConfigService = configService;
    }

    public void setAgentManager(AgentManager agentManager) { mAgentManager = agentManager; }
}
