/*
 * Copies fields of one incident into a data object, one property per evaluation, choosing the
 * field by the property's name. Scalar fields are copied as strings, dates or booleans. The alarm,
 * problem ticket and child incident lists are fetched or read, then wrapped as data objects by the
 * UI query service taken from the global service locator. Affected objects are looked up by ID in
 * the topology service. The "uniqueId" name and any name matching no branch leave the data object
 * as it was.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasource.wcfdo.AbstractHandler;

import java.util.ArrayList;
import java.util.List;

public class IncidentHandler extends AbstractHandler<DataObject,TopologyProperty> implements CoreSchemaConstants
{
  /**
   * Fixed for the handler's lifetime; every branch reads from it, and two list branches pass its
   * ID to the incident service.
   */
  private Incident mIncident;

  public IncidentHandler(Incident incident)
  {
    mIncident = incident;
  }

  /**
   * Names are compared with equals in a fixed chain, so the first matching branch wins and each
   * call writes at most one property.
   */
  protected void performEvaluation(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange)
  {
    if (property.getName().equals("uniqueId"))
    {
      // no-op
    }
    else if (property.getName().equals("acknowledgedBy"))
    {
      dataObject.setString(property, mIncident.getAcknowledgedBy());
    }
    else if (property.getName().equals("acknowledgedTime"))
    {
      dataObject.setDate(property, mIncident.getAcknowledgedTime());
    }
    else if (property.getName().equals("createdBy"))
    {
      dataObject.setString(property, mIncident.getCreatedBy());
    }
    else if (property.getName().equals("endedBy"))
    {
      dataObject.setString(property, mIncident.getEndedBy());
    }
    else if (property.getName().equals("endTime"))
    {
      dataObject.setDate(property, mIncident.getEndTime());
    }
    else if (property.getName().equals("endTimeOverride"))
    {
      // Only set the override-property if we know for sure that it is different than the actual property.
      if (mIncident.getEndTime() != null && !mIncident.getEndTime().equals(mIncident.getReportedEndTime()))
      {
        // A null end time leaves the override unset, as does one equal to the reported end time; a
        // null reported end time with a set end time counts as different, because
        // Date.equals(null) is false.
        dataObject.setDate(property, mIncident.getEndTime());
      }
    }
    else if (property.getName().equals("endTimeReported"))
    {
      dataObject.setDate(property, mIncident.getReportedEndTime());
    }
    else if (property.getName().equals("incidentId"))
    {
      dataObject.setString(property, mIncident.getID());
    }
    else if (property.getName().equals("lastUpdated"))
    {
      dataObject.setDate(property, mIncident.getLastUpdated());
    }
    else if (property.getName().equals("lastUpdatedBy"))
    {
      dataObject.setString(property, mIncident.getLastUpdatedBy());
    }
    else if (property.getName().equals("message"))
    {
      dataObject.setString(property, mIncident.getMessage());
    }
    else if (property.getName().equals("startTime"))
    {
      dataObject.setDate(property, mIncident.getStartTime());
    }
    else if (property.getName().equals("startTimeOverride"))
    {
      // Equal start and reported start times leave the override unset, so the property appears
      // only when the two differ.
      if (!mIncident.getStartTime().equals(mIncident.getReportedStartTime()))
      {
        dataObject.setDate(property, mIncident.getStartTime());
      }
    }
    else if (property.getName().equals("startTimeReported"))
    {
      dataObject.setDate(property, mIncident.getReportedStartTime());
    }
    else if (property.getName().equals("type"))
    {
      dataObject.setString(property, mIncident.getType());
    }
    else if (property.getName().equals("isAcknowledged"))
    {
      dataObject.setBoolean(property, mIncident.isAcknowledged());
    }
    else if (property.getName().equals("isEnded"))
    {
      dataObject.setBoolean(property, mIncident.isEnded());
    }
    else if (property.getName().equals("linkedAlarms"))
    {
      // Services are looked up and queried anew on each evaluation of this property; nothing is
      // cached on the handler.
      ServiceLocator sl = ServiceLocatorFactory.getLocator();
      IncidentService is = sl.getIncidentService();
      IUIQueryService uqs = sl.getUIQueryService();
      List<Alarm> alarms = is.getAlarmsByIncident(mIncident.getID());
      List<DataObject> dos = new ArrayList<>();
      for (Alarm alarm : alarms)
      {
        // Each alarm is wrapped under the type name "Alarm", keeping the order in which the
        // incident service returned them.
        dos.add(uqs.wrapDataObject("Alarm", alarm));
      }
      dataObject.setList(property, dos);
    }
    else if (property.getName().equals("problemTickets"))
    {
      ServiceLocator sl = ServiceLocatorFactory.getLocator();
      IncidentService is = sl.getIncidentService();
      IUIQueryService uqs = sl.getUIQueryService();
      List<ProblemTicket> tickets = is.getProblemTicketsByIncident(mIncident.getID());
      List<DataObject> dos = new ArrayList<>();
      for (ProblemTicket ticket : tickets)
      {
        dos.add(uqs.wrapDataObject("ProblemTicket", ticket));
      }
      dataObject.setList(property, dos);
    }
    else if (property.getName().equals("affectedObjects"))
    {
      ServiceLocator sl = ServiceLocatorFactory.getLocator();
      TopologyServiceInterface topologyService = sl.getTopologyService();
      List<TopologyObject> tos = new ArrayList<>();
      for (String id : mIncident.getAffectedObjectIDs())
      {
        // One entry per affected ID, in the order the incident lists them.
        tos.add(topologyService.getObject(id));
      }
      // Unlike the other list properties, this list holds the topology objects themselves rather
      // than wrapped data objects.
      dataObject.setList(property, tos);
    }
    else if (property.getName().equals("childIncidents"))
    {
      ServiceLocator sl = ServiceLocatorFactory.getLocator();
      IUIQueryService uqs = sl.getUIQueryService();
      List<DataObject> dos = new ArrayList<>();
      // Child incidents are read from the incident itself, so no incident service call is needed
      // here.
      for (Incident incident : mIncident.getChildIncidents())
      {
        dos.add(uqs.wrapDataObject("Incident", incident));
      }
      dataObject.setList(property, dos);
    }
  }
}
