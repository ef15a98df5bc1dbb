package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Agent service abstracts communication to coordinators regarding installed agents.
 */
public interface AgentService {

	/**
	 * Retrieves agents known to the coordinators federated under this service domain.
	 * 
	 * @return list of agents, or empty list if no agents can be found
	 */
	List<Agent> findAll();

    /**
     * Returns all agents regardless of their individual status.
     * Simple info is returned vs. Agent which contains more fields.
     * @return list of AgentInfo, one for each agent found
     */
    Collection<? extends AgentInfo> findAllAgentInfo();

    /**
     * Retrieves agents with the given name.
     * 
     * @param agentName
	 *            name of the agent(s)
	 * @return list of agents, or empty list if no agents found
	 */
	List<Agent> findByName(String agentName);

	/**
	 * Retrieves an agent by its identifier.
	 * 
     * @param id
	 *            agent identifier
	 * 
	 * @return an agent initialized with the service layer id and other available info.
	 *         Not all properties will be initialized.
	 */
	Agent findById(String id);

	/**
     * Retrieves agents for a set of ids. Ids not found are not returned in the map.
	 * 
	 * @param ids
	 *            set of IDs for agents to find
     * @return a map of agents keyed by agent ID
	 */
	Map<String, Agent> findByIds(Set<String> ids);

	/**
	 * Retrieves all agents of the given type for this adapter.
	 * 
	 * @param cartridgeId
	 *            name of the agent library (cartridge)
	 * @param agentTypeName
	 *            the agent type
	 * @return zero or more agents.
	 */
	List<Agent> findByAdapterAndType(String cartridgeId, String agentTypeName);

	/**
	 * Activates an agent.
	 * 
	 * @param agentId
	 *            the ID of the agent to activate
	 * @return an agent model object that represents the agent at its activation.
	 */
	Agent activate(String agentId);

	/**
	 * Deactivates an agent.
	 * 
	 * @param agentId
	 *            the ID of the agent to deactivate
	 * @return an agent model object that represents the agent at its deactivation.
	 */
	Agent deactivate(String agentId);

	/**
	 * Marks an agent as obsolete.
	 * 
	 * @param agentID
	 *            the ID of the Agent to obsolete.
	 */
	void markObsolete(String agentID);

	/**
	 * Deletes an agent.
	 * 
	 * @param agentID
	 *            the ID of the Agent to delete.
	 */
	void delete(String agentID);

	/**
	 * Notifies an agent to start collecting data.
	 * 
	 * @param agentID
	 *            the ID of the Agent to start.
	 */
	Agent startDataCollection(String agentID);

	/**
	 * Notifies an agent to stop collecting data.
	 * 
	 * @param agentID
	 *            the ID of the Agent to stop.
	 */
	Agent stopDataCollection(String agentID);

	/**
	 * Returns the number of active agents.
	 * 
	 * @return the number of active agents.
	 */
	Integer getActiveAgentCount();

	/**
	 * Determines which log files are available for the specified agent.
	 * 
	 * @param agentId agent identifier
	 * @return List of the log file names for the agent.
	 */
	List<String> getAgentLogFileNames(String agentId);

	/**
	 * Creates an instance property path for a set of agents.
     * @param agentIds the agent IDs
	 * @return a property path
	 */
	InstancePropertyPath createInstancePropertyPath(Set<String> agentIds);

	/**
	 * Creates an instance property path for a single agent.
	 * @param id the agent ID 
	 * @return a property path
	 */
	InstancePropertyPath createInstancePropertyPath(String id);

}
