package com.raldaro.nitro.service.agent.spi;

import com.raldaro.forge.data.Structure;
import com.raldaro.nitro.service.sl.interfaces.config.IPrimaryAsp;
import com.raldaro.nitro.service.sl.interfaces.config.ISecondaryAsp;

import java.util.UUID;

/**
 *
 * AgentConfigurationSnapshot is a snapshot of Agent configuration available to
 * {@link AsyncStateAgent} implementations that need to send the configuration to
 * target Agent, when the Agent is verified or installed, etc.
 *
 */
public interface AgentConfigurationSnapshot
{
    /**
     * Returns the snapshot UUID.
     *
     * @return The snapshot UUID.
     */
    UUID getSnapshotId();

    /**
     * Returns the time at which the snapshot was taken as a Unix timestamp.
     *
     * @return The reference timestamp.
     */
    long getReferenceTimestamp();

    /**
     * Returns the primary ASP specified for the Agent.
     *
     * @return The primary ASP, or null if none.
     */
    IPrimaryAsp retrievePrimaryAsp();
 
    /**
     * Returns the secondary ASPs specified for the Agent.
     *
     * @return An iterable of secondary ASPs, or null if none.
     */
    Iterable<? extends ISecondaryAsp> retrieveSecondaryAsps();

    /**
     * Returns the custom config items specified for the Agent.
     *
     * @return An iterable of custom config items, or null if none.
     */
    Iterable<? extends Structure> retrieveCustomConfiguration();
}
