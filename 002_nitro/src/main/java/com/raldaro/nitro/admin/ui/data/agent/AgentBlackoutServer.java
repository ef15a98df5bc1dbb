/*
 * Serves the agent blackout grid: it sorts and filters AgentBlackoutBean rows by column and
 * answers two requests with JSON text. findSchedules lists the schedules a user can pick, with a
 * "no schedule" entry first. applyAgentBlackouts assigns the picked schedule to every selected row
 * through the agentBlackoutService context bean and reports success per agent. The grid data owner
 * comes from the application context under "agentBlackout" at construction. After each assignment,
 * that row is invalidated there, and all rows of the agent grid owner from SecurityHelper are
 * invalidated too.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.Finder;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentBlackoutService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AgentBlackoutServer extends GridServer {


    private static final LogCategory CAT = LogCategory.getInstance(AgentBlackoutServer.class);

    static final String NoScheduleDisplayString = "- No Schedule -";

    /**
     * Schedule id that applyAgentBlackouts treats as "clear all schedules"; findSchedules sends
     * this same value as the id of its first option, paired with NoScheduleDisplayString.
     */
    static final String NoScheduleCode = "-";

    public AgentBlackoutServer() {
        mGridDataOwner = getOwnerFromApplicationContext("agentBlackout");
    }

    /**
     * Sort column indexes put the numeric id at 0, so they run one ahead of the filter column
     * indexes in filterPasses, where host name is 0.
     */
    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB) {

        AgentBlackoutBean agentA = (AgentBlackoutBean) rowA;
        AgentBlackoutBean agentB = (AgentBlackoutBean) rowB;

        switch (getSortColumn()) {
            case 0:
                // Ids are parsed as ints and subtracted, so "12" against "7" gives 5 and row A
                // sorts after row B; an id that is not a number throws NumberFormatException.
                return Integer.parseInt(agentA.getId()) - Integer.parseInt(agentB.getId());

            case 1:
                return agentA.getHostName().compareToIgnoreCase(agentB.getHostName());

            case 2:
                return agentA.getAgentName().compareToIgnoreCase(agentB.getAgentName());

            case 3:
                return agentA.getTypeId().compareToIgnoreCase(agentB.getTypeId());

            case 4:
                return agentA.getScheduleName().compareToIgnoreCase(agentB.getScheduleName());

            // An unknown column makes every pair compare equal, so no order is imposed.
            default:
                CAT.debug("Could not sort by the column " + getSortColumn());
                return 0;

        }

    }

    /**
     * Every entry in mColumnFilters must match, so filters combine as AND; an empty filter map
     * lets every row through.
     */
    @Override
    protected boolean filterPasses(GridDataRow row) {
        AgentBlackoutBean bean = (AgentBlackoutBean) row;

        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
            switch (entry.getKey()) {
                case 0:
                    if (!stringContains(bean.getHostName(), entry.getValue())) {
                        return false;
                    }
                    break;
                case 1:
                    if (!stringContains(bean.getAgentName(), entry.getValue())) {
                        return false;
                    }
                    break;
                case 2:
                    if (!stringContains(bean.getTypeId(), entry.getValue())) {
                        return false;
                    }
                    break;
                case 3:
                    if (!stringContains(bean.getScheduleName(), entry.getValue())) {
                        return false;
                    }
                    break;
                // A filter on an unknown column rejects every row, not just the current one.
                default:
                    CAT.debug("Could not filter agents by the column " + entry.getKey());
                    return false;
            }
        }
        return true;
    }

    @Override
    public Class<? extends GridDataRow> getRowClass() {
        return AgentBlackoutBean.class;
    }

    @Override
    public String[] getButtonFlagNames() {
        return new String[]{"AssignBlackout"};
    }

    @Override
    public String[] getPerRowDataNames() {
        return new String[]{"Id", "AgentName"};
    }

    /**
     * Returns a JSON array of {agent, success[, message]} objects, one per selected row, in
     * selection order.
     */
    public String applyAgentBlackouts(final String scheduleId, final ServletContext servletContext) {
        JSONArray results = new JSONArray();

        try {
            AgentBlackoutService agentBlackoutService = (AgentBlackoutService) getContextBean("agentBlackoutService");
            List<GridServerRow> rows = new ArrayList<GridServerRow>(4); // initial size estimate
            // The loop walks this copy of the selection rather than the list getSelectedRows
            // returns.
            rows.addAll(getSelectedRows());
            for (GridServerRow gridServerRow : rows) {
                AgentBlackoutBean bean = (AgentBlackoutBean) gridServerRow.getDataRow();
                JSONObject result = new JSONObject();

                result.accumulate("agent", bean.getAgentName());

                // A failure for one agent is recorded in that agent's result, and the loop moves
                // on to the next row.
                try {
                    List<String> schedules = new ArrayList<String>();
                    // For "-" the list stays empty, so the call becomes
                    // setAgentBlackoutSchedules(id, []); any other id is sent as a one-element
                    // list.
                    if (!scheduleId.equals(NoScheduleCode)) {
                        schedules.add(scheduleId);
                    }
                    agentBlackoutService.setAgentBlackoutSchedules(bean.getId(), schedules);
                    result.accumulate("success", true);

                } catch (Exception t) {
                    CAT.errorUnexpected(t.toString(), t);
                    result.accumulate("success", false);
                    result.accumulate("message", t.getMessage());
                }
                results.add(result);

                // Invalidation runs whether the assignment succeeded or failed.
                mGridDataOwner.invalidate(bean.getId());
                SecurityHelper.getAgentGridDataOwner(servletContext).invalidateAll();
            }
        } catch (Exception t) {
            CAT.errorUnexpected(t.toString(), t);
        }

        return results.toString();
    }

    /**
     * Returns a JSON array of [display name, id] pairs, starting with ["- No Schedule -", "-"],
     * followed by each schedule from the findAllSchedules finder.
     */
    @SuppressWarnings("unchecked")
    public String findSchedules() {
        JSONArray schedules = new JSONArray();
        try {
            Finder finder = (Finder) getContextBean("findAllSchedules");
            // Add the "No Schedule" option as the first one
            JSONArray noSchedule = new JSONArray();
            noSchedule.add("- No Schedule -");
            noSchedule.add("-");
            schedules.add(noSchedule);

            for (EntityInfo schedInfo : finder.find()) {
                JSONArray sched = new JSONArray();
                sched.add(schedInfo.getName());
                sched.add(schedInfo.getId());
                schedules.add(sched);

            }
        } catch (FinderException fe) {
            // Unlike applyAgentBlackouts, a finder failure is not swallowed here; it propagates to
            // the caller wrapped in a RuntimeException.
            throw new RuntimeException(fe);
        }
        return schedules.toString();
    }

}
