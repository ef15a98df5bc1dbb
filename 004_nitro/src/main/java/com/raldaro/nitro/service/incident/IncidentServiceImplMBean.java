/*
 * Management interface of the incident service. It exposes the same incident and problem ticket
 * operations that IncidentServiceImpl implements, alongside the lifecycle contract inherited from
 * AbstractNitrogenServiceMBean. Calls made through it behave exactly as the implementation does,
 * including the events published for incident changes.
 */
package com.raldaro.nitro.service.incident;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicketNotFoundException;

import java.util.Date;
import java.util.List;

/**
 * Management interface of the incident service implementation.
 */
public interface IncidentServiceImplMBean extends AbstractNitrogenServiceMBean {

	public Incident createIncident();

	public Incident getIncident(String incidentID) throws IncidentNotFoundException;

	/**
	 * In the implementation, an incident with a null ID is created and any other is updated. The
	 * matching create or modify event is published only after the write succeeds.
	 */
	public Incident saveIncident(Incident incident) throws IncidentRuntimeException;

	public void deleteIncident(String incidentID) throws IncidentNotFoundException;

	public List<Incident> getOpenIncidents();

	public List<Incident> getCleared(Date start, Date end);

	public List<Incident> getIncidents(Date start, Date end);

	public List<Incident> getIncidents(Date start, Date end, String affectedTopologyObjectID);

	public List<Incident> getCurrentIncidents(String affectedTopologyObjectID);

	public List<Incident> getIncidentsByAlarm(String alarmID);

	public List<Incident> getIncidentsByTicket(String ticketID);

	/**
	 * In the implementation, this publishes a modify event and then an acknowledge event.
	 */
	public void acknowledgeIncident(String incidentID) throws IncidentNotFoundException;

	public void endIncident(String incidentID) throws IncidentNotFoundException;

	public void endIncident(String incidentID, Date endTime) throws IncidentNotFoundException;

	public ProblemTicket createProblemTicket();

	/**
	 * In the implementation, an unknown ID gives null rather than an exception.
	 */
	public ProblemTicket getProblemTicket(String problemTicketID);

	public List<Alarm> getAlarmsByIncident(String incidentID);

	public List<ProblemTicket> getProblemTicketsByIncident(String incidentID);

	public ProblemTicket getProblemTicket(String sourceID, String ticketNumber) throws ProblemTicketNotFoundException;

	public List<ProblemTicket> getProblemTickets(Date start, Date end);

	public ProblemTicket saveProblemTicket(ProblemTicket ticket);

	public void deleteProblemTicket(String problemTicketID);

	public List<ProblemTicket> getProblemTicketsByAlarm(String alarmID);

	/**
	 * In the implementation, the cutoff is inclusive on start time and no events are published.
	 */
	public void purgePastIncidents(Date till);

	/**
	 * In the implementation, the cutoff is strict on creation time.
	 */
	public void purgePastTickets(Date till);
}
