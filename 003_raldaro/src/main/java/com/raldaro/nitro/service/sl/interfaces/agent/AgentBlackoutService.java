package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Collection;
import java.util.List;

/**
 * Service Layer interface to interact with Agent Blackout related functionality.
 * 
 */
public interface AgentBlackoutService {

	/**
	 * Returns a List of all the blacked out Agents.
	 * 
	 * @return a List of all the blacked out Agents.
	 */
	List<AgentBlackout> findAllAgentBlackouts();

	/**
	 * Creates an AgentBlackout for an Agent.
	 * 
	 * @param agentId
	 *            - the Agent id.
	 * @param scheduleId
	 *            - the Schedule id for the blackout.
	 * @return the newly created AgentBlackout.
	 */
	AgentBlackout applyAgentBlackout(String agentId, String scheduleId);

	/**
	 * Reset the schedule(s) for a blacked-out agent.
	 * 
	 * @param agentId
	 *            - the Agent id.
	 * @param scheduleIds
	 *            - the Schedule ids for the blackout.
	 * @return AgentBlackout
	 */
	AgentBlackout setAgentBlackoutSchedules(String agentId, Collection<String> scheduleIds);

	/**
	 * Returns the AgentBlackout for the specified Agent.
	 * 
	 * @param agent
	 *            - the Agent.
	 * @return the AgentBlackout for the Agent.
	 */
	AgentBlackout getAgentBlackout(Agent agent);
}
