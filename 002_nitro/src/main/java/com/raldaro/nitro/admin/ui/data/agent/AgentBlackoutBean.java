/*
 * Shows an agent together with its blackout schedule as a grid row keyed by the agent id. Host
 * name, agent name, id and type come from a wrapped AgentBean, so they match what the agent grid
 * shows. When there is no schedule, the schedule id is empty and the name is "None".
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackout;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo;

import net.sf.json.JSONObject;

public class AgentBlackoutBean extends GridDataRow {
    private AgentBean mAgentBean;
    private ScheduleInfo mScheduleInfo;
    
    public AgentBlackoutBean(AgentBlackout agentBlackout) {
        super(agentBlackout.getAgent().getId());
        mAgentBean = new AgentBean(agentBlackout.getAgent());
        mScheduleInfo = agentBlackout.getScheduleInfo();
    }
    
    public String getHostName() {
        return mAgentBean.getHostName();
    }
    
    public String getAgentName() {
        return mAgentBean.getAgentName();
    }
    
    public String getAgentId() {
        return mAgentBean.getAgentId();
    }
    
    public String getScheduleId() {
        return mScheduleInfo != null ? mScheduleInfo.getId() : "";
    }

    public String getTypeId() {
        return mAgentBean.getTypeId();
    }
    
    public String getScheduleName() {
        return (mScheduleInfo != null) ? mScheduleInfo.getName() : "None";
    }

    /**
     * Any row can take a blackout assignment, whatever its current schedule.
     */
    public boolean canAssignBlackout() {
        return true;
    }

    @Override
    public void fillJSONFields(JSONObject jsonObject) {
        // The agent id is sent as a number. An id that is not numeric throws NumberFormatException
        // here.
        jsonObject.put("agentId",Integer.parseInt(mAgentBean.getAgentId()));
        jsonObject.put("agentName", getAgentName());
        jsonObject.put("hostName", getHostName());
        jsonObject.put("agentType", getTypeId());
        jsonObject.put("scheduleId", getScheduleId());
        jsonObject.put("scheduleName", getScheduleName());
    }

}
