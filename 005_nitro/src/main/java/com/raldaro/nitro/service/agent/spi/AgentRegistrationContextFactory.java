/*
 * A core service that builds an AgentRegistrationContext for an agent from its local id, host name
 * and protocol handler.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface AgentRegistrationContextFactory {
    public AgentRegistrationContext createAgentRegistrationContext(
            String localId,
            String hostName,
            AgentProtocolHandler protocolHandler);
}
