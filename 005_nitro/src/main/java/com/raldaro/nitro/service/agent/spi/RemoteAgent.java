/*
 * Agent that can report the RemoteAgentHome identifying its host.
 */
package com.raldaro.nitro.service.agent.spi;

public interface RemoteAgent

{
	
	
	public
	RemoteAgentHome
	getRemoteHome()
	;
	
	
}
