/*
 * Topology service exception that records the unique id of the object whose update timed out, with
 * or without an underlying cause.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class TopologyObjectTimeoutException extends TopologyServiceException {

	private static final long serialVersionUID = 9136892877108350369L;

	public TopologyObjectTimeoutException(String message, String objectUniqueId) {
		super(message);
		mTopologyObjectUniqueId = objectUniqueId;
	}

	/**
	 * The cause is passed up so getCause() returns the failure behind the timeout.
	 */
	public TopologyObjectTimeoutException(String message, String objectUniqueId, Throwable t) {
		super(message, t);
		mTopologyObjectUniqueId = objectUniqueId;
	}
	
	
	/**
	 * @return the topologyObjectUniqueId
	 */
	public String getTopologyObjectUniqueId() {
		return mTopologyObjectUniqueId;
	}


	/**
	 * @param topologyObjectUniqueId the topologyObjectUniqueId to set
	 */
	public void setTopologyObjectUniqueId(String topologyObjectUniqueId) {
		mTopologyObjectUniqueId = topologyObjectUniqueId;
	}


	/**
	 * Declared last but assigned in both constructors; unlike the other topology exceptions it can
	 * be replaced later through setTopologyObjectUniqueId.
	 */
	private String mTopologyObjectUniqueId;

}
