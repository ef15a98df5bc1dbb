package com.raldaro.nitro.service.sl.interfaces.incident;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Unchecked counterpart used by save and delete in IncidentService.
 */
public class IncidentRuntimeException extends ServiceLayerRuntimeException {

	public IncidentRuntimeException() {
	}

	public IncidentRuntimeException(String arg0) {
		super(arg0);
	}

	public IncidentRuntimeException(Throwable arg0) {
		super(arg0);
	}

	public IncidentRuntimeException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
}
