/*
 * Read-only view of a registered agent: its numeric id, namespace, adapter, names, type, host,
 * remote home and current state code.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AgentHolder {
	
	public
	int
	getAgentId();
	
	
	public
	String
	getAgentNamespace();
	
	
	public
	String
	getAdapterName();
	
	
	public
	String
	getAgentName();
	
	
	public
	String
	getAgentType();
	
	
	public
	String
	getDisplayName();
	
	
	/*
	 * Returns one of STATE_ constants.
	 */
	public
	int
	getAgentState();
	
	
	
	public
	String
	getHostName();
	
	
	public
	RemoteAgentHome
	getRemoteAgentHome();
}
