/*
 * Carries out batches of agent state change requests and cancels state changes for given agents,
 * working through one protocol handler.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.Collection;

public interface AgentStateHandler {
    
    public
    void
    execute(Collection<AgentStateChangeRequest> agents)
        throws UnknownAgentException;
    
    
    
    public
    void
    cancelStateChange(Collection<AsyncStateAgent> agents);
    
    

	
	public
	AgentProtocolHandler
	getProtocolHandler();
	
}
