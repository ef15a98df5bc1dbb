/*
 * Core service that builds a CredentialEvent for a given agent.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.api.credentials.CredentialEvent;

@CoreService
public interface AgentCredentialEventFactory {
    public CredentialEvent createEvent(Agent agent);
}
