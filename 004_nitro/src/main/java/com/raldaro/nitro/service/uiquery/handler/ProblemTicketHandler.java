/*
 * Fills the properties of a data object from the one ProblemTicket given at construction, as an
 * AbstractHandler whose performEvaluation is called once per requested property. Simple properties
 * are matched by name and copied from the ticket's getters, and the time range is ignored. The
 * "incidents" property is built when asked for: the incident service finds incidents by the
 * ticket's id, and the UI query service wraps each one as an "Incident" data object. A property
 * name matching no branch leaves the data object untouched.
 */
package com.raldaro.nitro.service.uiquery.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;
import com.raldaro.nitro.service.sl.interfaces.incident.Incident;
import com.raldaro.nitro.service.sl.interfaces.incident.IncidentService;
import com.raldaro.nitro.service.sl.interfaces.incident.ProblemTicket;
import com.raldaro.nitro.service.sl.interfaces.uiquery.IUIQueryService;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasource.wcfdo.AbstractHandler;

import java.util.ArrayList;
import java.util.List;

public class ProblemTicketHandler
        extends AbstractHandler<DataObject, TopologyProperty>
        implements CoreSchemaConstants
{
    /**
     * Source of every value this handler sets; it is fixed at construction and never replaced.
     */
    private ProblemTicket mProblemTicket;

    public ProblemTicketHandler(ProblemTicket problemTicket) {
        mProblemTicket = problemTicket;
    }

    @Override
    protected void performEvaluation(DataObject dataObject, TopologyProperty property, SpecificTimeRange specificTimeRange) {
        if (property.getName().equals("uniqueId")) {
            // The unique id is left unset
            return;
        }

        if (property.getName().equals("createdTime")) {
            dataObject.setDate(property, mProblemTicket.getCreatedTime());
        } else if (property.getName().equals("sourceId")) {
            dataObject.setString(property, mProblemTicket.getSourceID());
        } else if (property.getName().equals("status")) {
            dataObject.setString(property, mProblemTicket.getStatus());
        } else if (property.getName().equals("ticketNumber")) {
            dataObject.setString(property, mProblemTicket.getTicketNumber());
        } else if (property.getName().equals("ticketURL")) {
            dataObject.setString(property, mProblemTicket.getTicketURL());
        } else if (property.getName().equals("updatedBy")) {
            dataObject.setString(property, mProblemTicket.getUpdatedBy());
        } else if (property.getName().equals("incidents")) {
            // The locator and both services are fetched again on every "incidents" evaluation, so
            // each request queries the incident service afresh.
            ServiceLocator sl = ServiceLocatorFactory.getLocator();
            IncidentService is = sl.getIncidentService();
            IUIQueryService uqs = sl.getUIQueryService();

            // The lookup key is the ticket's getID(), not its ticket number. A ticket with no
            // incidents gets an empty list set, not an unset property.
            List<Incident> incidents = is.getIncidentsByTicket(mProblemTicket.getID());
            List<DataObject> dos = new ArrayList<DataObject>();
            for(Incident incident : incidents) {
                // Incidents keep the order the incident service returned them in.
                dos.add(uqs.wrapDataObject("Incident", incident));
            }

            dataObject.setList(property, dos);
        }
    }
}
