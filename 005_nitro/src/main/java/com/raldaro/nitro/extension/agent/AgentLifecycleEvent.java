/*
 * Pairs an agent's descriptive info with a lifecycle event type.
 */
package com.raldaro.nitro.extension.agent;

public interface AgentLifecycleEvent {

    AgentLifecycleEventType getEventType();

    AgentInfo getAgentInfo();

}
