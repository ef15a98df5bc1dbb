/*
 * Holds one problem ticket's ID, source ID, ticket number, status, last updater, URL and creation
 * time as plain fields with getters and setters. The constructor sets the creation time to the
 * current moment; every other field stays null until set.
 */
package com.raldaro.nitro.service.sl.impl.incident;

import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;

import java.util.Date;

public class ProblemTicketImpl implements ProblemTicket
{
	private String mID;
	private String mSourceID;
	private String mTicketNumber;
	private Date mCreatedTime;
	private String mStatus;
	private String mUpdatedBy;
	private String mTicketURL;
	
	public ProblemTicketImpl()
	{
		this.init();
	}
	
	private void init()
	{
		// The default creation time is construction time; setCreatedTime replaces it when a
		// ticket's real time is known.
		this.mCreatedTime = new Date();
	}
	
	public String getID()
	{
		return mID;
	}
	
	@SuppressWarnings("unused")
	private void setID(String ID)
	{
		mID = ID;
	}
	
	public String getSourceID()
	{
		return mSourceID;
	}
	
	public void setSourceID(String sourceID)
	{
		mSourceID = sourceID;
	}
	
	public String getTicketNumber()
	{
		return mTicketNumber;
	}
	
	public void setTicketNumber(String ticketNumber)
	{
		mTicketNumber = ticketNumber;
	}
	
	public String getStatus()
	{
		return mStatus;
	}
	
	public void setStatus(String status)
	{
		mStatus = status;
	}
	
	public String getUpdatedBy()
	{
		return mUpdatedBy;
	}
	
	public void setUpdatedBy(String updatedBy)
	{
		mUpdatedBy = updatedBy;
	}	
	
	public String getTicketURL()
	{
		return mTicketURL;
	}
	
	public void setTicketURL(String ticketURL)
	{
		mTicketURL = ticketURL;
	}
	
	public Date getCreatedTime()
	{
		return mCreatedTime;
	}

	public void setCreatedTime(Date createdTime)
	{
		mCreatedTime = createdTime;
	}
}
