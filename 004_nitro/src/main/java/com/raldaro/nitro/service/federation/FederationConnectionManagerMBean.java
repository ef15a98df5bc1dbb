/*
 * Management interface of the connection manager. It offers read-only queries over the connected,
 * primary and disconnected servers, diagnostic operations that return text, the JNDI names used to
 * build proxies, the refresh period and a manual refresh. It also inherits the base service and
 * ConnectionManager contracts.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.federation.api.ConnectionManager;

import java.util.Collection;
import java.util.Map;

public interface FederationConnectionManagerMBean extends AbstractNitrogenServiceMBean, ConnectionManager {
	Collection<RemoteServer> queryAllRemoteServers();
	Collection<RemoteServer> queryPrimaryRemoteServers();
	/**
	 * Maps each JNDI URL to the time in milliseconds when a failed lookup was first seen.
	 */
	Map<String,Long> queryDisconnectTimestamps();
	boolean isConnected(RemoteServer remoteServer);
	
	String testAddRemoteServer(String hostName, int port, String protocol);
	
	////////////////////
	// RMI properties //
	////////////////////
	
	void setTopologyDecompositionServiceJndiName(String jndiName);
	void setDataServiceJndiName(String dataServiceJndiName);
	void setAlarmServiceJndiName(String jndiName);
	void setMBeanServerProxyJndiName(String MBeanServerProxyJndiName);
	void setServiceAccessorJndiName(String serviceAccessorJndiName);
	
	// public getters and setters
	
	long getRefreshPeriod();
	void setRefreshPeriod(long refreshPeriod);
	String diagnosticFetchTopologyTypeName(String host, int port, String protocol);
	String diagnosticRemoveServer(String connectionUrl);
	void clearDisconnectTimestamps();
	void refresh();

}
