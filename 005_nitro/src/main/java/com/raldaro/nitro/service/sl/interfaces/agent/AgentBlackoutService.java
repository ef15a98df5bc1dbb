package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.util.Collection;
import java.util.List;

/**
 * Methods provided to support managing and querying agent blackouts
 */
@ForgeService(name = { "AgentBlackoutService" })
public interface AgentBlackoutService
{
	/**
	 * Returns all known agent blackouts.
	 * 
	 * @return a list of agent blackouts
	 */
	public List<AgentBlackout> findAllAgentBlackouts();

	/**
	 * Apply the supplied agent blackout to the specified agent.
	 * 
	 * @param agentId
	 * @param agentBlackoutName
	 */
	public AgentBlackout applyAgentBlackout(String agentId, String agentBlackoutName);

	/**
	 * Sets the schedule for the specified agent blackout.
	 * 
	 * @param agentBlackoutName
	 * @param schedules
	 */
	public AgentBlackout setAgentBlackoutSchedules(String agentBlackoutName, Collection<String> schedules);

	/**
	 * Gets the applied agent blackout describing periods of time reporting data
	 * for the identified agent should be suppressed.
	 * 
	 * @param agent
	 * @return agent blackout
	 */
	public AgentBlackout getAgentBlackout(Agent agent);
}
