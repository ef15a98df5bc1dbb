/*
 * Wraps an Agent as a grid row keyed by the agent id and turns its raw fields into display values.
 * A numeric health code becomes a label, an empty host or version becomes a shared not-available
 * label, the "SPI" namespace is shown as "Legacy", and tags come back as a sorted copy.
 * fillJSONFields sends these derived values to the client. The can methods tell the grid which row
 * commands apply, based on the active, collecting, activateable and deletable flags.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AgentBean extends GridDataRow
{
    private final Agent agent;

    /**
     * Read once when the class initialises. A missing bundle or key makes class initialisation
     * fail, so the class cannot be used at all.
     */
    private static final String NOT_AVAILABLE_LABEL = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.CommonLabels").getString("common.status.na");
    
    public AgentBean(Agent agent)
    {
        super(agent.getId());

        this.agent = agent;
    }

    public String getAgentId()
    {

        return agent.getId();
    }

    public String getAgentName()
    {
        return agent.getName();
    }

    public Boolean getIsDeletable()
    {

        return agent.getIsDeletable();
    }

    public Boolean getHasLogs()
    {
        return agent.getSupportsLogFileAccess();
    }

    public boolean getIsActive()
    {
        return agent.getIsActive();
    }

    public boolean getActivateable()
    {
        return agent.getIsActivateable();
    }

    public boolean getIsCollectingData()
    {
        return agent.getIsCollectingData();
    }

    public boolean getIsHealthy()
    {
        // Only health code 0 counts as healthy here.
        return agent.getHealthState() == 0;
    }

    public String getHealthLabel()
    {
        String result = "Healthy";
        // Codes 10, 20 and 30 get their own labels. Any other code, 0 included, is labelled
        // Healthy.
        switch (agent.getHealthState())
        {
        case 10:
            result = "Rogue";
            break;
        case 20:
            result = "Broken";
            break;
        case 30:
            result = "Not Present";
            break;
        }

        return result;
    }

    public String getHostName()
    {
        // A null or empty hostname shows the not-available label instead.
        return agent.getHostname() != null && agent.getHostname().length() > 0 ? agent.getHostname() : NOT_AVAILABLE_LABEL;
    }

    public String getHostPlusAdapter()
    {
        String result = getHostName();
        String adapterId = agent.getAdapterId();
        if (adapterId != null && adapterId.length() > 0)
        {
            // For example, host "db1" with adapter "a7" gives "db1:a7". With no adapter id, the
            // result is just "db1".
            result += ":" + adapterId;
        }
        return result;
    }

    public String getNamespace()
    {
        String nameSpace = agent.getAgentNamespace();

        // Only the exact namespace "SPI" is renamed. Every other namespace passes through
        // unchanged.
        return nameSpace.equals("SPI") ? "Legacy" : nameSpace;
    }

    public String getTypeId()
    {
        return agent.getTypeId();
    }

    public boolean getHasPrivateProperties()
    {
        return agent.getHasPrivateProperties();
    }

    public boolean getTypeHasProperties()
    {
        return agent.getTypeHasProperties();
    }

    public boolean getHasPropertyError()
    {
        // Property errors are not reported for JavaEE cartridge agents.
        return agent.getHasPropertyError() && !agent.getAgentNamespace().equals("JavaEE-Cartridge");
    }

    public String getVersion()
    {
        return agent.getVersion() != null && agent.getVersion().length() > 0 ? agent.getVersion() : NOT_AVAILABLE_LABEL;
    }

    public String getVersionBuild()
    {
        String result = getVersion();
        String build = agent.getBuild();
        if (build != null && build.length() > 0)
        {
            // For example, version "2.1" with build "45" gives "2.1:45". A missing version gives
            // the not-available label followed by ":45".
            result += ":" + agent.getBuild();
        }
        return result;
    }

    public List<String> getTags()
    {
        if (agent.getTags() != null)
        {

            // The tags are copied so that sorting leaves the agent's own collection untouched. A
            // null tag collection yields an empty list instead.
            List<String> tagList = new ArrayList<String>();
            tagList.addAll(agent.getTags());
            Collections.sort(tagList);
            return tagList;
        }

        return Collections.emptyList();
    }

    @Override
    public void fillJSONFields(JSONObject jsonObject)
    {
        jsonObject.put("isActive", getIsActive());
        jsonObject.put("isCollectingData", getIsCollectingData());
        jsonObject.put("isBlackedOut", agent.getIsBlackedOut());
        jsonObject.put("blackedOutMessage", agent.getBlackedOutMessage());
        jsonObject.put("hasPrivateProperties", getHasPrivateProperties());
        jsonObject.put("typeHasProperties", getTypeHasProperties());
        jsonObject.put("hasPropertyError", getHasPropertyError());
        jsonObject.put("hostName", getHostName());
        jsonObject.put("hostPlusAdapter", getHostPlusAdapter());
        jsonObject.put("agentName", getAgentName());
        jsonObject.put("namespace", getNamespace());
        jsonObject.put("typeId", getTypeId());
        jsonObject.put("version", getVersion());
        jsonObject.put("versionBuild", getVersionBuild());
        jsonObject.put("tags", new JSONArray().element(getTags()));
        jsonObject.put("activateable", getActivateable());
        jsonObject.put("isDeletable", getIsDeletable());
        jsonObject.put("isHealthy", getIsHealthy());
        jsonObject.put("healthLabel", getHealthLabel());
    }

    /**
     * Data collection can start or stop only on an active agent, and only in the direction that
     * changes its current state.
     */
    public boolean canStartDataCollection()
    {
        return getIsActive() && !getIsCollectingData();
    }

    public boolean canStopDataCollection()
    {
        return getIsActive() && getIsCollectingData();
    }

    /**
     * Both activation guards also need the agent to be activateable, so a non-activateable agent
     * offers neither command.
     */
    public boolean canActivate()
    {
        return getActivateable() && !getIsActive();
    }

    public boolean canDeactivate()
    {
        return getActivateable() && getIsActive();
    }

    public boolean canDelete()
    {
        // An agent can be deleted if it is flagged deletable or, failing that, if it is inactive.
        return getIsDeletable() || !getIsActive();
    }
}
