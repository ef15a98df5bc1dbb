/*
 * Holds the state of one incident: timing, severity, message, audit fields, type, a parent and
 * child link, and three sets of string IDs for affected topology objects, linked alarms and
 * problem tickets. Construction stamps the start time with the current moment and gives each ID
 * set an empty HashSet; the three ID setters ignore null, so those getters never return null. The
 * object-based setters turn sets of Alarm, TopologyObject or ProblemTicket into ID sets and hand
 * them to the plain ID setters. Ended and acknowledged states come from whether the matching time
 * field is set, not from stored flags.
 */
package com.raldaro.nitro.service.sl.impl.incident;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class IncidentImpl implements Incident
{
	private String mID;
	private Date mStartTime;
	private Date mEndTime;

	private Date mReportedStartTime;
	private Date mReportedEndTime;

	private int mSeverity;
	/**
	 * Stored by reference: the setters keep the caller's set and the getters return the live set,
	 * so changes made outside show up here.
	 */
	private Set<String> mAffectedObjectIDs;
	private Set<String> mLinkedAlarmIDs;
	private Set<String> mProblemTicketIDs;

	private String mMessage;

	private String mCreatedBy;
	private String mAcknowledgedBy;
	private Date mAcknowledgedTime;
	private String mEndedBy;

	private Date mLastUpdated;
	private String mLastUpdatedBy;

	private String mType;
	/**
	 * Unlike the ID sets, init leaves these null, so getChildIncidents returns null until
	 * setChildIncidents is called.
	 */
	private Set<Incident> mChildIncidents;
	private Incident mParentIncident;

	public IncidentImpl()
	{
		init();
	}

	private void init()
	{
		// The default start time is construction time; callers loading a stored incident replace
		// it through setStartTime.
		this.mStartTime = new Date();
		this.mAffectedObjectIDs = new HashSet<String>(1);
		this.mLinkedAlarmIDs = new HashSet<String>(1);
		this.mProblemTicketIDs = new HashSet<String>(1);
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

	public Date getReportedStartTime() {
		return mReportedStartTime;
	}

	public void setReportedStartTime(Date reportedStartTime) {
		this.mReportedStartTime = reportedStartTime;
	}

	public Date getReportedEndTime() {
		return mReportedEndTime;
	}

	public void setReportedEndTime(Date reportedEndTime) {
		this.mReportedEndTime = reportedEndTime;
	}

	public int getSeverity()
	{
		return mSeverity;
	}

	public void setSeverity(int severity)
	{
		mSeverity = severity;
	}

	public Set<String> getAffectedObjectIDs()
	{
		return mAffectedObjectIDs;
	}

	public void setAffectedObjectIDs(Set<String> affectedObjects)
	{
		// Null is ignored and the previous set kept, which preserves the never-null rule from
		// init; an empty set does replace it.
		if (affectedObjects != null)
		{
			mAffectedObjectIDs = affectedObjects;
		}
	}

	public Set<String> getLinkedAlarmIDs()
	{
		return mLinkedAlarmIDs;
	}

	public void setLinkedAlarmIDs(Set<String> linkedAlarms)
	{
		if (linkedAlarms != null)
		{
			mLinkedAlarmIDs = linkedAlarms;
		}
	}

	/**
	 * Builds a fresh set of alarm IDs, so two alarms with the same ID give one entry; a null
	 * argument throws NullPointerException at size().
	 */
	public void setLinkedAlarms(Set<Alarm> alarms)
	{
        Set<String> linkedAlarms = new HashSet<String>(alarms.size());

        for(Alarm alarm : alarms)
        {
            linkedAlarms.add(alarm.getID());
        }

        this.setLinkedAlarmIDs(linkedAlarms);

	}
    
    
    public void setAffectedObjects(Set<TopologyObject> topologyObjects)
    {
        Set<String> affecedObjects = new HashSet<String>(topologyObjects.size());

        for(TopologyObject topologyObject : topologyObjects)
        {
            affecedObjects.add(topologyObject.getUniqueId());
        }

        this.setAffectedObjectIDs(affecedObjects);
    }

    public void setProblemTickets(Set<ProblemTicket> tickets)
    {
        Set<String> problemTickets = new HashSet<String>(tickets.size());

        for(ProblemTicket problemTicket : tickets)
        {
            problemTickets.add(problemTicket.getID());
        }

        this.setProblemTicketIDs(problemTickets);
    }

	public String getMessage()
	{
		return mMessage;
	}

	public void setMessage(String message)
	{
		mMessage = message;
	}

	/**
	 * Depends on mEndTime alone, so setting mEndedBy without an end time still reports the
	 * incident as not ended.
	 */
	public boolean isEnded()
	{
		return mEndTime != null;
	}

	public Date getStartTime()
	{
		return mStartTime;
	}

	public void setStartTime(Date startTime)
	{
		mStartTime = startTime;
	}

	public Date getEndTime()
	{
		return mEndTime;
	}

	public void setEndTime(Date endTime)
	{
		mEndTime = endTime;
	}

	public String getCreatedBy()
	{
		return mCreatedBy;
	}

	/**
	 * True only once an acknowledged time is set; calling setAcknowledgedBy by itself does not
	 * change the result.
	 */
	@Override
	public boolean isAcknowledged() 
	{
		return mAcknowledgedTime != null;
	}

	public void setCreatedBy(String createdBy)
	{
		mCreatedBy = createdBy;
	}	

	public String getAcknowledgedBy()
	{
		return mAcknowledgedBy;
	}

	public void setAcknowledgedBy(String acknowledgedBy)
	{
		mAcknowledgedBy = acknowledgedBy;
	}

	public Date getAcknowledgedTime()
	{
		return mAcknowledgedTime;
	}

	public void setAcknowledgedTime(Date acknowledgedTime)
	{
		mAcknowledgedTime = acknowledgedTime;
	}

	public String getEndedBy()
	{
		return mEndedBy;
	}

	public void setEndedBy(String endedBy)
	{
		mEndedBy = endedBy;
	}

	public Date getLastUpdated()
	{
		return mLastUpdated;
	}

	public void setLastUpdated(Date lastUpdated)
	{
		mLastUpdated = lastUpdated;		
	}

	public String getLastUpdatedBy()
	{
		return mLastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy)
	{
		mLastUpdatedBy = lastUpdatedBy;		
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	public Set<Incident> getChildIncidents()
	{
		return mChildIncidents;
	}

	public void setChildIncidents(Set<Incident> childIncidents)
	{
		mChildIncidents = childIncidents;
	}

	public Incident getParentIncident()
	{
		return mParentIncident;
	}

	public void setParentIncident(Incident parentIncident)
	{
		mParentIncident = parentIncident;
	}

	public Set<String> getProblemTicketIDs()
	{
		return mProblemTicketIDs;
	}

	public void setProblemTicketIDs(Set<String> problemTicketIDs)
	{
		if (problemTicketIDs != null)
		{
			mProblemTicketIDs = problemTicketIDs;
		}		
	}
}
