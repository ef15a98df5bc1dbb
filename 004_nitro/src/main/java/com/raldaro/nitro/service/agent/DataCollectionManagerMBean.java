package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.NitrogenServiceMBean;

import java.util.Date;

import javax.management.ObjectName;

/**
 * Management interface for data collection; agents are addressed by ObjectName, or in one getter
 * by numeric id.
 */
public interface DataCollectionManagerMBean extends NitrogenServiceMBean {

    /**
     * Start, stop or change the state of data collection on the agents.
     */
    void refresh();
    
    /**
     * The ObjectName setters and getters here refer to other registered services, not to values.
     */
    ObjectName getAgentManager();
    
    void setAgentManager(ObjectName agentName);
    
    ObjectName getScheduleService();
    
    void setScheduleService(ObjectName serviceName);
    
    ObjectName getHibernateSessionFactory();
    
    void setHibernateSessionFactory(ObjectName serviceName);
    
    Date getNextRefreshTime();
    
    /**
     * Update the recurring blackout schedule for a particular agent.
     * 
     * @param agentName The name of the agent.
     * @param stringSchedule The schedule in String form.
     * 
     */
    void setBlackoutSchedule(ObjectName agentName, String stringSchedule);
    
    /**
     * Get the recurring blackout schedule for a particular agent.
     * 
     * @param agentName The name of the agent.
     * 
     * @return The schedule in string form.
     */
    String getBlackoutSchedule(ObjectName agentName);
    
    /**
     * Get the recurring blackout schedule for a particular agent.
     * 
     * @param agentId ID of the agent.
     * 
     * @return The schedule in string form.
     */
    String getBlackoutSchedule(int agentId);
    
    /**
     * Enable/disable data collection for a given agent.
     * 
     * @param agentName The name of the agent.
     * @param disable The desired state.
     */
    void setDataCollectionDisabled(ObjectName agentName, boolean disable);
    
    /**
     * @param agentName The name of the agent.
     * 
     * @return The current status of the agent.
     */
    boolean isDataCollectionDisabled(ObjectName agentName);
    
    /**
     * @param agentName The name of the agent.
     * 
     * @return The started status of the agent.
     */
    boolean isDataCollectionStarted(ObjectName agentName);
    
    /** Set the global blackout schedule. */
    void setGlobalBlackoutSchedule(String schedule);
    
    /** Get the global blackout schedule. */
    String getGlobalBlackoutSchedule();

    ObjectName getScheduler();

    void setScheduler(ObjectName scheduler);

    void setPropertyDerivationService(ObjectName serviceName);
    
}
