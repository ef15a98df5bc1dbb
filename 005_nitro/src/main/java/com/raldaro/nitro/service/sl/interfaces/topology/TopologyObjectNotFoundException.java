/*
 * Topology service exception that keeps the unique id of the object that was not found next to the
 * message.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class TopologyObjectNotFoundException extends TopologyServiceException {

	private static final long serialVersionUID = 6294463332460842692L;
	/**
	 * Final and set only by the constructor, so the id cannot change after the exception is
	 * thrown.
	 */
	private final String mObjectUniqueId;
	
	public TopologyObjectNotFoundException(String message, String objectUniqueId) {
		super(message);
		mObjectUniqueId = objectUniqueId;
	}
	
	public String getObjectUniqueId() {
		return mObjectUniqueId;
	}

}
