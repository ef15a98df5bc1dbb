/*
 * Implements IncidentService by forwarding each incident and problem-ticket operation, one to one,
 * to an IncidentServiceImplMBean. No argument is checked or changed here, and each return value,
 * including lists and newly created objects, is passed back as received; checked exceptions such
 * as IncidentNotFoundException propagate unchanged from the delegate. The delegate arrives only
 * through setIncidentService, which must run before any other call, since the field starts null
 * and each method would then throw NullPointerException.
 */
package com.raldaro.nitro.service.sl.impl.incident;

import com.raldaro.nitro.service.incident.IncidentServiceImplMBean;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicketNotFoundException;

import java.util.Date;
import java.util.List;

public class IncidentServiceBean implements IncidentService
{
	/**
	 * The only state in the bean; there is no getter, so the injected delegate can be replaced but
	 * not read back.
	 */
	private IncidentServiceImplMBean mIncidentService;

    /**
     * The returned incident comes straight from the delegate; this bean does not save it.
     */
    @Override
    public Incident createIncident()
    {
        return this.mIncidentService.createIncident();
    }

    @Override
    public Incident getIncident(String incidentID) throws IncidentNotFoundException
    {
        return this.mIncidentService.getIncident(incidentID);
    }

    /**
     * The returned incident is the delegate's result, not necessarily the same object as the
     * argument passed in.
     */
    @Override
    public Incident saveIncident(Incident incident)
    {
        return this.mIncidentService.saveIncident(incident);
    }

    @Override
    public void deleteIncident(String incidentID) throws IncidentNotFoundException
    {
        this.mIncidentService.deleteIncident(incidentID);
    }

    @Override
    public List<Incident> getOpenIncidents()
    {
        return this.mIncidentService.getOpenIncidents();
    }

    @Override
    public List<Incident> getIncidents(Date start, Date end)
    {
        return this.mIncidentService.getIncidents(start, end);
    }

    /**
     * Same date range as the two-argument form, with the topology object ID also handed through to
     * the delegate.
     */
    @Override
    public List<Incident> getIncidents(Date start, Date end, String affectedTopologyObjectID)
    {
        return this.mIncidentService.getIncidents(start, end, affectedTopologyObjectID);
    }

    @Override
    public List<Incident> getCurrentIncidents(String affectedTopologyObjectID)
    {
        return this.mIncidentService.getCurrentIncidents(affectedTopologyObjectID);
    }

    @Override
    public List<Incident> getCleared(Date start, Date end)
    {
        return this.mIncidentService.getCleared(start, end);
    }

    @Override
    public List<Incident> getIncidentsByAlarm(String alarmID)
    {
        return this.mIncidentService.getIncidentsByAlarm(alarmID);
    }

    @Override
    public List<Incident> getIncidentsByTicket(String ticketID)
    {
        return this.mIncidentService.getIncidentsByTicket(ticketID);
    }

    @Override
    public List<Alarm> getAlarmsByIncident(String incidentID)
    {
        return this.mIncidentService.getAlarmsByIncident(incidentID);
    }

    @Override
    public void acknowledgeIncident(String incidentID) throws IncidentNotFoundException
    {
        this.mIncidentService.acknowledgeIncident(incidentID);
    }

    @Override
    public void endIncident(String incidentID) throws IncidentNotFoundException
    {
        this.mIncidentService.endIncident(incidentID);
    }

    @Override
    public ProblemTicket createProblemTicket()
    {
        return this.mIncidentService.createProblemTicket();
    }

    /**
     * Unlike the two-argument overload below, this signature declares no
     * ProblemTicketNotFoundException, so a missing ticket cannot reach callers as that checked
     * exception here.
     */
    @Override
    public ProblemTicket getProblemTicket(String problemTicketID)
    {
        return this.mIncidentService.getProblemTicket(problemTicketID);
    }

    @Override
    public ProblemTicket getProblemTicket(String sourceID, String ticketNumber) throws ProblemTicketNotFoundException
    {
        return this.mIncidentService.getProblemTicket(sourceID, ticketNumber);
    }

    @Override
    public List<ProblemTicket> getProblemTicketsByIncident(String incidentID)
    {
        return this.mIncidentService.getProblemTicketsByIncident(incidentID);
    }

    @Override
    public ProblemTicket saveProblemTicket(ProblemTicket ticket)
    {
        return this.mIncidentService.saveProblemTicket(ticket);
    }

    @Override
    public void deleteProblemTicket(String problemTicketID)
    {
        this.mIncidentService.deleteProblemTicket(problemTicketID);
    }

    @Override
    public List<ProblemTicket> getProblemTicketsByAlarm(String alarmID)
    {
        return this.mIncidentService.getProblemTicketsByAlarm(alarmID);
    }

    /**
     * The cutoff date is handed over as is; which records count as past is decided by the
     * delegate.
     */
    @Override
    public void purgePastIncidents(Date till)
    {
        this.mIncidentService.purgePastIncidents(till);
    }

    @Override
    public void purgePastTickets(Date till)
    {
        this.mIncidentService.purgePastTickets(till);
    }

    /**
     * Injection point for the delegate; it must be called before any service method.
     */
    public void setIncidentService(IncidentServiceImplMBean incidentService)
    {
        this.mIncidentService = incidentService;
    }

	/**
	 * Variant of endIncident that also passes an explicit end time, where the one-argument form
	 * passes only the ID.
	 */
	@Override
	public void endIncident(String incidentID, Date endTime)
			throws IncidentNotFoundException {
		this.mIncidentService.endIncident(incidentID, endTime);		
	}
	
}
