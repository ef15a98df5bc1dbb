/*
 * Topology service exception offering the same four constructor forms as TopologyServiceException.
 * Each passes its arguments straight to the matching parent constructor, adding no state.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class TopologyChangeVetoException extends TopologyServiceException {

	private static final long serialVersionUID = -5799671234722993633L;

	public TopologyChangeVetoException() {
		super();
	}

	public TopologyChangeVetoException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message becomes cause.toString(), or null when the cause is null.
	 */
	public TopologyChangeVetoException(Throwable cause) {
		super(cause);
	}

	public TopologyChangeVetoException(String message, Throwable cause) {
		super(message, cause);
	}

}
