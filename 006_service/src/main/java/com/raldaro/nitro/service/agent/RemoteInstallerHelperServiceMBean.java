/*
 * Service wired to the agent manager and installer repository by ObjectName, exposing a tool
 * MBean's ObjectName.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

public interface RemoteInstallerHelperServiceMBean extends NitrogenServiceMBean {
    void setAgentManager(ObjectName agentMgrMBean);
    
    void setInstallerRepositoryService(ObjectName instrepoServiceMBean);
    
    ObjectName getToolMBean();
}
