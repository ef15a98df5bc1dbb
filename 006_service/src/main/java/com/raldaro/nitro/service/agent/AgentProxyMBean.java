package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.Agent;

import java.util.Date;

import javax.management.ObjectName;

public interface AgentProxyMBean extends Agent {
    /**
     * @return the state of the data collection of the agent. The value of <code>true</code> means the data collection
     *         has been started.
     */
    boolean isDataCollectionStarted();
    
    /**
     * @return the date when the state of data collection was changed for the last time
     */
    Date getLastDataCollectionStateChangeTime();
    
    ObjectName getAdapter();
    
    /**
     * Name of the adapter's own agent MBean, distinct from this proxy.
     */
    ObjectName getAdapterSpecificAgentMBean();
}
