package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Collection;

/**
 * Represents a remote client connected to Foglight and is managed by an
 * appropriate client adapter.
 */
public interface RemoteClient
{

	/**
	 * Returns the id of this instance, using the same rules as
	 * EntityInfo.getName(), but without Unicode support (i.e. the ID always
	 * contains ASCII chars only).
	 * 
	 * @return The ID of this instance.
	 */
	public String getId();

	/**
	 * Returns the name of the client (such as Agent name) adapter that controls
	 * interaction between the server and the remote client.
	 * 
	 * @return the name of the associated remote client adapter, never null.
	 */
	public String getAdapterName();

	/**
	 * Returns the host/machine name where the remote client is running.
	 * 
	 * @return the name of the host/machine, can return null if not supported.
	 */
	public String getHostName();

	/**
	 * Returns a display name for the RemoteClient
	 * 
	 * @see EntityInfo#getName()
	 */
	public String getDisplayName();

	/**
	 * Returns the AgentPackageInstalle supported by the underlying remote client
	 */
	public Collection<AgentPackageInstaller> getAgentPackageInstallers();

	/**
	 * Returns the name of the Operating System of the system where the remote client is running.
	 * 
	 * @return OS Name. Example. Windows NT</br> Ex: Linux(uname) Ex: Windows(for
	 *         Windows NT getProperty("os.name") == "Windows NT")
	 */
	public String getOSName();

	/**
	 * Returns the version of the Operating System of the system where the remote client is running.
	 * 
	 * @return OS Version. Example: 5.0 (For Windows NT 5.0)</br> Ex:
	 *         2.4.21-47<br/> Ex: 5.0
	 * 
	 */
	public String getOSVersion();

	/**
	 * Returns the processor architecture of the system where the remote client is running.
	 * 
	 * @return Processor Arch. Example: x86</br> Ex: x64 (x86_64)
	 */
	public String getArchitecture();

	/**
	 * Returns the version of the remote client.
	 * This value should match with the numbering used in
	 * {@link ClientUpgrade methods}
	 * 
	 * @return the version number of this remote client in a package-dependent
	 *         notation, never null
	 */
	public String getClientVersion();

	/**
	 * Returns the build identifier of the remote client.
	 * 
	 * @return the build identifier of this remote client
	 */
	public String getClientBuildId();

	/**
	 * Returns an indication as whether the remote client can be upgraded.
	 * 
	 * @return a boolean indicating whether or not the app can be upgraded. If
	 *         this is false, then calling the
	 *         {@link RemoteAgentManagementService#upgradeClient} method will
	 *         fail.
	 */
	public boolean isUpgradable();

	/**
	 * Returns an indication as whether the remote client can be restarted.
	 * 
	 * @return a boolean indicating whether the remote client can be restarted.
	 *         A remote client that does not support restarting is not guaranteed to
	 *         work at all after an upgrade.
	 */
	public boolean isRestartable();

	/**
	 * Returns true if the remote client provides support bundles. It is
	 * possible to download the corresponding Support Bundles only
	 * from the clients, which provide them.
	 */
	public boolean providesSupportBundles();

}
