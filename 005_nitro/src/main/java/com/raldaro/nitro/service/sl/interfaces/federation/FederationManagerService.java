/*
 * Entry point to federation state: it lists the federated servers, exposes the federation config,
 * and reports whether this server is master.
 */
package com.raldaro.nitro.service.sl.interfaces.federation;

import java.util.Collection;

public interface FederationManagerService {
	
	Collection<FederatedServer> listFederatedServers();
	
	FederationConfigInfo getFederationConfigInfo();
	
	boolean isFederationMaster();
}
