/*
 * Checked service-layer exception for an incident that does not exist.
 * IncidentService.getIncident, deleteIncident, acknowledgeIncident and both endIncident forms
 * declare it.
 */
package com.raldaro.nitro.service.sl.interfaces.incident;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Exception thrown when a requested Incident is not found.
 */
public class IncidentNotFoundException extends ServiceLayerException {

	public IncidentNotFoundException() {
	}

	public IncidentNotFoundException(String message) {
		super(message);
	}

	public IncidentNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public IncidentNotFoundException(Throwable cause) {
		super(cause);
	}
}
