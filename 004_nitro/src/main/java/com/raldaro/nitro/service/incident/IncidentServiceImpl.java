/*
 * Stores incidents and problem tickets through Hibernate, opening a fresh session per call, and
 * runs HQL lookups through HibernateHelper. Each incident create, modify, acknowledge, end or
 * delete is also published as an IncidentSystemEvent on the event service. startService fills
 * mChangeTypes from the query service, and createEvent reads from it, so the four collaborators
 * must be set through the setters before the service starts. Acknowledge and end go through
 * getIncident and saveIncident, so each of them publishes a modify event and then its own event.
 * Problem ticket writes publish nothing.
 */
package com.raldaro.nitro.service.incident;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.event.EventServiceMBean;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.impl.incident.IncidentImpl;
import com.raldaro.nitro.service.sl.impl.incident.ProblemTicketImpl;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentRuntimeException;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicketNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DataObjectImpl;
import com.raldaro.nitro.service.util.HibernateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class IncidentServiceImpl extends AbstractNitrogenService
		implements IncidentService, IncidentServiceImplMBean, CoreSchemaConstants {

	private SessionFactory mSessionFactory;
	private EventServiceMBean mEventServiceMBean;
	private TopologyServiceMBean mTopologyServiceMBean;
	private QueryServiceMBean mQueryServiceMBean;
	/**
	 * Change codes mapped to their IncidentChangeType topology objects. The map is empty until
	 * startService runs, and a code with no entry gives null, which createEvent then stores as the
	 * event's change.
	 */
	private Map<Integer, TopologyObject> mChangeTypes;

	/**
	 * Keys into mChangeTypes. They must match the numeric "value" attribute of the
	 * IncidentChangeType objects, e.g. an object with value 2.0 is stored under key 2 and used for
	 * acknowledgements.
	 */
	private int CHANGE_CREATE_INCIDENT = 0;
	private int CHANGE_CLOSE_INCIDENT = 1;
	private int CHANGE_ACK_INCIDENT = 2;
	private int CHANGE_MODIFY_INCIDENT = 3;
	private int CHANGE_DELETE_INCIDENT = 4;

	private static final LogCategory CAT = LogCategory.getInstance(IncidentServiceImpl.class);

	@Override
	protected void startService() throws Exception {
		// The map is replaced on each start, and the synchronized wrapper guards it for callers on
		// other threads.
		mChangeTypes = Collections.synchronizedMap(new HashMap<Integer, TopologyObject>(4));

		// read all incident change types, keyed by their numeric value
		try {
			Collection<TopologyObject> enums = mQueryServiceMBean.queryTopologyObjects("IncidentChangeType");
			for (TopologyObject enumObj : enums) {
				Double enumValue = enumObj.getDouble("value");
				// intValue truncates, so only the whole part of the stored value selects the code.
				mChangeTypes.put(enumValue.intValue(), enumObj);
			}

		} catch (QueryVerificationException e) {
			// On a query failure the map stays empty and the service still starts, so later events
			// carry a null change.
			CAT.errorUnexpected("Alarm type enumeration is not defined.", e);
		}

	}

	/**
	 * The incident has no ID, which is what makes saveIncident treat it as new and publish a
	 * create event.
	 */
	public Incident createIncident() {
		return new IncidentImpl();
	}

	public Incident getIncident(String incidentID) throws IncidentNotFoundException {
		// The session is closed before returning, so the caller receives an object detached from
		// any session.
		Session session = mSessionFactory.openSession();
		try {
			Incident incident = (Incident) session.get(IncidentImpl.class, incidentID);
			if (incident == null) {
				throw new IncidentNotFoundException("Incident with ID: " + incidentID + " is  not found.");
			}

			return incident;
		} finally {
			session.close();
		}
	}

	public Incident saveIncident(Incident incident) throws IncidentRuntimeException {
		Session session = mSessionFactory.openSession();
		// This must be read before saveOrUpdate, which gives a new object its identifier, or every
		// save would be reported as a modification.
		boolean newIncident = incident.getID() == null;

		try {
			incident.setLastUpdatedBy(SecUtils.getCurrentUsername());
			incident.setLastUpdated(new Date());
			// There is no explicit transaction, and flush writes the change before the session
			// closes. A runtime failure is rethrown as IncidentRuntimeException, and in that case
			// no event is published.
			session.saveOrUpdate(incident);
			session.flush();
		} catch (RuntimeException e) {
			throw new IncidentRuntimeException(e);
		} finally {
			session.close();
		}

		if (newIncident) {
			mEventServiceMBean.publish(createEvent(incident, CHANGE_CREATE_INCIDENT));
		} else {
			mEventServiceMBean.publish(createEvent(incident, CHANGE_MODIFY_INCIDENT));
		}

		return incident;
	}

	public void deleteIncident(String incidentID) throws IncidentNotFoundException {
		// A missing ID fails here with IncidentNotFoundException before any session is opened.
		Incident incident = getIncident(incidentID);
		Session session = mSessionFactory.openSession();
		try {
			session.delete(incident);
			session.flush();
			// The delete event is built from the in-memory incident after the row is gone, so it
			// still carries the incident's last known fields.
			mEventServiceMBean.publish(createEvent(incident, CHANGE_DELETE_INCIDENT));
		} catch (RuntimeException e) {
			throw new IncidentRuntimeException(e);
		} finally {
			session.close();
		}
	}

	public List<Incident> getOpenIncidents() {
		String hql = "from IncidentImpl as incident where incident.endTime is null";
		return HibernateHelper.runQuery(mSessionFactory, hql, null, null);
	}

	public List<Incident> getCleared(Date start, Date end) {
		// Both bounds are inclusive, and open incidents, whose endTime is null, are never
		// returned.
		String hql = "from IncidentImpl as incident where incident.endTime is not null and incident.endTime >= :start and incident.endTime <= :end";
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("start", start);
		params.put("end", end);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public List<Incident> getIncidents(Date start, Date end) {
		// Selects by startTime within the inclusive bounds, whether or not the incident has ended.
		String hql = "from IncidentImpl as incident where incident.startTime >= :start and incident.startTime <= :end";
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("start", start);
		params.put("end", end);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public List<Incident> getIncidents(Date start, Date end, String affectedTopologyObjectID) {
		// The incident matches when the given ID is one of its affectedObjectIDs collection
		// elements.
		String hql = "from IncidentImpl as incident where incident.startTime >= :start and incident.startTime <= :end and :topologyObjectID in elements(incident.affectedObjectIDs)";
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("start", start);
		params.put("end", end);
		params.put("topologyObjectID", affectedTopologyObjectID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public List<Incident> getCurrentIncidents(String affectedTopologyObjectID) {
		String hql = "from IncidentImpl as incident where incident.endTime is null and :topologyObjectID in elements(incident.affectedObjectIDs)";
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("topologyObjectID", affectedTopologyObjectID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public List<Incident> getIncidentsByAlarm(String alarmID) {
		String hql = "from IncidentImpl as incident where :alarmID in elements(incident.linkedAlarmIDs)";
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("alarmID", alarmID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public List<Incident> getIncidentsByTicket(String ticketID) {
		String hql = "from IncidentImpl as incident where :ticketID in elements(incident.problemTicketIDs)";
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("ticketID", ticketID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public void acknowledgeIncident(String incidentID) throws IncidentNotFoundException {
		Incident incident = getIncident(incidentID);
		incident.setAcknowledgedBy(SecUtils.getCurrentUsername());
		incident.setAcknowledgedTime(new Date());
		saveIncident(incident);
		// saveIncident has already published a modify event, so acknowledging produces two events:
		// modify, then acknowledge.
		mEventServiceMBean.publish(createEvent(incident, CHANGE_ACK_INCIDENT));
	}

	public void endIncident(String incidentID) throws IncidentNotFoundException {
		endIncident(incidentID, new Date());
	}

	public void endIncident(String incidentID, Date endTime) throws IncidentNotFoundException {
		Incident incident = getIncident(incidentID);
		incident.setEndedBy(SecUtils.getCurrentUsername());
		incident.setEndTime(endTime);
		// Because the incident already has an ID, saveIncident publishes a modify event first. The
		// close event follows and reflects the new end time and ender.
		saveIncident(incident); // need to create event (change type changed in
								// saveIncident method)
		mEventServiceMBean.publish(createEvent(incident, CHANGE_CLOSE_INCIDENT));
	}

	public ProblemTicket createProblemTicket() {
		return new ProblemTicketImpl();
	}

	/**
	 * Unlike getIncident, a missing ticket gives null instead of an exception.
	 */
	public ProblemTicket getProblemTicket(String problemTicketID) {
		Session session = mSessionFactory.openSession();
		try {
			return (ProblemTicket) session.get(ProblemTicketImpl.class, problemTicketID);
		} finally {
			session.close();
		}
	}

	public List<Alarm> getAlarmsByIncident(String incidentID) {
		// Joins incidents to alarms through the incident's linkedAlarmIDs collection.
		String hql = "select alarm from AlarmImpl  alarm, IncidentImpl incident where incident.ID =  :incidentID and alarm.ID in elements(incident.linkedAlarmIDs)";
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("incidentID", incidentID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public List<ProblemTicket> getProblemTicketsByIncident(String incidentID) {
		String hql = "select ticket from ProblemTicketImpl ticket, IncidentImpl incident where incident.ID = :incidentID and ticket.ID in elements(incident.problemTicketIDs)";
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("incidentID", incidentID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public ProblemTicket getProblemTicket(String sourceID, String ticketNumber) throws ProblemTicketNotFoundException {
		String hql = "from ProblemTicketImpl as ticket where ticket.sourceID =  :sourceID and ticket.ticketNumber = :ticketNumber";
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("sourceID", sourceID);
		params.put("ticketNumber", ticketNumber);

		List<ProblemTicket> tickets = HibernateHelper.runQuery(mSessionFactory, hql, params, null);
		// When several tickets share the source and number, the first row is returned, and the
		// query sets no order.
		if (tickets.size() < 1) {
			throw new ProblemTicketNotFoundException("ProblemTicket is not found.");
		}

		return tickets.get(0);
	}

	public List<ProblemTicket> getProblemTickets(Date start, Date end) {
		String hql = "from ProblemTicketImpl as ticket where ticket.createdTime >= :start and ticket.createdTime <= :end";
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("start", start);
		params.put("end", end);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	/**
	 * Tickets get no audit fields and publish no event, unlike saveIncident.
	 */
	public ProblemTicket saveProblemTicket(ProblemTicket ticket) {
		Session session = mSessionFactory.openSession();
		try {
			session.saveOrUpdate(ticket);
			session.flush();
		} catch (RuntimeException e) {
			throw new IncidentRuntimeException(e);
		} finally {
			session.close();
		}

		return ticket;
	}

	public void deleteProblemTicket(String problemTicketID) {
		ProblemTicket problemTicket = getProblemTicket(problemTicketID);
		Session session = mSessionFactory.openSession();
		try {
			session.delete(problemTicket);
			session.flush();
		} catch (RuntimeException e) {
			throw new IncidentRuntimeException(e);
		} finally {
			session.close();
		}
	}

	public List<ProblemTicket> getProblemTicketsByAlarm(String alarmID) {
		// Returns tickets from every incident that links the alarm.
		String hql = "select ticket from ProblemTicketImpl ticket, IncidentImpl incident where ticket.ID in elements(incident.problemTicketIDs) and :alarmID in elements(incident.linkedAlarmIDs)";
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("alarmID", alarmID);
		return HibernateHelper.runQuery(mSessionFactory, hql, params, null);
	}

	public void purgePastIncidents(Date till) {
		String hql = "from IncidentImpl as incident where incident.startTime <= :till";
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("till", till);

		// The incidents are loaded through the helper and then deleted one by one in a new
		// session. The cutoff is inclusive on startTime, and no delete events are published.
		List<IncidentImpl> incidents = HibernateHelper.runQuery(mSessionFactory, hql, params, null);
		Session session = mSessionFactory.openSession();
		try {
			for (Iterator iterator = incidents.iterator(); iterator.hasNext();) {
				Incident incident = (IncidentImpl) iterator.next();
				session.delete(incident);
			}
			session.flush();
		} finally {
			session.close();
		}
	}

	public void purgePastTickets(Date till) {
		// This is a bulk HQL delete with a strict "<" cutoff on createdTime, unlike the inclusive
		// cutoff in purgePastIncidents. Bulk deletes run directly in the database without loading
		// the entities.
		runUpdateQuery("delete ProblemTicketImpl where createdTime < ?", till);
	}

	/**
	 * Positional parameters are bound in argument order starting at index 0, and the number of
	 * affected rows is returned.
	 */
	protected int runUpdateQuery(String queryString, Object... params) {
		Session session = mSessionFactory.openSession();
		int updated;
		try {
			Query query = session.createQuery(queryString);
			int pos = 0;
			for (Object param : params) {
				query.setParameter(pos, param);
				pos++;
			}
			updated = query.executeUpdate();
		} finally {
			session.close();
		}
		return updated;
	}

	/**
	 * Builds an anonymous IncidentSystemEvent that snapshots the incident's fields with the change
	 * type for the given code.
	 */
	private DataObject createEvent(Incident incident, int change) {
		DataObjectImpl event = (DataObjectImpl) mTopologyServiceMBean
				.createAnonymousDataObject(mTopologyServiceMBean.getType("IncidentSystemEvent"));
		event.set("change", mChangeTypes.get(change));
		event.setString("incidentID", incident.getID());
		event.setDate("startTime", incident.getStartTime());
		event.setDate("startTimeReported", incident.getReportedStartTime());
		// The override is set only when a reported start exists and differs, e.g. reported 10:00
		// with start 09:55 gives startTimeOverride 09:55.
		if (incident.getReportedStartTime() != null && !incident.getStartTime().equals(incident.getReportedStartTime())) {
			event.setDate("startTimeOverride", incident.getStartTime());
		}
		event.setString("createdBy", incident.getCreatedBy());
		event.setDate("acknowledgedTime", incident.getAcknowledgedTime());
		event.setString("acknowledgedBy", incident.getAcknowledgedBy());
		event.setDate("endTime", incident.getEndTime());
		event.setDate("endTimeReported", incident.getReportedEndTime());
		// The same rule applies to the end time. Here the comparison starts from the reported end,
		// so a reported end with no end time also sets the override.
		if (incident.getReportedEndTime() != null && !incident.getReportedEndTime().equals(incident.getEndTime())) {
			event.setDate("endTimeOverride", incident.getEndTime());
		}
		event.setString("endedBy", incident.getEndedBy());
		event.setDate("lastUpdated", incident.getLastUpdated());
		event.setString("lastUpdatedBy", incident.getLastUpdatedBy());
		event.setInt("severity", incident.getSeverity());
		event.setString("message", incident.getMessage());
		event.setString("type", incident.getType());
		event.setBoolean("isEnded", incident.isEnded());
		event.setBoolean("isAcknowledged", incident.isAcknowledged());

		// The ID collections are copied into new lists, so the event does not share the incident's
		// collections.
		List<String> props = new ArrayList<String>();
		props.addAll(incident.getLinkedAlarmIDs());
		event.setList("linkedAlarmIDs", props);

		props = new ArrayList<String>();
		props.addAll(incident.getProblemTicketIDs());
		event.setList("problemTicketIDs", props);

		List<TopologyObject> affectedObjects = new ArrayList<TopologyObject>(4);
		for (String id : incident.getAffectedObjectIDs()) {
			// Each affected ID is resolved to its latest topology version at event time, not at
			// the time the incident was recorded.
			affectedObjects.add(mTopologyServiceMBean.getLastVersion(id));
		}
		event.setList("affectedObjects", affectedObjects);

		if (incident.getParentIncident() != null) {
			event.setString("parentID", incident.getParentIncident().getID());
		}

		// childrenIDs is only set when the incident has a child collection. An empty collection
		// still gives an empty list.
		if (incident.getChildIncidents() != null) {
			List<String> children = new ArrayList<String>(incident.getChildIncidents().size());

			for (Incident child : incident.getChildIncidents()) {
				children.add(child.getID());
			}
			event.setList("childrenIDs", children);
		}
		return event;
	}

	/**
	 * Injection setters, which must all be called before startService and before any incident
	 * operation.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		mSessionFactory = sessionFactory;
	}

	public void setEventService(EventServiceMBean eventServiceMBean) {
		mEventServiceMBean = eventServiceMBean;
	}

	public void setTopologyService(TopologyServiceMBean topologyServiceMBean) {
		mTopologyServiceMBean = topologyServiceMBean;

	}

	public void setQueryService(QueryServiceMBean queryServiceMBean) {
		mQueryServiceMBean = queryServiceMBean;

	}
}
