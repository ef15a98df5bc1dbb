package com.raldaro.nitro.service.agent.spi;

import java.util.Collection;

/**
 * Service provider interface responsible for low-level
 * management of agent and agent name states.
 */
public interface AgentManager
{
    /**
     * Tells whether the passed agent name has been already registered as
     * "Pending" by the given agent protocol handler.
     * If the agent name was not registered already, a new agent id is returned and
     * registered. If the agent name was registered already, then the agent id is returned.  If the agent
     * is not found by the given name, <code>AgentProtocolHandler.ILLEGAL_AGENT_NAMESPACE</code> is returned.
     * @param agentName    The agent name to register.
     * @param agentType    The type of agent on which the agent name was found.  Must not be null.
     * @param handler      The agent protocol handler that fires the registration request.
     * @param activatable  <b>true</b> if the agent is activatable, <b>false</b> otherwise.
     * @param displayName  The display name of the agent.
     * @param hostName     The name of the host (or agent) that triggered this discovery (e.g. proxy host that found this agent or agent that exposed it).
     * @return The agent id registered to the agent name.
     */
    int registerAgentName(String agentName, AgentProtocolHandler handler, String agentType, boolean activatable, String displayName, String hostName);

    /**
     * Equivalent to {@link #registerAgentName(String, AgentProtocolHandler, String, boolean, String, String) registerAgentName(agentName, handler, agentType, activatable, displayName, null)}.
     * @param agentName
     * @param handler
     * @param agentType
     * @param activatable
     * @param displayName
     * @return See {@link #registerAgentName(String, AgentProtocolHandler, String, boolean, String, String) registerAgentName(agentName, handler, agentType, activatable, displayName, hostName)}.
     */
    int registerAgentName(String agentName, AgentProtocolHandler handler, String agentType, boolean activatable, String displayName);

    /**
     * <p>
     * Equivalent to {@link #registerAgentName(String, AgentProtocolHandler, String, boolean, String) registerAgentName(agentName, handler, agentType, false, agentName))}.
     * </p>
     * @param agentName
     * @param handler
     * @param agentType
     * @return See {@link #registerAgentName(String, AgentProtocolHandler, String, boolean, String) registerAgentName(agentName, handler, agentType, activatable, displayName, false, agentName)}.
     */
    int registerAgentName(String agentName, AgentProtocolHandler handler, String agentType);

    /**
     * Equivalent to {@link #registerAgentName(String, AgentProtocolHandler, String, boolean, String) registerAgentName(agentName, handler, agent type uknown, false, agentName)}
     * @param agentName
     * @param handler
     * @return See {@link #registerAgentName(String, AgentProtocolHandler, String, boolean, String) registerAgentName(agentName, handler, agentType, activatable, displayName)}.
     */
    int registerAgentName(String agentName, AgentProtocolHandler handler);

    /**
     * Registers an agent name of the given type, telling whether the agent is activatable.
     *
     * @param agentName    The agent name to register.
     * @param handler      The agent protocol handler that fires the registration request.
     * @param agentType    The type of agent on which the agent name was found.
     * @param activatable  <b>true</b> if the agent is activatable, <b>false</b> otherwise.
     * @return The agent id registered to the agent name.
     * @see #registerAgentName(String, AgentProtocolHandler)
     */         
	int registerAgentName(String agentName,
			AgentProtocolHandler handler, String agentType, boolean activatable);

    /**
     * Renames the agent and/or registers a 'rename conflict' alarm for an agent
     * that was found while scanning at steady state but there is another agent
     * with the same name already registered.
     * 
     * @param agentId agent id associated with the rename alarm.
     * @param handler the protocol handler associated with the rename alarm.
     * @param alarmSourceId the id of the alarm source that will be used to associate this particular condition.
     * @param agentName the existing agent name. 
     * @param newName the new name, if null no rename will be done.
     */
    void renameAgent(int agentId, AgentProtocolHandler handler, String alarmSourceId, String agentName, String newName);

    /**
     * Marks an agent name as "obsolete"
     * @param agentName
     * @param handler
     */
	void markAgentNameObsolete(String agentName, AgentProtocolHandler handler);

    /**
     * Marks an agent name as "obsolete" and fires a {@link com.raldaro.nitro.service.sl.interfaces.alarm.Alarm}
     * @param name                The name of the agent or the name given to a service.
     * @param alarmSourceId       The source id which identifies the alarm that will be used to associate
     *                            the condition to the change.
     */
	void markAgentNameObsolete(String name, String alarmSourceId);

    /**
     * Queries the agent names of the given agent protocol handler
     * @param handler
     * @return The collection of agent names of the given agent protocol handler
     */
	Collection<String> queryAgentNames(AgentProtocolHandler handler);

    /**
     * Queries the agents of the given agent protocol handler
     * @param handler
     * @return The collection of agent of the given agent protocol handler
     */
	Collection<AgentHolder> queryAgents(AgentProtocolHandler handler);

    /**
     * Returns a list of holder for agents, either passive or active.
     * @return List.
     */
    Collection<AgentHolder> queryAgents();

    /**
     * Registers a passive agent
     * @param agent
     * @param handler
     * @deprecated  {@link #registerAgent(Agent, com.raldaro.nitro.service.agent.spi.AgentProtocolHandler, String)}  shoud
     * be called instead.  There cases where agents may be registered when there are name conflicts.  This method does
     * not register and fire alarms for conflicts.  This leads to "hidden" problems that cannot be tracked by the
     * customer.
     */
    @Deprecated
	void registerAgent(Agent agent, AgentProtocolHandler handler);


    /**
     * Registers a passive agent that was previously registered.  This method determines if the passed agent is tied to
     * an already existing namespace (for example after a rename).  If so, the alarm that was used to report the 'rename
     * conflict' is cleared.
     * <p>
     * Note:  The user interface provides mechanism to clear the alarm.
     * </p>
     * @param agent                 Agent to register
     * @param handler               Protocol handler associated with the agent to register.
     * @param pAgentNamespace        The agent namespace generated by the protocol handler.
     */
	void registerAgent(Agent agent, AgentProtocolHandler handler, String pAgentNamespace);

    /**
     * Registers an activatable agent.
     * @param agent
     * @param handler
     * @deprecated  {@link #registerAgent(ActivatableAgent, com.raldaro.nitro.service.agent.spi.AgentProtocolHandler, String)}
     * should be called instead.  There are cases where agents may be registered when there are name conflicts.  This
     * method does not register and fire alarms for conflicts.  This leads to "hidden" problems that cannot be tracked
     * by the customer.
     */
    @Deprecated
	void registerAgent(ActivatableAgent agent, AgentProtocolHandler handler);

    /**
     * Registers an activatable agent previously registered.  This method determines if the passed agent is tied to an
     * already existing namespace (for example after a rename).  If so, the alarm that was used to report the 'rename
     * conflict' is cleared.
     * <p>
     * Note:  The user interface provides mechanism to clear the alarm.
     * </p>
     * <p>
     * Note:  The agent manager clears the alarm associated with the given agent.  The alarm was generated as a
     * 'rename conflict' alarm.
     * </p>
     * @param pActivatableAgent        Agent to register.
     * @param pAgentProtocolHandler    Protocol handler associated with the agent to register.
     * @param pAgentNamespace        The agent namespace generated by the protocol handler.
     */
	void registerAgent(ActivatableAgent pActivatableAgent, AgentProtocolHandler pAgentProtocolHandler, String pAgentNamespace);


    /**
     * Registers the given remote manager if not already registered.
     * @param remoteManager The remote manager to register.
     */
	void registerRemoteManager(RemoteAgentManager remoteManager);

    /**
     * Unregisters the given remote manager if previously registered.
     * @param remoteManager The remote manager to unregister.
     */
	void unregisterRemoteManager(RemoteAgentManager remoteManager);

    /**
     * Removes a registered agent, passive or activatable.
     */
    void unregisterAgent(Agent agent);

    /**
     * Activates the given activatable agent through its protocol handler.
     */
    void activateAgent(ActivatableAgent agent, AgentProtocolHandler handler);

    /**
     * Same as the agent form, but looks the agent up by the id returned from registerAgentName.
     */
    void activateAgent(int agentId, AgentProtocolHandler handler);

    /**
     * Deactivates the given activatable agent through its protocol handler.
     */
    void deactivateAgent(ActivatableAgent agent, AgentProtocolHandler handler);

    /**
     * Same as the agent form, but looks the agent up by its registered id.
     */
    void deactivateAgent(int agentId, AgentProtocolHandler handler);

	/**
	 * Hands collected raw data to the manager; the payload is reached only through
	 * getTransformedData.
	 */
	void processIncomingData(RawDataWrapper rawData);

	/**
	 * Registers a handler that keeps the installer repository in step with other machines.
	 */
	void registerRemoteInstallerHandler(RemoteInstallerHandler installerHandler);

	/**
	 * Removes a handler added by registerRemoteInstallerHandler.
	 */
	void unregisterRemoteInstallerHandler(RemoteInstallerHandler installerHandler);

	/**
	 * Protocol handlers registered here are the ones passed to the agent name registration and
	 * query methods.
	 */
	void registerAgentProtocolHandler(AgentProtocolHandler handler);

	/**
	 * Removes a handler added by registerAgentProtocolHandler.
	 */
	void unregisterAgentProtocolHandler(AgentProtocolHandler handler);

    /**
     * Registers a new remote diagnostic service
     * @param service The new service
     */
	void registerRemoteDiagnosticService(RemoteDiagnosticService service);

    /**
     * Unregisters remote diagnostic service.
     * @param service The service
     */
	void unregisterRemoteDiagnosticService(RemoteDiagnosticService service);

    /**
     * Registers a new remote runtime
     * @param service The new remote runtime
     */
	void registerRemoteRuntime(RemoteRuntime service);

    /**
     * Unregisters remote runtime
     * @param service The remote runtime
     */
	void unregisterRemoteRuntime(RemoteRuntime service);

    /**
     * Registers a new remote upgrade handler
     * @param service The new service
     */
	void registerRemoteUpgradeHandler(RemoteUpgradeHandler service);

    /**
     * Unregisters remote upgrade handler
     * @param service The service
     */
	void unregisterRemoteUpgradeHandler(RemoteUpgradeHandler service);
}
