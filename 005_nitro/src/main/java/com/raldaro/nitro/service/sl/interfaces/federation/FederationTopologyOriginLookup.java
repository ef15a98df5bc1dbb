/*
 * Service contract mapping topology objects to collections of federated servers, either one object
 * at a time or as a batch.
 */
package com.raldaro.nitro.service.sl.interfaces.federation;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.util.Collection;
import java.util.Map;

@ForgeService(name = "FederationTopologyOriginLookup")
public interface FederationTopologyOriginLookup
{
    Collection<? extends FederatedServer> findSourceServers(TopologyObject object);

	/**
	 * The batch form returns a map keyed by topology object, each key paired with its collection
	 * of servers.
	 */
	Map<? extends TopologyObject, Collection<? extends FederatedServer>>  findSourceServers(Collection<TopologyObject> objects);
}
