package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This is a class that represents a GridDataRow, used to display
 * to the user the security details for a SecObject instance in the Web UI.
 */
@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecObjectBean extends GridDataRow {

    ///////////////////////////////////////////////////////////////////////////////////////
    //       P r i v a t e    I n s t a n c e    V a r i a b l e s                        //
    ///////////////////////////////////////////////////////////////////////////////////////

    // The log category instance to be used for logging
    private static final LogCategory CAT = LogCategory.getInstance(SecObjectBean.class);

    // The SecObject instance being represented by this SecObjectBean
    private final SecObject mObject;

    // The ISecurityService to be used by this SecObjectBean

    private final ISecurityService mSecurityService;

    // The name of the SecObject being represented by this bean.
    private final String mName;
    // The type information for the SecObject being represented by this bean
    private final String mType;

    ///////////////////////////////////////////////////////////////////////////////////////
    //                       G e t t e r    M e t h o d s                                //
    //          (for the various data fields maintained by this bean)                    //
    ///////////////////////////////////////////////////////////////////////////////////////

    // basic SecObject properties:

    public String getName() {
        return mName;
    }

    /**
     * Computed on every call from the object's own name, not from the display name passed to the
     * constructor.
     */
    public String getSafeName() {
        return SecurityUpdater.safeName(mObject.getObjName());
    }

    /**
     * This safe id is the "safeId" JSON field and the first part of each combinedName built below.
     */
    public String getSafeId() {
        return SecurityUpdater.safeName(mObject.getId());
    }

    public String getType() {
        return mType;
    }

    public String getDescription() {
        return mObject.getObjDesc();
    }

    // users and roles with access to the SecObject:

    public String getUserNames() {
        // This bean stores no user or role data, so every getter below queries the security
        // service again through SecurityHelper. A single fillJSONFields call makes several of
        // these lookups.
        return findUserNames(mObject, mSecurityService);
    }

    /**
     * One 't' or 'f' per user, in the order returned by SecurityHelper.findAllUsers.
     * SecObjectUpdater.updateUsersForObject decodes it by position against the same call, so both
     * sides must see the same order.
     */
    public String getUsersSelected() {
        return findUsersSelected(mObject, mSecurityService);
    }

    public String getRoleNames() {
        return findRoleNames(mObject, mSecurityService);
    }

    /**
     * Same positional format as getUsersSelected, but built against SecurityHelper.findAllRoles.
     */
    public String getRolesSelected() {
        return findRolesSelected(mObject, mSecurityService);
    }

    public List<PermissionsHolder> getRolesAndPermissions() {
        return findRolesAndPermissions(mObject, mSecurityService);
    }

    public List<PermissionsHolder> getUsersAndPermissions() {
        return findUsersAndPermissions(mObject, mSecurityService);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //                  C o n s t r u c t o r    M e t h o d                               //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs a new SecObjectBean.
     * @param secObject the SecObject instance being represented by this SecObjectBean
     * @param secSvc the ISecurityService to be used by this SecObjectBean
     * @param name the name of the SecObject being represented by this bean
     * @param type the type information for the SecObject being represented by this bean
     */
    public SecObjectBean(SecObject secObject,
                         ISecurityService secSvc,
                         String name,
                         String type) {
        // secObject must be non-null, because its id is read before any field is set.
        super(secObject.getId());
        mObject = secObject;
        mSecurityService = secSvc;
        mName = name;
        mType = type;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //           C a l c u l a t i o n    M e t h o d s                                  //
    //         (to determine the proper returned values for fields maintained             //
    //              by this SecObjectBean)                                                //
    ///////////////////////////////////////////////////////////////////////////////////////

    // this function finds the names of any users that have access to the secObject passed in.
    private String findUserNames(SecObject secObject, ISecurityService secSvc) {
        // Names are joined with ", ", so users A and B give "A, B". No users gives an empty
        // string, not a placeholder.
        String userNames = "";

        List<SecUser> secUsersWithAccess = SecurityHelper.getUsersWithAccessToObject(secSvc, secObject.getId());
        for (SecUser user : secUsersWithAccess) {
            if (userNames.length() > 0) {
                userNames += ", ";
            }
            userNames += user.getName();
        }
        return userNames;
    }

    // This function finds the names of any roles that have access to the secObject passed in.
    private String findRoleNames(SecObject secObject, ISecurityService secSvc) {

        String roleNames = "";

        // get list of the roles which have access to this object
        List<SecRole> secRolesWithAccess = SecurityHelper.getRolesWithAccessToObject(secSvc, secObject.getId());
        // Unlike findUserNames, an empty role list produces a label. It is written with HTML
        // entities so it shows as literal "<All Roles>" text in markup.
        if (secRolesWithAccess.isEmpty()) {
            roleNames = "&lt;All Roles&gt;";
        } else {
            // otherwise, we need to add each role name to the list of roles
            for (SecRole role : secRolesWithAccess) {
                if (roleNames.length() > 0) {
                    roleNames += ", ";
                }
                roleNames += role.getRoleName();
            }
        }

        return roleNames;

    }

    // this function marks which roles are selected for the secObject passed in
    // This function looks at 'all' possible roles that can be selected
    private String findRolesSelected(SecObject secObject, ISecurityService secSvc) {

        // The result has exactly one character per entry in allRoles. For example, all roles [R1,
        // R2, R3] with only R2 having access gives "ftf". Membership depends on SecRole equality,
        // since contains() is used.
        String result = "";

        // get list of the roles which have access to this object
        List<SecRole> secRolesWithAccess = SecurityHelper.getRolesWithAccessToObject(secSvc, secObject.getId());

        List<SecRole> allRoles = SecurityHelper.findAllRoles(secSvc);

        for (SecRole role : allRoles) {
            // The ternary yields a char, which string concatenation appends as a single character.
            result += secRolesWithAccess.contains(role) ? 't' : 'f';
        }
        return result;
    }

    // this function marks which users are selected for the secObject passed in
    // this function looks at 'all' possible users that can be selected
    private String findUsersSelected(SecObject secObject, ISecurityService secSvc) {
        String result = "";

        // get list of the users which have access to this object
        List<SecUser> secUsersWithAccess = SecurityHelper.getUsersWithAccessToObject(secSvc, secObject.getId());

        List<SecUser> allUsers = SecurityHelper.findAllUsers(secSvc);

        for (SecUser user : allUsers) {
            result += secUsersWithAccess.contains(user) ? 't' : 'f';
        }

        return result;
    }

    // returns a list of the roles, with permissions, attached to the secObject passed in
    private List<PermissionsHolder> findRolesAndPermissions(SecObject secObject, ISecurityService secSvc) {

        // Any failure is logged and the holders built so far are returned, so callers get a
        // possibly partial list, never null.
        List<PermissionsHolder> result = new ArrayList<PermissionsHolder>();
        try {

            // get list of the roles which have access to this object
            List<SecRole> secRolesWithAccess = SecurityHelper.getRolesWithAccessToObject(secSvc, secObject.getId());
            for (SecRole secRoleWithAccess : secRolesWithAccess) {
                // for each of the roles, grab the SecObjectPermission

                SecObjectPermission secPermission = secSvc.getObjAceByIds(secObject.getId(),
                                                                          secRoleWithAccess.getId());

                // use a helper function to put the permissions into the correct string format
                List<String> permissions = PermissionsHolder.calcPermissions(secPermission.getAccessPerm());

                // use a helper function to put which permissions are currently set
                String permissionsSelected = PermissionsHolder.calcPermissionsSelected(permissions);

                String safeId = SecurityUpdater.safeName(secRoleWithAccess.getId());
                // The form is safe object id + "_r" + safe role id; for example, "o1" and "r9"
                // give "o1_rr9". SecObjectUpdater.updatePermissionsForObjectRole splits this at
                // the first "_r", so the object part must not itself contain "_r".
                String combinedName = SecurityUpdater.safeName(getId()) + "_r"
                                      + SecurityUpdater.safeName(secRoleWithAccess.getId());
                result.add(new PermissionsHolder(secRoleWithAccess.getName(),
                                                 safeId,
                                                 combinedName,
                                                 permissions,
                                                 permissionsSelected));
            }

        } catch (Throwable t) {
            CAT.errorUnexpected("Error " + t, t);
        }
        return result;
    }

    // this function returns a list of the users, along with permissions, attached to the secObject passed in
    private List<PermissionsHolder> findUsersAndPermissions(SecObject secObject, ISecurityService secSvc) {
        // This has the same shape and error handling as findRolesAndPermissions, but reads
        // per-user ACEs.
        List<PermissionsHolder> result = new ArrayList<PermissionsHolder>();
        try {
            // get list of the users which have access to this object
            List<SecUser> secUsersWithAccess = SecurityHelper.getUsersWithAccessToObject(secSvc, secObject.getId());
            for (SecUser secUserWithAccess : secUsersWithAccess) {
                // for each of the users, grab the SecUserObjPermission
                SecUserObjPermission secPermission = secSvc.getUserObjAceByIds(secObject.getId(),
                                                                               secUserWithAccess.getId());

                // use a helper function to put the permissions into the correct string format
                List<String> permissions = PermissionsHolder.calcPermissions(secPermission.getAccessPerm());

                // use a helper function to put which permissions are currently set
                String permissionsSelected = PermissionsHolder.calcPermissionsSelected(permissions);

                String safeId = SecurityUpdater.safeName(secUserWithAccess.getId());
                // Users use the same "_r" separator as roles.
                // SecObjectUpdater.updatePermissionsForObjectUser splits at the first "_r" in the
                // same way.
                String combinedName = SecurityUpdater.safeName(getId()) + "_r"
                                      + SecurityUpdater.safeName(secUserWithAccess.getId());
                result.add(new PermissionsHolder(secUserWithAccess.getName(),
                                                 safeId,
                                                 combinedName,
                                                 permissions,
                                                 permissionsSelected));
            }

        } catch (Throwable t) {
            CAT.errorUnexpected("Error " + t, t);
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //      J S O N    F i e l d s    M e t h o d                                       //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * Adds fields to the specified JSON Object representing the following elements:
     * - type
     * - name
     * - safeId
     * - usersSelected
     * - rolesSelected
     * - roles (which is an array of JSON Objects, with each representing a role:
     *      {name, safeId, permissions}
     *
     * - users (which is an array of JSON Objects, with each representing a user:
     *      {name, safeId, permissions}
     *
     * @param jsonObject the JSON Object to which our fields are to be added
     */
    @Override
    public void fillJSONFields(JSONObject jsonObject) {
        // Only type and name are JavaScript-escaped. The safe id and selector strings go in as
        // they are.
        jsonObject.put("type", StringEscapeUtils.escapeJavaScript(mType));
        jsonObject.put("name", StringEscapeUtils.escapeJavaScript(mName));
        jsonObject.put("safeId", getSafeId());
        // Each selector string queries both the full list and the access list. The lengths match
        // the current role and user counts at the time of this call.
        jsonObject.put("usersSelected", getUsersSelected());
        jsonObject.put("rolesSelected", getRolesSelected());

        Collection<Map<String, Object>> rolesCollection = new ArrayList<Map<String, Object>>();
        List<PermissionsHolder> roles = getRolesAndPermissions();
        // Each summary carries only name, safeId and permissions. combinedName and
        // permissionsSelected from the holder are not put into the JSON.
        for (int i = 0; i < roles.size(); i++) {
            Map<String, Object> roleSummary = new HashMap<String, Object>(4);
            roleSummary.put("name", roles.get(i).getName());
            roleSummary.put("safeId", roles.get(i).getSafeId());
            roleSummary.put("permissions", roles.get(i).getPermissions());

            rolesCollection.add(roleSummary);
        }
        jsonObject.put("roles", rolesCollection);

        Collection<Map<String, Object>> usersCollection = new ArrayList<Map<String, Object>>();
        List<PermissionsHolder> users = getUsersAndPermissions();
        for (int i = 0; i < users.size(); i++) {
            Map<String, Object> userSummary = new HashMap<String, Object>(4);
            userSummary.put("name", users.get(i).getName());
            userSummary.put("safeId", users.get(i).getSafeId());
            userSummary.put("permissions", users.get(i).getPermissions());

            usersCollection.add(userSummary);
        }
        jsonObject.put("users", usersCollection);
    }
}
