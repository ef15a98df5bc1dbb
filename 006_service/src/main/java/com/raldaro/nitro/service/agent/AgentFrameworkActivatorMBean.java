/*
 * Management contract for activating the agent framework, with setters that take the ObjectNames
 * of the agent manager, data collection manager and adapter registry MBeans it works with.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

public interface AgentFrameworkActivatorMBean extends NitrogenServiceMBean {
    void activateInstance() throws Exception;
    
    void deactivateInstance() throws Exception;
    
    boolean isActivated();
    
    void setAgentManager(ObjectName agentMgrMBean);
    
    void setDataCollectionManager(ObjectName dataCollectionManager);
    
    void setAdapterRegistry(ObjectName adapterRegistry);
}
