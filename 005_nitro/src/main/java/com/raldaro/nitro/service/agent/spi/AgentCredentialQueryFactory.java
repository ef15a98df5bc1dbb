/*
 * Core service that builds a CredentialQuery for a given agent.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.api.credentials.CredentialQuery;

@CoreService
public interface AgentCredentialQueryFactory {
    public CredentialQuery createCredentialQuery(Agent agent);
}
