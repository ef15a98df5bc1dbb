package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * Interface to be used when only the low-level characteristics of an agent are needed, such as
 * an agents identity, hostname, and agent type and adapter.
 * 
 */
public interface AgentInfo {

	/**
	 * Returns the hostname of the Agent. This identifies the machine that runs the Agent.
	 * 
	 * @return host name string
	 */
	String getHostname();

	/**
     * Gets the ID of the agent.
	 * 
	 * @return agent ID string
	 */
	String getId();

	/**
     * Gets the name of the agent.
     *
     * @return agent name
	 */
	String getName();

	/**
	 * Returns the namespace of the agent's type.
	 */
	String getAgentNamespace();

	/**
	 * Returns the ID of the adapter that owns this agent.
	 */
	String getAdapterId();

	String getTypeId();

    /**
     * True if the agent has been assigned an id, or false otherwise.
     * 
     * @return true if the agent has been assigned an id, or false otherwise.
     */
    boolean isRegistered();

    /**
     * Fetches the current active status, which may involve a remote call rather than reading
     * cached state.
     */
    boolean retrieveActiveStatus();

}
