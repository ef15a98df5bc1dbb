package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;

import java.util.Set;

/**
 * Management interface for RemoteAgentManagerMBeanProxy; each method forwards to one remote agent
 * manager.
 */
public interface RemoteAgentManagerMBeanProxyMBean {
    /**
     * @return set of all installed agent types (format of values should be the same as retrieveTemplateConfigurationNames() takes)
     */
    Set<String> retrieveInstalledAgentTypes();
    
    /**
     * @param agentType type of installed agent
     * @return set of all template configuration names for given agent type
     */
    Set<String> retrieveTemplateConfigurationNames(String agentType);

    /**
     * @return auto-persistence flag of the remote agent
     */
    boolean getAgentPersistenceFlag();

    /**
     * Protocol handler and remote home of the managed remote agent, as reported by the delegate.
     */
    AgentProtocolHandler getProtocolHandler();
    RemoteAgentHome getRemoteHomeId();
    
    /**
     * asks the remote agent manager to initialize an agent
     * @param agentType type of the agent 
     * @param agentNameHint
     * @param timeout
     * @return integer status result code
     */
    int initializeAgent(String agentType, 
                        String agentNameHint,
                        long timeout);
}
