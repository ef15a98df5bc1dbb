package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The manager for agents.
 */
public interface AgentService {

    /**
     * Gets all agents.
     *
     * @return all discovered agents
     */
    List<Agent> findAll();

    /**
     * Gets a list of agents that have a name that contains the specified substring. Note that the
     * search is case-insensitive.
     *
     * @param name
     *            a substring of the name to search for
     * @return a list of agents that have a name that contains the specified substring.
     */
    List<Agent> findByName(String name);

    /**
     * Gets the agent with the specified ID.
     *
     * @param id
     *            agent ID
     * @return the agent.
     * @throws com.raldaro.nitro.service.ServiceException
     *             if the agent could not be found.
     */
    Agent findById(String id);

    /**
     * Gets agents for the specified IDs.
     *
     * @param agentIds
     *            The IDs of the agents to be returned.
     * @return The map of agents, by ID.
     */
    Map<String, Agent> findByIds(Set<String> agentIds);

    /**
     * Gets all of the agents that match the given adapter ID and type ID.
     * @param adapterId The ID of the adapter associated with the agents to find. If null,
     *                  agents for all adapters will be returned.
     * @param typeId The type ID associated with the agents to find. If null, agents for all
     *               types of the specified adapter will be returned.
     * @return the filtered list of agents for the adapter and type ID.
     */
    List<Agent> findByAdapterAndType(String adapterId, String typeId);

    /**
     * Activate the given agent. This change takes effect immediately (although the agent may
     * need time to start data collection).
     *
     * @param id the agent id.
     * @return The agent object upon successful activation.
     * @throws IllegalArgumentException if the agent was not able to be activated for
     *                      any reason.
     */
    Agent activate(String id);

    /**
     * Deactivate a given agent. This change takes effect immediately. Note that deactivating the
     * agent leaves the agent configured in the system. It can be re-activated
     * at any time.
     *
     * @param id the agent id.
     * @return The agent object upon successful deactivation.
     * @throws IllegalArgumentException if the agent was not able to be deactivated for
     *                      any reason.
     */
    Agent deactivate(String id);

    /**
     * Marks the agent with the specified id as obsolete. The agent will stay in the Topology,
     * but will be marked as obsolete.
     *
     * @param id the agent id.
     * @throws IllegalArgumentException if the agent was not able to be marked obsolete for
     *                      any reason.
     */
    void markObsolete(String id);

    /**
     * Deletes an agent identified by the provided ID.
     *
     * @param id the agent id.
     * @throws IllegalArgumentException if the agent was not able to deleted for any reason.
     * @throws IllegalArgumentException if the agent is in a state that prohibits deletion.
     */
    void delete(String id);

    /**
     * This method tells the agent to resume (or begin) collecting data. It does not take effect
     * immediately, as the agent needs to post the command to its agent through the
     * agent collector CommandShippingQueue.
     *
     * @param id the agent id.
     * @return instance upon success.
     */
    Agent startDataCollection(String id);

    /**
     * This method tells the specified agent to halt data collection. It does not take
     * effect immediately, as the collector needs to post the command to its agent
     * through the agent collector CommandShippingQueue.
     *
     * @param id
     *            The instance ID.
     * @return The agent object with an updated data collection state.
     * @throws IllegalArgumentException
     *             If the instance ID is null or not found.
     * @throws com.raldaro.nitro.service.ServiceException
     *             If an internal processing exception occurred.
     */
    Agent stopDataCollection(final String id);

    /**
     * Gets the number of agents actively collecting data.
     *
     * @return the total number of agents that are actively collecting data.
     */
    Integer getActiveAgentCount();

    /**
     * Retrieves the list of all agent log files.
     *
     * @param agentId ID of the agent from which to request the log files
     * @return the fully-qualified names of all agent log files that are found
     * @throws IllegalArgumentException if the specified agent couldn't be found or if a
     *         failure occurred while trying to read its agent log directory
     * @throws IllegalStateException if the associated adapter does not support this operation
     */
    List<String> getAgentLogFileNames(String agentId);

    /**
     * Convenience factory class to create InstancePropertyPath objects for one or more instances of the same type.
     *
     * @param agentIds
     * @return InstancePropertyPath factory object. Null if no valid instance IDs resolved or if the resolved set contains instances with different agent types.
     */
    InstancePropertyPath createInstancePropertyPath(Set<String> agentIds);

    /**
    * Convenience factory class to create InstancePropertyPath object for a single instance.
    *
    * @param agentId
    * @return InstancePropertyPath factory object. Null if  invalid instance IDs resolved.
    */
    InstancePropertyPath createInstancePropertyPath(String agentId);
}
