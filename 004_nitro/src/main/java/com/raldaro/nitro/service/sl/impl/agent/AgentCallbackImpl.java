/*
 * A callback exposed by one agent, bound to that agent's id. Name and parameter types come from
 * the agent-side callback. Invocation goes back through the owning AgentCallbackServiceImpl, which
 * resolves the agent again on each call.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.agent.spi.CallbackAwareAgent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentCallback;

import java.util.List;

public class AgentCallbackImpl implements AgentCallback {

    private final int mAgentId;
    private final CallbackAwareAgent.Callback mCallback;
    /**
     * The concrete service class is held because the callback-object overload of invokeCallback is
     * package-private.
     */
    private final AgentCallbackServiceImpl mAgentCallbackService;

    public AgentCallbackImpl(int agentId, CallbackAwareAgent.Callback callback, AgentCallbackServiceImpl agentCallbackService) {
      mAgentId = agentId;
      mCallback = callback;
      mAgentCallbackService = agentCallbackService;
    }

    @Override
    public int getAgentId() {
        return mAgentId;
    }

    @Override
    public String getName() {
        return mCallback.getName();
    }

    @Override
    public List<Class> getParameterTypes() {
        return mCallback.getParameterTypes();
    }

    /**
     * Delegates with the stored Callback object rather than its name, using the package-private
     * overload.
     */
    @Override
    public void invoke(Object... parameters) {
        mAgentCallbackService.invokeCallback(mAgentId, mCallback, parameters);
    }
}
