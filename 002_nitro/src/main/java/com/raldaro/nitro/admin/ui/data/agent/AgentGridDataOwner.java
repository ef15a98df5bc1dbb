/*
 * Supplies rows for the agent grid from the injected AgentService. addRows wraps every agent
 * returned by findAll in an AgentBean, and makeRow builds a single row by id through findById. All
 * three services arrive through setters. When the agent service is missing or there is no row
 * list, addRows only logs. The tagging service is only stored; the remote management service is
 * stored and returned by a protected getter.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.tagging.TaggingService;

import java.util.List;

public class AgentGridDataOwner extends GridDataOwner {

    private static final LogCategory CAT = LogCategory.getInstance(AgentGridDataOwner.class);
    protected AgentService mAgentService;
    protected TaggingService agentTaggingService;

    private RemoteAgentManagementService mRemoteAgentService;

    @Override
    protected GridDataRow makeRow(String id) {
        return new AgentBean(mAgentService.findById(id));
    }

    /**
     * If findAll throws, the failure is logged at debug level and no rows are added; an agent
     * whose bean cannot be built is skipped, and the rest are still added.
     */
    @Override
    protected void addRows() {
        // hasRows must hold because the loop adds directly to readRows().
        if (mAgentService != null && hasRows()) {

            List<Agent> agents = null;
            try {
                agents = mAgentService.findAll();
            } catch (Exception e) {
                CAT.debug("Exception trying to get all agents", e);
                return;
            }

            if (agents != null) {
                for (Agent agent : agents) {
                    try {
                        readRows().add(new AgentBean(agent));
                    } catch (Exception e) {
                        CAT.debug("Exception trying to create an agent bean: " + agent, e);
                    }
                }
            }
        } else {
            // The two checks are independent, so both messages are logged when both conditions
            // fail.
            if (mAgentService == null) {
                CAT.debug("AgentGridDataOwner has no Agent Service!");
            }
            if (!hasRows()) {
                CAT.debug("AgentGridDataOwner has no row array!");
            }
        }
    }

    public void setAgentService(AgentService agentService) {
        mAgentService = agentService;
    }

    public void setAgentTaggingService(TaggingService agentTaggingService) {
        this.agentTaggingService = agentTaggingService;
    }

    /**
     * @param aRemoteAgentManagementService the mRemoteAgentService to set
     */
    public void setRemoteAgentManagementService(RemoteAgentManagementService aRemoteAgentManagementService) {
        mRemoteAgentService = aRemoteAgentManagementService;
    }

    protected RemoteAgentManagementService getRemoteAgentService() {
        return mRemoteAgentService;
    }

    public AgentService getAgentService() {
        return mAgentService;
    }

}
