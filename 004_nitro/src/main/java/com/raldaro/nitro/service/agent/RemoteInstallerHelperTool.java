/*
 * Installs repository packages onto one chosen remote installer. Callers pick a host and an
 * installation id. Each operation then scans the agent manager's installer handlers again for the
 * one matching both. Offered packages are repository installers filtered by the target's OS name,
 * OS version, architecture and accepted installer types. install and installAll start
 * installations and keep the latest InstallationStatus, which dumpCurrentInstallationStatus,
 * cancelCurrentInstallation and reset read or clear. Errors come back as text instead of being
 * thrown.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.Installer;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerUtil;
import com.raldaro.nitro.service.installer.InstallerRepositoryServiceMBean;
import com.raldaro.nitro.service.util.MBeanRef;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Tool that installs packages into a selected remote installer/agent
 */
public class RemoteInstallerHelperTool implements RemoteInstallerHelperToolMBean {
    private final MBeanRef<AgentManagerMBean> mAgentManager;
    private final MBeanRef<InstallerRepositoryServiceMBean> mInstallerRepository;

    /**
     * Selection state, kept in plain fields unlike the atomic installation state below.
     */
    private String mHostName;
    private String mRemoteInstallationId;

    /**
     * Holds the status of the most recently started install. Each new install replaces it, so
     * earlier installs can no longer be inspected or cancelled here.
     */
    private final AtomicReference<RemoteInstallerHandler.InstallationStatus> mCurrentInstallationStatus =
            new AtomicReference<RemoteInstallerHandler.InstallationStatus>();
    /**
     * Set by Listener when a completion callback arrives. Cleared before each install starts and
     * by reset.
     */
    private final AtomicBoolean mListenerInvoked = new AtomicBoolean();

    RemoteInstallerHelperTool(MBeanRef<AgentManagerMBean> agentManager,
                                     MBeanRef<InstallerRepositoryServiceMBean> installerRepository) {
        mAgentManager = agentManager;
        mInstallerRepository = installerRepository;
    }

    private List<RemoteInstallerHandler> getRemoteInstallerHandlers() {
        return mAgentManager.ref().queryAllRemoteInstallerHandlers();
    }

    /**
     * Returns the first handler whose home matches both the selected host name and the
     * installation id, or null when none does. The handler list is fetched again on every call.
     */
    private RemoteInstallerHandler getSelectedRemoteInstallerHandler() {
        for (RemoteInstallerHandler ri : getRemoteInstallerHandlers()) {
            RemoteAgentHome rh = ri.getRemoteAgentHome();
            if (rh.getHostName().equals(mHostName) && rh.getLocalId().equals(mRemoteInstallationId)) {
                return ri;
            }
        }
        return null;
    }

    // tool implementation
    public String getSelectedHostName() {
        return mHostName;
    }
    public void setSelectedHostName(String hostName) {
        mHostName = hostName;

        // select the installation right away if it is the only one on the host
        List<String> instIds = getAvailableInstallationsIds();
        // The previous id is left in place when the host has zero or several installations. For
        // example, ids [a] select a, while [a, b] keep whatever id was set before.
        if (instIds.size() == 1) {
            setSelectedRemoteInstallationId(instIds.get(0));
        }
    }

    public String getSelectedRemoteInstallationId() {
        return mRemoteInstallationId;
    }
    public void setSelectedRemoteInstallationId(String id) {
        mRemoteInstallationId = id;
    }

    public PlatformInfo getRemotePlatformInfo() {
        RemoteInstallerHandler ri = getSelectedRemoteInstallerHandler();
        if(ri == null)
            return null;
        return ri.getPlatformInfo();
    }

    public Set<String> getAcceptedInstallerTypes() {
        RemoteInstallerHandler ri = getSelectedRemoteInstallerHandler();
        if(ri == null)
            return Collections.emptySet();
        return ri.getAcceptedInstallerTypes();
    }

    /**
     * Empty when nothing is selected. Otherwise the result holds the repository installers that
     * pass the platform filter and accept one of the target's installer types.
     */
    public List<String> getAvailablePackageIds() {
        RemoteInstallerHandler ri = getSelectedRemoteInstallerHandler();
        if (ri == null)
            return Collections.emptyList();

        PlatformInfo pi = ri.getPlatformInfo();
        Set<String> types = ri.getAcceptedInstallerTypes();

        List<String> res = new ArrayList<String>();

        List<Installer> instList = InstallerUtil.filter(mInstallerRepository.ref().listInstallers(),
                pi.getOSName(), pi.getOSVersion(), pi.getArchitecture());

        for (Installer installer : instList) {
            if (InstallerUtil.matches(installer, types)) {
                res.add(installer.getID());
            }
        }
        return res;
    }

    /**
     * One entry per handler, so a host with two installations is listed twice.
     */
    public List<String> getAvailableHostNames() {
        List<String> res = new ArrayList<String>();
        for (RemoteInstallerHandler ri : getRemoteInstallerHandlers()) {
            res.add(ri.getRemoteAgentHome().getHostName());
        }
        return res;
    }

    public List<String> getAvailableInstallationsIds() {
        List<String> res = new ArrayList<String>();
        for (RemoteInstallerHandler ri : getRemoteInstallerHandlers()) {
            RemoteAgentHome rh = ri.getRemoteAgentHome();
            if (rh.getHostName().equals(mHostName)) {
                res.add(rh.getLocalId());
            }
        }
        return res;
    }

    public String install(String packageId) {
        return installInternal(packageId);
    }

    /**
     * The pattern must match the whole id, because matches() is used. For example, agent-.*
     * matches agent-linux, but linux does not. Each match is installed in turn, and its status
     * line goes into the output. Only the last install stays current. An invalid pattern is caught
     * and returned as a stack trace.
     */
    public String installAll(String packageIdRegExp) {
        try {
            Pattern re = Pattern.compile(packageIdRegExp);

            List<String> ids = getAvailablePackageIds();
            StringWriter wr = new StringWriter();
            PrintWriter pr = new PrintWriter(wr);

            for (String id : ids) {
                if (re.matcher(id).matches()) {
                    String status = installInternal(id);
                    pr.println(status);
                }
            }

            pr.close();
            return wr.toString();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.close();
            return sw.toString();
        }
    }

    private String installInternal(String packageId) {
        RemoteInstallerHandler ri = getSelectedRemoteInstallerHandler();
        if(ri == null)
            return "ERROR: Remote installation is not set.";
        
        // Looks for an exact id match in the full repository list, without the platform filter,
        // and installs the first installer found.
        for (Installer installer : mInstallerRepository.ref().listInstallers()) {
            if (installer.getID().equals(packageId)) {
                try {
                    // The flag is cleared before starting. If starting fails, the stack trace is
                    // returned and the previous status stays current.
                    mListenerInvoked.set(false);
                    RemoteInstallerHandler.InstallationStatus status = install(installer, ri);
                    mCurrentInstallationStatus.set(status);
                    // Reports that the install started, not that it finished; use
                    // dumpCurrentInstallationStatus for progress.
                    return "Installing: " + packageId;
                } catch (Exception ex) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    pw.close();
                    return sw.toString();
                }
            }
        }
        return "ERROR: Package not found: " + packageId;
    }

    /**
     * The stream is closed as soon as installPackage returns. Anything installPackage still needs
     * from it must therefore be read before it returns.
     */
    private RemoteInstallerHandler.InstallationStatus install(Installer installer,
                                                              RemoteInstallerHandler ri) throws Exception {
        InputStream is = installer.getInputStream();
        try {
            return ri.installPackage(
                    installer.getType(),
                    installer.getName(), is, new Listener());
        } finally {
            is.close();
        }
    }

    public String dumpCurrentInstallationStatus() {
        RemoteInstallerHandler.InstallationStatus status = mCurrentInstallationStatus.get();
        // No install has been started since construction or the last reset.
        if (status == null) {
            return "N/A";
        }
        
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter(wr);
        pw.println("Complete: " + status.isComplete());
        pw.println("Successful: " + status.isSuccessful());
        pw.println("Cancelled: " + status.isCancelled());
        pw.println("Phase: " + status.getPhase());
        pw.println("PctComplete: " + status.getPctComplete());
        pw.println("Listener invoked: " + mListenerInvoked.get());
        pw.close();
        return wr.toString();
    }

    public String cancelCurrentInstallation() {
        RemoteInstallerHandler.InstallationStatus status = mCurrentInstallationStatus.get();
        if (status == null) {
            return "ERROR: Install operation is not running.";
        }
        
        // The status stays stored after cancelling, so dump still shows it and cancel can be
        // called again.
        status.cancel();
        return "Current install operation has been cancelled.";
    }

    public void reset() {
        // Forgets the current status without cancelling the install it refers to.
        mCurrentInstallationStatus.set(null);
        mListenerInvoked.set(false);
    }


    /**
     * Ignores the reported status and only records that a completion callback arrived.
     */
    private final class Listener implements RemoteInstallerHandler.InstallationStatusListener {
        public void installationCompleted(RemoteInstallerHandler.InstallationStatus status) {
            mListenerInvoked.set(true);
        }
    }
}
