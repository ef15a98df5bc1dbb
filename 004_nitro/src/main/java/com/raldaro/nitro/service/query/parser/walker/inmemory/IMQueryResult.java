/*
 * Result holder for an in-memory query: a metric name, topology objects, and boxed start and end
 * times.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collection;

public class IMQueryResult {

	public IMQueryResult(String metric, Collection<TopologyObject> topObjs, Long startTime, Long endTime) {
	}

}
