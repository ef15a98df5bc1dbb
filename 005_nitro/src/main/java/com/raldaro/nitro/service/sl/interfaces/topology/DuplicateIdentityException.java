/*
 * Topology service exception that carries, beside its message, the unique id of the object whose
 * identity collided.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class DuplicateIdentityException extends TopologyServiceException {

	private static final long serialVersionUID = 7989961938106865599L;

	/**
	 * Set once in the constructor and never changed; it may be null if the caller passes null.
	 */
	private final String mUniqueId;
	
	public DuplicateIdentityException(String message, String uniqueId) {
		super(message);
		mUniqueId = uniqueId;
	}
	
	public String getUniqueId() {
		return mUniqueId;
	}

}
