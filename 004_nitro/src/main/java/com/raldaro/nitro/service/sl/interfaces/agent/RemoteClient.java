package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Collection;

/**
 * A remote client with which the server can interact and which can install agent packages.
 */
public interface RemoteClient {

    /**
     * The ID for this remote client.
     * @return The ID for this remote client
     */
    String getId();

    /**
      * The name of the adapter to which this client is associated.
      * @return The name of the adapter to which this client is associated.
      */
     String getAdapterName();

    /**
     * The hostname of this client.
     * @return The hostname of this client
     */
    String getHostName();

    /**
     * The name of this client.
     * @return The name of this client
     */
    String getDisplayName();


    /**
     * Gets the agent package installers that are exposed by this remote client.
     *
     * @return the collection of package installers
     */
    Collection<AgentPackageInstaller> getAgentPackageInstallers();

    /**
     * The name of the OS on which this client runs.
     * @return The name of the OS on which this client runs
     */
    String getOSName();

    /**
     * The version of the OS on which this client runs.
     * @return The version of the OS on which this client runs
     */
    String getOSVersion();

    /**
     * The architecture on which this client runs.
     * @return The architecture on which this client runs
     */
    String getArchitecture();

    /**
     * The version of this client.
     * @return The version of this client
     */
    String getClientVersion();

    /**
     * The build ID of this client.
     * @return The build ID of this client
     */
    String getClientBuildId();

    /**
     * Whether this client is upgradable.
     * @return True if this is client is upgradable
     */
    boolean isUpgradable();
}
