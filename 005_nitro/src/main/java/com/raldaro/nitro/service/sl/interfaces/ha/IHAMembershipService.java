package com.raldaro.nitro.service.sl.interfaces.ha;

import java.util.Collection;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * Answers questions about this server's place in a high-availability cluster and about the primary
 * server.
 */
public interface IHAMembershipService {
	
	/**
	 * Equivalent to getSystemConfig("primary.server") == null;
	 * @return
	 */
	boolean getIsPrimaryServer();
	
	/**
	 * Equivalent to getSystemConfig("hostname")
	 * @return
	 */
	String getHostName();
	
	/**
	 * Equivalent to getPrimaryServerSystemConfig("hostname")
	 * @return
	 */
	String getPrimaryServerHostName();
	
	/**
	 * Equivalent to getSystemConfig("node.name")
	 * @return
	 */
	String getNodeName();
	
	/**
	 * Equivalent to getPrimaryServerSystemConfig("node.name")
	 * @return
	 */
	String getPrimaryServerNodeName();
	
	/**
	 * Returns a collection of the host names of all cluster members.
	 * @return
	 */
	Collection<String> getClusterMembers();
	
	/**
	 * Looks up one entry of this server's system configuration; the Javadoc above defines several
	 * accessors in terms of these keys.
	 */
	String getSystemConfig(String key);
	Properties getSystemConfigs();
	/**
	 * Same lookup, but against the primary server's configuration rather than this server's.
	 */
	String getPrimaryServerSystemConfig(String key);
	Properties getPrimaryServerSystemConfigs();
	
	/**
	 * Enabled and supported are reported separately, so a server may support cluster mode without
	 * having it switched on.
	 */
	boolean getClusterModeEnabled();
	boolean getClusterModeSupported();
	ObjectName getClusterPartitionName();
	
	boolean getIsClusterTimeInSync();
}
