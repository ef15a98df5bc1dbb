/*
 * Serves the user grid of the security page. It filters and sorts the SecUserBean rows held by the
 * "user" grid data owner, reports which buttons the current selection enables, and applies
 * commands, group edits and password changes to the selected rows. Changes go through the security
 * service, and the affected user rows are then invalidated or removed. When users are deleted or
 * groups change, the role, group and object owners are invalidated in full. Request-facing methods
 * report failures in a returned string or JSON text.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.AbstractGridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class UserServer extends GridServer {

    private static final LogCategory CAT = LogCategory.getInstance(UserServer.class);

    public UserServer() {
        // The owner is fetched by the key "user"; later casts in this class expect a
        // UserGridDataOwner.
        mGridDataOwner = getOwnerFromApplicationContext("user");
    }

    /**
     * A row passes only if every active filter's text passes stringContains on the matching bean
     * field: column 0 name, 1 group names, 2 role names, 3 type. A filter on any other column
     * rejects every row. With no filters, every row passes.
     */
    @Override
    protected boolean filterPasses(GridDataRow row) {
        SecUserBean bean = (SecUserBean) row;

        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
            switch (entry.getKey()) {
                case 0:
                    if (!stringContains(bean.getName(), entry.getValue())) return false;
                    break;
                case 1:
                    if (!stringContains(bean.getGroupNames(), entry.getValue())) return false;
                    break;
                case 2:
                    if (!stringContains(bean.getRoleNames(), entry.getValue())) return false;
                    break;
                case 3:
                    if (!stringContains(bean.getType(), entry.getValue())) return false;
                    break;
                default:
                    CAT.debug("Could not filter by the column " + entry.getKey());
                    return false;
            }
        }

        return true;
    }

    /**
     * Compares case-insensitively on the sort column's field: 0 name, 2 group names, 3 role names,
     * 4 type. Any other sort column makes every pair compare equal.
     */
    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB) {

        SecUserBean userA = (SecUserBean) rowA;
        SecUserBean userB = (SecUserBean) rowB;

        switch (getSortColumn()) {
            case 0:
                return userA.getName().compareToIgnoreCase(userB.getName());
            case 2:
                return userA.getGroupNames().compareToIgnoreCase(userB.getGroupNames());
            case 3:
                return userA.getRoleNames().compareToIgnoreCase(userB.getRoleNames());
            case 4:
                return userA.getType().compareToIgnoreCase(userB.getType());
            default:
                CAT.debug("Could not sort by the column " + getSortColumn());
                return 0;
        }
    }

    @Override
    public Class<? extends GridDataRow> getRowClass() {
        return SecUserBean.class;
    }

    @Override
    public String[] getButtonFlagNames() {
        return new String[] {"Delete", "Unlock", "ChangePassword"};
    }

    @Override
    public String[] getPerRowDataNames() {
        return new String[] {"Name", "Type"};
    }

    /**
     * EditGroups is enabled when checkResourceAccess grants execute on a fixed resource id and at
     * least one row is selected. EnterPassword also needs exactly one selected row whose bean's
     * canEnterPassword returns true. Tristate flags for all internal groups go under groupInfo.
     */
    @Override
    protected void fillSelectionReportFields(JSONObject jsonObject, int totalRowsSelected, GridDataRow singleRow) {
        UserGridDataOwner userGridDataOwner = (UserGridDataOwner) mGridDataOwner;

        ISecurityService secService = userGridDataOwner.mSecurityService;

        boolean canAdminSecurity = secService.checkResourceAccess("c11aa55c-cb7a-4e94-9069-02d17ee20161", "execute") && totalRowsSelected > 0;

        addButtonFlag(jsonObject, "EditGroups", canAdminSecurity, true);

        jsonObject.accumulate("groupInfo", getPerGroupFlags(secService));

        boolean canEnterPassword = false;
        if (canAdminSecurity && totalRowsSelected == 1) {
            canEnterPassword = ((SecUserBean) singleRow).canEnterPassword();
        }

        addButtonFlag(jsonObject, "EnterPassword", canEnterPassword, true);

    }

    /**
     * Builds one tristate item per internal group from its id and name. These go to
     * getPerListFlags together with the name containsGroupId.
     */
    private JSONArray getPerGroupFlags(ISecurityService secService) {
        List<SecGroup> internalGroups = SecurityHelper.findAllInternalGroups(secService);

        List<AbstractGridServer.TristateItem> internalGroupItems = new ArrayList<AbstractGridServer.TristateItem>();
        for (SecGroup group : internalGroups) {
            internalGroupItems.add(new AbstractGridServer.TristateItem(group.getId(),  group.getName()));
        }

        return (getPerListFlags(internalGroupItems, "containsGroupId"));
    }

    /**
     * Invokes the service method named by command on each selected user, fetched fresh by id.
     * Example: "deleteUser" removes each row from the user grid, then invalidates the role, group
     * and object grids once; other commands only invalidate each user's row. Any failure stops the
     * loop and returns JSON with state "error" and the message; rows already handled stay changed.
     */
    @Override
    public String controlSelectedRows(String command) {
        JSONObject result = new JSONObject();

        CAT.debug("At controlSelectedRows with " + mVisibleRows.size() + " visible rows!");

        try {

            UserGridDataOwner userGridDataOwner = (UserGridDataOwner) mGridDataOwner;
            RoleGridDataOwner roleGridDataOwner = (RoleGridDataOwner) getOwnerFromApplicationContext("role");
            GroupGridDataOwner groupGridDataOwner = (GroupGridDataOwner) getOwnerFromApplicationContext("group");
            ObjectGridDataOwner objectGridDataOwner = (ObjectGridDataOwner) getOwnerFromApplicationContext("object");

            ISecurityService secService = userGridDataOwner.mSecurityService;
            // getMethod finds only public methods that take exactly one SecUser. An unknown name
            // throws NoSuchMethodException, which the catch reports.
            Method method = ((Object) secService).getClass().getMethod(command, SecUser.class);

            // Only deletion sets this, because other commands are treated as affecting just the
            // user's own row.
            boolean dirty = false;
            for (GridServerRow selectedRow : getSelectedRows()) {

                SecUserBean userBean = (SecUserBean) selectedRow.getDataRow();
                SecUser user = secService.findUserById(userBean.getId());

                CAT.debug("About to try method " + method.getName() + " on user " + userBean.getId() + " name: " + userBean.getName());

                method.invoke(secService, user);

                if ("deleteUser".equals(method.getName())) {
                    userGridDataOwner.recordDeleted(userBean.getId());
                    dirty = true;
                }
                else {
                    userGridDataOwner.invalidate(userBean.getId());
                }
            }

            if (dirty) {
                roleGridDataOwner.invalidateAll();
                groupGridDataOwner.invalidateAll();
                objectGridDataOwner.invalidateAll();
            }

            result.accumulate("state", "success");
        }
        catch (Throwable t) {
            CAT.errorUnexpected(t.toString(), t);
            result.accumulate("state", "error");
            result.accumulate("message", t.toString());
        }

        return result.toString();
    }

    /**
     * For each selected user, starts from its current groups, then applies each assignment by
     * group id: "t" adds the group, "f" removes it, and other values leave it unchanged. Returns
     * "Success!" or the failure's message. Users handled before a failure keep their new groups.
     */
    public String updateGroups(List<Map<String, String>> assignments, ServletContext servletContext) {
        String result = "Failure!";

        try {

            ISecurityService securityService = SecurityHelper.getSecurityService(servletContext);

            for (GridServerRow selectedRow : getSelectedRows()) {

                SecUserBean secUserBean = (SecUserBean) selectedRow.getDataRow();

                SecUser secUser = securityService.forUpdate(secUserBean.getSecUser());

                Set<SecGroup> userGroups = CollectionFactory.getSet();
                userGroups.addAll(secUser.getSecGroups());

                for (Map<String, String> assignment : assignments) {
                    SecGroup group = securityService.findGroupById(assignment.get("id"));

                    String value = assignment.get("value");

                    // A missing "value" entry makes this call throw, which ends the whole update.
                    if (value.equals("t")) {
                        userGroups.add(group);
                    }
                    else if (value.equals("f")) {
                        userGroups.remove(group);
                    }
                }

                secUser.setSecGroups(userGroups);
                securityService.storeUser(secUser);

                // Now, flag that the roles have been updated.
                securityService.flagRolesUpdated();

                // These calls sit inside the loop, so with several users selected the full
                // invalidations repeat once per user.
                SecurityHelper.getUserGridDataOwner(servletContext).invalidate(secUser.getId());
                SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

                // And record this information in the user's cache
                securityService.flushUserAuthCache(secUser.getName());
            }

            result = "Success!";

        }
        catch (RuntimeMBeanException r) {
            Throwable e = r.getCause();
            CAT.errorUnexpected(e.toString(), r);
            result = e.getMessage();
        }
        catch (Throwable e) {
            CAT.errorUnexpected(e.toString(), e);
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Changes the password of the single selected user. With zero or several rows selected it
     * returns "Error" and changes nothing. The length limit is checked before the confirmation
     * match, and each failed check returns its localized message.
     */
    public String updatePassword(String newPassword, String confirmNewPassword, ServletContext servletContext, HttpServletRequest httpServletRequest) {
        String result = "Error";
        try {

            Set<GridServerRow> rows = getSelectedRows();
            if (rows.size() != 1) {
                return result;
            }
            SecUserBean secUserBean = (SecUserBean) rows.iterator().next().getDataRow();

            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            if (newPassword.length() > secSvc.getMaxPasswordLength()) {
                return new I18N(getClass(), httpServletRequest.getLocale()).getString("passwordTooLong");
            }

            if (newPassword.equals(confirmNewPassword)) {
                String userName = secUserBean.getName();
                secSvc.changeUserPassword(userName, "MD5", newPassword);
                secSvc.flushUserAuthCache(userName);
                result = "<success>";

                // The user is looked up again by name after the change, and that id is used to
                // invalidate the row.
                SecUser secUser = secSvc.findUserByName(userName);
                SecurityHelper.getUserGridDataOwner(servletContext).invalidate(secUser.getId());
            }
            else {
                return new I18N(getClass(), httpServletRequest.getLocale()).getString("passwordsDontMatch");
            }

        }
        catch (RuntimeMBeanException r) {
            Throwable e = r.getCause();
            CAT.ignoreException(e.toString(), r);
            result = "Error: " + e.getMessage();
        }
        catch (Throwable e) {
            CAT.ignoreException(e.toString(), e);
            result = "Error: " + e.getMessage();
        }

        return result;

    }

}
