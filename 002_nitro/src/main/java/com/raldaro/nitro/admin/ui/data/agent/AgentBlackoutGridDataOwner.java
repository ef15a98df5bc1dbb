/*
 * Builds agent blackout grid rows from the injected AgentBlackoutService. addRows fills the row
 * list from findAllAgentBlackouts. makeRow rebuilds one row by fetching the whole list again and
 * returning the first blackout whose agent id equals the requested id. Service failures are logged
 * at debug level and lead to no rows or a null row.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService;

import java.util.List;

public class AgentBlackoutGridDataOwner extends GridDataOwner {

	private static final LogCategory CAT = LogCategory.getInstance(AgentBlackoutGridDataOwner.class);

    protected AgentBlackoutService mAgentBlackoutService;

	@Override
	protected GridDataRow makeRow(String id) {
        List<AgentBlackout> agents = null;
        try {
            // Rebuilding even one row costs a full fetch. If the service is unset or throws,
            // agents stays null and the method returns null.
            agents = mAgentBlackoutService.findAllAgentBlackouts();
        }
        catch (Exception e) {
            CAT.debug("Exception trying to call AgentBlackoutService.findAllAgentBlackouts", e);
        }
        if (agents != null) {
            for (AgentBlackout agentBlackout: agents) {
                if (agentBlackout.getAgent().getId().equals(id)) {
                    return new AgentBlackoutBean(agentBlackout);
                }
            }
        }
		// Null tells the caller that no blackout matches this agent id.
		return null;
	}

	@Override
	protected void addRows() {
        // Rows are added only when the service is set and the row list exists. Otherwise the
        // method logs whichever is missing and adds nothing.
        if (mAgentBlackoutService != null && hasRows()) {
            List<AgentBlackout> agentsBlackouts = null;
            try {
                agentsBlackouts = mAgentBlackoutService.findAllAgentBlackouts();
            }
            catch (Exception e) {
                CAT.debug("Exception when calling agentBlackoutService.findAllAgentBlackouts", e);
                // Returns before adding any row, so a failed fetch leaves the grid with no rows
                // rather than a partial list.
                return;
            }
            if (agentsBlackouts != null) {
                for (AgentBlackout agentBlackout: agentsBlackouts) {
                    try {
                        // A failure while building one bean skips only that blackout. The rest are
                        // still added.
                        readRows().add(new AgentBlackoutBean(agentBlackout));
                    } catch (Exception e) {
                        CAT.debug("Exception when trying to add agent blackout bean: " + agentBlackout, e);
                    }
                }
            }
        } else {
            if (mAgentBlackoutService == null) {
                CAT.debug("AgentGridDataOwner has no AgentBlackout Service!");
            }
            if (!hasRows()) {
                CAT.debug("AgentGridDataOwner has no row array!");
            }
        }
	}
	
    /**
     * Until this is called, addRows adds nothing and makeRow returns null.
     */
    public void setAgentBlackoutService(AgentBlackoutService agentBlackoutService) {
	  mAgentBlackoutService = agentBlackoutService;
	}
}
