/*
 * Read-only view of one federated server: its identity, its connection state, and the host and
 * ports to reach it.
 */
package com.raldaro.nitro.service.sl.interfaces.federation;

public interface FederatedServer {
	
	String getId();
	String getServerVersion();

	boolean isConnected();
	long getDisconnectTimestamp();
	
	String getHostName();
	int getHttpPort();
	int getHttpsPort();
	
}
