/*
 * Core service where agent-aware credential clients register, receiving a CredentialManager in
 * return, and later unregister.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.api.credentials.CredentialManager;

@CoreService
public interface AgentCredentialManager {
    public CredentialManager registerClient(AgentAwareCredentialClient client);
    public void unregisterClient(AgentAwareCredentialClient client);
}
