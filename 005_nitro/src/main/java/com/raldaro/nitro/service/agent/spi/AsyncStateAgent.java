package com.raldaro.nitro.service.agent.spi;

/**
 * An extension of {@link Agent} that supports state control and state change notification.
 */
public interface AsyncStateAgent
    extends
        StateAwareAgent
{
    /**
     * Receives new state values, which are StateAwareAgent.STATE_ constants.
     */
    public interface Listener {
        public void agentStateChanged(int newState);
    }
    
    
    
    public void setStateChangeListener(Listener l);
    
    
    
    public AgentStateHandler getAgentStateHandler();
    
}
