/*
 * Management interface for a remote agent manager. It lists installed agent types and their
 * template configuration names, initializes an agent from a type, template and quota and returns
 * an int, and exposes its protocol handler and remote home.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;

import java.util.Collection;
import java.util.Set;

public interface RemoteAgentManagerMBeanProxyMBean {
	public Collection<String> retrieveInstalledAgentTypes();
    
    public Set<String> retrieveTemplateConfigurationNames(String agentTypeName);
    
    public boolean getAgentPersistenceFlag();
    
    public int initializeAgent(String agentTypeName, String templateName, long quota);
    
    public AgentProtocolHandler getProtocolHandler();
    
    public RemoteAgentHome getRemoteHomeId();
}
