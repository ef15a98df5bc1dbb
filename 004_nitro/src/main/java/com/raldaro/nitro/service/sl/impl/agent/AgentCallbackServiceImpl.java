/*
 * Lists and invokes callbacks on agents through the agent manager MBean. An int agent id is turned
 * into its string form to find the agent through the agent service, and the agent's JMX name
 * addresses the MBean. The callback listing is asynchronous. Its MBean status is wrapped so the
 * eventual result becomes AgentCallbackImpl objects that call back into this service. Both
 * collaborators must be injected first.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.AsyncOperationStatus;
import com.raldaro.nitro.service.agent.spi.CallbackAwareAgent;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentCallback;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentCallbackService;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgentCallbackServiceImpl implements AgentCallbackService {

    private AgentManagerMBean mAgentManager;

    private AgentService mAgentService;

    public void setAgentManagerMBean(AgentManagerMBean service) {
        mAgentManager = service;
    }
    
    public void setAgentService(AgentService agentService) {
       mAgentService = agentService;
    }

    /**
     * Package-private overload used by AgentCallbackImpl, passing the Callback object itself. The
     * agent found is not null-checked, so an unknown id throws NullPointerException.
     */
    void invokeCallback(int agentId, CallbackAwareAgent.Callback callback, Object... parameters) {
        Agent agent = mAgentService.findById(String.valueOf(agentId));
        mAgentManager.invokeAgentCallback(agent.getJmxName(), callback, parameters);
    }

    /**
     * Public overload that names the callback by string; same lookup and the same null behaviour
     * for an unknown id.
     */
    @Override
    public void invokeCallback(int agentId, String callbackName, Object... parameters) {
        Agent agent = mAgentService.findById(String.valueOf(agentId));
        mAgentManager.invokeAgentCallback(agent.getJmxName(), callbackName, parameters);
    }

    @Override
    public AsyncOperationStatusSL<List<AgentCallback>> listAvailableAgentCallbacks(int agentId) {
        Agent agent = mAgentService.findById(String.valueOf(agentId));
        // The MBean returns a status handle for an operation that may still be running, not the
        // list itself.
        AsyncOperationStatus<List<CallbackAwareAgent.Callback>> op = mAgentManager.listAvailableAgentCallbacks(agent.getJmxName());
        // Anonymous subclass that converts the MBean's callback list into AgentCallback wrappers.
        // Each one captures agentId and this service instance.
        return new WrappedAsyncOperationStatusSLImpl<List<AgentCallback>, List<CallbackAwareAgent.Callback>>(op) {
            @Override
            protected List<AgentCallback> wrapResult(List<CallbackAwareAgent.Callback> result) {
                List<AgentCallback> res = new ArrayList<AgentCallback>(result.size());
                for (CallbackAwareAgent.Callback callback : result) {
                    res.add( new AgentCallbackImpl(agentId, callback, AgentCallbackServiceImpl.this) );
                }
                // Read-only, so callers cannot change the converted list.
                return Collections.unmodifiableList(res);
            }
        };
    }
}
