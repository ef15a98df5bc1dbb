/*
 * Carries the settings for registering one agent: its type name, the agent that requested it, its
 * visibility, its display name and any related async operations.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AgentRegistrationContext {
    public void setAgentType(String agentTypeName);
    public void setRequestingAgent(Agent agent);
    public void setHidden(boolean hidden);
    public void setDisplayName(String displayName);

    public void addRelatedOperation(com.raldaro.nitro.api.async.AsyncOperationProgress<?> operation);
}
