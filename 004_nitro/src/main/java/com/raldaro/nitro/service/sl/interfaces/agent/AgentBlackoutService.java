package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.List;

/**
 * Service used to get and set agent blackouts.
 */
public interface AgentBlackoutService {

    /**
     * Gets all agent blackouts, regardless of their schedules.
     *
     * @return All of the agent blackouts.
     */
    List<AgentBlackout> findAllAgentBlackouts();

    /**
     * Applies the agent blackout for the given agent.
     *
     * @param blackoutId The blackout ID to apply to the agent.
     * @param agentId The unique ID of the agent.
     */
    AgentBlackout applyAgentBlackout(String blackoutId, String agentId);
}
