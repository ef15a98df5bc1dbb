package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Collection;
import java.util.Date;

import javax.management.ObjectName;

/**
 * MBean for managing all data collection activities.
 */
public interface DataCollectionManagerMBean extends AbstractNitrogenServiceMBean {
    void activateInstance() throws Exception;
    
    void deactivateInstance() throws Exception;
    
    void refresh();
    
    Date getNextRefreshTime();
    
    void addBlackoutSchedule(ObjectName agentMBean, String scheduleId);
    
    void removeBlackoutSchedule(ObjectName agentMBean, String scheduleId);
    
    /**
     * Replaces the whole set of blackout schedules for the agent, unlike add/remove which change
     * one id.
     */
    void setBlackoutSchedules(ObjectName agentMBean, Collection<String> schedules);
    
    Collection<String> getBlackoutSchedules(ObjectName agentMBean);
    
    void setDataCollectionDisabled(ObjectName agentMBean, boolean newDisabledState);
    
    boolean isDataCollectionDisabled(ObjectName agentMBean);
    
    boolean isDataCollectionStarted(ObjectName agentMBean);
    
    /**
     * @return (global) schedule name applied to the agent, at this time
     */
    String getEffectiveBlackoutScheduleId(ObjectName anAgentMBean);
    
    /**
     * Set GLOBAL blackout schedule for all agents
     */
    void setGlobalBlackoutSchedule(String schedule);
    
    String getGlobalBlackoutSchedule();
}
