/*
 * Read-only view of an agent's identity, type, display name and host.
 */
package com.raldaro.nitro.extension.agent;

public interface AgentInfo {

    int getAgentId();

    String getAgentNamespace();

    String getAdapterName();

    String getAgentName();

    String getAgentType();

    String getDisplayName();

    String getHostName();

}
