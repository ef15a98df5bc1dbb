package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.List;

/**
 * Service for listing and invoking agent callbacks.
 * 
 */
public interface AgentCallbackService {

  /**
   * Invoke a callback over the specified agent.
   * 
   * @param agentId the id of the agent.
   * @param callbackName the name of the callback.
   * @param params the parameters for calling the callback. Must be an object array.
   */
  public void invokeCallback( int agentId, String callbackName, Object... params );

  /**
   * Returns an asynchronous operation status object which when completed returns the list of callbacks.
   * 
   * @param agentId the id of the agent.
   * @return the asynchronous operation status.
   */
  public AsyncOperationStatusSL<List<AgentCallback>> listAvailableAgentCallbacks( int agentId );

}
