package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This service is used to manage/access agents in the system
 */
@ForgeService(name = { "AgentService" })
public interface AgentService
{
	/**
	 * Retrieves a list of all the known agent instances
	 */
	public List<Agent> findAll();

	/**
	 * Retrieves a collection of all known agent instances in a lightweight form.
	 * Unlike the {link #findAll} method which can be costly to use if the client
	 * only needs a subset of the available attributes, this method returns a
	 * collection of agent data guaranteed to have the attributes populated.
	 */
	public Collection<? extends AgentInfo> findAllAgentInfo();

	/**
	 * Retrieves a list of all agent instances sharing a common agent type name
	 * (agent type simple name)
	 * 
	 * @param agentTypeName
	 */
	public List<Agent> findByName(String agentTypeName);

	/**
	 * Finds and returns an agent instance by its unique identifier.
	 * 
	 * @param agentId
	 *            the unique identifier of the agent instance
	 * @return the agent instance, or null if no agent was found
	 */
	public Agent findById(String agentId);

	/**
	 * Finds agents by identifiers.
	 * 
	 * @param agentIds
	 *            the unique identifiers of the agents
	 * @return agent data keyed by agent ID; note that this map will contain only
	 *         the agents that were found
	 */
	public Map<String, Agent> findByIds(Set<String> agentIds);

	/**
	 * Retrieves a list of agents with matching agent name and agent type.
	 * 
	 * @param agentName
	 *            The agent name to match
	 * @param agentType
	 *            The type name to match
	 * @return a list of matching agents
	 */
	public List<Agent> findByAdapterAndType(String agentName, String agentType);

	/**
	 * Activate an agent.
	 * 
	 * @param agentId
	 *            The agent instance id
	 * @return the activated agent
	 */

	public Agent activate(String agentId);

	/**
	 * Deactivate an agent.
	 * 
	 * @param agentId
	 *            The agent instance id
	 * @return the deactivated agent
	 */

	public Agent deactivate(String agentId);

	/**
	 * Mark the agent as obsolete. The obsolete agent will be locked, and its
	 * EntityRef will be removed from the agentType's usedBy list, afterwards,
	 * archive housekeeping job will remove obsolete agent and all its
	 * associated entities.
	 * 
	 * @param agentId
	 *            The agent to mark as obsolete
	 */
	public void markObsolete(String agentId);

	/**
	 * Delete the agent immediately. Note that this call is synchronous, and will
	 * return when the agent has been fully removed from the system. The user
	 * must have the Delete Agent permission to use this method.
	 * 
	 * <p>
	 * The most common reason for delete failure is that an agent is currently
	 * active. Invoke {@link AgentInfo#getIsActive} to find out if this is the
	 * case (an agent that needs to be active to be deleted must be deactivated
	 * first with the {@link #deactivate} method).
	 * 
	 * @param agentId
	 *            The agent to delete
	 * @throws ServiceLayerRuntimeException
	 *             underlying operation failed, such as when the agent is
	 *             currently marked active
	 */
	public void delete(String agentId);

	/** Start agent data collection, generate key indicators. */
	public Agent startDataCollection(String agentId);

	/** Stop agent data collection. */
	public Agent stopDataCollection(String agentId);

	/**
	 * Get the number of active agents.
	 * 
	 * @return an Integer reflect the number of active agents.
	 */

	public Integer getActiveAgentCount();

	// Names returned here identify the log files of the agent with the given identifier.
	public List<String> getAgentLogFileNames(String agentId);

	/**
	 * Creates InstancePropertyPath to distinguish metric properties during
	 * stuck metric detection, also to reduce the load for metric evaluation.
	 * 
	 * @param metricPaths
	 *            metric paths collection contains metric path used in rule or
	 *            correlation rule
	 * @return InstancePropertyPath an instance of
	 *         com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath
	 */
	public InstancePropertyPath createInstancePropertyPath(Set<String> metricPaths);

	/**
	 * only for groovy syntax
	 * 
	 * @param metricPathPattern
	 *            metrics path contains wildcard
	 */
	public InstancePropertyPath createInstancePropertyPath(String metricPathPattern);
}
