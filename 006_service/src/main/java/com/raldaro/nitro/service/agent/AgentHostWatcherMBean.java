/*
 * Management contract whose setters receive the ObjectNames of collaborating MBeans and a single
 * String of ignored OS names, plus one call that processes existing clients.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import javax.management.ObjectName;

public interface AgentHostWatcherMBean extends NitrogenServiceMBean {
    void processExistingClients();
    
    void setCDTProvider(ObjectName cdtProvider);
    
    void setCDTFactory(ObjectName cdtFactory);
    
    void setAgentManager(ObjectName agentManager);
    
    void setThreadPoolService(ObjectName threadPoolService);
    
    void setIgnoredOSNames(String osNames);
}
