/*
 * Plain holder pairing an agent with its blackout schedule. AgentBlackoutServiceImpl fills it
 * through the setters and hands it out through the read-only AgentBlackout interface.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;

/**
 * Implementation of a {@link AgentBlackout}
 */
public class AgentBlackoutImpl implements AgentBlackout {

    /**
     * Set for every blackout the service builds.
     */
    private Agent agent;
    /**
     * Null when the agent has no blackout schedule or its schedule id could not be found.
     */
    private ScheduleInfo scheduleInfo;

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout#getAgent()
     */
    @Override
    public Agent getAgent() {
        return agent;
    }
    
    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout#getScheduleInfo()
     */
    @Override
    public ScheduleInfo getScheduleInfo() {
        // May be null; see scheduleInfo.
        return scheduleInfo;
    }
    
    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout#setAgent(com.raldaro.nitro.service.sl.interfaces.agent.Agent)
     */
    public void setAgent(Agent agent) {
        // Public but outside the interface, so only code holding this concrete type can set it.
        this.agent = agent;
    }
    
    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout#setScheduleInfo(com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo)
     */
    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }
}
