/*
 * Checked service-layer exception that IncidentService.getProblemTicket declares when looking a
 * ticket up by source ID and ticket number.
 */
package com.raldaro.nitro.service.sl.interfaces.incident;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

public class ProblemTicketNotFoundException extends ServiceLayerException {
	
	public ProblemTicketNotFoundException() {
	}
	
	public ProblemTicketNotFoundException(String message) {
		super(message);
	}

	public ProblemTicketNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProblemTicketNotFoundException(Throwable cause) {
		super(cause);
	}

}
