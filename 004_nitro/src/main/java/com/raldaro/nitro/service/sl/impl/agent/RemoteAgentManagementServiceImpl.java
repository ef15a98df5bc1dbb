/*
 * Looks up remote agent clients through the agent manager MBean and lets callers list them,
 * initialize agents, install agent packages, read diagnostic files and upgrade clients. Each
 * operation first resolves a client or installer ID by scanning the MBean's handler queries and
 * comparing IDs built from host name and local ID, then hands off to the matching remote handler,
 * waiting with a bounded timeout where the remote side works asynchronously. The
 * permission-annotated public methods are wrappers: when the JBoss AOP class or instance advisor
 * holds interceptors, the wrapper packs the arguments into a nested MethodInvocation subclass
 * whose invokeNext walks the chain and finally calls the matching $aop method, and otherwise it
 * calls that method directly. Both setters must be called before any operation, because the
 * lookups read the injected MBean and repository.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.AgentUtil;
import com.raldaro.nitro.service.agent.AsyncOperationStatus;
import com.raldaro.nitro.service.agent.AsyncOperationSupport;
import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteDiagnosticService;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.agent.spi.RemoteManagerBase;
import com.raldaro.nitro.service.agent.spi.RemoteUpgradeHandler;
import com.raldaro.nitro.service.agent.spi.VersionAware;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerUtil;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.installer.InstallerInfoImpl;
import com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL;
import com.raldaro.nitro.service.sl.interfaces.agent.ClientUpgrade;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerRepositoryServiceSL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.MethodInvocation;

public class RemoteAgentManagementServiceImpl implements RemoteAgentManagementService, Advised {
  private static final LogCategory CAT = LogCategory.getInstance(RemoteAgentManagementServiceImpl.class);

  // Maximum time to wait for an agent package installation to complete (one hour).
  private static final long AGENT_PKG_INTALLATION_TIMEOUT = 60 * 60 * 1000;

  /**
   * 60 × 1000 = 60000, passed as the wait limit when listAvailableUpgrades waits for the remote
   * upgrade query to finish.
   */
  private static final long DEFAULT_ASYNC_OPER_WAIT_TIMEOUT = 60 * 1000;

  /**
   * Every handler lookup in this class starts with a query on this MBean, so a call made before
   * setAgentManagerMBean fails with a NullPointerException.
   */
  private AgentManagerMBean mAgentManagerMBean;
  /**
   * Read only by the agent package methods: it supplies the installer catalogue, the per-package
   * InstallerInfoSL and the package byte stream.
   */
  private InstallerRepositoryServiceSL mInstallerRepositoryService;

  public void setAgentManagerMBean(AgentManagerMBean agentManagerMBean) {
    mAgentManagerMBean = agentManagerMBean;
  }

  public void setInstallerRepositoryService(InstallerRepositoryServiceSL installerRepositoryService) {
    mInstallerRepositoryService = installerRepositoryService;
  }

  /**
   * Gets or creates the RemoteClientImpl for the handler's home in the shared map, so the three
   * handler passes of findAllRemoteClients merge onto one entry per client. It then records
   * version and adapter details taken from the component. The entry is returned so the caller can
   * add more state to it.
   */
  private static RemoteClientImpl addRemoteClient(RemoteAgentHome rh, Map<String, RemoteClientImpl> clients, Object clientCompoment) {
    // Host name plus local ID form the map key; the same composition identifies clients in every
    // find method below, so these IDs must agree with RemoteClientImpl.getRemoteClientId.
    String key = RemoteClientImpl.getRemoteClientId(rh.getHostName(), rh.getLocalId());
    RemoteClientImpl rc = clients.get(key);
    if (rc == null) {
      rc = new RemoteClientImpl(rh);
      clients.put(key, rc);
    }

    // Components that do not implement VersionAware leave the client's version untouched.
    if (clientCompoment instanceof VersionAware) {
      VersionAware v = (VersionAware) clientCompoment;
      String version = v.getVersion();
      String build = v.getBuildId();
      // The first VersionAware component to arrive sets version and build, as long as both are
      // still null. For example, a component reporting 5.0 and build 12 sets them, and a later one
      // reporting 5.1 counts as a mismatch. A later component with a null version or build is not
      // compared on that field.
      if (rc.getClientVersion() == null && rc.getClientBuildId() == null) {
        rc.setVersionInfo(version, build);
      } else if ((version != null && !version.equals(rc.getClientVersion())) ||
        (build != null && !build.equals(rc.getClientBuildId()))) {
        // logOnce keys on the message name, so a mismatch is reported once rather than on every
        // findAllRemoteClients call. The second message adds the component class and both version
        // pairs for diagnosis.
        CAT.logOnce("clientCompomentVersionMismatch", new Object[]{rc.getId()});
        CAT.logOnce("clientCompomentVersionMismatchInfo", new Object[]{rc.getId(), v.getClass(), version, build,
          rc.getClientVersion(), rc.getClientBuildId()});
      }
    }

    // The adapter name is the simple class name of the protocol handler; when several
    // RemoteManagerBase components share a client, the last one processed wins.
    if (clientCompoment instanceof RemoteManagerBase) {
      rc.setAdapterName(((RemoteManagerBase) clientCompoment).getProtocolHandler().getSimpleName());
    }

    return rc;
  }

  /**
   * Lists all monitored remote clients. This method finds all remote clients referenced by RemoteInstallerHandlers,
   * RemoteAgentManagers and RemoteUpgradeHandlers.
   */
  @SuppressWarnings({ "unchecked" })
  public Collection<RemoteClient> findAllRemoteClients() {
    // Keyed by remote client ID. HashMap iteration order decides the order of the returned
    // collection, so callers get no defined ordering.
    Map<String, RemoteClientImpl> clients = new HashMap<>(4);

    // Only installer handlers contribute agent package installers and platform info, so a client
    // seen only through managers or upgrade handlers has neither.
    for (RemoteInstallerHandler ri : mAgentManagerMBean.queryAllRemoteInstallerHandlers()) {
      RemoteAgentHome rh = ri.getRemoteAgentHome();

      RemoteClientImpl rc = addRemoteClient(rh, clients, ri);

      // One AgentPackageInstallerImpl per installer handler; its ID combines the client ID with
      // the handler name, which is what findRemoteInstaller later matches against.
      rc.addAgentPackageInstaller(new AgentPackageInstallerImpl(rc, ri.getName(), ri.getPlatformInfo()));

      // With several installer handlers on one client, the platform info of the last one iterated
      // is kept.
      rc.setPlatformInfo(ri.getPlatformInfo());
    }

    // This pass only registers the client and its version and adapter details; the returned
    // RemoteClientImpl is not needed.
    for (RemoteAgentManager rm : mAgentManagerMBean.queryAllRemoteManagers()) {
      RemoteAgentHome rh = rm.getRemoteHomeId();

      addRemoteClient(rh, clients, rm);
    }

    for (RemoteUpgradeHandler ruh : mAgentManagerMBean.queryAllRemoteUpgradeHandlers()) {
      RemoteAgentHome rh = ruh.getRemoteHomeId();

      RemoteClientImpl rc = addRemoteClient(rh, clients, ruh);
      // The flag is only ever set to true, so a client counts as upgradable if any one of its
      // upgrade handlers says so.
      if (ruh.isUpgradable()) {
        rc.setUpgradable(true);
      }
    }

    // The values are copied into a new list before being wrapped, so the result does not see later
    // changes to the local map.
    Collection<RemoteClient> res = new ArrayList<>(clients.values());
    return Collections.unmodifiableCollection(res);
  }

  /**
   * Scans every manager rather than using a cached map, so a stale or unknown ID is rejected. The
   * first manager whose built ID equals remoteClientId wins. When none matches it throws
   * RemoteClientNotFoundException instead of returning null, so callers need no null check.
   */
  private RemoteAgentManager findRemoteManager(String remoteClientId) {
    // We want to get all managers from the MBean to verify that the specified client ID is actually valid.
    RemoteAgentManager remoteManager = null;
    for (RemoteAgentManager rm : mAgentManagerMBean.queryAllRemoteManagers()) {
      RemoteAgentHome rh = rm.getRemoteHomeId();
      if (RemoteClientImpl.getRemoteClientId(rh.getHostName(), rh.getLocalId()).equals(remoteClientId)) {
        remoteManager = rm;
        break;
      }
    }

    if (remoteManager == null) {
      throw new RemoteClientNotFoundException(remoteClientId);
    }

    return remoteManager;
  }

  /**
   * Uses the same first-match scan as findRemoteManager, but over the diagnostic services. A
   * missing service is reported as IllegalArgumentException, which is the exception the file and
   * log methods below pass on for an unknown client.
   */
  private RemoteDiagnosticService findRemoteDiagnosticService(String remoteClientId) {
    RemoteDiagnosticService diag = null;
    for (RemoteDiagnosticService ds : mAgentManagerMBean.queryAllDiagnosticServices()) {
      RemoteAgentHome rh = ds.getRemoteHomeId();
      if (RemoteClientImpl.getRemoteClientId(rh.getHostName(), rh.getLocalId()).equals(remoteClientId)) {
        diag = ds;
        break;
      }
    }

    if (diag == null) {
      throw new IllegalArgumentException("Remote diagnostic service is not available: " + remoteClientId);
    }

    return diag;
  }

  /**
   * Resolves an installer ID of the form produced by
   * AgentPackageInstallerImpl.getAgentPackageInstallerId (client ID plus handler name) back to its
   * handler. An unmatched ID throws AgentInstallerNotFoundException.
   */
  private RemoteInstallerHandler findRemoteInstaller(String agentPackageInstallerId) {
    RemoteInstallerHandler installer = null;
    for (RemoteInstallerHandler ri : mAgentManagerMBean.queryAllRemoteInstallerHandlers()) {
      RemoteAgentHome rh = ri.getRemoteAgentHome();
      if (AgentPackageInstallerImpl.getAgentPackageInstallerId(RemoteClientImpl.getRemoteClientId(rh.getHostName(), rh.getLocalId()),
        ri.getName()).equals(agentPackageInstallerId)) {
        installer = ri;
        break;
      }
    }

    if (installer == null) {
      throw new AgentInstallerNotFoundException(agentPackageInstallerId);
    }

    return installer;
  }

  /**
   * Unlike the other lookups, this one returns null for an unknown client. listAvailableUpgrades
   * turns that null into an empty list, so the upgrade paths end in an empty result or
   * IncompatiblePackageException rather than a NullPointerException.
   */
  private RemoteUpgradeHandler findRemoteUpgradeHandler(String remoteClientId) {
    for (RemoteUpgradeHandler ruh : mAgentManagerMBean.queryAllRemoteUpgradeHandlers()) {
      RemoteAgentHome rh = ruh.getRemoteHomeId();
      if (RemoteClientImpl.getRemoteClientId(rh.getHostName(), rh.getLocalId()).equals(remoteClientId)) {
        return ruh;
      }
    }

    return null;
  }

  /**
   * Resolves the manager (throwing for an unknown client) and copies its installed agent types
   * into a HashSet, so duplicates collapse and the order is not defined. The result is an
   * unmodifiable view of that copy.
   */
  @SuppressWarnings({ "unchecked" })
  public Collection<String> findInstalledAgentTypes(String remoteClientId) {
    RemoteAgentManager remoteManager = findRemoteManager(remoteClientId);

    Collection<String> res = new HashSet<>(remoteManager.getInstalledAgentTypes());
    return Collections.unmodifiableCollection(res);
  }

  /**
   * Unwrapped body of initializeAgent; the wrapper or the invocation's invokeNext calls it once
   * all interceptors have run.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public void com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$initializeAgent$aop(String remoteClientId, String agentType, String agentNameHint) {
    RemoteAgentManager remoteManager = findRemoteManager(remoteClientId);

    // AgentUtil reports failure by returning 0; any other value is an agent ID, which this method
    // discards.
    int agentId = AgentUtil.initializeAgent(remoteManager, agentType, agentNameHint, 0L);
    // The error message joins type, name hint and client, for example "Agent initialization
    // failed: typeA/hintB on host:1".
    if (agentId == 0) {
      throw new RuntimeException("Agent initialization failed: " + agentType + "/" + agentNameHint + " on " + remoteClientId);
    }
  }

  /**
   * Unwrapped body of initializeAgentAsync; it starts the initialization and returns without
   * waiting for it.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public AsyncOperationStatusSL<Integer> com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$initializeAgentAsync$aop(String remoteClientId, String agentType, String agentNameHint) {
    RemoteAgentManager remoteManager = findRemoteManager(remoteClientId);

    AsyncOperationStatus<Integer> os = AgentUtil.initializeAgentAsync(remoteManager, agentType, agentNameHint);
    // The AgentUtil status is wrapped in the service-layer status type, so callers poll the
    // agent's result through AsyncOperationStatusSL.
    return new AsyncOperationStatusSLImpl<>(os);
  }

  /**
   * Keeps the platform filter on: only packages that match the installer's OS, version and
   * architecture are listed.
   */
  public Collection<InstallerInfoSL> findAvailableAgentPackages(String agentInstallerId) {
    return findAvailableAgentPackages(agentInstallerId, false);
  }

  /**
   * Filters the whole repository catalogue in two steps: the package type must be accepted by the
   * installer, then, unless ignorePlatformInfo is true, the package must match the installer's
   * platform. An unknown installer ID throws before the repository is read.
   */
  @SuppressWarnings({ "unchecked" })
  public Collection<InstallerInfoSL> findAvailableAgentPackages(String agentInstallerId, boolean ignorePlatformInfo) {
    RemoteInstallerHandler installer = findRemoteInstaller(agentInstallerId);
    PlatformInfo pi = installer.getPlatformInfo();

    List<InstallerInfoSL> res = new ArrayList<>();
    List<InstallerInfoSL> pkg = mInstallerRepositoryService.listInstallers();
    for (InstallerInfoSL info : pkg) {
      // The Installer descriptor is only reachable through InstallerInfoImpl, so other
      // implementations are logged as unexpected and left out of the result rather than failing
      // the whole listing.
      if (!(info instanceof InstallerInfoImpl)) {
        CAT.errorUnexpected("Unexpected installer class: " + info.getClass().getName());
        continue;
      }

      Installer agentPkg = ((InstallerInfoImpl) info).getInstaller();
      if (!InstallerUtil.matches(agentPkg, installer.getAcceptedInstallerTypes())) {
        continue;
      }

      // When ignorePlatformInfo is true, pi is never read, so the platform check is skipped
      // entirely.
      if (ignorePlatformInfo || InstallerUtil.matches(agentPkg, pi.getOSName(), pi.getOSVersion(), pi.getArchitecture())) {
        res.add(info);
      }
    }

    return Collections.unmodifiableCollection(res);
  }

  /**
   * Unwrapped body of installAgentPackage. It checks the package type, streams the package to the
   * remote installer, waits up to the listener's timeout and turns each non-success outcome into
   * an InstallationException. The input stream is closed in every outcome.
   */
  @SuppressWarnings({ "ThrowFromFinallyBlock", "unchecked" })
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public void com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$installAgentPackage$aop(String agentInstallerId, String agentPackageId)
    throws IOException, IncompatiblePackageException, InstallationException {
    // The installer is resolved first, so an unknown installer ID throws before the repository is
    // asked for the package.
    RemoteInstallerHandler installer = findRemoteInstaller(agentInstallerId);

    // NOTE: The package type is verified here on the server side; a platform mismatch is only logged and left to
    // the remote handler to decide.
    InstallerInfoSL info = mInstallerRepositoryService.getInstallerInfo(agentPackageId);
    // Only InstallerInfoImpl exposes the Installer descriptor needed below, so any other class
    // aborts with IllegalStateException.
    if (!(info instanceof InstallerInfoImpl)) {
      CAT.errorUnexpected("Unexpected installer class: " + info.getClass().getName());
      throw new IllegalStateException("Unexpected installer class: " + info.getClass().getName());
    }

    Installer agentPkg = ((InstallerInfoImpl) info).getInstaller();
    PlatformInfo pi = installer.getPlatformInfo();

    // A rejected package type is a hard failure, unlike the platform check below, which only logs.
    if (!InstallerUtil.matches(agentPkg, installer.getAcceptedInstallerTypes())) {
      throw new IncompatiblePackageException("Package type is not accepted by the installer: " + agentPkg.getType());
    }

    // A platform mismatch is logged with the host and both platform triples, and installation
    // continues.
    if (!InstallerUtil.matches(agentPkg, pi.getOSName(), pi.getOSVersion(), pi.getArchitecture())) {
      CAT.log("platformInfoMismatch", new Object[]{agentPackageId, installer.getRemoteAgentHome().getHostName(),
        agentPkg.getOs(), agentPkg.getOsVersion(), agentPkg.getArch(), pi.getOSName(), pi.getOSVersion(), pi.getArchitecture()});
    }

    // Obtain the installer input stream (will be closed at the end of the method).
    InputStream is = mInstallerRepositoryService.getInstaller(agentPackageId);
    // Everything that uses the stream is inside this try, so the finally block closes it after a
    // success, an exception or a timeout.
    try {
      // Start installation.
      InstallationStatusListenerImpl listener = new InstallationStatusListenerImpl();
      // The listener is passed in so the handler can signal completion; the returned status object
      // is read again after the wait, which relies on the handler updating that same object.
      RemoteInstallerHandler.InstallationStatus status = installer.installPackage(agentPkg.getType(), agentPkg.getName(), is, listener);

      // Wait until installation completes (but not too long).
      if (!status.isComplete()) {
        // Waits only when the status is not already complete; the listener returns at once if
        // completion was signalled before this call, or else blocks for at most one hour.
        try {
          listener.waitForCompletion();
        } catch (InterruptedException ex) {
          CAT.ignoreException("install package wait interrupted: " + ex, ex);
        }
      }

      // Cancellation is checked first, so a cancelled installation is reported as cancelled rather
      // than as still in progress.
      if (status.isCancelled()) {
        throw new InstallationException("Installation has been cancelled");
      }

      // Reached when the one-hour wait ran out, or the wait was interrupted, before the handler
      // finished.
      if (!status.isComplete()) {
        // Something went wrong - waited for too long
        throw new InstallationException("Installation is still in progress");
      }

      // Both checks above have passed, so the status is complete and not cancelled, and only the
      // success flag decides the outcome.
      if (!status.isSuccessful()) {
        // Error message has to be provided by the remote status.
        try {
          // The throw sits inside the try so that a status implementation lacking getStatusMessage
          // raises AbstractMethodError, which falls back to a generic message. The
          // InstallationException itself is not caught here and propagates.
          throw new InstallationException(status.getStatusMessage());
        } catch (AbstractMethodError e) {
          CAT.ignoreException("Old version of InstallationStatus did not have method getStatusMethod.", e);
          throw new InstallationException("Installation unsuccessful");
        }
      }

      // Logged only after every check has passed, so this message confirms a complete, successful
      // installation.
      CAT.log("installAgentPackageSuccess", new Object[]{agentPackageId, agentInstallerId});
    } finally {
      // If close throws, its IOException replaces any exception already propagating from the try
      // block.
      is.close();
    }
  }

  /**
   * Unwrapped body of listAllClientLogFiles; an unknown client fails in the lookup with
   * IllegalArgumentException.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public Collection<String> com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$listAllClientLogFiles$aop(String remoteClientId) {
    return findRemoteDiagnosticService(remoteClientId).listAllLogFiles();
  }

  /**
   * Unwrapped body of downloadClientFile; it copies a file from the remote client into a
   * server-side file.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public void com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$downloadClientFile$aop(String remoteClientId, String clientFileName, File destinationServerFile)
    throws IOException {
    RemoteDiagnosticService ds = findRemoteDiagnosticService(remoteClientId);
    // The diagnostic lookup runs first, so an unknown client fails before the destination file is
    // created or truncated.
    FileOutputStream dest = new FileOutputStream(destinationServerFile);
    try {
      ds.retrieveFile(clientFileName, dest);
    } finally {
      // The server file stream is opened here, so it is closed here even when retrieveFile fails,
      // and a failed copy can leave a partly written file behind.
      dest.close();
    }
  }

  /**
   * Unwrapped body of retrieveAgentLogFile; it writes the named file into a stream the caller
   * supplies.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public void com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$retrieveAgentLogFile$aop(String remoteClientId, String agentLogFileName, OutputStream destination)
    throws IOException {
    RemoteDiagnosticService ds = findRemoteDiagnosticService(remoteClientId);
    // The destination is not closed here; the caller keeps ownership of the stream and must close
    // it.
    ds.retrieveFile(agentLogFileName, destination);
  }

  /**
   * Unwrapped body of createFileInputStream; the returned stream belongs to the caller.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public InputStream com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$createFileInputStream$aop(String remoteClientId, String agentLogFileName) throws IOException {
    RemoteDiagnosticService ds = findRemoteDiagnosticService(remoteClientId);
    // A diagnostic service implementation without createFileInputStream raises
    // AbstractMethodError, which is turned into an IOException with the error kept as its cause,
    // so callers handle one exception type.
    try {
      return ds.createFileInputStream(agentLogFileName);
    } catch (AbstractMethodError e) {
      IOException ex = new IOException("The remote client does not support InputStream operations: " + remoteClientId);
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * Returns an empty collection when the client has no upgrade handler, is not upgradable, or the
   * upgrade query fails or times out. Each VersionAware entry is wrapped as a ClientUpgradeImpl.
   */
  public Collection<ClientUpgrade> findAvailableUpgrades(String remoteClientId) {
    RemoteUpgradeHandler ruh = findRemoteUpgradeHandler(remoteClientId);
    Collection<VersionAware> upgrades = listAvailableUpgrades(ruh);

    Collection<ClientUpgrade> res = new ArrayList<>(upgrades.size());
    for (VersionAware upgrade : upgrades) {
      res.add(new ClientUpgradeImpl(upgrade));
    }

    return Collections.unmodifiableCollection(res);
  }

  /**
   * Unwrapped body of the three-argument upgradeClient. It finds the upgrade whose
   * ClientUpgradeImpl ID equals upgradeId and hands it to the private upgradeClient. An unknown
   * client leaves the list empty, which ends in IncompatiblePackageException.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public ClientUpgrade com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$upgradeClient$aop(String remoteClientId, String upgradeId, long timeout)
    throws IncompatiblePackageException, UpgradeException {
    RemoteUpgradeHandler ruh = findRemoteUpgradeHandler(remoteClientId);

    // Locate the upgrade and initiate the upgrade sequence.
    Collection<VersionAware> upgrades = listAvailableUpgrades(ruh);
    VersionAware targetUpgrade = null;
    // Each candidate is wrapped only to compute its ID in the same form findAvailableUpgrades
    // returns. The first match wins, and the raw VersionAware is what gets passed on.
    for (VersionAware upgrade : upgrades) {
      ClientUpgradeImpl cu = new ClientUpgradeImpl(upgrade);
      if (cu.getId().equals(upgradeId)) {
        targetUpgrade = upgrade;
        break;
      }
    }

    if (targetUpgrade == null) {
      throw new IncompatiblePackageException("Target upgrade is not available: " + remoteClientId + ": " + upgradeId);
    }

    // upgradeId doubles as the version label used in any UpgradeException message.
    return upgradeClient(ruh, targetUpgrade, timeout, remoteClientId, upgradeId);
  }

  /**
   * Unwrapped body of the four-argument upgradeClient. It picks the first available upgrade that
   * matches the version and build, with null acting as a wildcard. If both are null, the first
   * upgrade listed is chosen.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public ClientUpgrade com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$upgradeClient$aop(String remoteClientId, String targetVersion, String targetBuildId, long timeout)
    throws IncompatiblePackageException, UpgradeException {
    RemoteUpgradeHandler ruh = findRemoteUpgradeHandler(remoteClientId);
    Collection<VersionAware> upgrades = listAvailableUpgrades(ruh);

    VersionAware targetUpgrade = null;
    for (VersionAware upgrade : upgrades) {
      // Matching is done by matches below. Only the first hit is used, so the order of the
      // handler's list decides between several builds of one version.
      if (matches(upgrade, targetVersion, targetBuildId)) {
        targetUpgrade = upgrade;
        break;
      }
    }

    // Label for messages: version 2.1 with build 345 gives "2.1 (345)", and with a null build just
    // "2.1".
    String versionInfo = targetVersion + (targetBuildId == null ? "" : " (" + targetBuildId + ")");
    if (targetUpgrade == null) {
      throw new IncompatiblePackageException("Target upgrade version is not available: " + remoteClientId + ": " + versionInfo);
    }

    return upgradeClient(ruh, targetUpgrade, timeout, remoteClientId, versionInfo);
  }

  /**
   * Starts the upgrade and blocks for up to timeout on the operation object. There are three
   * outcomes: null if it has not finished in time (the upgrade may still be running remotely),
   * UpgradeException if it finished unsuccessfully, or a ClientUpgradeImpl built from the version
   * reported in the operation's result.
   */
  private static ClientUpgrade upgradeClient(RemoteUpgradeHandler ruh, VersionAware targetUpgrade, long timeout,
                                             String remoteClientId, String versionInfo)
    throws IncompatiblePackageException, UpgradeException {
    AsyncOperationSupport<VersionAware> op = new AsyncOperationSupport<>();
    // The handler reports progress through op, so upgradeTo must be called before
    // waitForCompletion for the wait to observe the result.
    ruh.upgradeTo(targetUpgrade, op);
    op.waitForCompletion(timeout);

    // A timeout is not an error here; callers must treat a null return as "still in progress or
    // unknown".
    if (!op.isComplete()) {
      return null;
    }

    if (!op.isSuccessful()) {
      throw new UpgradeException("Upgrade completed unsuccessfully: " + remoteClientId + ": " + versionInfo);
    }

    return new ClientUpgradeImpl(op.getResult());
  }

  /**
   * A null target field matches anything, and a non-null one must equal the upgrade's value. For
   * example, version 2.1 with a null build matches 2.1/345 and 2.1/346 but not 2.2/345.
   */
  private static boolean matches(VersionAware upgrade, String targetVersion, String targetBuildId) {
    if ((targetVersion != null && !targetVersion.equals(upgrade.getVersion())) ||
      (targetBuildId != null && !targetBuildId.equals(upgrade.getBuildId()))) {
      return false;
    }

    return true;
  }

  /**
   * Asks the handler for a fresh list each time rather than caching one, blocking up to
   * DEFAULT_ASYNC_OPER_WAIT_TIMEOUT.
   */
  private static Collection<VersionAware> listAvailableUpgrades(RemoteUpgradeHandler ruh) {
    if (ruh != null && ruh.isUpgradable()) {
      // Refresh the list of available upgrades (and wait for the refresh to complete).
      AsyncOperationSupport<Collection<VersionAware>> op = new AsyncOperationSupport<>();
      ruh.queryAvailableUpgrades(op);
      op.waitForCompletion(DEFAULT_ASYNC_OPER_WAIT_TIMEOUT);

      // A query that is incomplete or unsuccessful is treated the same as having no upgrades;
      // callers cannot tell the two apart.
      if (op.isComplete() && op.isSuccessful()) {
        return op.getResult();
      }
    }

    // Also covers a null handler and a non-upgradable one; the query is skipped in both cases.
    return Collections.emptyList();
  }

  // The method info fields are looked up by name and filled in by the AOP class advisor.
  private static WeakReference aop$MethodInfo_initializeAgent2780874009604420722;
  private static WeakReference aop$MethodInfo_initializeAgentAsync6777538439983200907;
  private static WeakReference aop$MethodInfo_listAllClientLogFiles_N_2271389432542441259;
  private static WeakReference aop$MethodInfo_downloadClientFile_N_7885720349382957886;
  private static WeakReference aop$MethodInfo_retrieveAgentLogFile_N_7909026666997982014;
  private static WeakReference aop$MethodInfo_createFileInputStream_N_8684974149564127970;
  private static WeakReference aop$MethodInfo_upgradeClient8555275565700642968;
  private static WeakReference aop$MethodInfo_upgradeClient9101540408904245294;
  private static WeakReference aop$MethodInfo_installAgentPackage_N_8909756017795785534;
  /**
   * Class-level advisor, set once in the static block below. Every wrapper also passes it to its
   * invocation through setAdvisor.
   */
  private static ClassAdvisor aop$classAdvisor$aop;
  /**
   * Per-instance advisor, created lazily; being transient, it is not serialized and is rebuilt on
   * first use after deserialization.
   */
  protected transient ClassInstanceAdvisor _instanceAdvisor;

  public Advisor _getAdvisor() {
    return aop$classAdvisor$aop;
  }

  /**
   * Lazily creates the instance advisor under this object's lock, so concurrent callers share one
   * advisor and the wrappers receive a non-null one.
   */
  public InstanceAdvisor _getInstanceAdvisor() {
    synchronized (this) {
      if (_instanceAdvisor == null) {
        _instanceAdvisor = new ClassInstanceAdvisor(this);
      }
      return _instanceAdvisor;
    }
  }

  /**
   * Lets the AOP runtime replace the instance advisor; the cast means only a ClassInstanceAdvisor
   * is accepted, and any other InstanceAdvisor fails with ClassCastException.
   */
  public void _setInstanceAdvisor(InstanceAdvisor advisor) {
    synchronized (this) {
      _instanceAdvisor = (ClassInstanceAdvisor) advisor;
    }
  }

  static {
    // Fetches this class's advisor from the AspectManager when the class is initialized. Any
    // failure is rethrown unchanged, so class initialization fails rather than leaving a null
    // advisor behind.
    try {
      aop$classAdvisor$aop = AspectManager.instance().getAdvisor(Class.forName("com.raldaro.nitro.service.sl.impl.agent.RemoteAgentManagementServiceImpl"));
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Invocation object for downloadClientFile. It holds the three arguments as typed fields plus
   * the target, so the interceptor chain can read or replace them before the target method runs.
   * The other nested invocation classes follow the same pattern with their own argument lists.
   */
  @SuppressWarnings({ "unchecked" })
  public static class downloadClientFile_N7885720349382957886 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public File arg2;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public downloadClientFile_N7885720349382957886(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public downloadClientFile_N7885720349382957886(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                                   java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public downloadClientFile_N7885720349382957886(Interceptor[] interceptors) {
      super(interceptors);
    }

    public downloadClientFile_N7885720349382957886() {
    }

    // Each call passes control to the next interceptor. Once the index reaches the end of the
    // array, the unwrapped target method runs.
    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          // The index is moved forward before the interceptor runs, so the interceptor's own
          // invokeNext reaches the next one. The finally block steps it back, so the chain
          // position is restored after the call returns or throws, which lets an interceptor call
          // invokeNext again.
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      // The target method returns void, so the invocation returns null to the interceptors.
      typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$downloadClientFile$aop(arg0, arg1, arg2);
      return null;
    }

    // Replacing the arguments also refreshes the typed fields used by invokeNext; the casts throw
    // ClassCastException if an interceptor supplies a value of the wrong type.
    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
      arg2 = (File) arguments[2];
    }

    // Marshalled arguments take priority: once unmarshalled they are pushed back into the typed
    // fields via setArguments, so invokeNext uses the same values that were returned.
    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      // The array is built from the typed fields once and reused. Fields assigned directly after
      // that point are not reflected in it.
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      return this.arguments;
    }

    // The copy shares the same arguments array and metadata, and keeps the current interceptor
    // index, so it resumes the chain from the same position as this invocation.
    public org.jboss.aop.joinpoint.Invocation copy() {
      downloadClientFile_N7885720349382957886 invocation = new downloadClientFile_N7885720349382957886(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      invocation.arg2 = this.arg2;
      return invocation;
    }
  }

  /**
   * Invocation object for createFileInputStream; invokeNext returns the target's InputStream as
   * the invocation result.
   */
  @SuppressWarnings({ "unchecked" })
  public static class createFileInputStream_N8684974149564127970 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public createFileInputStream_N8684974149564127970(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public createFileInputStream_N8684974149564127970(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                                      java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public createFileInputStream_N8684974149564127970(Interceptor[] interceptors) {
      super(interceptors);
    }

    public createFileInputStream_N8684974149564127970() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      // Unlike the void targets, the stream returned here is passed back through every interceptor
      // to the wrapper, which casts it to InputStream.
      return typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$createFileInputStream$aop(arg0, arg1);
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[2];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      createFileInputStream_N8684974149564127970 invocation = new createFileInputStream_N8684974149564127970(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      return invocation;
    }
  }

  /**
   * Invocation object for initializeAgent; the three fields hold client ID, agent type and name
   * hint in parameter order.
   */
  @SuppressWarnings({ "unchecked" })
  public static class initializeAgent_2780874009604420722 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public String arg2;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public initializeAgent_2780874009604420722(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public initializeAgent_2780874009604420722(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                               java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public initializeAgent_2780874009604420722(Interceptor[] interceptors) {
      super(interceptors);
    }

    public initializeAgent_2780874009604420722() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      // initializeAgent is void, so invokeNext returns null after the target runs.
      typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$initializeAgent$aop(arg0, arg1, arg2);
      return null;
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
      arg2 = (String) arguments[2];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      initializeAgent_2780874009604420722 invocation = new initializeAgent_2780874009604420722(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      invocation.arg2 = this.arg2;
      return invocation;
    }
  }

  /**
   * Invocation object for retrieveAgentLogFile; arg2 is the caller's output stream and is passed
   * through without being closed.
   */
  @SuppressWarnings({ "unchecked" })
  public static class retrieveAgentLogFile_N7909026666997982014 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public OutputStream arg2;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public retrieveAgentLogFile_N7909026666997982014(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public retrieveAgentLogFile_N7909026666997982014(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                                     java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public retrieveAgentLogFile_N7909026666997982014(Interceptor[] interceptors) {
      super(interceptors);
    }

    public retrieveAgentLogFile_N7909026666997982014() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$retrieveAgentLogFile$aop(arg0, arg1, arg2);
      return null;
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
      arg2 = (OutputStream) arguments[2];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      retrieveAgentLogFile_N7909026666997982014 invocation = new retrieveAgentLogFile_N7909026666997982014(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      invocation.arg2 = this.arg2;
      return invocation;
    }
  }

  /**
   * Invocation object for the four-argument upgradeClient (client ID, target version, target build
   * ID, timeout). It is the one whose invokeNext calls the version-matching target.
   */
  @SuppressWarnings({ "unchecked" })
  public static class upgradeClient_8555275565700642968 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public String arg2;
    public long arg3;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public upgradeClient_8555275565700642968(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public upgradeClient_8555275565700642968(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                             java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public upgradeClient_8555275565700642968(Interceptor[] interceptors) {
      super(interceptors);
    }

    public upgradeClient_8555275565700642968() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      return typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$upgradeClient$aop(arg0, arg1, arg2, arg3);
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
      arg2 = (String) arguments[2];
      // The timeout travels boxed in the arguments array and is unboxed here, so a null in
      // position 3 throws NullPointerException.
      arg3 = (Long) arguments[3];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[4];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      // The primitive timeout is boxed so it can sit in the Object array the interceptors see.
      this.arguments[3] = new Long(arg3);
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      upgradeClient_8555275565700642968 invocation = new upgradeClient_8555275565700642968(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      invocation.arg2 = this.arg2;
      invocation.arg3 = this.arg3;
      return invocation;
    }
  }

  /**
   * Invocation object for listAllClientLogFiles, with the client ID as its only argument.
   */
  @SuppressWarnings({ "unchecked" })
  public static class listAllClientLogFiles_N2271389432542441259 extends MethodInvocation implements Untransformable {
    public String arg0;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public listAllClientLogFiles_N2271389432542441259(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public listAllClientLogFiles_N2271389432542441259(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                                      java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public listAllClientLogFiles_N2271389432542441259(Interceptor[] interceptors) {
      super(interceptors);
    }

    public listAllClientLogFiles_N2271389432542441259() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      return typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$listAllClientLogFiles$aop(arg0);
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[1];
      this.arguments[0] = arg0;
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      listAllClientLogFiles_N2271389432542441259 invocation = new listAllClientLogFiles_N2271389432542441259(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      return invocation;
    }
  }

  /**
   * Invocation object for initializeAgentAsync; invokeNext returns the AsyncOperationStatusSL
   * created by the target.
   */
  @SuppressWarnings({ "unchecked" })
  public static class initializeAgentAsync_6777538439983200907 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public String arg2;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public initializeAgentAsync_6777538439983200907(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public initializeAgentAsync_6777538439983200907(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                                    java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public initializeAgentAsync_6777538439983200907(Interceptor[] interceptors) {
      super(interceptors);
    }

    public initializeAgentAsync_6777538439983200907() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      return typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$initializeAgentAsync$aop(arg0, arg1, arg2);
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
      arg2 = (String) arguments[2];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = arg2;
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      initializeAgentAsync_6777538439983200907 invocation = new initializeAgentAsync_6777538439983200907(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      invocation.arg2 = this.arg2;
      return invocation;
    }
  }

  /**
   * Invocation object for the three-argument upgradeClient (client ID, upgrade ID, timeout); its
   * invokeNext calls the upgrade-ID target.
   */
  @SuppressWarnings({ "unchecked" })
  public static class upgradeClient_9101540408904245294 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public long arg2;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public upgradeClient_9101540408904245294(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public upgradeClient_9101540408904245294(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                             java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public upgradeClient_9101540408904245294(Interceptor[] interceptors) {
      super(interceptors);
    }

    public upgradeClient_9101540408904245294() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      return typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$upgradeClient$aop(arg0, arg1, arg2);
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
      // Same unboxing rule as the four-argument variant: a null timeout in position 2 throws
      // NullPointerException.
      arg2 = (Long) arguments[2];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[3];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      this.arguments[2] = new Long(arg2);
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      upgradeClient_9101540408904245294 invocation = new upgradeClient_9101540408904245294(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      invocation.arg2 = this.arg2;
      return invocation;
    }
  }

  /**
   * Invocation object for installAgentPackage; both arguments are IDs, and the package stream is
   * opened only inside the target method.
   */
  @SuppressWarnings({ "unchecked" })
  public static class installAgentPackage_N8909756017795785534 extends MethodInvocation implements Untransformable {
    public String arg0;
    public String arg1;
    public RemoteAgentManagementServiceImpl typedTargetObject;

    public installAgentPackage_N8909756017795785534(MethodInfo info, Interceptor[] interceptors) {
      super(info, interceptors);
    }

    public installAgentPackage_N8909756017795785534(Interceptor[] interceptors, long methodHash, java.lang.reflect.Method advisedMethod,
                                                    java.lang.reflect.Method unadvisedMethod, Advisor advisor) {
      super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
    }

    public installAgentPackage_N8909756017795785534(Interceptor[] interceptors) {
      super(interceptors);
    }

    public installAgentPackage_N8909756017795785534() {
    }

    public Object invokeNext() throws java.lang.Throwable {
      if (currentInterceptor < interceptors.length) {
        try {
          return interceptors[currentInterceptor++].invoke(this);
        } finally {
          currentInterceptor--;
        }
      }
      typedTargetObject.com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$installAgentPackage$aop(arg0, arg1);
      return null;
    }

    public void setArguments(Object[] arguments) {
      this.arguments = arguments;
      arg0 = (String) arguments[0];
      arg1 = (String) arguments[1];
    }

    public Object[] getArguments() {
      if (marshalledArguments != null) {
        Object[] arguments = super.getArguments();
        setArguments(arguments);
        return arguments;
      }
      if (this.arguments != null) {
        return this.arguments;
      }
      this.arguments = new Object[2];
      this.arguments[0] = arg0;
      this.arguments[1] = arg1;
      return this.arguments;
    }

    public org.jboss.aop.joinpoint.Invocation copy() {
      installAgentPackage_N8909756017795785534 invocation = new installAgentPackage_N8909756017795785534(interceptors, methodHash,
        advisedMethod, unadvisedMethod, advisor);
      invocation.arguments = this.arguments;
      invocation.metadata = this.metadata;
      invocation.currentInterceptor = this.currentInterceptor;
      invocation.instanceResolver = this.instanceResolver;
      invocation.typedTargetObject = this.typedTargetObject;
      invocation.targetObject = this.targetObject;
      invocation.arg0 = this.arg0;
      invocation.arg1 = this.arg1;
      return invocation;
    }
  }

  /**
   * Completion signal for installAgentPackage. The handler calls installationCompleted, possibly
   * from another thread, and the installing thread blocks in waitForCompletion. The status
   * argument is ignored; the caller reads the status object it already holds.
   */
  private static final class InstallationStatusListenerImpl implements RemoteInstallerHandler.InstallationStatusListener {
    private boolean mInstallationCompleted;

    /**
     * Setting the flag under the lock before notifyAll means a completion that arrives before the
     * wait starts is not lost.
     */
    public void installationCompleted(RemoteInstallerHandler.InstallationStatus status) {
      synchronized (this) {
        mInstallationCompleted = true;
        notifyAll();
      }
    }

    /**
     * Returns at once if completion was already signalled. Otherwise it waits once for at most
     * AGENT_PKG_INTALLATION_TIMEOUT and returns on notify or timeout alike, so the caller must
     * re-check the status afterwards.
     */
    public void waitForCompletion() throws InterruptedException {
      synchronized (this) {
        if (mInstallationCompleted) {
          return;
        }

        wait(AGENT_PKG_INTALLATION_TIMEOUT);
      }
    }
  }

  /**
   * Public entry point for initializeAgent. With no class interceptors and no instance aspects it
   * calls the unwrapped method directly. Otherwise it merges instance interceptors into the chain
   * and runs it through an initializeAgent invocation.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public void initializeAgent(String remoteClientId, String agentType, String agentNameHint) {
    try {
      // Method info comes from the weakly held static field for this method; the same field,
      // invocation class and unwrapped target must stay paired in each wrapper.
      MethodInfo info = (MethodInfo) aop$MethodInfo_initializeAgent2780874009604420722.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      // The fast path applies only when both the class-level chain is null and the instance
      // advisor has no aspects of its own.
      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$initializeAgent$aop(remoteClientId, agentType, agentNameHint);
      } else {
        if (advisor != null) {
          // Instance-level interceptors are combined with the class-level ones, so per-object
          // aspects run in the same chain.
          interceptors = advisor.getInterceptors(interceptors);
        }

        initializeAgent_2780874009604420722 invocation = new initializeAgent_2780874009604420722(info, interceptors);
        invocation.arg0 = remoteClientId;
        invocation.arg1 = agentType;
        invocation.arg2 = agentNameHint;
        // The target is set both as the untyped target object for interceptors and as the typed
        // field invokeNext calls through.
        invocation.setTargetObject(this);
        invocation.typedTargetObject = this;
        invocation.setAdvisor(aop$classAdvisor$aop);
        // Starts the chain at interceptor zero; the target runs only if every interceptor passes
        // control on.
        invocation.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      // Any throwable, checked or not, is rethrown unchanged, so callers see the target's own
      // exceptions rather than a wrapper exception.
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for initializeAgentAsync; the value returned by the chain is cast to
   * AsyncOperationStatusSL, so an interceptor returning another type causes ClassCastException
   * here.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public AsyncOperationStatusSL initializeAgentAsync(String remoteClientId, String agentType, String agentNameHint) {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_initializeAgentAsync6777538439983200907.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        return com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$initializeAgentAsync$aop(remoteClientId, agentType, agentNameHint);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        initializeAgentAsync_6777538439983200907 async = new initializeAgentAsync_6777538439983200907(info, interceptors);
        async.arg0 = remoteClientId;
        async.arg1 = agentType;
        async.arg2 = agentNameHint;
        async.setTargetObject(this);
        async.typedTargetObject = this;
        async.setAdvisor(aop$classAdvisor$aop);
        return (AsyncOperationStatusSL) async.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public Collection listAllClientLogFiles(String remoteClientId) {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_listAllClientLogFiles_N_2271389432542441259.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        return com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$listAllClientLogFiles$aop(remoteClientId);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        listAllClientLogFiles_N2271389432542441259 invocation = new listAllClientLogFiles_N2271389432542441259(info, interceptors);
        invocation.arg0 = remoteClientId;
        invocation.setTargetObject(this);
        invocation.typedTargetObject = this;
        invocation.setAdvisor(aop$classAdvisor$aop);
        // The chain result is cast back to Collection; interceptors may replace it, but only with
        // a Collection.
        return (Collection) invocation.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for downloadClientFile. IOException from the target reaches the caller
   * unchanged through rethrow, matching the declared throws clause.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public void downloadClientFile(String remoteClientId, String clientFileName, File destinationServerFile) throws IOException {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_downloadClientFile_N_7885720349382957886.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$downloadClientFile$aop(remoteClientId, clientFileName, destinationServerFile);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        downloadClientFile_N7885720349382957886 invocation = new downloadClientFile_N7885720349382957886(info, interceptors);
        invocation.arg0 = remoteClientId;
        invocation.arg1 = clientFileName;
        invocation.arg2 = destinationServerFile;
        invocation.setTargetObject(this);
        invocation.typedTargetObject = this;
        invocation.setAdvisor(aop$classAdvisor$aop);
        invocation.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for retrieveAgentLogFile; the destination stream passes through the chain
   * untouched and stays owned by the caller.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public void retrieveAgentLogFile(String remoteClientId, String agentLogFileName, OutputStream destination) throws IOException {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_retrieveAgentLogFile_N_7909026666997982014.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$retrieveAgentLogFile$aop(remoteClientId, agentLogFileName, destination);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        retrieveAgentLogFile_N7909026666997982014 invocation = new retrieveAgentLogFile_N7909026666997982014(info, interceptors);
        invocation.arg0 = remoteClientId;
        invocation.arg1 = agentLogFileName;
        invocation.arg2 = destination;
        invocation.setTargetObject(this);
        invocation.typedTargetObject = this;
        invocation.setAdvisor(aop$classAdvisor$aop);
        invocation.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for createFileInputStream; the caller must close the returned stream.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public InputStream createFileInputStream(String remoteClientId, String agentLogFileName) throws IOException {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_createFileInputStream_N_8684974149564127970.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        return com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$createFileInputStream$aop(remoteClientId, agentLogFileName);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        createFileInputStream_N8684974149564127970 invocation = new createFileInputStream_N8684974149564127970(info, interceptors);
        invocation.arg0 = remoteClientId;
        invocation.arg1 = agentLogFileName;
        invocation.setTargetObject(this);
        invocation.typedTargetObject = this;
        invocation.setAdvisor(aop$classAdvisor$aop);
        return (InputStream) invocation.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for the three-argument upgradeClient. It is paired with the
   * upgradeClient9101540408904245294 method info and invocation class, whose invokeNext calls the
   * upgrade-ID target.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public ClientUpgrade upgradeClient(String remoteClientId, String upgradeId, long timeout) throws IncompatiblePackageException, UpgradeException {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_upgradeClient9101540408904245294.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        return com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$upgradeClient$aop(remoteClientId, upgradeId, timeout);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        upgradeClient_9101540408904245294 client = new upgradeClient_9101540408904245294(info, interceptors);
        client.arg0 = remoteClientId;
        client.arg1 = upgradeId;
        client.arg2 = timeout;
        client.setTargetObject(this);
        client.typedTargetObject = this;
        client.setAdvisor(aop$classAdvisor$aop);
        return (ClientUpgrade) client.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for the four-argument upgradeClient. It is paired with the
   * upgradeClient8555275565700642968 method info and invocation class, whose invokeNext calls the
   * version-matching target. May return null when the upgrade does not finish within timeout.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  public ClientUpgrade upgradeClient(String remoteClientId, String targetVersion, String targetBuildId, long timeout)
    throws IncompatiblePackageException, UpgradeException {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_upgradeClient8555275565700642968.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        return com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$upgradeClient$aop(remoteClientId, targetVersion, targetBuildId, timeout);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        upgradeClient_8555275565700642968 client = new upgradeClient_8555275565700642968(info, interceptors);
        client.arg0 = remoteClientId;
        client.arg1 = targetVersion;
        client.arg2 = targetBuildId;
        client.arg3 = timeout;
        client.setTargetObject(this);
        client.typedTargetObject = this;
        client.setAdvisor(aop$classAdvisor$aop);
        return (ClientUpgrade) client.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  /**
   * Public entry point for installAgentPackage. A call can block for up to one hour, the
   * listener's wait limit, while the remote installation runs.
   */
  @ResourcePermissions(resId = "106717df-6950-4973-b2ae-4f56d4cc6a08", actionMask = 32, errMsg = "AgentService.NoPermToManageAgents")
  @Auditable
  public void installAgentPackage(String agentInstallerId, String agentPackageId)
    throws IOException, IncompatiblePackageException, InstallationException {
    try {
      MethodInfo info = (MethodInfo) aop$MethodInfo_installAgentPackage_N_8909756017795785534.get();
      ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
      Interceptor[] interceptors = info.getInterceptors();

      if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
        com$quest$nitro$service$sl$impl$agent$RemoteAgentManagementServiceImpl$installAgentPackage$aop(agentInstallerId, agentPackageId);
      } else {
        if (advisor != null) {
          interceptors = advisor.getInterceptors(interceptors);
        }

        installAgentPackage_N8909756017795785534 invocation = new installAgentPackage_N8909756017795785534(info, interceptors);
        invocation.arg0 = agentInstallerId;
        invocation.arg1 = agentPackageId;
        invocation.setTargetObject(this);
        invocation.typedTargetObject = this;
        invocation.setAdvisor(aop$classAdvisor$aop);
        invocation.invokeNext();
      }
    } catch (java.lang.Throwable failure) {
      throw rethrow(failure);
    }
  }

  // Rethrows any throwable without declaring it.
  private static <T extends java.lang.Throwable> RuntimeException rethrow(java.lang.Throwable thrown) throws T {
    // The cast to the type parameter T is unchecked and erased, so the throwable leaves with its
    // own type and no wrapping. The RuntimeException return type lets callers write "throw
    // rethrow(x)", so the compiler sees the branch end.
    throw (T) thrown;
  }
}
