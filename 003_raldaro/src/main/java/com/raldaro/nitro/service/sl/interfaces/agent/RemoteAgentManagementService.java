package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Service for managing remote clients and the agents installed through them.
 * 
 */
public interface RemoteAgentManagementService {

	/**
	 * Get the collection of RemoteClient instances available under the service domain.
	 * 
	 * @return The collection of remote clients.
	 */
	public Collection<RemoteClient> findAllRemoteClients();

    /**
     * Get a single remote client, if one is available for agent management.
     * 
     * @return the remote client
     */
	public RemoteClient findDefaultRemoteClient();

	/**
	 * Retrieves the remote client ID.
	 * <p>
     * @return the ID of the default remote client
	 */
	public String getDefaultRemoteClientId();

	/**
     * Sets the default remote client to be used in other operations if one is not specified.
     * @param remoteClient the default remote client
	 */
	public void setDefaultRemoteClient(RemoteClient remoteClient);

	/**
	 * Blocking form; the Async variant returns its result through AsyncOperationStatusSL.
	 */
	public Collection<String> findInstalledAgentTypes(String remoteClientId) throws RemoteClientNotFoundException;

	public AsyncOperationStatusSL<Collection<AgentType>> findInstalledAgentTypesAsync(
			String remoteClientId) throws RemoteClientNotFoundException;

	/**
     * Returns an asynchronous operation status object which when completed returns the list of
     * installed agent packages on the specified client.
     * @param remoteClientId the ID of the remote client
     * @return the asynchronous operation status.
	 * @throws RemoteClientNotFoundException 
	 */
	public AsyncOperationStatusSL<Collection<? extends String>> findInstalledAgentPackages(String remoteClientId) throws RemoteClientNotFoundException;

	/**
     * Uninstalls an agent package remotely.
     * @param remoteClientId the Remote Client ID
     * @param packageId the package ID
     * @return Asynchronous operation status that completes when the uninstall is complete. Caller
     *      should call {@code isSuccessful()} on the result to determine whether the uninstall
     *      was successful.
	 * @throws RemoteClientNotFoundException 
	 */
	public AsyncOperationStatusSL<Void> uninstallAgentPackageAsync( String remoteClientId, String packageId) throws RemoteClientNotFoundException;

	/**
	 * Blocking form of initializeAgentAsync.
	 */
	public void initializeAgent(String remoteClientId, String agentTypeId,
			String locale) throws RemoteClientNotFoundException;
	/**
	 * @param remoteClientId the ID of the remote client
	 * @param agentTypeId the agent type ID
	 * @param locale the locale
	 * @return An asynchronous status object; call {@code getResult()} on it
	 *  once it is complete to obtain the result.
	 * @throws RemoteClientNotFoundException 
	 */
	public AsyncOperationStatusSL<Integer> initializeAgentAsync( String remoteClientId, String agentTypeId, String locale) throws RemoteClientNotFoundException;

	/**
	 * Returns only compatible packages, while the overload can include incompatible ones.
	 */
	public Collection<InstallerInfoSL> findAvailableAgentPackages(String remoteClientId);

	/**
	 * When includeIncompatible is true, packages that do not match the client's platform are also
	 * listed.
	 */
	public Collection<InstallerInfoSL> findAvailableAgentPackages(String remoteClientId, boolean includeIncompatible)
			throws AgentInstallerNotFoundException;

	/**
	 * Initiate remote installation of the specified package.
     * @param remoteClientId the ID of the remote client
	 * @param agentPackageId id of the agent package to install
     * @throws IOException if any I/O-based problem is encountered
     * @throws IncompatiblePackageException if the agent package is not compatible with the installer.
     * @throws InstallationException if the installation fails.
	 * @throws AgentInstallerNotFoundException 
	 */
	public void installAgentPackage( String remoteClientId, String agentPackageId)
		throws IOException, IncompatiblePackageException, InstallationException, AgentInstallerNotFoundException;

	/**
	 * List all log files on the remote client.
     * @param remoteClientId the ID of the remote client
     * @return collection containing the log file names.
	 */
	public Collection<String> listAllClientLogFiles( String remoteClientId);

	/**
     * Download the files matching a glob pattern into the destination path.
     * @param remoteClientId the ID of the remote client
     * @param globPattern the glob pattern naming source files on the remote client
     * @param destinationPath the path to receive the transferred file
     * @throws IOException if any I/O-based problem is encountered
	 */
	public void downloadClientFile(
			String remoteClientId, 
			String globPattern,
			File destinationPath) throws IOException;

	/**
	 * Downloads a log file from the remote client.
     * @param remoteClientId the ID of the remote client
     * @param fileName name indicating which file to retrieve
	 * @param out output stream to receive the file
     * @throws IOException if any I/O-based problem is encountered
	 */
	public void retrieveAgentLogFile(String remoteClientId, String fileName, OutputStream out)
		throws IOException;

	/**
	 * Provides an input stream to a file on the remote client.
     * @param remoteClientId the ID of the remote client
     * @param filePath the path of the file to open
     * @throws IOException if the file cannot be opened
     */
	public InputStream createFileInputStream(String remoteClientId, String filePath) throws IOException;

	/**
     * Returns a list of upgrades for the remote client.
     * @param remoteClientId the ID of the remote client
     * @return the list of upgrade options available on the remote client
	 */
	public Collection<ClientUpgrade> findAvailableUpgrades(String remoteClientId);

	/**
	 * Upgrades to the exact version and build given; the other overload takes a version only. The
	 * wait is bounded by timeoutSeconds.
	 */
	public ClientUpgrade upgradeClient(String remoteClientId, String version,
			String buildId, long timeoutSeconds) 
		throws IncompatiblePackageException, UpgradeException;

	/**
	 * Upgrade the remote client to the specified version.
	 * 
     * @param remoteClientId the ID of the remote client
	 * @param version The desired version for upgrading the client.
	 * @param timeoutSeconds how long to wait, in seconds
	 * 
	 * @return The new version and build ID of the client.
	 */
	public ClientUpgrade upgradeClient(String remoteClientId, String version, long timeoutSeconds)
		 throws IncompatiblePackageException, UpgradeException;

    /**
     * Exception thrown when an agent installer can't be found.
     *
     */
    public class AgentInstallerNotFoundException extends IllegalArgumentException {
        
        /**
         * Unchecked, since it extends IllegalArgumentException; the missing ID is kept for
         * callers.
         */
        public AgentInstallerNotFoundException(String agentInstallerId) {
            super("Agent package installer not available: " + agentInstallerId);
            mAgentInstallerId = agentInstallerId;
        }

        public String getAgentInstallerId() {
            return mAgentInstallerId;
        }

        private final String mAgentInstallerId;
    }
    
    /**
     * Exception thrown when an agent package is not compatible.
     *
     */
    final class IncompatiblePackageException extends Exception {
        /**
         * Checked exceptions, which callers of the install and upgrade methods must handle.
         */
        public IncompatiblePackageException(String message) {
            super(message);
        }
    }

    /**
     * Exception thrown when an installation fails.
     *
     */
    final class InstallationException extends Exception {
        public InstallationException(String message) {
            super(message);
        }
    }

    final class UpgradeException extends Exception {
        public UpgradeException(String message) {
            super(message);
        }
    }

    /**
     * Unchecked, although several methods declare it; callers get the missing ID from
     * getRemoteClientId.
     */
    public class RemoteClientNotFoundException extends IllegalArgumentException {
        public RemoteClientNotFoundException(String remoteClientId) {
            super("Remote client is not available: " + remoteClientId);
            mRemoteClientId = remoteClientId;
        }

        public String getRemoteClientId() {
            return mRemoteClientId;
        }

        private final String mRemoteClientId;
    }
}
