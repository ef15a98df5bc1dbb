/*
 * Reads and sets per-agent blackout schedules. The agent service supplies agents and the data
 * collection manager MBean stores one schedule id per agent JMX name. The schedule service turns
 * that id into ScheduleInfo. Every result is a fresh AgentBlackoutImpl whose schedule is null when
 * none is set or the stored id is unknown. All three collaborators must be injected before use.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.DataCollectionManagerMBean;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link AgentBlackoutService}
 */
public class AgentBlackoutServiceImpl implements AgentBlackoutService {

    /**
     * Used only to record schedule-not-found exceptions that are deliberately swallowed.
     */
    private static final LogCategory CAT = LogCategory.getInstance(AgentBlackoutServiceImpl.class);
    
    private DataCollectionManagerMBean dataCollectionManagerMBean;

    private AgentService agentService;

    private ScheduleServiceInterface scheduleService;

    public void setDataCollectionManagerMBean(DataCollectionManagerMBean dataCollectionManagerMBean) {
        this.dataCollectionManagerMBean = dataCollectionManagerMBean;
    }

    public void setAgentService(AgentService agentService) {
        this.agentService = agentService;
    }

    public void setScheduleService(ScheduleServiceInterface scheduleService) {
        this.scheduleService = scheduleService;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService#findAllAgentBlackouts()
     */
    @Override
	public List<AgentBlackout> findAllAgentBlackouts() {
		// Starts as the immutable empty list, so an agent-less result costs no allocation. Adding
		// to it would throw UnsupportedOperationException, hence the swap at the first add.
		List<AgentBlackout> agentBlackouts = Collections.emptyList();
		
	    List<Agent> agents = agentService.findAll();
	    for (Agent agent : agents) {
	        AgentBlackoutImpl agentBlackout = new AgentBlackoutImpl();

	        ScheduleInfo scheduleInfo = null;
	        // A null or empty id means the agent has no blackout, and scheduleInfo stays null.
	        String scheduleId = dataCollectionManagerMBean.getBlackoutSchedule( agent.getJmxName() );
	        if (scheduleId != null && scheduleId.length()>0) {
		        try {
		            scheduleInfo = scheduleService.getSchedule( scheduleId );
		        } catch(ScheduleNotFoundException snfe) {
		            // A stored id that no longer resolves is logged and treated as no schedule,
		            // rather than failing the whole listing.
		            CAT.ignoreException("Schedule(" + scheduleId + ") not found.", snfe);
		        }
	        }
	        
	        agentBlackout.setAgent(agent);
	        agentBlackout.setScheduleInfo(scheduleInfo);

	        // True only before the first add, since size is at least 1 afterwards. Every agent,
	        // blacked out or not, gets an entry.
	        if (agentBlackouts.size()==0) {
	        	agentBlackouts = new ArrayList<AgentBlackout>();
	        }
	        agentBlackouts.add(agentBlackout);
	    }
	    return agentBlackouts;
	}

    /* (non-Javadoc)
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService#applyAgentBlackout(java.lang.String, java.lang.String)
     */
    @Override
	public AgentBlackout applyAgentBlackout(String agentId, String scheduleId) {
        ScheduleInfo scheduleInfo = null;
		AgentBlackoutImpl blackout = null;
        // The result is not null-checked; an unknown agentId throws NullPointerException at
        // getJmxName.
        Agent agent = agentService.findById(agentId);
        try {
	        // The MBean stores the id from the returned ScheduleInfo, not the scheduleId argument.
	        scheduleInfo = scheduleService.editSchedule( scheduleId );
	        dataCollectionManagerMBean.setBlackoutSchedule( agent.getJmxName(), scheduleInfo.getId() );
	        blackout = new AgentBlackoutImpl();
	        blackout.setAgent(agent);
	        blackout.setScheduleInfo(scheduleInfo);
        } catch(ScheduleNotFoundException snfe) {
        	CAT.ignoreException("Schedule(" + scheduleId + ") not found. Assuming inbound request is to clear out agent blackout.", snfe);
	        dataCollectionManagerMBean.setBlackoutSchedule( agent.getJmxName(), null );
	        blackout = new AgentBlackoutImpl();
	        blackout.setAgent(agent);
	        blackout.setScheduleInfo(null);
        }
        return blackout;
	}

    /**
     * The data collection manager keeps one blackout schedule per agent: the first id is applied,
     * an empty or null collection clears the blackout.
     */
    @Override
    public AgentBlackout setAgentBlackoutSchedules(String agentId, Collection<String> scheduleIds) {
        // Only the first element the collection's iterator yields is applied and the rest are
        // ignored. For an unordered collection, which one that is is unspecified.
        if (scheduleIds != null && !scheduleIds.isEmpty()) {
            return applyAgentBlackout(agentId, scheduleIds.iterator().next());
        }
        // Reached for a null or empty collection; clears the blackout directly without asking the
        // schedule service.
        Agent agent = agentService.findById(agentId);
        dataCollectionManagerMBean.setBlackoutSchedule( agent.getJmxName(), null );
        AgentBlackoutImpl blackout = new AgentBlackoutImpl();
        blackout.setAgent(agent);
        // scheduleInfo is left null, matching the cleared state.
        return blackout;
    }

    /**
     * The same id-to-schedule resolution as one iteration of findAllAgentBlackouts, for a single
     * agent.
     */
    @Override
    public AgentBlackout getAgentBlackout(Agent agent) {
        AgentBlackoutImpl blackout = new AgentBlackoutImpl();
        String scheduleId = dataCollectionManagerMBean.getBlackoutSchedule( agent.getJmxName() );
        if (scheduleId != null && scheduleId.length()>0) {
            try {
                blackout.setScheduleInfo(scheduleService.getSchedule( scheduleId ));
            } catch(ScheduleNotFoundException snfe) {
                CAT.ignoreException("Schedule(" + scheduleId + ") not found.", snfe);
            }
        }
        blackout.setAgent(agent);
        return blackout;
    }
}
