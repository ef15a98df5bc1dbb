package com.raldaro.nitro.service.agent;

import javax.management.ObjectName;

/**
 * Specifies the agent information internal to agent implementation.
 */
public interface AgentInfoInternal {
	/**
	 * Mirrors AgentInfo.getAgentId, so both views of one agent must return the same id.
	 */
	public int getAgentId();

	/**
	 * Under a different name from AgentInfo.getJmxName.
	 */
	public ObjectName getObjectName();

	public boolean isActivatable();
}
