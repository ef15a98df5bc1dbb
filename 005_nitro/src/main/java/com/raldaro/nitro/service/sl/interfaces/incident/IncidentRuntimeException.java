/*
 * Unchecked service-layer exception for incident failures. IncidentService declares it on saving
 * and deleting both incidents and problem tickets, and the four constructors pass straight to the
 * superclass.
 */
package com.raldaro.nitro.service.sl.interfaces.incident;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

public class IncidentRuntimeException extends ServiceLayerRuntimeException {

	public IncidentRuntimeException() {
	}

	public IncidentRuntimeException(String message) {
		super(message);
	}

	public IncidentRuntimeException(Throwable cause) {
		super(cause);
	}

	public IncidentRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
