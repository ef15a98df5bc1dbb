package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * The remote agent/client manager interface.
 */
public interface RemoteAgentManagementService {

    /**
     * Checked exceptions, so callers of installAgentPackage and upgradeClient must handle them.
     * They carry only a message.
     */
    public static final class IncompatiblePackageException extends Exception
    {
        public IncompatiblePackageException(String message) {super(message);}
    }
    public static final class InstallationException extends Exception
    {
        public InstallationException(String message) {super(message);}
    }

    public static final class UpgradeException extends Exception
    {
        public UpgradeException(String message) { super(message); }
    }

    /**
     * Thrown when if the remote client is not associated with the cluster. Either the
     * remoteClientId is invalid, or that remote client has not connected to this cluster.
     */
    class RemoteClientNotFoundException extends IllegalArgumentException
    {
        /**
         * Kept alongside the message so handlers can report or retry with the client ID without
         * parsing the text.
         */
        private final String mRemoteClientId;

        public RemoteClientNotFoundException(String remoteClientId) {
            super("Remote client is not available: " + remoteClientId);
            mRemoteClientId = remoteClientId;
        }

        public String getRemoteClientId() {
            return mRemoteClientId;
        }
    }

    /**
     * Unchecked, like RemoteClientNotFoundException, because it extends IllegalArgumentException.
     * A catch of IllegalArgumentException placed before it will swallow it.
     */
    class AgentInstallerNotFoundException extends IllegalArgumentException
    {
        /**
         * Kept so handlers can get the missing installer ID without parsing the message.
         */
        private final String mAgentInstallerId;

        public AgentInstallerNotFoundException(String agentInstallerId) {
            super("Agent package installer not available: " + agentInstallerId);
            mAgentInstallerId = agentInstallerId;
        }

        public String getAgentInstallerId() {
            return mAgentInstallerId;
        }
    }

    /**
     * Gets all known remote clients.
     *
     * @return return connected remote clients
     */
    Collection<RemoteClient> findAllRemoteClients();

    /**
     * Gets the agent types of the adapters that that specified client has installed.
     *
     * @param remoteClientId
     * @return list of agent types.
     */
    Collection<String> findInstalledAgentTypes(String remoteClientId) throws RemoteClientNotFoundException;


    /**
     * Initializes (discovers) and agent type on the specified remote client.
     *
     * @param remoteClientId
     * @param typeId
     * @param name
     */
    void initializeAgent(String remoteClientId, String typeId, String name) throws RemoteClientNotFoundException;

    /**
     * Initializes (discovers) and agent type on the specified remote client.
     *
     * @param remoteClientId
     * @param typeId
     * @param name
     */
    AsyncOperationStatusSL<Integer> initializeAgentAsync(String remoteClientId, String typeId, String name) throws RemoteClientNotFoundException;

    /**
     * Gets all known agent packages that are available for installation on the specified remote client.
     *
     * @param remoteClientId - agent installer client ID
     * @return agent packages that can be installed
     */
    Collection<InstallerInfoSL> findAvailableAgentPackages(String remoteClientId);

    /**
     * Gets all known agent packages that are compatible (or not, depending to parameter 'includeAll'
     * with the specified remote client.
     *
     * @param remoteClientId agent installer client ID
     * @param includeAll if set to true all agent packages are returned regardless to compatibility
     * @return agent packages installation information
     * @throws AgentInstallerNotFoundException when there is no such agent installer
     */
    Collection<InstallerInfoSL> findAvailableAgentPackages(String remoteClientId, boolean includeAll) throws AgentInstallerNotFoundException;

    /**
     * Installs an agent package on the specified remote client.
     *
     * @param remoteClientId agent installer client ID
     * @param packageId unique agent package ID
     * @throws IOException
     * @throws IncompatiblePackageException
     * @throws InstallationException
     * @throws AgentInstallerNotFoundException
     */
    void installAgentPackage(String remoteClientId, String packageId)
        throws IOException, IncompatiblePackageException, InstallationException,
               AgentInstallerNotFoundException;

    /**
     * Retrieves the list of all client log files.
     *
     * @param remoteClientId ID of the client from which to request the log files
     * @return the local names of all client log files that are found
     * @throws IllegalStateException if the associated adapter does not support this operation
     */
    Collection<String> listAllClientLogFiles(String remoteClientId);

    /**
     * Requests that a client transfer a file and write it into the given
     * destination file.
     *
     * @param remoteClientId the ID of the remote client to send the file.
     * @param fileName       the name of the file to get back.
     * @param destination    the destination for the file.
     * @throws IOException If the file cannot be read.
     */
    void downloadClientFile(final String remoteClientId,
                                   final String fileName,
                                   final File destination) throws IOException;

    /**
     * Requests that a client transfer a log file and write it into the given
     * OutputStream.
     *
     * @param remoteClientId the ID of the remote client to set the log file.
     * @param fileName       the name of the file to get back.
     * @param output         the output stream to write the log to.
     * @throws IOException If the log cannot be read
     */
    void retrieveAgentLogFile(String remoteClientId, String fileName, OutputStream output) throws IOException;

    /**
     * Creates an InputStream for a remote file that was posted for transfer to a client. The
     * returned stream should be closed by the user once they are done with the stream, to
     * indicate that cleanup can safely be performed.
     *
     * @param remoteClientId the ID of the remote client
     * @param fileName the name of the file to be used
     * @return a stream that reads data for the transferred file
     * @throws java.io.FileNotFoundException if the file has not been posted to the remote client
     * @throws IOException if an I/O error occurs
     */
    InputStream createFileInputStream(String remoteClientId, String fileName) throws IOException;

    /**
     * Retrieves the list of available upgrades for the given client.
     *
     * @param remoteClientId
     * @return The available upgrades.
     */
    Collection<ClientUpgrade> findAvailableUpgrades(String remoteClientId);    

    /**
     * Performs an agent upgrade, blocking for up to the timeout.
     *
     * @param clientId client on which the upgrade should be performed
     * @param version  version of the upgrade package to install
     * @param buildId  optional build ID of the upgrade package
     * @param timeout  maximum time in milliseconds to wait for the upgrade
     * @throws IllegalArgumentException if the specified client cannot be found
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.UpgradeException if the upgrade was not completed in a usable state 
     *                 either within the allowed timeout or due to an error in the package or contents
     */
    ClientUpgrade upgradeClient(String clientId, String version, String buildId, long timeout) throws IncompatiblePackageException, UpgradeException;

    /**
     * Performs an agent/client upgrade, blocking for up to the given timeout.
     *
     * @param clientId client on which the upgrade should be performed
     * @param version  version of the upgrade package to install
     * @param timeout  maximum time in milliseconds to wait for the upgrade
     * @throws IllegalArgumentException if the specified client cannot be found
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.UpgradeException if the upgrade was not completed in a usable state
     *                 either within the allowed timeout or due to an error in the package or contents
     */
    ClientUpgrade upgradeClient(String clientId, String version, long timeout) throws IncompatiblePackageException, UpgradeException;
}
