package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

/**
 * This exception is thrown when an Agent, on which a credential-related operation such as
 * test was attempted, is no longer connected.
 */
public class CredentialAgentUnreachableException
        extends CredentialDestinationUnreachableException
{
    /**
     * Stays null unless the Agent constructor was used.
     */
    private String mAgentId;
    
    public CredentialAgentUnreachableException(Agent agent) {
        // The id is read from the agent twice, once for the message and once for the field, so a
        // null agent fails here.
        super("Agent is no longer connected: " + agent.getId());
        
        mAgentId = agent.getId();
    }
    
    public CredentialAgentUnreachableException(String message) {
        super(message);
    }

    public CredentialAgentUnreachableException(String message, Throwable cause) {
        super(message, cause);
    }

    public CredentialAgentUnreachableException(Throwable cause) {
        super(cause);
    }
    
    public String getAgentId() {
        return mAgentId;
    }
}
