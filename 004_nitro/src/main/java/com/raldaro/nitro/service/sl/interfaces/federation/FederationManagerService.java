package com.raldaro.nitro.service.sl.interfaces.federation;

import java.util.Collection;

/**
 * Lookup of federated servers and of the federation configuration; listing returns an empty
 * collection rather than null when none are known.
 */
public interface FederationManagerService {

  /**
   * List known Foglight Federation-Enabled Servers
   * 
   * @return list of Foglight Federation-Enabled Servers or an empty list if none are found
   */
  public Collection<FederatedServer> listFederatedServers();
  
  /**
   * Get Federation Config Info
   * 
   * @return the config info for the Foglight Federation
   */
  public FederationConfigInfo getFederationConfigInfo();
  
}
