package com.raldaro.nitro.service.federation.api;

import java.util.Collection;

import javax.management.MBeanServerConnection;

/**
 * Interface provide query all remote hosts.
 *
 */
public interface ConnectionManager {

	/**
	 * Query the remote MBean servers of all remote hosts.
	 * 
	 * @return A collection of MBeanServerConnection
	 * 
	 */
	Collection<MBeanServerConnection> queryAllRemoteMBeanServers();
}
