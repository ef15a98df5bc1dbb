/*
 * Represents one host of an Fgl4Server as a migration item that has no migration status of its
 * own. Its agents come from the owning server by host id, and its name is mapped to another host
 * name through the migration service. That mapped name is resolved to an InetAddress and compared
 * with the resolved host name of each remote agent manager or installer handler to find the one on
 * this host. The matching manager's host name then keys a lookup, and optionally the creation, of
 * an F4Host topology object, which can also be linked to the server's registry group for the host.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.common.HostInfo;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.agent.AgentInfo;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RemoteAgentManager;
import com.raldaro.nitro.service.agent.spi.RemoteInstallerHandler;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Hibernated
public class Fgl4Host extends AbstractFgl4MigrationItem {
	private static final LogCategory CAT = LogCategory
			.getInstance(Fgl4Host.class);

	/**
	 * Source record for this host; host names, IP, OS and platform data are all read from it, so
	 * most methods need it non-null.
	 */
	private HostInfo mHostInfo;

	/**
	 * Owning server: supplies agents by host id, the server name for host-name mapping, and
	 * registry group lookups. It can be replaced through setServer.
	 */
	private Fgl4Server mServer;

	// For Hibernate use
	private Fgl4Host() {
	}

	public Fgl4Host(final Fgl4Server server, final HostInfo hostInfo) {
		mServer = server;
		mHostInfo = hostInfo;
	}

	@Override
	public Fgl4Server getServer() {
		return mServer;
	}

	@Override
	public String getMigrationStatus() {
		// Hosts carry no status of their own, so this fixed text is reported instead.
		return "Not an independent migration target";
	}

	@Override
	public String getItemName() {
		return "host:" + getHostName();
	}

	void setServer(final Fgl4Server server) {
		mServer = server;
	}

	public HostInfo getHostInfo() {
		return mHostInfo;
	}

	@Override
	public String getType() {
		return TYPE_HOST;
	}

	/**
	 * Get all agent instances on this host.
	 * 
	 * @return a collection of agent instances for this host.
	 */
	public Collection<Fgl4AgentInstance> getAgentInstances() {
		// Delegates to the server on every call, so the result reflects the server's current
		// agents for this host id.
		return mServer.getAgentsByHost(getHostInfo().getHostId());
	}

	@Override
	public Collection<? extends Fgl4MigrationItem> getSubItems() {
		// Wrapped read-only so callers cannot alter the collection the server returned.
		return Collections.unmodifiableCollection(getAgentInstances());
	}

	@Override
	public Collection<? extends Fgl4MigrationItem> getSubItems(String itemType) {
		// Only agent sub-items exist here; any other type yields a new, empty, modifiable list. A
		// null itemType throws NullPointerException.
		if (itemType.equals(TYPE_AGENT)) {
			return Collections.unmodifiableCollection(getAgentInstances());
		} else {
			return new ArrayList<Fgl4MigrationItem>();
		}
	}

	/**
	 * Returns the first remote agent manager whose home host name resolves to the same address as
	 * this host's mapped name. Returns null when the address or the service is unavailable, or
	 * when nothing matches. A manager whose name cannot be resolved is logged and skipped, and
	 * every call repeats the name lookups.
	 */
	public RemoteAgentManager getRemoteAgentManager() {
		final Foglight4MigrationService migService = getF4MigrationService();
		final InetAddress address = getInetAddress();

		if (address != null && migService != null) {
			for (final RemoteAgentManager rm : migService.getAgentManager()
					.queryAllRemoteManagers()) {
				try {
					if (!InetAddress.getByName(
							rm.getRemoteHomeId().getHostName()).equals(address)) {
						continue;
					}
					return rm;
				} catch (UnknownHostException e) {
					CAT.ignoreException(
							"Cannot find InetAddress for "
									+ rm.getRemoteHomeId().getHostName(), e);
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the mapped host name; a failure is logged and turned into null, which callers treat
	 * as "no match".
	 */
	private InetAddress getInetAddress() {
		InetAddress address;
		try {
			address = InetAddress.getByName(getF5HostName());
		} catch (UnknownHostException e) {
			address = null;
			CAT.ignoreException("Cannot find InetAddress for " + getF5HostName(), e);
		}
		return address;
	}

	/**
	 * Applies the same address matching as getRemoteAgentManager, but to the host names of the
	 * installer handlers' agent homes.
	 */
	public RemoteInstallerHandler getRemoteInstallerHandler() {
		final Foglight4MigrationService migService = getF4MigrationService();
		final InetAddress address = getInetAddress();

		if (address != null && migService != null) {
			for (final RemoteInstallerHandler handler : migService
					.getAgentManager().queryAllRemoteInstallerHandlers()) {
				try {
					if (!InetAddress.getByName(
							handler.getRemoteAgentHome().getHostName()).equals(
							address)) {
						continue;
					}
					return handler;
				} catch (UnknownHostException e) {
					CAT.ignoreException(
							"Cannot find InetAddress for "
									+ handler.getRemoteAgentHome().getHostName(), e);
				}
			}
		}
		return null;
	}

	/**
	 * Asks the migration service to map this host's server name, host name and IP to another host
	 * name, which is then used for address matching and in dumps.
	 */
	public String getF5HostName() {
		return getF4MigrationService().getMappedHostName(
				mServer.getServerName(), mHostInfo.getHostName(),
				mHostInfo.getIpAddr());
	}

	/**
	 * Returns the matching manager's own host name, or null when none matches; getHostObj uses it
	 * as the topology object name.
	 */
	private String getRemoteHostName() {
		final RemoteAgentManager agentManager = getRemoteAgentManager();
		if (agentManager != null) {
			return agentManager.getRemoteHomeId().getHostName();
		}
		return null;
	}

	@Override
	public void dumpState(final PrintStream os) {
		super.dumpState(os);
		os.println("Host name: " + getHostName());
		os.println("F5 Host name: " + getF5HostName());
		os.println("IP: " + mHostInfo.getIpAddr());
		os.println("  F4 id: " + mHostInfo.getHostId());
		os.println("  Description: " + mHostInfo.getDescription());
		os.println("  Domain name: " + mHostInfo.getDomainName());
		os.println("  Host type: " + mHostInfo.getHostType());
		os.println("  Foglight version: " + mHostInfo.getFoglightVersion());
		os.println("  OS info: " + mHostInfo.getOsInfo());
		os.println("  Time zone: " + mHostInfo.getTimezone());
		os.println("  CPU Id: " + mHostInfo.getCpuId());
		os.println("  Remote agent manager: " + getRemoteAgentManager());
	}

	@Override
	public TopologyObject getF5TopologyObject() throws Fgl4MigrationException {
		// Looks up without creating, so this returns null rather than throwing when no manager or
		// object exists.
		return getHostObj(false);
	}

	/**
	 * Topology type name under which host objects are found and created.
	 */
	private static final String F4HOST_TYPE = "F4Host";

	/**
	 * Falls back to the IP address when the host name is null or empty; the result is null if the
	 * IP is null as well.
	 */
	public String getHostName() {
		String hostName = mHostInfo.getHostName();
		if (hostName == null || hostName.length() == 0) {
			hostName = mHostInfo.getIpAddr();
		}

		return hostName;
	}

	public boolean isPlatformCompatible(final PlatformInfo platformInfo) {
		return isPlatformCompatible(platformInfo.getOSName());
	}

	/**
	 * Lower-cases the name and rewrites "solaris" to "sunos" and "hpux" to "hp-ux". It matches if
	 * the host's OS info contains the result, or if the result contains the host's platform name.
	 * For example, "Solaris" becomes "sunos", which is contained in OS info "SunOS 5.10".
	 */
	public boolean isPlatformCompatible(String platformInfo) {
		platformInfo = platformInfo.toLowerCase(Locale.getDefault());
		platformInfo = platformInfo.replaceAll("solaris", "sunos");
		platformInfo = platformInfo.replaceAll("hpux", "hp-ux");

		// TODO: we're checking only the OS here. Is there anything else we
		// should verify?
		return mHostInfo.getOsInfo().toLowerCase(Locale.getDefault())
				.contains(platformInfo)
				|| platformInfo.contains(mHostInfo.getPlatformName()
						.toLowerCase(Locale.getDefault()));
	}

	/**
	 * Returns an empty list when no remote manager matches; otherwise it asks for the agents under
	 * that manager's remote home. getRemoteAgentManager runs twice, repeating the address lookups.
	 */
	public List<AgentInfo> queryExistingAgentInfo() {
		if (getRemoteAgentManager() == null) {
			return new ArrayList<AgentInfo>();
		}
		return getF4MigrationService().getAgentManager()
				.queryAgentInfoByRemoteHome(
						getRemoteAgentManager().getRemoteHomeId());
	}

	/**
	 * Finds the F4Host object named after the remote manager's host name. If none exists and
	 * create is true, it creates one and attaches the server's registry group for this host, if
	 * any; with create false it returns null. With create true, a missing remote manager throws
	 * instead of returning null.
	 */
	public TopologyObject getHostObj(boolean create)
			throws Fgl4MigrationException {
		final String remoteHostName = getRemoteHostName();
		if (remoteHostName == null) {
			if (create) {
				throw new Fgl4MigrationException(
						"Cannot find remote SPID for " + this);
			}
			return null;
		}

		// Query time for findObjectsByExample, so matching reflects objects as of this moment.
		final Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		final TopologyType dcmType = getTopologyService()
				.getType(F4HOST_TYPE);

		assert dcmType != null;

		// A shell of the type with only its name set serves as the example to match against.
		TopologyObject hostObj = getTopologyService().getObjectShell(
				dcmType);
		hostObj.set("name", remoteHostName);
		Collection<TopologyObject> c = getTopologyService()
				.findObjectsByExample(hostObj, timestamp);
		if (c.isEmpty()) {
			if (create) {
				String group = null;
				// The group is resolved before the object is created, so a database failure aborts
				// without leaving a new object behind.
				try {
					group = getServer().getRegistryGroupForHost(getHostName());
				} catch (SQLException e) {
					throw new Fgl4MigrationException(
							"Cannot determine registry group for host", e);
				}

				hostObj = getTopologyService().createObject(dcmType);
				hostObj.set("name", remoteHostName);
				// endUpdate returns the stored object, which replaces the local reference before
				// the group link is added.
				hostObj = getTopologyService().endUpdate(
						hostObj);

				if (group != null) {
					setRegistryGroup(hostObj, group);
				}

				return hostObj;
			} else {
				return null;
			}
		}

		// When several objects match, the first one returned by the collection's iterator is used.
		return c.iterator().next();
	}

	/**
	 * Links the host object to the named registry group only when it has no group yet or its
	 * current group has a different name. The group object is obtained from the server for the
	 * server object with the flag set to true. The change is then made between beginUpdate and
	 * endUpdate.
	 */
	private void setRegistryGroup(final TopologyObject hostObj,
			final String group) throws Fgl4MigrationException {
		assert group != null : "expecting non-null group parameter";

		TopologyObject groupObject = (TopologyObject) hostObj
				.get("f4RegistryGroup");

		if (groupObject == null || !groupObject.get("name").equals(group)) {
			groupObject = getServer().getRegistryGroupObj(
					getServer().getServerObj(), group, true);

			final TopologyObject obj = getTopologyService().beginUpdate(
					hostObj);
			obj.set("f4RegistryGroup", groupObject);
			getTopologyService().endUpdate(obj);
		}
	}

}
