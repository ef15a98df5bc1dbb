/*
 * Feeds host platform details and host IP addresses of remote agent hosts into every deployed
 * PlatformInfo CDT. Clients arrive in two ways: from the agent manager's registration
 * notifications, and from a query of all installer handlers and remote managers run at start and
 * on each CDT deploy. Each client is handed to the utility thread pool, which turns it into
 * CdtTask or InetAddressInfoCdtTask objects, one per CDT config, and passes them to the agent
 * manager's processIncomingData. CDT configs arrive through applyCdtConfig and are kept in a map
 * keyed by file, which is guarded by synchronizing on itself and copied before use.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.unit.Unit;
import com.raldaro.common.util.PlatformName;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.agent.spi.Agent;
import com.raldaro.nitro.service.agent.spi.DataHolder;
import com.raldaro.nitro.service.agent.spi.HostInetAddressAware;
import com.raldaro.nitro.service.agent.spi.PlatformAware;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RawDataWrapper;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTConsumer;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTProvider;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.util.MBeanRef;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

// This class listens to AgentManager notifications, and for clients related to Agent
// Hosts, feeds platform info through the deployed PlatformInfo CDTs.

// Also handles HostAddresses.
public class AgentHostWatcher
        extends NitrogenService
        implements AgentHostWatcherMBean, CDTConsumer, NotificationListener {
    private static final LogCategory CAT = LogCategory.getInstance(AgentHostWatcher.class);

    private static final String CDT_SERVICE_TYPE = "AgentFramework";
    private static final String CDT_TYPE_PLATFORM_INFO = "PlatformInfo";
    private static final String CDT_TYPE_IP_INFO = "HostIPInfo";
    private static final String CDT_NODE_PRIMARY_IP = "PrimaryIPAddress";
    private static final String CDT_NODE_IP = "IPAddress";

    /**
     * Used for plain agents, which supply only a host name and no platform details.
     */
    private static final PlatformInfo GENERIC_PLATFORM_INFO =
            new PlatformInfo("[unknown]", "0", "[unknown]", Collections.EMPTY_LIST);

    private final MBeanRef<CDTProvider> mCDTProvider = new MBeanRef<CDTProvider>();
    private final MBeanRef<TreeDataTransformFactoryMBean> mCDTFactory = new MBeanRef<TreeDataTransformFactoryMBean>();
    private final MBeanRef<AgentManagerMBean> mAgentManager = new MBeanRef<AgentManagerMBean>();
    private final MBeanRef<UtilityThreadPoolServiceMBean> mThreadPool = new MBeanRef<UtilityThreadPoolServiceMBean>();

    /**
     * Keyed by CDT config file, so redeploying the same file replaces its transform. Every access
     * synchronizes on the map.
     */
    private final Map<File, TreeDataTransform.Config> mPlatformInfoCdts = new HashMap<File, TreeDataTransform.Config>(4);
    /**
     * Checked with matches(), so the pattern must cover the whole OS name. setIgnoredOSNames
     * replaces it.
     */
    private Pattern mIgnoredOSNames = Pattern.compile("^$");

    @Override
    protected void startService() throws Exception {
        super.startService();

        // Registers as a CDT consumer before adding the notification listener, then catches up on
        // clients that registered before this service started.
        mCDTProvider.ref().addConfigurableComponent(CDT_SERVICE_TYPE, this);
        getServer().addNotificationListener(mAgentManager.getObjectName(), this, null, null);
        processExistingClients();
    }

    @Override
    protected void stopService() throws Exception {
        // Stops new work by removing the listener and the consumer first, then waits for queued
        // pool tasks before the base service stops.
        getServer().removeNotificationListener(mAgentManager.getObjectName(), this);
        mCDTProvider.ref().removeConfigurableComponent(this);

        mThreadPool.ref().waitForAllTasksToComplete();
        super.stopService();
    }

    /**
     * Runs on the notifying thread, and notifications from any other source are ignored. Installer
     * and manager registrations carry the client object as user data, while agent registrations
     * carry the agent's ObjectName.
     */
    public void handleNotification(Notification notification, Object handback) {
        String type = notification.getType();
        if (notification.getSource().equals(mAgentManager.getObjectName())) {
            if ("agent.installer.registered".equals(type)) {
                processClient(notification.getUserData());
            } else if ("agent.manager.registered".equals(type)) {
                processClient(notification.getUserData());
            } else if ("agent.registered".equals(type)) {
                processAgentMBean((ObjectName) notification.getUserData());
            }
        }
    }

    /**
     * Also called after each CDT deploy, so a new CDT receives data for hosts that are already
     * known. Plain agents are not replayed. An exception ends the pass and is logged, so any later
     * clients in that pass are skipped.
     */
    public void processExistingClients() {
        try {
            List<RemoteInstallerHandler> list = mAgentManager.ref().queryAllRemoteInstallerHandlers();
            for (RemoteInstallerHandler handler : list) {
                processClient(handler);
            }

            List<RemoteAgentManager> ra_list = mAgentManager.ref().queryAllRemoteManagers();
            for (RemoteAgentManager handler : ra_list) {
                processClient(handler);
            }
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to process registered MBeans: " + ex, ex);
        }
    }

    /**
     * One client can yield two pool tasks: one for IP addresses if it is HostInetAddressAware, and
     * one for platform info if it is also PlatformAware and is an installer handler or remote
     * manager. The installer check comes first, so a client that is both takes only that path. The
     * IP task is submitted even when the platform part is skipped.
     */
    private void processClient(Object client) {
        try {
            if (client instanceof HostInetAddressAware) {
                final HostInetAddressAware info = (HostInetAddressAware) client;
                mThreadPool.ref().submit(new Runnable() {
                    public void run() {
                        process(info);
                    }
                });
            } else {
                CAT.debug("processClient: " + client + " does not provide host IP info");
            }

            if (!(client instanceof PlatformAware)) {
                CAT.debug("processMBean: skipping " + client + " because it cannot provide platform info");
                return;
            }

            if (client instanceof RemoteInstallerHandler) {
                final RemoteInstallerHandler handler = (RemoteInstallerHandler) client;
                mThreadPool.ref().submit(new Runnable() {
                    public void run() {
                        process(handler);
                    }
                });
            } else if (client instanceof RemoteAgentManager) {
                final RemoteAgentManager handler = (RemoteAgentManager) client;
                mThreadPool.ref().submit(new Runnable() {
                    public void run() {
                        process(handler);
                    }
                });
            } else {
                CAT.debug("processMBean: skipping " + client);
            }
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to process remote client: " + ex, ex);
        }
    }

    private void process(RemoteAgentManager client) {
        try {
            // The PlatformAware cast holds because processClient checks it before submitting this
            // task. Like the other pool wrappers, this method logs any failure instead of letting
            // it escape the task.
            process(client.getRemoteHomeId(), ((PlatformAware) client).getPlatformInfo());
        }
        catch (Exception ex) {
            CAT.errorUnexpected("Unable to process remote client: " + ex, ex);
        }
    }

    private void process(RemoteInstallerHandler client) {
        try {
            process(client.getRemoteAgentHome(), client.getPlatformInfo());
        }
        catch (Exception ex) {
            CAT.errorUnexpected("Unable to process remote client: " + ex, ex);
        }
    }

    private void process(HostInetAddressAware info) {
        try {
            String hostName = info.getHostName();
            CAT.debug("process (HostInetAddressAware): " + hostName + ": " + info.getPrimaryHostAddress());
            process(hostName, info.getPrimaryHostAddress(), info.getHostAddresses());
        }
        catch (Exception ex) {
            CAT.errorUnexpected("Unable to process remote client: " + ex, ex);
        }
    }

    /**
     * Returns quietly until both host and platform info are present. The OS name is tested against
     * the ignore pattern twice, raw and after PlatformName normalisation, and each test has its
     * own log-once key. Example: a raw name that does not match but normalises to one that does
     * stops at the second check. When both checks pass, PlatformInfo is rebuilt with the
     * normalised name and the original version, architecture and locales.
     */
    private void process(RemoteAgentHome rh, PlatformInfo pi) throws Exception {
        CAT.debug("process: " + rh + ", PlatformInfo: " + pi);
        if (rh == null || pi == null) {
            CAT.debug("Don't have complete host and platform info yet");
            return;
        }
        String hostName = rh.getHostName();
        String osName = pi.getOSName();
        if (mIgnoredOSNames.matcher(osName).matches()) {
            CAT.logOnce("ignoredOSName", new Object[]{osName, hostName});
            return;
        }
        osName = PlatformName.getOSName(osName);
        if (mIgnoredOSNames.matcher(osName).matches()) {
            CAT.logOnce("ignoredOSName2", new Object[]{hostName, pi.getOSName(), osName});
            return;
        }

        // use the standardised OS name
        pi = new PlatformInfo(osName, pi.getOSVersion(), pi.getArchitecture(), pi.getLocales());

        CAT.debug("process: " + rh);
        process(hostName, pi);
    }

    /**
     * Runs synchronously on the notification thread rather than in the pool. Agents without a host
     * name are skipped, and the rest are sent with the generic platform info.
     */
    private void processAgentMBean(ObjectName objectName) {
        try {
            CAT.debug("process: " + objectName.getCanonicalName());
            Agent agent = (Agent) JmxHelper.getMBeanImpl(getServer(), objectName);
            String hostName = agent.getHostName();
            if (hostName != null) {
                process(hostName, GENERIC_PLATFORM_INFO);
            }
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to process agent: " + ex, ex);
        }
    }


    private void process(String hostName, PlatformInfo pi) {
        Collection<TreeDataTransform.Config> cdts;
        // Copies the CDT configs under the lock, so tasks are built without holding it and a
        // concurrent applyCdtConfig cannot change the collection mid-loop. Example: two deployed
        // configs give two CdtTasks for the host, and with none deployed nothing is sent.
        synchronized (mPlatformInfoCdts) {
            cdts = new ArrayList<TreeDataTransform.Config>(mPlatformInfoCdts.values());
        }
        CAT.debug("process: " + hostName + ": " + pi + ", CDTs: " + cdts.size());
        for (TreeDataTransform.Config cdt : cdts) {
            process(cdt, hostName, pi);
        }
    }

    private void process(String hostName, InetAddress primaryAddress, Collection<InetAddress> allAddresses) {
        Collection<TreeDataTransform.Config> cdts;
        // Uses the same copy-then-iterate pattern, creating one InetAddressInfoCdtTask per config.
        // The address collection is shared by all the tasks rather than copied.
        synchronized (mPlatformInfoCdts) {
            cdts = new ArrayList<TreeDataTransform.Config>(mPlatformInfoCdts.values());
        }
        for (TreeDataTransform.Config cdt : cdts) {
            mAgentManager.ref().processIncomingData(new InetAddressInfoCdtTask(cdt, hostName, primaryAddress,
                    allAddresses));
        }
    }

    private void process(TreeDataTransform.Config cdt, String hostName, PlatformInfo pi) {
        mAgentManager.ref().processIncomingData(new CdtTask(cdt, hostName, pi));
    }

    // CDTConsumer interface

    /**
     * @param cdtType   only PlatformInfo CDT configs are handled, others are ignored
     * @param cdtConfig the CDT configuration file
     * @param deploy    true to deploy the CDT, false to remove it
     */
    public void applyCdtConfig(String cdtType, File cdtConfig, boolean deploy) {
        if (CDT_TYPE_PLATFORM_INFO.equals(cdtType)) {
            CAT.debug("PlatformInfo cdt config: " + cdtType + ", file: " + cdtConfig + ", deploy: " + deploy);
            // The transform is created inside the lock, so a put never overlaps a concurrent
            // snapshot of the map.
            synchronized (mPlatformInfoCdts) {
                if (deploy) {
                    TreeDataTransform.Config cdt = mCDTFactory.ref().createTransform(cdtConfig.getAbsolutePath(), CDT_SERVICE_TYPE);
                    mPlatformInfoCdts.put(cdtConfig, cdt);
                } else {
                    mPlatformInfoCdts.remove(cdtConfig);
                }
            }
            // The replay runs outside the lock and only on deploy, since a removal needs no new
            // data.
            if (deploy) {
                processExistingClients();
            }
        } else {
            CAT.debug("Ignoring irrelevant cdt config: type: " + cdtType + ", file: " + cdtConfig + ", deploy: " + deploy);
        }
    }

    public void setCDTProvider(ObjectName cdtProvider) {
        mCDTProvider.setObjectName(cdtProvider);
    }

    public void setCDTFactory(ObjectName transformFactory) {
        mCDTFactory.setObjectName(transformFactory);
    }

    public void setAgentManager(ObjectName agentManager) {
        mAgentManager.setObjectName(agentManager);
    }

    public void setThreadPoolService(ObjectName name) {
        mThreadPool.setObjectName(name);
    }

    public void setIgnoredOSNames(String ignoredPlatformNames) {
        // The pattern is compiled immediately, so an invalid expression throws
        // PatternSyntaxException here and the previous pattern stays in place.
        mIgnoredOSNames = Pattern.compile(ignoredPlatformNames);
    }

    // Private types follow

    private static final class CdtTask implements RawDataWrapper {
        private final TreeDataTransform.Config mCDT;
        private final PlatformInfo mPlatformInfo;
        private final String mHostName;

        private CdtTask(TreeDataTransform.Config cdtConfig, String hostName, PlatformInfo pi) {
            mHostName = hostName;
            mPlatformInfo = pi;
            mCDT = cdtConfig;
        }

        /**
         * Builds a fresh processor on each call and writes one value, the PlatformInfo itself,
         * under PlatformInfo/<host>. Each pushNode is matched by a popNode before the results are
         * taken.
         */
        public DataHolder getTransformedData() {
            CAT.debug("getTransformedData: " + mHostName + ", " + mPlatformInfo);
            TreeDataTransform transform = mCDT.createProcessor(Collections.EMPTY_MAP, 0);
            transform.pushNode(CDT_TYPE_PLATFORM_INFO);
            transform.pushNode(mHostName);
            transform.processValue(Unit.COUNT, 0L, System.currentTimeMillis(), 0.0, mPlatformInfo);
            transform.popNode();
            transform.popNode();
            return transform.getResults();
        }
    }


    /**
     * Fields are set once. The address collection is held as passed in.
     */
    private static final class InetAddressInfoCdtTask implements RawDataWrapper {
        private final TreeDataTransform.Config mCDT;
        private final String mHostName;
        private final InetAddress mPrimaryAddresses;
        private final Collection<InetAddress> mAddresses;

        private InetAddressInfoCdtTask(TreeDataTransform.Config cdtConfig, String hostName,
                                       InetAddress primaryAddresses, Collection<InetAddress> addresses) {
            mCDT = cdtConfig;
            mHostName = hostName;
            mPrimaryAddresses = primaryAddresses;
            mAddresses = addresses;
        }

        private static String toString(InetAddress address) {
            // NB: use getHostAddress here to avoid host name lookups
            return address.getHostAddress();
        }

        /**
         * Produces HostIPInfo/<host>, with a PrimaryIPAddress child when a primary address is
         * known and one IPAddress child per non-null address, so several values can share that
         * node name. The address collection itself must be non-null.
         */
        public DataHolder getTransformedData() {
            TreeDataTransform transform = mCDT.createProcessor(Collections.EMPTY_MAP, 0);
            CAT.debug("InetAddressInfoCdtTask: " + mHostName + ", " + mPrimaryAddresses + ", " + mAddresses);
            transform.pushNode(CDT_TYPE_IP_INFO);
            transform.pushNode(mHostName);
            if (mPrimaryAddresses != null) {
                transform.pushNode(CDT_NODE_PRIMARY_IP);
                transform.processValue(Unit.COUNT, 0L, System.currentTimeMillis(), 0.0, toString(mPrimaryAddresses));
                transform.popNode();
            }
            for (InetAddress address : mAddresses) {
                if (address != null) {
                    transform.pushNode(CDT_NODE_IP);
                    transform.processValue(Unit.COUNT, 0L, System.currentTimeMillis(), 0.0, toString(address));
                    transform.popNode();
                }
            }

            transform.popNode();
            transform.popNode();
            return transform.getResults();
        }
    }
}
