package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Narrows AgentTypeAware to one agent instance, adding its identifier.
 */
public interface AgentInstanceAware extends AgentTypeAware
{
	/**
	 * Retrieves the identifier of the remote agent instance.
	 * @return	agent instance identifier
	 */
	String getAgentId();
}
