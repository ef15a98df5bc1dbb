/*
 * Exposes a RemoteAgentManager through the MBean interface by forwarding each call to the delegate
 * passed to the constructor. The retrieve methods map onto the delegate's get methods.
 * initializeAgent goes through AgentUtil and passes the delegate along.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;

import java.util.Set;

public class RemoteAgentManagerMBeanProxy implements RemoteAgentManagerMBeanProxyMBean {
    /**
     * Set once and never checked for null, so a null delegate fails only on the first forwarded
     * call.
     */
    private final RemoteAgentManager mDelegate;
    
    public RemoteAgentManagerMBeanProxy(RemoteAgentManager delegate) {
        mDelegate = delegate;
    }

    public Set<String> retrieveInstalledAgentTypes() {
        return mDelegate.getInstalledAgentTypes();
    }
    
    public Set<String> retrieveTemplateConfigurationNames(String agentType) {
        return mDelegate.getTemplateConfigurationNames(agentType);
    }

    public boolean getAgentPersistenceFlag() {
        return mDelegate.getAgentPersistenceFlag();
    }

    public int initializeAgent(String agentType,
                               String agentNameHint,
                               long timeout) {
        // The returned status code is whatever AgentUtil reports for this delegate; the proxy adds
        // no logic of its own.
        return AgentUtil.initializeAgent(mDelegate, agentType, agentNameHint, timeout);
    }

    public AgentProtocolHandler getProtocolHandler() {
        return mDelegate.getProtocolHandler();
    }

    public RemoteAgentHome getRemoteHomeId() {
        return mDelegate.getRemoteHomeId();
    }
}
