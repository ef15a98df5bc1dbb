/*
 * Management contract for the agent manager. It joins the agent manager and diagnostic provider
 * contracts with the common service MBean and defines the valid agent id range and notification
 * type strings. It also adds lookups by ObjectName or integer id, agent state changes, callback
 * invocation, and queries over remote handlers, runtimes and diagnostic services.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.api.diagnostic.DiagnosticProvider;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.AgentManager;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;
import com.raldaro.nitro.service.agent.spi.CallbackAwareAgent;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteDiagnosticService;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.agent.spi.RemoteManagerBase;
import com.raldaro.nitro.service.agent.spi.RemoteRuntime;
import com.raldaro.nitro.service.agent.spi.RemoteUpgradeHandler;

import java.util.Collection;
import java.util.List;

import javax.management.ObjectName;

public interface AgentManagerMBean extends AbstractNitrogenServiceMBean, AgentManager, DiagnosticProvider {
    /**
     * The value of "unknown" agent id. The actual values of non-unknown agent ids can range between
     * {@link #FIRST_AGENT_ID} up to {@link #LAST_AGENT_ID} inclusively.
     * 
     * @see #FIRST_AGENT_ID
     * @see #LAST_AGENT_ID
     */
    static final int UNKNOWN_AGENT_ID = 0;
    
    /**
     * The value of the first possible agent id.
     * 
     * @see #LAST_AGENT_ID
     */
    static final int FIRST_AGENT_ID = UNKNOWN_AGENT_ID + 1;
    
    /**
     * The value of the last possible agent id.
     * 
     * @see #FIRST_AGENT_ID
     */
    static final int LAST_AGENT_ID = Integer.MAX_VALUE;
    
    /**
     * Notification type strings are dot-separated lowercase names grouped by subject: agent
     * lifecycle, id allocation, obsolescence and restore, then installer and manager registration.
     * A listener that filters by type must match these exact values.
     */
    static final String AGENT_CREATED_NOTIF = "agent.created";
    static final String AGENT_DELETE_PENDING_NOTIF = "agent.delete.pending";
    static final String AGENT_REGISTERED_NOTIF = "agent.registered";
    static final String AGENT_UNREGISTERED_NOTIF = "agent.unregistered";
    static final String AGENT_ACTIVATED_NOTIF = "agent.activated";
    static final String AGENT_DEACTIVATING_NOTIF = "agent.deactivating";
    static final String AGENT_ID_ALLOCATED_NOTIF = "agent.id.allocated";
    static final String AGENT_OBSOLETED_NOTIF = "agent.obsoleted";
    static final String AGENT_RESTORED_NOTIF = "agent.restored";
    static final String AGENT_INSTALLER_REGISTERED_NOTIF = "agent.installer.registered";
    static final String AGENT_INSTALLER_UNREGISTERED_NOTIF = "agent.installer.unregistered";
    static final String AGENT_MANAGER_REGISTERED_NOTIF = "agent.manager.registered";
    static final String AGENT_MANAGER_UNREGISTERED_NOTIF = "agent.manager.unregistered";
    
    /**
     * With the doubled Is prefix, standard JMX introspection exposes this boolean getter as an
     * attribute named IsActiveInstance.
     */
    boolean isIsActiveInstance();
    
    void activateInstance();
    
    void deactivateInstance();
    
    int getSkippedMessages();
    
    int getTotalMessages();
    
    /**
     * Two overloads look up agent info either by JMX name or by integer id. Valid ids run from
     * FIRST_AGENT_ID (1) to Integer.MAX_VALUE, so UNKNOWN_AGENT_ID (0) is outside that range.
     */
    AgentInfo getAgentInfo(ObjectName agentInfoName);
    
    AgentInfo getAgentInfo(int agentId);
    
    /**
     * A callback can be named either by its Callback object or by a String name; both forms pass
     * along the argument array.
     */
    void invokeAgentCallback(ObjectName agentMBeanName, CallbackAwareAgent.Callback callback, Object[] callbackArgs);
    
    void invokeAgentCallback(ObjectName agentMBeanName, String callbackName, Object[] callbackArgs);
    
    /**
     * The callback list comes wrapped in an AsyncOperationStatus, whose getResult stays null until
     * the operation completes successfully, so callers check isComplete or call waitForCompletion
     * first.
     */
    AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableAgentCallbacks(ObjectName agentMBeanName);
    
    AsyncOperationStatus<List<CallbackAwareAgent.Callback>> listAvailableAgentCallbacks(int agentId);
    
    /**
     * This overload takes a timeout and returns a String rather than a status object.
     */
    String listAvailableAgentCallbacks(int agentId, long timeout);
    
    int getAgentState(int agentId);
    
    int getAgentHealthState(int agentId);
    
    Collection<RemoteUpgradeHandler> queryAllRemoteUpgradeHandlers();
    
    void activateAgent(ObjectName aAgentMBean);
    
    void deactivateAgent(ObjectName aAgentMBean);
    
    void deleteAgent(ObjectName aAgentMBean);
    
    /**
     * Returns a raw List, so callers cast the elements themselves.
     */
    List getRegisteredAgents(AgentProtocolHandler protocolHandler);
    
    void markAgentObsolete(ObjectName aAgentMBean);
    
    List<ObjectName> queryAllAgentNames();
    
    List<AgentInfo> queryAgentInfoByRemoteHome(RemoteAgentHome aRemoteHome);
    
    List<AgentInfo> queryAllAgentInfo();
    
    /**
     * The includeObsolete flag decides whether agents marked obsolete are part of the result.
     */
    List<AgentInfo> queryAllAgentInfo(boolean includeObsolete);
    
    List<AdapterInfo> queryAdapterNames();
    
    List<RemoteInstallerHandler> queryAllRemoteInstallerHandlers();
    
    List<RemoteAgentManager> queryAllRemoteManagers();
    
    Collection<RemoteManagerBase> queryAllRemoteManagerSubTypes();
    
    List<RemoteRuntime> queryAllRemoteRuntimes();
    
    List<RemoteDiagnosticService> queryAllDiagnosticServices();
    
    List<String> queryAgentLogFileNames(ObjectName aAgentMBean);
}
