/*
 * Serves the agent adapter grid to the browser. The constructor takes its row owner from the
 * application context, and the grid support calls filterPasses and compareRows on each
 * AgentAdapterBean row while filtering and sorting. controlSelectedRows turns a command name into
 * a reflective call on the owner's adapter service, checks each selected row with the bean's
 * matching "can" method first, and refreshes the changed rows only after every call has run.
 * fillSelectionReportFields adds an Activate tooltip whose text depends on whether agent
 * connections are licensed.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapterService;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

public class AgentAdapterServer extends GridServer
{
    // --- Fields
    private static final LogCategory CAT = LogCategory.getInstance(AgentAdapterServer.class);

    // --- Construction
    public AgentAdapterServer()
    {
        // controlSelectedRows casts this owner to AgentAdapterGridDataOwner and reads its service
        // field, so the bean registered as "agentAdapter" must be of that type.
        mGridDataOwner = getOwnerFromApplicationContext("agentAdapter");
    }

    // --- Overrides and supports paging/filtering/sorting
    @Override
	protected boolean filterPasses(GridDataRow row)
    {
        boolean result = true;
        AgentAdapterBean bean = (AgentAdapterBean)row;
        Iterator<Integer> filterCols = mColumnFilters.keySet().iterator();
        // Filters are combined with AND: the loop stops at the first column whose pattern fails,
        // and with no filters set every row passes.
        while (result && filterCols.hasNext())
        {
            Integer col = filterCols.next();
            String reg = mColumnFilters.get(col);
            // Filter columns run 0 to 3 over name, health, cartridge name and cartridge version,
            // which is not the numbering compareRows uses for sorting.
            switch (col.intValue())
            {
                case 0:
                    result = stringContains(bean.getAdapter().getSimpleName(), reg);
                    break;
                case 1:
                    result = stringContains(bean.getAdapter().getHealthState(), reg);
                    break;
                case 2:
                    result = stringContains(bean.getAdapter().getCartridgeName(), reg);
                    break;                        
                case 3:
                    result = stringContains(bean.getAdapter().getCartridgeVersion(), reg);
                    break;
                default:
                    // This shouldn't happen unless you have added a column and not modified the code.                    
                    CAT.debug("Could not filter agent hosts by the column " + col);
                    result = false; // Unrecognized filter will encourage developer to update this method.
            }
        }
        return result;
    }

    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB)
    {
        AgentAdapterBean beanA = (AgentAdapterBean)rowA;
        AgentAdapterBean beanB = (AgentAdapterBean)rowB;
        int order = 0;
        
        // Sort column 0 is the active flag, and columns 1 to 4 are the same four text fields that
        // filter columns 0 to 3 cover.
        switch (getSortColumn())
        {
        case 0:
            Boolean aIsActive = beanA.getAdapter().getActive();
            Boolean bIsActive = beanB.getAdapter().getActive();
            // Negating the Boolean comparison puts active adapters first in an ascending sort:
            // active against inactive gives compareTo 1, which becomes -1.
            order = -1 * aIsActive.compareTo(bIsActive);
            break;
        case 1:
            order = compareStrings(beanA.getAdapter().getSimpleName(), beanB.getAdapter().getSimpleName());
            break;
        case 2:
            order = compareStrings(beanA.getAdapter().getHealthState(), beanB.getAdapter().getHealthState());
            break;
        case 3:
            order = compareStrings(beanA.getAdapter().getCartridgeName(), beanB.getAdapter().getCartridgeName());
            break;
        case 4:
            order = compareStrings(beanA.getAdapter().getCartridgeVersion(), beanB.getAdapter().getCartridgeVersion());
            break;
        // An unknown sort column leaves order at 0, so every pair of rows compares as equal.
        default:
            CAT.debug("Could not sort by the column " + getSortColumn());
        }
        return order;
    }

    public Class<? extends GridDataRow> getRowClass()
    {
        return AgentAdapterBean.class;
    }

    // --- Overrides and supports buttons
    @Override
    public String[] getButtonFlagNames()
    {
        // Each name with "can" put in front of it is a method on AgentAdapterBean, canActivate and
        // canDeactivate.
        String[] result = {"Activate", "Deactivate"};
        return result;
    }

    /**
     * Report on whether it's appropriate for the user to use the buttons. The
     * activate tooltip depends on whether agent connections are licensed.
     */
    protected void fillSelectionReportFields(JSONObject result, int totalRowsSelected, GridDataRow singleRow)
    {
        try
        {
            // The locale comes from the current DWR request. Outside a DWR call this throws, and
            // the catch below logs it and adds no tooltip.
            Locale loc = WebContextFactory.get().getHttpServletRequest().getLocale();
            // Licensing is looked up from the context here, not taken from the owner's injected
            // field.
            Licensing licensing = (Licensing)getContextBean("licensingService");
            boolean agentConnectionLicensed = licensing.isFeatureLicensed("agents_connection");
            // The key is "activateAdapters" when the agents_connection feature is licensed and
            // "noAgentConnectionLicense" otherwise.
            String tooltip = new I18N(getClass(), loc).getString(agentConnectionLicensed ? "activateAdapters" : "noAgentConnectionLicense");
            result.put("ActivateTooltip", tooltip);
        }
        catch (Exception e)
        {
            CAT.errorUnexpected(e.toString(), e);
        }
    }

    /**
     * Called to execute a command against all the selected rows in the table.
     * Rows whose matching "can" method returns false are skipped.
     */
    @Override
    public String controlSelectedRows(String command)
    {
        JSONObject resp = new JSONObject();
        try
        {
            AgentAdapterGridDataOwner gridDataOwner = (AgentAdapterGridDataOwner)mGridDataOwner;
            AgentAdapterService as = gridDataOwner.mAgentAdapterService;
            // The command must name a public service method taking one String. An unknown command
            // throws here before any row is touched, and the method then returns "{}" with no
            // state.
            Method method = as.getClass().getMethod(command, String.class);

            JSONObject agentOp = null;
            JSONArray agentOps = new JSONArray();

            // Ids are adapter simple names, the same values AgentAdapterBean passes as its row id.
            // The set refreshes each id once even if it succeeds more than once.
            Set<String> succeededIds = new HashSet<String>(3);
            for (GridServerRow gridServerRow : getSelectedRows())
            {
                AgentAdapterBean adapter = (AgentAdapterBean)gridServerRow.getDataRow();
                // The guard name is "can" joined to the command as raiseFirstChar returns it. A
                // bean without that method throws NoSuchMethodException and ends the whole loop.
                Method canMethod = adapter.getClass().getMethod("can" + raiseFirstChar(command));
                String id = adapter.getAdapter().getSimpleName();

                boolean canDoAction = ((Boolean)canMethod.invoke(adapter)).booleanValue();

                if (canDoAction)
                {
                    CAT.debug("About to try method " + method.getName() + " on adapter " + id + "!");
                    // If the service throws, an InvocationTargetException ends the loop. Rows
                    // already changed are then not refreshed, and no success is reported.
                    method.invoke(as, id);
                    
                    // Store the id for later updating but after all agent ops have processed
                    // so there is no cascading delays in updating the GUI.
                    succeededIds.add(id);
                    
                    // Each entry records one adapter the command was sent to, marked not finished.
                    agentOp = new JSONObject();
                    agentOp.put("finished", Boolean.FALSE);
                    agentOp.put("id", id);
                    agentOp.put("name", adapter.getAdapter().getSimpleName());
                    agentOps.add(agentOp);
                }
                else
                {
                    CAT.debug("Skipping adapter: " + id + "  Not " + command + "able.");
                }
            }
            
            // Now update the GUI
            for (String id : succeededIds)
            {
                // The row is invalidated in the owner before updateRow pushes it to the grid, so
                // the refreshed row is not built from the data held before the command.
                gridDataOwner.invalidate(id);
                updateRow(id);
            }
           

            // Fill the data object: the command is singular, the operations plural
            JSONObject data = new JSONObject();
            // The client gets the command name together with the list of adapters it was applied
            // to; skipped rows do not appear.
            data.put("agentOp", command);
            data.put("agentOps", agentOps);
            
            // Send back the data for the caller
            resp.put("state", "success");
            resp.put("data", data);
        }
        catch (NoSuchMethodException t)
        {
            CAT.errorUnexpected(t.getMessage(), t);
        }
        catch (InvocationTargetException t)
        {
            CAT.errorUnexpected(t.getMessage(), t);
        }
        catch (IllegalAccessException t)
        {
            CAT.errorUnexpected(t.getMessage(), t);
        }
        catch (Throwable t)
        {
            CAT.errorUnexpected(t.toString(), t);
        }
        
        // On any failure resp is still empty, so the caller receives "{}" with no "state" key.
        return resp.toString();
    }
}
