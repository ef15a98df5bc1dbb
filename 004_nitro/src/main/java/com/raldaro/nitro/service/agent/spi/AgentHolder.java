package com.raldaro.nitro.service.agent.spi;

/**
 * Interface for an AgentHolder is used to provide reference to an agent.
 * <p>
 * It can be queried in order to get information about the associated underlying agent.  Use the information
 * when necessary to differentiate between agents for example.
 * </p>
 * <p>
 * Note:  The AgentHolder allows the caller to get the current agent state in a consistent manner.  This is because the
 * agent management system registers the actual agent without its state.  The AgentHolder is used in those situations
 * when it is necessary to know the state of the agent.
 * </p>
 */
public interface AgentHolder
{
	/**
	 * Gets the agent id
	 * @return  Id of the agent or zero (0) if the agent hasn't been registered with the AgentManager
	 */
	public int getAgentId();

	/**
	 * Namespace the protocol handler generated for this agent; also used to tie a re-registered
	 * agent to a prior rename.
	 */
	public String getAgentNamespace();

	/**
	 * Name of the adapter that handles this agent.
	 */
	public String getAdapterName();

	/**
	 * Gets the agent name
	 * @return String Agent name
	 */
	public String getAgentName();

	/**
	 * Gets the agent type
	 * @return String Agent type
	 */
	public String getAgentType();
	
	 /**
     * Gets the displayable name of the agent
     * @return String Agent name
     */
    public String getDisplayName();

    /**
     * Gets the agent state
     * @return The agent state
     */
    public int getAgentState();
    
    /**
     * @return The hostname the agent was registered with.
     */
    String getHostName();

}
