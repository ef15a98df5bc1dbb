package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Collection;

/**
 * A remote client installed on a remote machine, serving as a source of
 * information on installed agents and of packages for installing agents.
 *
 */
public interface RemoteClient {

    /**
     * Gets unique id of this remote client.
     * 
     * @return The id of the remote client.
     */
    String getId();

    /**
     * Returns the name of the adapter served by this client.
     */
    String getAdapterName();

    /**
     * Returns the host the client runs on; getDisplayName is the form meant for the user
     * interface.
     */
    String getHostName();

    /**
     * Gets a string representation of this remote client suitable to be displayed in a ui component.
     * 
     * @return a string representation of this remote client suitable to be displayed in a ui component
     */
    String getDisplayName();

    /**
     * Get the installer information for the packages available from this client.
     * 
     * @return the agent package installers available in the client
     */
    Collection<AgentPackageInstaller> getAgentPackageInstallers();

    /**
     * Get the name of the operating system of the remote client.
     * 
     * @return the name of the operating system of the remote client.
     */
    String getOSName();

    /**
     * Get the version of the operating system of the remote client. 
     * 
     * @return the version of the operating system.
     */
    String getOSVersion();

    /**
     * Get the architecture of the remote client.
     * 
     * @return the architecture of the remote client (e.g. "x86_64", "sparcv9")
     */
    String getArchitecture();

    /**
     * Get the version of the remote client.
     * 
     * @return The client's version.
     */
    String getClientVersion();

    /**
     * Get the build number, if there is one, of the remote client.
     * 
     * @return The build number.
     */
    String getClientBuildId();

    /**
     * Returns true if this client is capable of upgrading from one version to another,
     * or false otherwise.
     * 
     * @return true if this client is capable of upgrading from one version to another,
     *         or false otherwise.
     */
    boolean isUpgradable();

    /**
     * Returns true if this client is able to provide support bundles, or false otherwise.
     */
    boolean providesSupportBundles();
}
