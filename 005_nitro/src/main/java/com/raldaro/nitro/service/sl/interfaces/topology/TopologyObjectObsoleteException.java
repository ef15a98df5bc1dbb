/*
 * Topology service exception that holds the obsolete TopologyObject itself. It calls the
 * no-argument parent constructor, so getMessage() returns null and callers must read the object
 * instead.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.TopologyObject;

public class TopologyObjectObsoleteException extends TopologyServiceException {
	private static final long serialVersionUID = -999215570971824682L;
	
	/**
	 * Not final, but nothing in this class reassigns it after construction.
	 */
	private TopologyObject mTopologyObject;
	
	public TopologyObjectObsoleteException(final TopologyObject topologyObject) {
		super();
		mTopologyObject = topologyObject;
	}
	
	/**
	 * @return the topologyObject
	 */
	public TopologyObject getTopologyObject() {
		return mTopologyObject;
	}
	
	
}
