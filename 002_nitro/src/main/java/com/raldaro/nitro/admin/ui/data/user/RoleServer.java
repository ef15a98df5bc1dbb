package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.AbstractGridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Grid server for the role grid. Each row is a SecRoleBean, and the row data owner is the one
 * registered under "role".
 */
@FindbugsSuppressWarnings(
        value = "IS2_INCONSISTENT_SYNC")
public class RoleServer extends GridServer {
    private static final LogCategory CAT = LogCategory.getInstance(RoleServer.class);

    /**
     * Constructor. Uses the role grid data owner from the application context
     */
    public RoleServer() {
        mGridDataOwner = getOwnerFromApplicationContext("role");
    }

    @Override
    protected boolean filterPasses(GridDataRow row) {
        // A row passes only if it satisfies every column filter. With no filters set, every row
        // passes.
        SecRoleBean bean = (SecRoleBean) row;
        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
            switch (entry.getKey()) {
            case 0:
                if (!stringContains(bean.getName(), entry.getValue())) {
                    return false;
                }
                break;
            case 1:
                if (!stringContains(bean.getGroupNames(), entry.getValue())) {
                    return false;
                }
                break;
            case 2:
                if (!stringContains(bean.getType(), entry.getValue())) {
                    return false;
                }
                break;
            // A filter on a column other than 0, 1 or 2 rejects every row rather than being
            // ignored.
            default:
                CAT.debug("Could not filter by the column " + entry.getKey());
                return false;
            }
        } // end for each filter
        return true;
    } // end filterPasses

    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
        SecRoleBean roleA = (SecRoleBean) rowA;
        SecRoleBean roleB = (SecRoleBean) rowB;
        int result;
        // Columns 0 and 1 compare strings without regard to case.
        switch (getSortColumn()) {
        case 0:
            result = roleA.getName().compareToIgnoreCase(roleB.getName());
            break;
        case 1:
            result = roleA.getGroupNames().compareToIgnoreCase(roleB.getGroupNames());
            break;
        // Rows with equal canDelete values fall back to name order, so that column still gives a
        // stable listing.
        case 2:
            result = roleA.canDelete().compareTo(roleB.canDelete());
            if (result == 0) {
                result = roleA.getName().compareToIgnoreCase(roleB.getName());
            }
            break;
        // An unknown sort column treats all rows as equal.
        default:
            CAT.debug("Could not sort by the column " + getSortColumn());
            result = 0;
            break;
        }
        return result;
    } // end compareRows

    @Override
    public Class<? extends GridDataRow> getRowClass() {
        return SecRoleBean.class;
    } // end getRowClass

    @Override
    public String[] getButtonFlagNames() {
        return new String[] { "Delete" };
    } // end getButtonFlagNames

    @Override
    public String[] getPerRowDataNames() {
        return new String[] { "Name" };
    }

    @Override
    protected void fillSelectionReportFields(JSONObject jsonObject, int totalRowsSelected, GridDataRow singleRow) {
        // Special flag indicators for the Groups
        // Allow editing of groups if you have that privilege AND at least one
        // row is selected

        RoleGridDataOwner roleGridDataOwner = (RoleGridDataOwner) mGridDataOwner;
        ISecurityService secService = roleGridDataOwner.mSecurityService;
        // EditGroups needs both "execute" access on this resource and at least one selected row.
        // With zero rows selected it stays disabled whatever the access.
        boolean canAdminSecurity = secService.checkResourceAccess("c11aa55c-cb7a-4e94-9069-02d17ee20161", "execute")
                && (totalRowsSelected > 0);
        addButtonFlag(jsonObject, "EditGroups", canAdminSecurity, true);

        // Fill in the per row flag data
        jsonObject.accumulate("groupInfo", getPerGroupFlags(secService));

    } // end fillSelectionReportFields

    /**
     * Here the selected rows are to be changed according to the given command
     * 
     * @param command
     *            The command string
     * @return The success status
     */
    @Override
    public String controlSelectedRows(String command) {
        JSONObject result = new JSONObject();
        CAT.debug("At controlSelectedRows with " + mVisibleRows.size() + " visible rows!");
        try {
            RoleGridDataOwner roleGridDataOwner = (RoleGridDataOwner) mGridDataOwner;

            // We also need all other server/owners in case of role delete
            GroupGridDataOwner groupGridDataOwner = (GroupGridDataOwner) getOwnerFromApplicationContext("group");
            UserGridDataOwner userGridDataOwner = (UserGridDataOwner) getOwnerFromApplicationContext("user");
            ObjectGridDataOwner objectGridDataOwner = (ObjectGridDataOwner) getOwnerFromApplicationContext("object");

            ISecurityService secService = roleGridDataOwner.mSecurityService;
            // The command must name a public method on the service's runtime class that takes
            // exactly one SecRole. Any other name throws here and is reported through the catch
            // below as an error.
            Method method = secService.getClass().getMethod(command, new Class[] { SecRole.class });
            boolean dirty = false;
            // Rows are processed in order, and the first exception ends the loop. Rows already
            // handled are not revisited, and the invalidation below is then skipped.
            for (GridServerRow selectedRow : getSelectedRows()) {
                SecRoleBean roleBean = (SecRoleBean) selectedRow.getDataRow();
                SecRole role = secService.findRoleById(roleBean.getId());
                CAT.debug("About to try method " + method.getName() + " on group " + roleBean.getId() + " name: " + roleBean.getName());
                method.invoke(secService, role);
                // Only deleteRole records a removal in the role grid. Other commands leave the
                // grid data untouched.
                if ("deleteRole".equals(method.getName())) {
                    roleGridDataOwner.recordDeleted(roleBean.getId());
                    dirty = true;
                }
            }
            // The other grids are invalidated once, after all rows, and only when at least one
            // role was deleted.
            if (dirty) {
                // Invalidate all because roles have been deleted, so invalidate
                // other grids too
                groupGridDataOwner.invalidateAll();
                userGridDataOwner.invalidateAll();
                objectGridDataOwner.invalidateAll();
            }
            result.accumulate("state", "success");
        } catch (Throwable t) {
            CAT.errorUnexpected(t.toString(), t);
            result.accumulate("state", "error");
            result.accumulate("message", t.toString());
        }
        return result.toString();
    } // end controlSelectedRows

    /**
     * Generate flag data for all the internal groups
     * 
     * @param secService
     *            The security service to use
     * @return JSONArray with flag data
     */
    private JSONArray getPerGroupFlags(ISecurityService secService) {

        // First transform groups to our internal TristateItem
        // Load up all the groups
        List<SecGroup> internalGroups = SecurityHelper.findAllInternalGroups(secService);
        // Each internal group becomes a tristate item keyed by its id, with its name as the label.
        List<AbstractGridServer.TristateItem> internalGroupItems = new ArrayList<AbstractGridServer.TristateItem>();
        for (SecGroup group : internalGroups) {
            internalGroupItems.add(new AbstractGridServer.TristateItem(group.getId(), group.getName()));
        }

        return getPerListFlags(internalGroupItems, "containsGroupId");
    } // end getPerGroupFlags

    /**
     * Assign a group list to all selected roles
     * 
     * @param assignments
     *            Group assignments, each with an "id" and a "value" of 't' for
     *            assignment or 'f' for removal
     * @param servletContext
     *            The servlet context
     * @return The success status
     */
    public String updateGroups(List<Map<String, String>> assignments, ServletContext servletContext) {
        // Returns "Success!" only when every selected role was stored. Otherwise it returns the
        // message of the exception, which can be null.
        String result = "Failure!";
        try {
            ISecurityService securityService = SecurityHelper.getSecurityService(servletContext);
            for (GridServerRow selectedRow : getSelectedRows()) {
                SecRoleBean secRoleBean = (SecRoleBean) selectedRow.getDataRow();

                // Start with getting all groups for the selected role
                SecRole secRole = securityService.forUpdate(secRoleBean.getSecRole());
                // Edits go into this working set. The role only sees them through setSecGroups
                // below.
                Set<SecGroup> userGroups = CollectionFactory.getSet();
                userGroups.addAll(secRole.getSecGroups());

                // Now apply each assignment
                for (Map<String, String> assignment : assignments) {
                    SecGroup group = securityService.findGroupById(assignment.get("id"));
                    String value = assignment.get("value");
                    if (value.equals("t")) {
                        userGroups.add(group);
                    } else if (value.equals("f")) {
                        userGroups.remove(group);
                    }
                }

                // Now update the role and roles for groups containing the role
                secRole.setSecGroups(userGroups);
                // Each role is stored, flagged, invalidated and flushed inside the loop. A failure
                // on a later role leaves the earlier roles already stored.
                securityService.storeRole(secRole);
                securityService.flagRolesUpdated();
                SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getRoleGridDataOwner(servletContext).invalidate(secRole.getId());
                SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

                securityService.flushUserAuthCache(secRole.getName());

            } // end for each role
            result = "Success!";
        } catch (RuntimeMBeanException r) {
            // The MBean wrapper is unwrapped so that the caller gets the cause's message, not the
            // wrapper's.
            Throwable e = r.getCause();
            CAT.errorUnexpected(e.toString(), r);
            result = e.getMessage();
        } catch (Throwable e) {
            CAT.errorUnexpected(e.toString(), e);
            result = e.getMessage();
        }

        return result;
    } // end updateGroups

} // end RoleServer
