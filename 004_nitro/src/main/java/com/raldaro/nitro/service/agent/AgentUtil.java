package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.spi.ActivatableAgent;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManagerAsync;

/**
 * This is a utility class for the agent.
 */
public final class AgentUtil {
  private static final LogCategory CAT = LogCategory.getInstance(AgentUtil.class);

  /**
   * Takes the agent's RemoteAgentHome and turns it into a client identifier.
   * 
   * @param rh
   * @return client id
   */
  public static String buildRemoteClientId(RemoteAgentHome rh) {
    // Joins host and local id with '#', for example "hostA" and 7 give "hostA#7"; a host name that
    // contains '#' makes the id ambiguous.
    return rh.getHostName() + '#' + rh.getLocalId();
  }

  /**
   * Simple method that will obtain the agent ID, blocking for as long
   * as the specified timeout.
   *
   * @param am
   * @param agentType
   * @param nameHint
   * @param timeout
   *
   * @return the agent ID or @AgentManagerMBean.UNKNOWN_AGENT_ID if
   *         the agent could not be obtained (for whatever reason).
   */
  public static int initializeAgent(final RemoteAgentManager am, final String agentType, final String nameHint, final long timeout) {
    // Wait time and units follow AsyncOperationStatus.waitForCompletion.
    final AsyncOperationStatus<Integer> op = initializeAgentAsync(am, agentType, nameHint);
    op.waitForCompletion(timeout);

    // A timeout, an interrupt or a failure all give UNKNOWN_AGENT_ID, so callers cannot tell them
    // apart.
    if (op.isComplete() && op.isSuccessful()) {
      return op.getResult().intValue();
    } else {
      return AgentManagerMBean.UNKNOWN_AGENT_ID;
    }
  }

  /**
   * Wraps an asynchronous invocation of either the <tt>initializeAgent(String, String,
   * AsyncOperationProgress)</tt> or <tt>initializeAgent(String, String)</tt> method on the
   * RemoteAgentManager, depending on whether the RemoteAgentManager implements
   * <tt>RemoteAgentManagerAsync</tt>.
   *
   * @param am
   * @param agentType
   * @param nameHint
   *
   * @return an AsyncOperationStatus that can be used to
   *   wait for the completion of the operation
   */
  public static AsyncOperationStatus<Integer> initializeAgentAsync(final RemoteAgentManager am, final String agentType, final String nameHint) {
    // Asynchronous managers finish the returned op themselves; the other branch finishes it before
    // returning.
    if (am instanceof RemoteAgentManagerAsync) {
      final AsyncOperationSupport<Integer> op = new AsyncOperationSupport<Integer>();
      ((RemoteAgentManagerAsync) am).initializeAgent(agentType, nameHint, op);
      return op;
    } else {
      CAT.debug("RemoteAgentManagerAsync is not implemented, defaulting to the old initializeAgent(...) method: " + am.getRemoteHomeId());
      // Blocks the caller, so a timeout given to initializeAgent has no effect on this path.
      final ActivatableAgent agent = am.initializeAgent(agentType, nameHint);
      final AsyncOperationSupport<Integer> op = new AsyncOperationSupport<Integer>();
      if (agent != null) {
        // A null agent is the failure signal on the older path.
        op.setResult(agent.getAgentID());
      } else {
        op.setError();
      }
      return op;
    }
  }

}
