package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.List;

/**
 * Each finder returns TopologyBlackout views, found for all objects, by a query string or by id.
 * The last method lists the topology objects that use a schedule id.
 */
public interface TopologyBlackoutService {

	List<TopologyBlackout> findAllTopologyBlackouts();

	List<TopologyBlackout> findTopologyBlackoutsByQuery(String query);

	TopologyBlackout getTopologyBlackout(String id);

	List<TopologyObject> findTopologyObjectsBySchedule(String id);

}
