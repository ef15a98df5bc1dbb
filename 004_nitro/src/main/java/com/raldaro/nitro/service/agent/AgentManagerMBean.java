package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.CallbackAwareAgent;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteDiagnosticService;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.agent.spi.RemoteRuntime;
import com.raldaro.nitro.service.agent.spi.RemoteUpgradeHandler;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;

import java.util.Collection;
import java.util.List;

import javax.management.ObjectName;

/**
 * The management interface of the Agent Manager and its statistics.
 */
public interface AgentManagerMBean extends AbstractNitrogenServiceMBean, com.raldaro.nitro.service.agent.spi.AgentManager,
		DiagnosticListener {
	/** Identifier of the unknown type of agents. */
	public static final int UNKNOWN_AGENT_ID = 0;

	/** Minimum and maximum agent identifiers. */
	public static final int FIRST_AGENT_ID = 1;
	/**
	 * Together with FIRST_AGENT_ID this gives the positive int range; zero is left for
	 * UNKNOWN_AGENT_ID, which AgentUtil.initializeAgent returns on failure or timeout.
	 */
	public static final int LAST_AGENT_ID = Integer.MAX_VALUE;

	/** Notification names. */
	public static final String AGENT_REGISTERED_NOTIF = "agent.registered";
	/**
	 * These strings are notification types, so listeners match on them exactly; renaming one
	 * breaks every filter that uses the old text.
	 */
	public static final String AGENT_UNREGISTERED_NOTIF = "agent.unregistered";
	public static final String AGENT_ACTIVATED_NOTIF = "agent.activated";
	/**
	 * The present tense marks this as sent before deactivation ends, unlike the past-tense
	 * registration and activation names.
	 */
	public static final String AGENT_DEACTIVATING_NOTIF = "agent.deactivating";
	public static final String AGENT_INSTALLER_REGISTERED_NOTIF = "agent.installer.registered";
	public static final String AGENT_INSTALLER_UNREGISTERED_NOTIF = "agent.installer.unregistered";
	public static final String AGENT_MANAGER_REGISTERED_NOTIF = "agent.manager.registered";
	public static final String AGENT_MANAGER_UNREGISTERED_NOTIF = "agent.manager.unregistered";

	/**
	 * The doubled "Is" makes JMX expose the attribute as "IsActiveInstance"; AgentMonitor gathers
	 * agent statistics only while this returns true.
	 */
	public boolean isIsActiveInstance();

	/**
	 * Activates this instance of AgentManager.
	 */
	public void activateInstance();

	/**
	 * Deactivates this instance of AgentManager.
	 */
	public void deactivateInstance();

	/**
	 * Returns the number of skipped request messages.
	 * 
	 * @return The number of skipped messages.
	 */
	public int getSkippedMessages();

	/**
	 * Provides the number of processed messages.
	 * 
	 * @return The number of messages received by this <code>AgentManager</code>.
	 */
	public int getTotalMessages();

	/**
	 * Get the <code>AgentInfo</code> for the <code>Agent</code> identified by the passed
	 * <code>ObjectName</code>.
	 * 
	 * @param agentName The name of the <code>Agent</code> for which the information is being
	 *          requested.
	 * @return An <code>AgentInfo</code> for the identified <code>Agent</code>.
	 */
	public AgentInfo getAgentInfo(final ObjectName agentName);

	/**
	 * Get the <code>AgentInfo</code> for the <code>Agent</code> identified by the passed identifier.
	 * 
	 * @param agentId The identifier of the <code>Agent</code> for which the information is being
	 *          requested.
	 * @return An <code>AgentInfo</code> for the identified <code>Agent</code>.
	 */
	public AgentInfo getAgentInfo(final int agentId);

	/**
	 * Executes the passed callback in the identified <code>Agent</code>.
	 * 
	 * @param agentName The JMX name of the <code>Agent</code> for which the callback is being
	 *          requested.
	 * @param callback The definition of the callback being requested.
	 * @param parameters The parameter values to pass to the callback.
	 */
	public void invokeAgentCallback(final ObjectName agentName, final CallbackAwareAgent.Callback callback, final Object[] parameters);

	/**
	 * Executes the identified callback in the identified <code>Agent</code>.
	 * 
	 * @param agentName The JMX name of the <code>Agent</code> for which the callback is being
	 *          requested.
	 * @param callbackName The name of the callback being requested.
	 * @param parameters The parameter values to pass to the callback.
	 */
	public void invokeAgentCallback(final ObjectName agentName, final String callbackName, final Object[] parameters);

	/**
	 * Retrieves the callbacks available for the passed named agent asynchronously.
	 * 
	 * @param agentName The JMX name of the <code>Agent</code> for which the callback information is
	 *          being requested.
	 * @return An <code>AsyncOperationStatus</code>.
	 */
	public AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableAgentCallbacks(final ObjectName agentName);

	/**
	 * Retrieves the callbacks available for the identified agent asynchronously.
	 * 
	 * @param agentId The identifier of the <code>Agent</code> for which the callback information is
	 *          being requested.
	 * @return An <code>AsyncOperationStatus</code>.
	 */
	public AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableAgentCallbacks(final int agentId);

	/**
	 * Retrieves the callbacks available for the identified agent.
	 * 
	 * @param agentId The identifier of the <code>Agent</code> for which the callback information is
	 *          being requested.
	 * @param timeout The time to wait for the result.
	 * @return The available callbacks as a <code>String</code>.
	 */
	public String listAvailableAgentCallbacks(final int agentId, final long timeout);
	
	/**
	 * Return the state of the agent with the provided agent id.
	 * 
	 * @param agentId The agent id for which the state is being requested.
	 * @return The state of the agent.
	 */
	public int getAgentState(final int agentId);

	/**
	 * Return the health state of the agent with the provided agent id.
	 * 
	 * @param agentId The agent id for which the health state is being requested.
	 * @return The health state of the agent.
	 */
	public int getAgentHealthState(final int agentId);

	/**
	 * Returns every registered upgrade handler.
	 */
	public Collection<RemoteUpgradeHandler> queryAllRemoteUpgradeHandlers();

	/**
	 * Activates the passed agent.
	 * 
	 * @param agentName The name of the <code>Agent</code> to be activated.
	 */
	public void activateAgent(final ObjectName agentName);

	/**
	 * Deactivates the passed agent.
	 * 
	 * @param agentName The name of the <code>Agent</code> to be deactivated.
	 */
	public void deactivateAgent(final ObjectName agentName);

	/**
	 * Deletion is separate from deactivation; AgentInfo.isDeletable reports whether an agent
	 * allows it.
	 */
	public void deleteAgent(final ObjectName agentName);

	/**
	 * Raw List, so callers have to cast the elements themselves.
	 */
	public List getRegisteredAgents(final AgentProtocolHandler avh);
	
	/**
	 * Marks the agent as obsolete.
	 * 
	 * @param agentName The name of the <code>Agent</code> to be marked obsolete.
	 */
	public void markAgentObsolete(final ObjectName agentName);

	/**
	 * JMX names of every agent the manager knows.
	 */
	public List<ObjectName> queryAllAgentNames();

	/**
	 * Retrieves the <code>AgentInfo</code>'s of the <code>Agent</code>s belonging to the passed
	 * <code>RemoteAgentHome</code>.
	 * 
	 * @param home The <code>RemoteAgentHome</code> of the agents.
	 * @return A list of <code>AgentInfo</code> objects.
	 */
	public List<AgentInfo> queryAgentInfoByRemoteHome(final RemoteAgentHome home);

	/**
	 * Retrieves the <code>AgentInfo</code>'s of the <code>Agent</code>s known to the
	 * <code>AgentManager</code>.
	 * 
	 * @return A list of <code>AgentInfo</code> objects.
	 */
	public List<AgentInfo> queryAllAgentInfo();

	/**
	 * Retrieves the <code>AgentInfo</code>'s of the <code>Agent</code>s known to the
	 * <code>AgentManager</code> whose <code>active</code> property is set accordingly to the method
	 * parameter.
	 * 
	 * @param active The requested <code>active</code> property.
	 * @return A list of <code>AgentInfo</code> objects.
	 */
	public List<AgentInfo> queryAllAgentInfo(boolean active);

	/**
	 * Despite the name, it returns AdapterInfo objects, not plain names.
	 */
	public List<AdapterInfo> queryAdapterNames();

	/**
	 * Queries the installer handlers.
	 * 
	 * @return A list of <code>RemoteInstallerHandler</code>.
	 */
	public List<RemoteInstallerHandler> queryAllRemoteInstallerHandlers();

	/**
	 * Queries the agent manager handlers.
	 * 
	 * @return A list of <code>RemoteAgentManager</code>.
	 */
	public List<RemoteAgentManager> queryAllRemoteManagers();

	/**
	 * Queries the runtime handlers.
	 * 
	 * @return A list of <code>RemoteRuntime</code>.
	 */
	public List<RemoteRuntime> queryAllRemoteRuntimes();

	/**
	 * Queries the diagnostic handlers.
	 * 
	 * @return A list of <code>RemoteDiagnosticService</code>.
	 */
	public List<RemoteDiagnosticService> queryAllDiagnosticServices();

	/**
	 * Query the current list of the log file names maintained by a specific agent.
	 * 
	 * @param agentName The name of the <code>Agent</code>.
	 * @return The log file names.
	 */
	public List<String> queryAgentLogFileNames(final ObjectName agentName);
}
