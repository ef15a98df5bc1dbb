package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Collection;

/**
 * Provides operations for managing packages.
 */
public interface AgentPackageInstaller extends EntityInfo
{
	/**
	 * Returns a unique, long-lived identifier for this instance; differs from
	 * {@link EntityInfo#getName()} in that the value will be identical across
	 * Foglight restarts (vs. IDs which are in-memory only and are not guaranteed
	 * to persist across restarts)
	 * 
	 * @return A unique identifier for this instance
	 */
	@Override
	String getId();

	/**
	 * Returns the display name to use for the AgentPackageInstaller
	 * 
	 * @see EntityInfo#getName()
	 */
	@Override
	String getName();

	/**
	 * Returns the name of the Operating System of the system that the AgentPackageInstaller represents
	 * 
	 * @return OS Name. Example. Windows NT
	 */
	String getOSName();

	/**
	 * Returns the version of the Operating System of the system that the AgentPackageInstaller represents
	 * 
	 * @return OS Version. Example: 5.0 (For Windows NT 5.0)
	 */
	String getOSVersion();

	/**
	 * Returns the processor architecture of the system that the AgentPackageInstaller represents
	 * 
	 * @return Processor Arch. Example: x86
	 */
	String getArchitecture();

	/**
	 * Returns the installed locales on the client that can be installed on remote client, if the removeClientInstaller can be configured with locales.
	 * If the remote client has no packages installed or removeClientInstaller has disabled the ability for packages to be installed on remote client, an empty collection should be returned.
	 * 
	 * For example, if agentInstaller locales {"en", "ja"} are installed on some remoteClient: Collection<String> ["en","ja"]
	 * 
	 * @return the installed locales on this agentInstaller that can be configured for remote client. never return null
	 */
	Collection<String> getLocales();

	/**
	 * Returns the associated remote client
	 */
	RemoteClient getRemoteClient();

}
