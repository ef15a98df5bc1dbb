/*
 * Service for incidents and the problem tickets linked to them. It creates, loads, saves and
 * deletes both kinds of record, and it queries incidents by time range, type, alarm or ticket. It
 * also moves an incident through acknowledgement and ending, and two purge methods each take a
 * cutoff timestamp.
 */
package com.raldaro.nitro.service.sl.interfaces.incident;

import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.Date;
import java.util.List;

public interface IncidentService {
	
	Incident createIncident();
	/**
	 * A missing ID surfaces as the checked IncidentNotFoundException, whereas save and delete
	 * failures are unchecked IncidentRuntimeException.
	 */
	Incident getIncident(String ID) throws IncidentNotFoundException;
	Incident saveIncident(Incident incident) throws IncidentRuntimeException;
	void deleteIncident(String ID) throws IncidentRuntimeException, IncidentNotFoundException;
	List<Incident> getOpenIncidents();
	List<Incident> getIncidents(Date from, Date to);
	/**
	 * @param type The type of incidents interested in.
	 * @see com.raldaro.nitro.service.sl.interfaces.incident
	 */
	List<Incident> getIncidents(Date from, Date to, String type);
	/**
	 * @param type The type of current incidents interested in.
	 * @see com.raldaro.nitro.service.sl.interfaces.incident
	 */
	List<Incident> getCurrentIncidents(String type);
	List<Incident> getCleared(Date from, Date to);
	List<Incident> getIncidentsByAlarm(String alarmID);
	List<Incident> getIncidentsByTicket(String ticketID);
	
	List<Alarm> getAlarmsByIncident(String incidentID);
	
	void acknowledgeIncident(String ID) throws IncidentNotFoundException;
	void endIncident(String ID) throws IncidentNotFoundException;
	/**
	 * Overload that takes an explicit end time, alongside the one-argument form.
	 */
	void endIncident(String ID, Date endTime) throws IncidentNotFoundException;
	
	
	ProblemTicket createProblemTicket();
	/**
	 * Two ticket lookups: the one by internal ID declares no checked exception, while the one by
	 * source ID plus ticket number throws ProblemTicketNotFoundException.
	 */
	ProblemTicket getProblemTicket(String ID);
	ProblemTicket getProblemTicket(String sourceID, String ticketNumber) throws ProblemTicketNotFoundException;
	List<ProblemTicket> getProblemTicketsByIncident(String ID);
	ProblemTicket saveProblemTicket(ProblemTicket ticket) throws IncidentRuntimeException;
	void deleteProblemTicket(String id) throws IncidentRuntimeException;
	List<ProblemTicket> getProblemTicketsByAlarm(String alarmID);
	
	void purgePastIncidents(Date timestamp);
	void purgePastTickets(Date timestamp);
}
