package com.raldaro.nitro.service.sl.interfaces.credentials.usage;

/**
 * Filter built up before calling retrieveCredentialUsageData; each add call narrows the result
 * further, and the effect of adding the same ID twice is left to the implementation.
 */
public interface CredentialUsageRequest {

        
        /**
         * Constrain which credentials used, requested or offered are 
         * returned by adding credential IDs to the request.
         */
        public void addCredential(String credentialId);
        
        /**
         * Constrain the agents requesting or using credentials are queried.
         * 
         * @param agentId a valid credential agent.
         */
        public void addAgent(String agentId);
}
