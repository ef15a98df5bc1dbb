/*
 * Receiver of topology changes. initialize and syncTopology take the query service, while
 * objectChanged gets the topology service, the changed object and its change type.
 */
package com.raldaro.nitro.service.rule.service;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

public interface TopologyChangeConsumer {
	void initialize(QueryServiceMBean queryService);
	void syncTopology(QueryServiceMBean queryService);
	void objectChanged(TopologyServiceMBean topologyService, TopologyObject topologyObject, TopologyChangeTypeEnum changeType);
}
