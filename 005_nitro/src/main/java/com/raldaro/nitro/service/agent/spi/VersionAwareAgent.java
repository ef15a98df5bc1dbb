/*
 * Agent that also reports its own version and build identifier.
 */
package com.raldaro.nitro.service.agent.spi;

public interface VersionAwareAgent extends Agent
{
    String getAgentVersion();

    String getAgentBuildId();
}
