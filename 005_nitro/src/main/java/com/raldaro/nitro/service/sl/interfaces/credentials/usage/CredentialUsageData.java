package com.raldaro.nitro.service.sl.interfaces.credentials.usage;

import com.raldaro.nitro.service.sl.interfaces.credentials.ProtectedCredential;

import java.util.Collection;

/**
 * Read-only view of one usage query result, indexed both by credential ID and by agent ID so
 * either side can be looked up.
 */
public interface CredentialUsageData {
    
    /**
     * Returns all credentials for which usage data is returned
     */
    public Collection<? extends ProtectedCredential> getCredentials();
    
    /**
     * Returns all agents for which usage data is returned
     */
    public Collection<? extends String> getAgentIds();
    
    /**
     * Retrieve the agents requesting a credential.
     * Returns an empty list if there are none.
     * 
     * @param credentialId the credential to query.
     * @return the agents requesting a credential.
     */
    public Collection<? extends String> getRequestingAgentIds(String credentialId);
    
    /**
     * Retrieve the agents using a credential.
     * Returns an empty list if there are none.
     * 
     * @param credentialId the credential to query.
     * @return the agents using a credential.
     */
    public Collection<? extends String> getUsingAgentIds(String credentialId);
    
    /**
     * Retrieve the credentials offered by an agent.
     * Returns an empty list if there are none.
     * 
     * @param agentId the agent to query.
     * @return the credentials offered by an agent.
     */
    public Collection<? extends ProtectedCredential> getOfferedCredentials(String agentId);
    
    /**
     * Retrieve the credentials used by an agent.
     * Returns an empty list if there are none.
     * 
     * @param agentId the agent to query.
     * @return the credentials used by an agent.
     */
    public Collection<? extends ProtectedCredential> getUsedCredentials(String agentId);
}
