package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Methods to get the namespace and agent type associated with the instance. 
 */
public interface AgentTypeAware {
	/**
	 * For any given agent and primary config the namespace will be the product the agent is associated with.  For example
	 * GSM Agent and system-defined manager configs share the same namespace "nc" i.e. the agent and config are 
	 * included as part of the core product offering.   Otherwise namespace can correspond to the cartridge namespace.
	 * @return namespace
	 */
	String getNamespace();

	/**
	 * Every agent for a given namespace has a unique agent type with one or more configs. For example GSM Manager Agent 
	 * namespace is 'nc' and the agent type is 'GSM Manager'
	 * @return agent type
	 */
	String getAgentType();
}
