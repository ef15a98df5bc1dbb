/*
 * Service contract for running a named agent callback within an integer scope and for listing the
 * callbacks available there, wrapped in an async operation status.
 */
package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.util.List;

@ForgeService(name = { "AgentCallbackService" })
public interface AgentCallbackService
{
	public void invokeCallback(int scope, String callbackName, Object... methodArgs);

	public AsyncOperationStatusSL<List<AgentCallback>> listAvailableAgentCallbacks(int scope);
}
