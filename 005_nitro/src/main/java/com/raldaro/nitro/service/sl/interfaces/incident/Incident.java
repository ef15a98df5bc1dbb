/*
 * Mutable incident record holding timing, severity, acknowledgement and end state. It links an
 * incident to alarms, affected objects and problem tickets by ID, and places it in a parent and
 * child hierarchy of incidents.
 */
package com.raldaro.nitro.service.sl.interfaces.incident;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.Date;
import java.util.Set;

public interface Incident {
	
	String getID();
	
	Date getStartTime();
	Date getEndTime();
	/**
	 * Reported start and end times are kept separately from the start and end times, and each has
	 * its own setter.
	 */
	Date getReportedStartTime();
	Date getReportedEndTime();
    int getSeverity();
    Set<String> getAffectedObjectIDs();
	Set<String> getLinkedAlarmIDs();
	String getMessage();
	String getCreatedBy();
	boolean isAcknowledged();
	boolean isEnded();
	String getAcknowledgedBy();
	Date getAcknowledgedTime();
	String getEndedBy();
	Date getLastUpdated();
	String getLastUpdatedBy();
	String getType();

	Incident getParentIncident();
	Set<Incident> getChildIncidents();
	Set<String> getProblemTicketIDs();
	
	void setReportedStartTime(Date time);
	void setReportedEndTime(Date time);
    void setSeverity(int severity);
    void setAffectedObjectIDs(Set<String> objectIDs);
	void setLinkedAlarmIDs(Set<String> alarmIDs);
	/**
	 * Alarms and affected objects can be set as whole objects as well as by ID, but only the ID
	 * sets can be read back through this interface.
	 */
	void setLinkedAlarms(Set<Alarm> linkedAlarms);
    void setAffectedObjects(Set<TopologyObject> affectedObjects);
	void setMessage(String message);
	void setStartTime(Date time);
	void setEndTime(Date time);
	void setCreatedBy(String username);
	void setAcknowledgedBy(String username);
	void setAcknowledgedTime(Date time);
	void setEndedBy(String username);
	void setLastUpdated(Date time);
	void setLastUpdatedBy(String username);
	void setType(String type);
	
	/**
	 * Parent and child links have separate setters, and nothing in this interface ties one side to
	 * the other.
	 */
	void setParentIncident(Incident parent);
	void setChildIncidents(Set<Incident> children);
	
	void setProblemTicketIDs(Set<String> ticketIDs);
}
