/*
 * Keeps live proxies to remote federated servers, plus the subset that report themselves primary,
 * and refreshes both on a schedule. Each refresh reloads the federation config, drops servers
 * whose JNDI URLs left the config, connects each listed URL not yet connected, and then recomputes
 * the primary set. Only primary servers are registered with the distributed persistence and alarm
 * services, and losing primary status unregisters them. Failed JNDI lookups record a first-failure
 * timestamp per URL. A later successful connect removes that timestamp and logs the outage length
 * in minutes. The scheduler, config service, collaborating services and JNDI names must be
 * injected before startService schedules the refresh.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServerConnection;
import javax.naming.NamingException;

/**
 * Manages connections to all registered remote servers.
 * Called by the Scheduler to touch all configured servers periodically.
 */
public class FederationConnectionManager extends AbstractNitrogenService implements
		FederationConnectionManagerMBean, Schedulable {
	
	////////////////////////////////////////////////////////////////////////////
	//// Constants /////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	private static final LogCategory CAT = LogCategory.getInstance(FederationConnectionManager.class);
	
	/**
	 * Turns a reconnect gap into whole minutes by integer division, so 119999 ms reports as 1.
	 */
	private static final int MS_IN_MIN = 60 * 1000;
	
	/**
	 * Used for both timestamps in the out-of-sync log entry; the trailing Z appends the numeric
	 * zone offset, for example +0100.
	 */
	private static final String DATE_FORMAT_FOR_LOG = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	////////////////////////////////////////////////////////////////////////////
	//// Fields ////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	private DistributedPersistenceService mDistPersistenceService;
	private DistributedAlarmService mDistAlarmService;
	private DistributedAccessThreadPoolService mThreadPoolFactory;
	
	/**
	 * Every connected server, keyed by JNDI provider URL; a URL is present only after
	 * createProxies returned a server for it.
	 */
	private final Map<String,RemoteServer> mRemoteServers = new ConcurrentHashMap<String,RemoteServer>(4);
	/**
	 * Subset of mRemoteServers, by URL, whose server reported primary or whose status could not be
	 * checked; every entry here is registered with the distributed services, and removing an entry
	 * unregisters it.
	 */
	private final Map<String,RemoteServer> mPrimaryRemoteServers = new ConcurrentHashMap<String,RemoteServer>(4);
	private FederationConfigService mFederationConfigService;
	private Scheduler mScheduler;
	
	/**
	 * First time a JNDI lookup failed for each URL that has not reconnected since; later failures
	 * keep the original value so the outage length covers all retries.
	 */
	@SuppressWarnings("boxing")
	private final Map<String,Long> mDisconnectTimestampByURL = new ConcurrentHashMap<String,Long>(4);
	/**
	 * Handed to the scheduler by startService; -1 until injected.
	 */
	private long mRefreshPeriod = -1;
	/**
	 * Allowed clock skew read by checkTimeInSynch; it is stored from the config at the start of
	 * every refresh and is zero before the first one.
	 */
	private final AtomicLong mMaxAllowedTimeDifferenceMillis = new AtomicLong();
	/**
	 * A second caller of refresh skips rather than waits while this is set.
	 */
	private final AtomicBoolean mIsRefreshRunning = new AtomicBoolean(false);
	
	/**
	 * Names looked up at each remote provider URL, one for each proxy built in createProxies.
	 */
	private String mTopologyDecompositionServiceJndiName;
	private String mDataServiceJndiName;
	private String mAlarmServiceJndiName;
	private String mMBeanServerProxyJndiName;
	private String mServiceAccessorJndiName;
	
	
	////////////////////////////////////////////////////////////////////////////
	//// Startup ///////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void startService() throws Exception {
		// The refresh is scheduled after base startup, and stopService unschedules it before base
		// shutdown.
		super.startService();
		mScheduler.schedule(this, mRefreshPeriod);
    }
	
	@Override
	protected void stopService() throws Exception {
		mScheduler.unschedule(this);
		super.stopService();
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	//// FederationConnectionManagerMBean implementation ///////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void diagnosticSnapshot(PrintStream out) {
		// Prints three sections: connected servers with their versions, pending disconnect
		// timestamps as both a date and raw milliseconds, and primary URLs. The maps are read
		// live, so a refresh running in parallel can make the sections disagree.
		out.println("---- Connected servers ----");
		for (Map.Entry<String,RemoteServer> entry : mRemoteServers.entrySet()) {
			out.print(entry.getKey());
			out.print(", server version: " + entry.getValue().getVersion().getServerVersion());
			out.println(", api version: " + entry.getValue().getVersion().getFederationApiVersion());
		}
		out.println("---- Disconnect timestamps ----");
		for (Map.Entry<String, Long> e : mDisconnectTimestampByURL.entrySet()) {
			long ts = e.getValue().longValue();
			out.println(e.getKey() + " -- " + new Date(ts) + " (" + ts + ")");
		}
		out.println("---- Primary servers ----");
		for (Map.Entry<String,RemoteServer> entry : mPrimaryRemoteServers.entrySet()) {
			out.println(entry.getKey());
		}
		out.println("---- (end) ----");
	}
	
	@Override
	public Collection<RemoteServer> queryAllRemoteServers() {
		// Read-only view over the live map values, so a caller sees later refresh changes rather
		// than a snapshot.
		return Collections.unmodifiableCollection(mRemoteServers.values());
	}
	
	@Override
	public Collection<RemoteServer> queryPrimaryRemoteServers() {
	    return Collections.unmodifiableCollection(mPrimaryRemoteServers.values());
	}
	
	/**
	 * Unlike the other queries, this copies into a new list, so the result is a snapshot taken at
	 * call time.
	 */
	public Collection<MBeanServerConnection> queryAllRemoteMBeanServers() {
		Collection<MBeanServerConnection> res = new ArrayList<MBeanServerConnection>(mRemoteServers.size());
		for (RemoteServer remoteServer : mRemoteServers.values()) {
			if (remoteServer != null) {
				res.add(remoteServer.getRemoteMBeanServer());
			}
		}
		return Collections.unmodifiableCollection(res);
	}
	
	@Override
	public Map<String,Long> queryDisconnectTimestamps() {
		// Live read-only view that a refresh or clearDisconnectTimestamps can change after it is
		// returned.
		return Collections.unmodifiableMap(mDisconnectTimestampByURL);
	}

	@Override
	public boolean isConnected(RemoteServer remoteServer) {
		// True when the URL maps to any server at all, not necessarily this same instance.
		return mRemoteServers.get(remoteServer.getJndiURL()) != null;
	}
	
	public String testAddRemoteServer(String hostName, int port, String protocol) {
		StringWriter wr = new StringWriter();
		PrintWriter pw = new PrintWriter(wr);
		try {
			String jndiURL = RMIUtil.toProviderURL(protocol, hostName, port);
			addProxies(Arrays.asList(jndiURL));
		} catch (Exception ex) {
			ex.printStackTrace(pw);
		}
		// Closing flushes the PrintWriter into the StringWriter before the text is read.
		pw.close();
		return wr.toString();
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	//// Setters for injected DI properties ////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	public void setTopologyDecompositionServiceJndiName(String jndiName) {
		mTopologyDecompositionServiceJndiName = jndiName;
	}
	public void setDataServiceJndiName(String dataServiceJndiName) {
		mDataServiceJndiName = dataServiceJndiName;
	}
	public void setAlarmServiceJndiName(String jndiName) {
		mAlarmServiceJndiName = jndiName;
	}
	public void setMBeanServerProxyJndiName(String MBeanServerProxyJndiName) {
		mMBeanServerProxyJndiName = MBeanServerProxyJndiName;
	}
	public void setServiceAccessorJndiName(String serviceAccessorJndiName) {
		mServiceAccessorJndiName = serviceAccessorJndiName;
	}
	public void setDistributedPersistenceService(DistributedPersistenceService distPersistenceService) {
		this.mDistPersistenceService = distPersistenceService;
	}
	public void setDistributedAlarmService(DistributedAlarmService distAlarmService) {
		this.mDistAlarmService = distAlarmService;
	}
	public void setThreadPoolFactory(DistributedAccessThreadPoolService threadPoolFactory) {
		this.mThreadPoolFactory = threadPoolFactory;
	}
	public void setFederationConfigService(FederationConfigService federationConfigService) {
		this.mFederationConfigService = federationConfigService;
	}
	public void setScheduler(Scheduler scheduler) {
		this.mScheduler = scheduler;
	}
	public long getRefreshPeriod() {
		return mRefreshPeriod;
	}
	/**
	 * Read by startService when scheduling, so a new value takes effect at the next start.
	 */
	public void setRefreshPeriod(long refreshPeriod) {
		mRefreshPeriod = refreshPeriod;
	}
	
	
	////////////////////////////////////////////////////////////////////////////
	//// Other public methods //////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	public String diagnosticFetchTopologyTypeName(String host, int port, String protocol) {
		// Builds a one-off topology proxy for the given host without touching the connection maps,
		// and returns its type names or the stack trace of the failure.
		StringWriter wr = new StringWriter();
		PrintWriter pw = new PrintWriter(wr);
		try {
			TopologyDecompositionServiceMBean svcTopology = (TopologyDecompositionServiceMBean) RMIUtil.
					createProxy(RMIUtil.toProviderURL(protocol, host, port), mTopologyDecompositionServiceJndiName);
			return "Topology type names: " + svcTopology.getTopologyTypeNames();
		} catch (Exception ex) {
			ex.printStackTrace(pw);
			pw.close();
			return wr.toString();
		}
	}
	
	/**
	 * Drops the URL from the connected and primary maps only; if the URL is still in the config,
	 * the next refresh connects it again.
	 */
	public String diagnosticRemoveServer(String connectionUrl) {
		StringWriter wr = new StringWriter();
		PrintWriter pw = new PrintWriter(wr);
		try {
			removeProxies(connectionUrl);
			return "Done.";
		} catch (Exception ex) {
			ex.printStackTrace(pw);
			pw.close();
			return wr.toString();
		}
	}
	
	/**
	 * After this, the next successful connect of a previously failing URL logs a plain connect
	 * instead of a reconnect with a duration.
	 */
	public void clearDisconnectTimestamps() {
		mDisconnectTimestampByURL.clear();
	}
	
	/**
	 * Any exception from refresh is caught and logged here and does not leave this method.
	 */
	@Override
	public void execute(long scheduledTime) {
		try {
			refresh();
		} catch (Exception ex) {
			CAT.errorUnexpected("Refresh failed: " + ex, ex);
		}
	}
	
	/** Called by the scheduler to touch all servers. */
	@Override
	public void refresh() {
		// only allow one refresh at a time
		if (mIsRefreshRunning.compareAndSet(false, true)) {
			// The whole refresh runs while holding the flag, which is what the private
			// refresh(Collection) relies on.
			try {
				CAT.debug("refresh");
				// The config is fetched on every run, and the skew limit is stored before
				// connecting because checkTimeInSynch reads it while new servers are added.
				FederationConfig config = mFederationConfigService.reloadConfig();
				mMaxAllowedTimeDifferenceMillis.set(config.getMaxSystemTimeDifferenceMillis());
				Collection<String> urls = config.getJndiURLs();
				refresh(urls);
				// Runs after the connection changes, so newly connected servers get a primary
				// check and removed ones lose primary status in the same run.
				refreshPrimaryServers();
			}
			finally {
				// Released in finally, so an exception from the config or a remote call cannot
				// block every later refresh.
				mIsRefreshRunning.set(false);
			}
		}
		else {
			// The concurrent call returns at once without doing any work.
			CAT.log("refreshSkipped");
		}
	}
	

	////////////////////////////////////////////////////////////////////////////
	//// Private methods ///////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	
	/** Assumes lock acquired. */
	private void refresh(Collection<String> urls) {
		// clean up the servers that have disappeared from the config
		Collection<String> obsoleteKeys = new ArrayList<String>(0);
		// Example: connected {A, B} with config [B, C] removes A, drops every timestamp not for B
		// or C, and then tries to connect C.
		for (String url : mRemoteServers.keySet()) {
			if (!urls.contains(url)) {
				obsoleteKeys.add(url);
			}
		}
		for (String url : obsoleteKeys) {
			removeProxies(url);
		}
		// now for the same but different - obsolete disconnect timestamps
		for (Iterator<Map.Entry<String,Long>> it = mDisconnectTimestampByURL.entrySet().iterator(); it.hasNext(); ) {
			// Dropping timestamps for unconfigured URLs keeps them out of diagnostics and stops a
			// later re-add from being logged as a reconnect.
			Map.Entry<String,Long> entry = it.next();
			if (!urls.contains(entry.getKey())) {
				it.remove();
			}
		}
		// add any new servers that might have turned up
		addProxies(urls);
	}
	
	/**
	 * Registers the given remote server as a distributed access point.
	 * 
	 * @param rserver the server to add
	 */
	@SuppressWarnings("boxing")
	private void register(RemoteServer rserver) {
		// Called only from putPrimary, so only primary servers join the persistence and alarm
		// services.
		mDistPersistenceService.addRemotePersistenceService(rserver);
		mDistAlarmService.addRemoteServer(rserver);
	}
	
	/**
	 * Removes the given remote server as a distributed access point.
	 * 
	 * @param rserver the server to remove
	 */
	@SuppressWarnings("boxing")
	private void unregister(RemoteServer rserver) {
		// Also detaches the server from the thread pool service, which register does not call.
		mDistPersistenceService.removeRemotePersistenceService(rserver);
		mDistAlarmService.removeRemoteServer(rserver);
		mThreadPoolFactory.removeRemoteServer(rserver);
	}
	
	/**
	 * Builds a list of primary remote servers.
	 * In HA mode only the primary servers should participate in distributed operations.
	 */
	private void refreshPrimaryServers() {
		// The first pass removes primaries whose connection is gone. The second pass re-queries
		// every connected server, so a server that lost primary status is unregistered and one
		// that gained it is registered.
		for (String url : mPrimaryRemoteServers.keySet()) {
			if (!mRemoteServers.containsKey(url)) {
				removePrimary(url);
			}
		}
		for (Map.Entry<String,RemoteServer> entry : mRemoteServers.entrySet()) {
			RemoteServer srv = entry.getValue();
			String url = entry.getKey();
			boolean primary = isPrimary(srv);
			if (primary) {
				putPrimary(url, srv);
			}
			else {
				removePrimary(url);
			}
		}
	}
	
	@SuppressWarnings("boxing")
	private static boolean isPrimary(RemoteServer srv) {
		// Returns true whenever the check cannot be made: no accessor, an API without the HA
		// primary feature, or a failing remote call. Such servers therefore stay in distributed
		// operations.
		RemoteServiceAccessor rsa = srv.getRemoteServiceAccessor();
		if (rsa == null || !srv.getVersion().isFeatureSupported(FederationVersion.FEATURE_HA_PRIMARY_CHECK)) {
			CAT.logOnce("primaryStatusCheckNotSupported", srv.getJndiURL());
			return true;
		}
		
		try {
			boolean primary = rsa.retrieveIsPrimary();
			CAT.debug("isPrimary: " + primary + " - " + srv.getJndiURL());
			return primary;
		}
		catch (Exception ex) {
			CAT.logOnce("primaryStatusUnknown", srv.getJndiURL(), ex);
			return true;
		}
	}
	
	/** Adds the remote server to the list of primary servers, if not already added. */
	private void putPrimary(String url, RemoteServer srv) {
		// put returns the previous mapping. Null means a new primary, so it is registered. The
		// same instance means it is already registered and nothing is done. A different instance
		// for the same URL means the connection was replaced, so the old server is unregistered
		// before the new one is registered.
		RemoteServer srvOld = mPrimaryRemoteServers.put(url, srv);
		if (srvOld == null) {
		    register(srv);
			CAT.debug("putPrimary: " + url);
		}
		else if (srvOld != srv) {
			CAT.errorUnexpected("Untimely addition of federation URL: " + url);
			unregister(srvOld);
			register(srv);
		}
	}
	
	@SuppressWarnings("boxing")
	private void removePrimary(String url) {
		// Unregisters only if the URL was primary, so calling this for a non-primary or unknown
		// URL, or calling it twice, does nothing further.
		RemoteServer srv = mPrimaryRemoteServers.remove(url);
		if (srv != null) {
			unregister(srv);
			CAT.debug("removePrimary: " + url);
		}
	}

	private void removeProxies(String url) {
		// The primary entry is removed even when no connection was mapped, and no disconnect
		// timestamp is recorded here.
		RemoteServer rserver = mRemoteServers.remove(url);
		removePrimary(url);
		if (rserver != null) {
			CAT.log("removedProxy", url);
		}
	}
		
	private void addProxies(Collection<String> urls) {
		for (String url : urls) {
			// Already-connected URLs are skipped, so each refresh only retries URLs that are
			// missing.
			if (mRemoteServers.get(url) != null) {
				continue;
			}
			
			try {
				// Null means createProxies already logged the failure. Other exceptions are logged
				// below, and the loop continues with the next URL.
				RemoteServer rserver = createProxies(url);
				if (rserver == null) {
					CAT.debug("skipping failed connection: " + url);
				}
				else {
					mRemoteServers.put(url, rserver);
					CAT.debug("added: " + url);
				}
			}
			catch (Exception ex) {
				CAT.errorUnexpected("Unable to connect to " + url + ": " + ex, ex);
			}
		}
	}
	
	@SuppressWarnings("boxing")
	private RemoteServer createProxies(String jndiURL) {
		try {
			CAT.debug("createProxies: " + jndiURL);
			// The topology, data and alarm lookups are required; a NamingException from any of
			// them goes to the outer handler and no server is built.
			TopologyDecompositionServiceMBean top = (TopologyDecompositionServiceMBean) RMIUtil.
					createProxy(jndiURL, mTopologyDecompositionServiceJndiName);
			RemoteDataAccessor data = (RemoteDataAccessor) RMIUtil.createProxy(jndiURL, mDataServiceJndiName);
			RemoteAlarmAccessor alarm = (RemoteAlarmAccessor) RMIUtil.createProxy(jndiURL, mAlarmServiceJndiName);
			MBeanServerConnection mbeanServer = null;
			// MBean access is optional: if its lookup fails, mbeanServer stays null and the server
			// is still built.
			try {
				mbeanServer = (MBeanServerConnection) RMIUtil.createProxy(jndiURL, mMBeanServerProxyJndiName);
			} catch (NamingException ex) {
				CAT.errorUnexpected("Federated server does not support remote MBean access: " + jndiURL, ex);
			}
			RemoteServiceAccessor svcAccessor = null;
			FederationVersion fedVersion;
			try {
				// A lookup failure means an older server, so the default version is used and the
				// accessor stays null, which makes the time, server-info and primary checks skip.
				// Any other failure abandons this URL for this run without recording a disconnect
				// time.
				svcAccessor = (RemoteServiceAccessor) RMIUtil.createProxy(jndiURL, mServiceAccessorJndiName);
				fedVersion = svcAccessor.retrieveFederationVersion();
			} catch (NamingException ex) {
				CAT.ignoreException("Federated server does not support the RemoteServiceAccessor interface; " +
						"assuming initial federation version: " + jndiURL, ex);
				// the server does not support the remote service accessor interface so it is really an old version
				fedVersion = FederationVersion.createDefault();
			} catch (Exception ex) {
			    CAT.log("failedToGetFederationVersion", jndiURL, ex);
			    return null;
			}
			
			// Removing the timestamp ends the outage record. Example: a failure first seen 150000
			// ms ago gives 150000 / 60000 = 2 minutes in the reconnect log.
			Long tm = mDisconnectTimestampByURL.remove(jndiURL);
			if (tm == null) {
				// normal connection; not retry
				CAT.log("connectedToRemoteServer", jndiURL);
			}
			else {
				long durationMin = ((System.currentTimeMillis() - tm) / MS_IN_MIN);
				CAT.log("reconnectedToRemoteServer", new Object[] { jndiURL, Long.valueOf(durationMin) });
			}
			CAT.log("connectedToRemoteServerVersion",
					new Object[] { jndiURL, fedVersion.getServerVersion(), fedVersion.getFederationApiVersion() });
			// These checks only log; clock skew or a port mismatch never stops the connection.
			checkTimeInSynch(jndiURL, svcAccessor, fedVersion);
			ServerInfo si = retrieveServerInfo(jndiURL, svcAccessor, fedVersion);
			checkPorts(jndiURL, si);
			
			return new RemoteServer(this, jndiURL, data, top, alarm, mbeanServer, fedVersion, si, svcAccessor);
			
		}
		catch (NamingException ex) {
			// Only the first failure stores a timestamp; repeats keep it, so the reconnect
			// duration counts from the start of the outage.
			Long tm = mDisconnectTimestampByURL.get(jndiURL);
			if (tm == null) {
				CAT.log("jndiLookupFailed", jndiURL, ex);
				mDisconnectTimestampByURL.put(jndiURL, Long.valueOf(System.currentTimeMillis()));
			}
			else {
				CAT.debug("jndiLookupFailed: " + jndiURL + ", disconnect detected at " + tm.longValue(), ex);
			}
			return null;
		}
	}
	
	private void checkTimeInSynch(String jndiURL, RemoteServiceAccessor accessor, FederationVersion fv) {
		// Skipped when the remote API lacks the time feature or when there is no accessor.
		if (!fv.isFeatureSupported(FederationVersion.FEATURE_CURRENT_TIME) || accessor == null) {
			CAT.logOnce("timeCheckNotSupported", jndiURL);
			return;			
		}
		
		try {
			// Local time is read before the remote call, so call latency adds to the measured gap.
			// Example: local 1000, remote 6500 and limit 5000 give |−5500| > 5000, which is logged
			// as out of sync.
			long localTs = System.currentTimeMillis();
			long remoteTs = accessor.retrieveCurrentTimeMillis();
			long timeDiffMax = mMaxAllowedTimeDifferenceMillis.get();
			if (Math.abs(localTs - remoteTs) > timeDiffMax) {
				DateFormat fmt = new SimpleDateFormat(DATE_FORMAT_FOR_LOG);	// can't share format among threads
				CAT.log("timeOutOfSynch", new Object[] { jndiURL, fmt.format(new Date(remoteTs)), String.valueOf(remoteTs),
						fmt.format(new Date(localTs)), String.valueOf(localTs), String.valueOf(timeDiffMax) });
			}
		}
		catch (RemoteException ex) {
			// A failed remote time call is logged and the connection still proceeds.
			CAT.logOnce("timeMayBeOutOfSynch", jndiURL, ex);
		}
	}
	
	private static void checkPorts(String jndiURL, ServerInfo info) {
		// Runs only when server info reported both ports as positive.
		if (info == null || info.getJnpPort() <= 0 || info.getJnpHAPort() <= 0) {
			return;
		}
		
		// the URL of the alternate (non-HA) JNP port is used
		int port;
		try {
			URI uri = new URI(jndiURL);
			// getPort returns -1 when the URL has no port; -1 then matches neither reported port
			// and is logged as suspicious.
			port = uri.getPort();
		}
		catch (URISyntaxException ex) {
			CAT.log("unableToParseJndiUrl", jndiURL, ex);
			return;
		}
		
		// Example: a server reporting JNP 1099 and HA 1100 logs the unsupported-port message
		// naming 1099 for a URL on 1100, nothing for a URL on 1099, and suspicious for any other
		// port.
		if (port == info.getJnpHAPort()) {
			CAT.log("unsupportedJnpPortUsed",
					new Object[] { jndiURL, Integer.toString(info.getJnpPort()), Integer.toString(port) });
		}
		else if (port != info.getJnpPort()) {
			CAT.logOnce("suspiciousConnectionConfiguration", jndiURL);
		}
	}
	
	private static ServerInfo retrieveServerInfo(String jndiURL, RemoteServiceAccessor accessor, FederationVersion fv) {
		// Null covers three cases: the feature is unsupported, there is no accessor, or the remote
		// call failed. checkPorts then does nothing and RemoteServer receives null.
		if (!fv.isFeatureSupported(FederationVersion.FEATURE_SERVER_INFO) || accessor == null) {
			return null;
		}
		
		try {
			return accessor.retrieveServerInfo();
		}
		catch (RemoteException ex) {
			CAT.log("retrieveServerInfoFailed", jndiURL, ex);
			return null;
		}
	}
	
    /**
     * Drops the connection and its primary entry without recording a disconnect time; if the URL
     * is still configured, the next refresh reconnects it.
     */
    void handleConnectionFailure(RemoteServer remoteServer) {
        CAT.log("connectionFailure", remoteServer.getJndiURL());
        removeProxies(remoteServer.getJndiURL());
    }
    
}
