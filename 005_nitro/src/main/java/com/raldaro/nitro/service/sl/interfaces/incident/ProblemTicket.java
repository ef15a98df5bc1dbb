/*
 * Mutable record of a problem ticket: its source and number, status, link, creation time and last
 * updater. getID has no matching setter.
 */
package com.raldaro.nitro.service.sl.interfaces.incident;

import java.util.Date;

public interface ProblemTicket {
	
	String getID();
	
	String getSourceID();
	String getTicketNumber();
	String getStatus();
	String getUpdatedBy();
	String getTicketURL();
	Date getCreatedTime();
	
	void setSourceID(String id);
	void setTicketNumber(String number);
	void setStatus(String status);
	void setUpdatedBy(String username);
	void setTicketURL(String url);
	void setCreatedTime(Date time);
}
