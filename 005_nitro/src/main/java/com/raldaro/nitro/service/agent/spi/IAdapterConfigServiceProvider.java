/*
 * Declares a core service for adapter configuration. Default configs are keyed by namespace and
 * agent type name, and instance configs are looked up by Agent. Primary and secondary ASP models
 * are reached through the same keys, and a secondary ASP also takes an instance reference and a
 * spec name. Config models are passed in for saving and for removing defaults. The listener
 * methods return the ConfigurationListener collection for either an agent or an agent type.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigurationListener;
import com.raldaro.nitro.service.sl.interfaces.config.IPersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.IPrimaryAsp;
import com.raldaro.nitro.service.sl.interfaces.config.ISecondaryAsp;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;

import java.util.Collection;
import java.util.List;
import java.util.Set;

@CoreService
public interface IAdapterConfigServiceProvider {
    public List<IPersistableConfigModel> getDefaultConfigs(String namespace, String agentTypeName);
    public IPersistableConfigModel getDefaultConfig(String namespace, String agentTypeName, String configName);

    public List<IPersistableConfigModel> getInstanceConfigs(Agent agent);

    public boolean isPrimaryAsp(IPersistableConfigModel config);
    public IPrimaryAsp getAgentTypePrimaryAsp(String namespace, String agentTypeName);
    public IPrimaryAsp getAgentInstancePrimaryAsp(Agent agent);

    public boolean isSecondaryAsp(IPersistableConfigModel config);
    public ISecondaryAsp getSecondaryAsp(String namespace, String agentTypeName, String instanceReference, String specName);
    public ISecondaryAsp getDefaultSecondaryAsp(String namespace, String agentTypeName, String specName);
    /**
     * One overload copies an ISecondaryAsp object for the given Agent. The overload below names
     * its source by namespace, type, instance reference and spec name instead.
     */
    public ISecondaryAsp cloneSecondaryAsp(Agent agent, ISecondaryAsp otherSecondaryAsp, String newName);
    public ISecondaryAsp cloneSecondaryAsp(String namespace, String agentTypeName, String otherInstanceReference, String otherSpecName, String newName);
    public List<String> getKnownNamesForSharingName(String namespace, String agentTypeName, String sharingName);

    public void saveConfig(IPersistableConfigModel config);
    public void saveConfigFromAgent(Agent agent, IPersistableConfigModel config);
    public void removeDefaultConfiguration(IPersistableConfigModel configuration);

    public Set<IAgentTypeIdentifier> getAgentTypes();
    public Set<String> getNamespaces();

    /**
     * This overload covers one namespace and returns type names as plain strings, not
     * IAgentTypeIdentifier values.
     */
    public Collection<String> getAgentTypes(String namespace);
    public Collection<ConfigurationListener> notifyListeners(Agent agent);
    public Collection<ConfigurationListener> notifyListeners(String namespace, String agentTypeName);
}
