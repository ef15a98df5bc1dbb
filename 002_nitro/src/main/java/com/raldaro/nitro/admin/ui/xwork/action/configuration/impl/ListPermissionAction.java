/*
 * Backs the permission dialog for a configuration item. execute finds the security object for the
 * current item id, creating it and its type if needed. It then builds a ListPermissionState,
 * stores it under "#{dialog.data}" and fills the four assigned/unassigned lists. The four add and
 * update handlers read that state back, check control rights and turn the read, write and control
 * flags into a bit value. They call the security service, then in a finally block rebuild the
 * lists and clear cached table rows for the item's kind of page. The form-bound fields (flags,
 * ids, editOption) are read when a handler runs, and a handler returns "failure" if no state was
 * stored under the dialog key.
 */
package com.raldaro.nitro.admin.ui.xwork.action.configuration.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.configuration.impl.ListPermissionState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.configuration.ConfigurationItemAction;
import com.raldaro.nitro.admin.ui.xwork.action.derivation.DerivationAction;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractRuleAction;
import com.raldaro.nitro.admin.ui.xwork.action.schedule.ScheduleAction;
import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdAction;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TreeSet;

/**
 * Actions for the configuration item permission dialog
 *
 */
public class ListPermissionAction
        extends ConfigurationItemAction {

    /**
     * Shared logger for all instances; the session-sharing, update and add failures are logged
     * with the exception attached.
     */
    private static final LogCategory CAT = LogCategory
            .getInstance(ListPermissionAction.class);

    /**
     * Filled only by setNewList, which clears it first, so it holds the user permission entries
     * found by the latest rebuild.
     */
    private ArrayList<SecUserObjPermission> userPermissions = new ArrayList<SecUserObjPermission>();

	/**
	 * Users whose key pair with this object has no stored permission entry in the latest rebuild.
	 */
	private ArrayList<SecUser> userNotAssigned = new ArrayList<SecUser>();

    /**
     * Role permission entries found by the latest rebuild of the lists.
     */
    private ArrayList<SecObjectPermission> rolePermissions = new ArrayList<SecObjectPermission>();

	/**
	 * Roles whose key pair with this object has no stored permission entry in the latest rebuild.
	 */
	private ArrayList<SecRole> roleNotAssigned = new ArrayList<SecRole>();

    /**
     * The three flags are bound from the dialog form and combined into the permission bit value by
     * the add and update handlers.
     */
    private boolean read = false;

	private boolean write = false;

	private boolean control = false;

	private String userId = null;

	private String roleId = null;

    /**
     * In the update handlers 0 stores the newly computed bits and 1 deletes the entry; any other
     * value changes nothing, though the lists are still rebuilt.
     */
    private int editOption = 0;

	private String derivationName = null;

    /**
     * Loaded lazily by initResourceBundle for the current locale.
     */
    private ResourceBundle commonBundle;

    @Override
    public String execute() {
        // Without an object id there is nothing to edit, so the user is sent back to the list page
        // matching the item type.
        if (getObjectId() == null)
            return getDefaultReturnLocation(getType());

        initResourceBundle();

        // check for permission, fail if don't have permission:
        if (!getSecurityHelper().canControl(getObjectId()))
            return "failure";

        // An item may have no security object yet when its permissions are opened for the first
        // time; one is created here so the dialog always has an object to work on.
        SecObject myObject = getSecurityService().findObjectById(getObjectId());
        if (myObject == null) {
            SecObjectType oType = getSecurityService().findObjectTypeByName(
                    getTypeName());
            // The object type is looked up by name first and created only when absent, so repeated
            // opens do not add duplicate types.
            if (oType == null)
                oType = getSecurityService().createObjectType(getTypeUUId(),
                        getTypeName());
            // The type's name is passed for two arguments together with the type's id.
            myObject = getSecurityService().createObject(getObjectId(),
                    oType.getObjTypeName(), oType.getObjTypeName(),
                    oType.getId());
        }

        SecUser currentUser = getSecurityService().getCurrentPrincipal();

        // The state holds every role and every user, so its key sets cover each role and user
        // paired with this object; setNewList sorts them into assigned and unassigned.
        ListPermissionState state = new ListPermissionState(currentUser,
                myObject, getType(), getSecurityService().findAllRoles(),
                getSecurityService().findAllUsers());

        setNewList(state.getRoleObjPermissionPK(), state
                .getUserObjPermissionPK());
        // Stored in the dialog scope so the add and update handlers, which run in later requests,
        // can read the same state back.
        setValue("#{dialog.data}", state);

        return "success";
    }

    // maps the configuration item type to the list page to return to
    private String getDefaultReturnLocation(int myType) {
        // Maps the numeric item type to a result name, for example 3 gives "schedule_list"; any
        // value outside 1 to 5, such as 0, gives "failure".
        if (myType == 1)
            return "rule_list";
        if (myType == 3)
            return "schedule_list";
        if (myType == 2)
            return "list_variable";
        if (myType == 4)
            return "list_derivation";
        if (myType == 5)
            return "list_threshold";

        return "failure";

    }

    private void initResourceBundle() {
        // Loaded once per action instance; later calls reuse the cached bundle.
        if (commonBundle == null)
            commonBundle = ResourceBundle.getBundle(
                    "com.raldaro.nitro.admin.ui.labels.Common", getLocale());
    }

    /**
     * update an existing role permission
     */
    public String updateRolePermission() {
        initResourceBundle();
        initSecurityHelper();

        ListPermissionState state = null;
        try {
            // A ClassCastException here means some other kind of object sits under the dialog key;
            // it is logged and rethrown as SessionSharingException instead of being handled.
            state = (ListPermissionState) getValue("#{dialog.data}");
        }
        catch (ClassCastException e) {
            CAT.log("errorSessionSharing", String.valueOf(e), e);
            throw new SessionSharingException(e);
        }

        // No stored state means execute has not prepared the dialog, so there is no object to
        // change.
        if (state == null) {
            return "failure";
        }

        // check for permission, return to top item if don't have permission:
        if (!getSecurityHelper().canControl(state.getObjectId()))
            return getDefaultReturnLocation(state.getType());

        // A blank or whitespace-only role id is reported through the error flag, but "success" is
        // still returned so the dialog shows again with the message key.
        if (getRoleId() == null || getRoleId().trim().equals("")) {
            setIsError(true);
            setErrorMsg("error_unknown_no_roleID");

            CAT.debug("no role ID in add role permission");
            return "success";
        }

        // permission bits: write = 2, read = 4, control = 32
        int permission = ((getWrite()) ? 2 : 0)
                + ((getRead()) ? 4 : 0)
                + ((getControl()) ? 32 : 0);

        try {
            // The existing role entry is looked up by object id and role id and passed through
            // forUpdate before it is changed or deleted; any exception on the way lands in the
            // catch below.
            SecObjectPermission perm = getSecurityService()
                    .forUpdate(
                            getSecurityService().getObjAceByIds(
                                    state.getObjectId(), getRoleId()));

            if (editOption == 0) {
                perm.setAccessPerm(permission);
                getSecurityService().storeObjPermission(perm);
            }
            else if (editOption == 1) {
                getSecurityService().deleteObjPermission(perm);
            }
        }
        catch (Exception e) {
            // The error message is the exception's text, and "success" keeps the user in the
            // dialog rather than leaving it.
            setIsError(true);
            setErrorMsg(String.valueOf(e));

            CAT.log("errorUpdateRole", String.valueOf(e), e);
            return "success";
        }
        finally {
            // refresh the permissions list screen:
            setNewList(state.getRoleObjPermissionPK(), state
                    .getUserObjPermissionPK());

            invalidateRowCache(state);
        }

        return "success";
    }

    /**
     * add a role permission
     */
    public String addRolePermission() {
        initResourceBundle();
        initSecurityHelper();

        ListPermissionState state = null;
        try {
            state = (ListPermissionState) getValue("#{dialog.data}");
        }
        catch (ClassCastException e) {
            CAT.log("errorSessionSharing", String.valueOf(e), e);
            throw new SessionSharingException(e);
        }

        if (state == null) {
            return "failure";
        }

        // check for permission, return to top item if don't have permission:
        if (!getSecurityHelper().canControl(state.getObjectId()))
            return getDefaultReturnLocation(state.getType());

        if (getRoleId() == null || getRoleId().trim().equals("")) {
            setIsError(true);
            setErrorMsg("error_unknown_no_roleID");

            CAT.debug("no role ID in add role permission");
            return "success";
        }

        int permission = ((getWrite()) ? 2 : 0)
                + ((getRead()) ? 4 : 0)
                + ((getControl()) ? 32 : 0);

        try {
            // One call writes the role entry with the computed bits, passing true and a fixed note
            // text.
            getSecurityService().setObjAceByIds(state.getObjectId(),
                    getRoleId(), permission, true, "Added role from web UI");
        }
        catch (Exception e) {
            setIsError(true);
            setErrorMsg(String.valueOf(e));

            CAT.log("errorAddRolePermission", String.valueOf(e), e);
            return "success";
        }
        finally {
            // refresh the permissions list screen:
            setNewList(state.getRoleObjPermissionPK(), state
                    .getUserObjPermissionPK());

            invalidateRowCache(state);
        }

        return "success";
    }

    /**
     * update an existing user permission
     */
    public String updateUserPermission() {
        initResourceBundle();
        initSecurityHelper();

        ListPermissionState state = null;
        try {
            state = (ListPermissionState) getValue("#{dialog.data}");
        }
        catch (ClassCastException e) {
            CAT.log("errorSessionSharing", String.valueOf(e), e);
            throw new SessionSharingException(e);
        }

        if (state == null) {
            return "failure";
        }

        // check for permission, return to top item if don't have permission:
        if (!getSecurityHelper().canControl(state.getObjectId()))
            return getDefaultReturnLocation(state.getType());

        if (getUserId() == null || getUserId().trim().equals("")) {
            setIsError(true);
            setErrorMsg("error_unknown_no_userID");

            CAT.debug("no user ID in add user permission");
            return "success";
        }

        int permission = ((getWrite()) ? 2 : 0)
                + ((getRead()) ? 4 : 0)
                + ((getControl()) ? 32 : 0);

        try {
            // The user entry's key pairs the looked-up user with the state's security object; the
            // entry is then fetched by that key and passed through forUpdate.
            SecUser secUser = getSecurityService().findUserById(getUserId());
            SecUserObjPermissionPK pk = new SecUserObjPermissionPK(secUser,
                    state.getSecObject());

            SecUserObjPermission perm = getSecurityService()
                    .forUpdate(getSecurityService().findUserObjPermissionByPK(pk));

            // Same edit options as for roles: 0 stores the new bits, 1 deletes the user's entry.
            if (getEditOption() == 0) {
                perm.setAccessPerm(permission);
                getSecurityService().storeUserObjPermission(perm);
            } else if (getEditOption() == 1) {
                getSecurityService().deleteUserObjPermission(perm);
            }
        }
        catch (Exception e) {
            setIsError(true);
            setErrorMsg(String.valueOf(e));

            CAT.log("errorUpdateUser", String.valueOf(e), e);
            return "success";
        }
        finally {

            // refresh the permissions list screen:
            setNewList(state.getRoleObjPermissionPK(), state
                    .getUserObjPermissionPK());

            invalidateRowCache(state);
        }

        return "success";
    }

    /**
     * add a user permission
     */
    public String addUserPermission() {
        initResourceBundle();
        initSecurityHelper();

        ListPermissionState state = null;
        try {
            state = (ListPermissionState) getValue("#{dialog.data}");
        }
        catch (ClassCastException e) {
            CAT.log("errorSessionSharing", String.valueOf(e), e);
            throw new SessionSharingException(e);
        }

        if (state == null) {
            return "failure";
        }

        // check for permission, return to top item if don't have permission:
        if (!getSecurityHelper().canControl(state.getObjectId()))
            return getDefaultReturnLocation(state.getType());

        if (getUserId() == null || getUserId().trim().equals("")) {
            setIsError(true);
            setErrorMsg("error_unknown_no_userID");

            CAT.debug("no user ID in add user permission");
            return "success";
        }

        int permission = ((getWrite()) ? 2 : 0)
                + ((getRead()) ? 4 : 0)
                + ((getControl()) ? 32 : 0);

        try {
            // Mirrors addRolePermission, but writes a per-user entry for the user id.
            getSecurityService().setUserObjAceByIds(state.getObjectId(),
                    getUserId(), permission, true, "Added user from web UI");
        }
        catch (Exception e) {
            setIsError(true);
            setErrorMsg(String.valueOf(e));

            CAT.log("errorAddUserPermission", String.valueOf(e), e);
            return "success";
        }
        finally {
            // refresh the permissions list screen:
            setNewList(state.getRoleObjPermissionPK(), state
                    .getUserObjPermissionPK());

            invalidateRowCache(state);
        }

        return "success";
    }

    /**
     * Our cached rows for rule type pages are currently holding the wrong data
     * We need to tell the tables to reset themselves.
     */
    private void invalidateRowCache(ListPermissionState state) {
        // The checks are exclusive: only the first matching kind has its cache cleared, and when
        // no flag is set nothing is cleared.
        if (state.getIsRule()) {
            AbstractRuleAction.invalidateRowCache(state.getObjectId(),
                    getSession());
        }
        else if (state.getIsDerivation()) {
            DerivationAction.invalidateRowCache(state.getObjectId(),
                    getSession());
        }
        else if (state.getIsThreshold()) {
            ThresholdAction.invalidateRowCache(state.getObjectId(), getSession());
        }
        else if (state.getIsRegistry()) {
            RegistryAction.invalidateRowCache(state.getObjectId(), getSession());
        }
        else if (state.getIsSchedule()) {
            ScheduleAction.invalidateRowCache(state.getObjectId(), getSession());
        }

    }

    // user permissions on this object
    public ArrayList<SecUserObjPermission> getUserPermissions() {
        // Returns the live list; it changes in place each time setNewList runs.
        return userPermissions;
    }

    // users without permissions on this object
    public ArrayList<SecUser> getUnassignedUsers() {
        return userNotAssigned;
    }

    // role permissions belonging to this object
    public ArrayList<SecObjectPermission> getRolePermissions() {
        return rolePermissions;
    }

    // roles without permissions on this object
    public ArrayList<SecRole> getUnassignedRoles() {
        return roleNotAssigned;
    }

    /**
     * Each key in both sets is looked up in the security service; a found entry goes to the
     * permission list, a missing one puts its role or user in the unassigned list. Example: three
     * role keys with one stored entry give one role permission and two unassigned roles.
     */
    private void setNewList(TreeSet<SecObjectPermissionPK> roleObjPermissionPK,
            TreeSet<SecUserObjPermissionPK> userObjPermissionPK) {

        // Clearing first keeps entries from an earlier rebuild out of the new lists.
        userPermissions.clear();
        userNotAssigned.clear();

        rolePermissions.clear();
        roleNotAssigned.clear();

        try {

            for (SecObjectPermissionPK pm : roleObjPermissionPK) {
                SecObjectPermission permission = null;
                permission = getSecurityService().findObjectPermissionByPK(pm);

                if (permission == null) {
                    roleNotAssigned.add(pm.getRoleUuid());

                }
                else
                    rolePermissions.add(permission);
            }

            for (SecUserObjPermissionPK pm : userObjPermissionPK) {

                SecUserObjPermission permission = null;
                permission = getSecurityService().findUserObjPermissionByPK(pm);

                if (permission == null) {
                    userNotAssigned.add(pm.getUserUuid());
                }
                else
                    userPermissions.add(permission);

            }

        }
        catch (Exception e) {
            // An exception stops the loop, so the lists can stay partly filled; the error flag and
            // message tell the page.
            setIsError(true);
            setErrorMsg(String.valueOf(e));

            CAT.debug("exception in setNewList", e);
        }

    }

    /**
     * Getters and setters below bind the dialog form fields to this action before a handler runs.
     */
    public boolean getControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    /**
     * editOption is read only by the update handlers.
     */
    public int getEditOption() {
        return editOption;
    }

    public void setEditOption(int editOption) {
        this.editOption = editOption;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }
}
