package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Manages remote clients and their agents. Lookups by client ID may throw
 * RemoteClientNotFoundException. That exception extends IllegalArgumentException, so it is
 * unchecked, and listing it in throws clauses does not force callers to catch it. The same holds
 * for AgentInstallerNotFoundException.
 */
public interface RemoteAgentManagementService {

    /**
     * Gets a collection of all {@link RemoteClient} currently registered with the topology server instance.
     *
     * @return an immutable collection of remote clients; empty collection for none found
     */
    public Collection<RemoteClient> findAllRemoteClients();

    /**
     * Gets the default {@link RemoteClient} that was originally registered with with Nitro server instance.
     * The default remote client might not be available at a given time. This method only returns remote client
     * that was registered as the default remote client. It is up to the caller to check if the default remote
     * client is currently available or not.
     *
     * @see #getDefaultRemoteClientId()
     * @see #setDefaultRemoteClient(RemoteClient)
     * @return the default remote client; null if default remote client does not exist.
     */
    public RemoteClient findDefaultRemoteClient();

    /**
     * Gets the default remote client ID, i.e. the ID of the original remote client that was registered with the 
     * Nitro server instance. The default remote client might not be available at a given time. This method only 
     * returns the ID of remote client that was registered as the default. It is up to the caller to determine if 
     * the default remote client is currently available or not.
     *
     * @see #findDefaultRemoteClient()
     * @see #setDefaultRemoteClient(RemoteClient)
     * @return the default remote client ID; null if default remote client does not exist.
     */
    public String getDefaultRemoteClientId();

    /**
     * Sets / updates the default remote client. This will overwrite the existing default remote client.
     *
     * @see #getDefaultRemoteClientId()
     * @see #findDefaultRemoteClient()
     */
    public void setDefaultRemoteClient(RemoteClient remoteClient);

    /**
     * Gets a collection of identifiers of the types of installed agents on a remote client.
     *
     * @param clientID the id of the remote client
     * @return the collection of agent type identifiers; never null
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.RemoteClientNotFoundException if the remote client cannot be reached
     */
    public Collection<String> findInstalledAgentTypes(String clientID) throws RemoteClientNotFoundException;

    /**
     * Asynchronously gets a collection of the types of installed agents on a remote client. The returned status object
     * provides access to the operation progress and result.
     *
     * @param clientID the id of the remote client
     * @return the status of the request
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.RemoteClientNotFoundException if the remote client cannot be reached
     * @see com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL
     */
    public AsyncOperationStatusSL<Collection<AgentType>> findInstalledAgentTypesAsync(String clientID) throws RemoteClientNotFoundException;

    /**
     * Lists installed agent packages asynchronously; the result is read through the status object.
     * Being typed Collection<? extends String>, the result can be read as Strings, but nothing can
     * be added to it.
     */
    public AsyncOperationStatusSL<Collection<? extends String>> findInstalledAgentPackages(String clientID) throws RemoteClientNotFoundException;

    /**
     * Starts an uninstall on a client. The Void type parameter means the status object holds no
     * result value, only the state of the operation.
     */
    public AsyncOperationStatusSL<Void> uninstallAgentPackageAsync(String clientId, String packageId) throws RemoteClientNotFoundException;

    /**
     * Initializes an agent (or set of agents) on a remote client.
     *
     * @param clientID the id of the remote client
     * @param type the type of agent to initialize
     * @param autoInstance the name of the agent instance to initialize
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.RemoteClientNotFoundException if the remote client cannot be reached
     */
    public void initializeAgent(String clientID, String type, String autoInstance) throws RemoteClientNotFoundException;

    /**
     * Asynchronously initializes an agent (or set of agents) on a remote client. The returned status object provides
     * access to the result and progress of the initialization.
     *
     * @param clientID the id of the remote client
     * @param type the type of agent to initialize
     * @param autoInstance the name of the agent instance to initialize
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.RemoteClientNotFoundException if the remote client cannot be reached
     * @return the status of the request
     */
    public AsyncOperationStatusSL<Integer> initializeAgentAsync(String clientID, String type, String autoInstance) throws RemoteClientNotFoundException;
    
    /**
     * Gets a collection of agent packages available for installation on a remote client.
     *
     * @param installerId The name of the installer, as returned by {@link com.raldaro.nitro.service.sl.interfaces.agent.VersionInfoSL#getInstallerId()}
     * @return the collection of available package identifiers; never null. Cannot be null. Empty if none available.
     * @see InstallerInfoSL
     */
    public Collection<InstallerInfoSL> findAvailableAgentPackages(String installerId) throws AgentInstallerNotFoundException;
    
    /**
     * Gets a collection of agent packages available for installation on a remote client.
     *
     * @param includeIncompatible if false only compatible installers are returned.
     * @return the collection of available package identifiers; never null. Cannot be null. Empty if none available.
     * @see InstallerInfoSL
     */
    public Collection<InstallerInfoSL> findAvailableAgentPackages(String installerId, boolean includeIncompatible) throws AgentInstallerNotFoundException;

    /**
     * Installs an agent package on a remote client.
     *
     * @param clientID the id of the remote client
     * @param packageID the id of the package to install
     * @throws java.io.IOException on I/O operation in progress is interrupted
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.IncompatiblePackageException if the specified package is not compatible with the client
     * @throws com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService.InstallationException if the installation fails
     */
    public void installAgentPackage(String clientID, String packageID) throws IOException, IncompatiblePackageException, InstallationException, AgentInstallerNotFoundException;

    /**
     * Gets a collection of the log files available on a remote client.
     *
     * @param clientID the id of the remote client
     * @return the collection of the names of the log files
     */
    public Collection<String> listAllClientLogFiles(String clientID);

    /**
     * Downloads a file from the specified remote client. This method blocks until the file is downloaded.
     * The file is streamed to the specified destination.
     *
     * @param clientID the id of the remote client
     * @param clientFileName the name of the file accessible on the remote client to download
     * @param destination where to save the file.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public void downloadClientFile(String clientID, String clientFileName, File destination) throws IOException;

    /**
     * Downloads the remote client's file to the specified stream.
     *
     * @param clientID the id of the remote client
     * @param logFileName the name of the log file
     * @param outputStream the stream to stuff the downloaded bytes
     * @throws java.io.IOException when failed to complete the stuffing
     */
    public void retrieveAgentLogFile(String clientID, String logFileName, OutputStream outputStream) throws IOException;

    /**
     * Creates an InputStream for an existing client file.
     * @param clientID the client
     * @param clientFileName the file name
     * @return the stream.
     * @throws IOException on error
     */
    public InputStream createFileInputStream(String clientID, String clientFileName) throws IOException;

    /**
     * Get a collection of client upgrades.
     *
     * @param clientID
     * @return null or Collection<ClientUpgrade>
     */
    public Collection<ClientUpgrade> findAvailableUpgrades(String clientID);

    /**
    * Upgrades a remote client to the specified version, and waits (blocking) until
    * the upgrade is completed. If an upgrade is completed, the remote client is
    * restarted. A checked exception is thrown if the specified package does not exists,
    * or exists but compatible with despite being asked to be upgraded to.
    *
    * @param clientID the id of the remote client
    * @param packageID the id of the new package for the remote client
    * @param waitPeriod how long to wait for the remote client to come back up after restart
    * @return the status of the installation
    */
    public ClientUpgrade upgradeClient(String clientID, String packageID, long waitPeriod) throws IncompatiblePackageException, UpgradeException;

    /**
    * Upgrades a remote client to the specified version, and waits (blocking) until
    * the upgrade is completed. If an upgrade is completed, the remote client is
    * restarted. A checked exception is thrown if the specified package does not exists,
    * or exists but compatible with despite being asked to be upgraded to.
    *
    * @param clientID Client ID
    * @param packageID Package ID
    * @param packageName Package name
    * @param waitPeriod how long to wait for the remote client to come back up after restart
    * @return the status of the installation
    */
    public ClientUpgrade upgradeClient(String clientID, String packageID, String packageName, final long waitPeriod) throws IncompatiblePackageException, UpgradeException;

    /**
     * Checked, unlike the two not-found exceptions below, so callers of installAgentPackage and
     * both upgradeClient overloads must handle it. The class is final and carries only a message.
     */
    final class IncompatiblePackageException extends Exception {
        public IncompatiblePackageException(String message) {
            super(message);
        }
    }

    /**
     * Checked and final, carrying only a message. Only installAgentPackage declares it.
     */
    final class InstallationException extends Exception {
        public InstallationException(String message) {
            super(message);
        }
    }

    /**
     * Checked and final, carrying only a message. Both upgradeClient overloads declare it, so
     * callers must catch or rethrow it.
     */
    final class UpgradeException extends Exception {
        public UpgradeException(String message) {
            super(message);
        }
    }

    /**
     * Nested in an interface, so it is implicitly public and static. It is unchecked because it
     * extends IllegalArgumentException, and unlike the three checked exceptions above it is not
     * final.
     */
    static class AgentInstallerNotFoundException extends IllegalArgumentException {
        private final String mAgentInstallerId;
        /**
         * The message is built once here. For example, the ID "x" gives "Agent package installer
         * not available: x", and a null ID appears as "null".
         */
        public AgentInstallerNotFoundException(final String agentInstallerId) {
            super("Agent package installer not available: "+agentInstallerId);
            mAgentInstallerId = agentInstallerId;
        }
        /**
         * Returns the ID exactly as it was passed to the constructor, null included.
         */
        public String getAgentInstallerId() {
            return this.mAgentInstallerId;
        }
    }

    /**
     * Unchecked, via IllegalArgumentException. Throws clauses in this interface name it for
     * documentation only; the compiler does not require callers to handle it.
     */
    static class RemoteClientNotFoundException extends IllegalArgumentException {
        private final String mRemoteClientId;
        /**
         * For example, the ID "c1" gives the message "Remote client is not available: c1"; a null
         * ID prints as "null".
         */
        public RemoteClientNotFoundException(final String remoteClientId) {
            super("Remote client is not available: "+remoteClientId);
            mRemoteClientId = remoteClientId;
        }
        /**
         * Returns the constructor argument unchanged, which may be null.
         */
        public String getRemoteClientId() {
            return this.mRemoteClientId;
        }
    }
}
