/*
 * Common identity shared by remote managers: their remote home and their protocol handler.
 */
package com.raldaro.nitro.service.agent.spi;

public interface RemoteManagerBase {
	
	
	public
	RemoteAgentHome
	getRemoteHomeId();
	
	
    
	public
	AgentProtocolHandler
	getProtocolHandler();
	
	
}
