/*
 * Topology service exception that carries only a message and adds no fields.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class IncompleteIdentityException extends TopologyServiceException {

	private static final long serialVersionUID = 7899926938603705938L;
	
	public IncompleteIdentityException(String message) {
		super(message);
	}

}
