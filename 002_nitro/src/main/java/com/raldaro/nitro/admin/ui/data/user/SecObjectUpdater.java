package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.List;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;

/**
 * Applies role and user access changes for SecObjects made in the Web UI.
 */
@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecObjectUpdater {

    ///////////////////////////////////////////////////////////////////////////////////////
    //       P r i v a t e    I n s t a n c e    V a r i a b l e s                        //
    ///////////////////////////////////////////////////////////////////////////////////////

    // The log category instance to be used for logging
    private static final LogCategory CAT = LogCategory.getInstance(SecObjectUpdater.class);

    ///////////////////////////////////////////////////////////////////////////////////////
    //     M e t h o d s    F o r    U p d a t i n g    A    S e c O b j e c t             //
    ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * This method is used for updating the roles with access a particular SecObject. A list of all possible
     * security roles is passed in, with a t meaning true and f meaning false. Each of these represents whether
     * the corresponding role should have access to the corresponding security object
     * @param safeObjectId the safe ID for the SecObject
     * @param roleSelectors what can be described as a 'boolean list' in string form. t means to include
     *                      the role at the same position in the list of all roles, and f means to exclude it
     * @param servletContext the ServletContext to be used
     * @return a status String: "Success!" if the update was successful, otherwise an error message
     */
    public String updateRolesForObject(String safeObjectId,
                                       String roleSelectors, // a list of roles, with a t or f depending upon whether they should have access to the object or not
                                       ServletContext servletContext) {
        // The result becomes "Success!" only after every step completes. Any exception replaces it
        // with an error message instead.
        String result = "Failure!";
        try {
            boolean changed = false;

            //get the security service from the servletContext
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            //look up the object, logging if it cannot be found
            String objectId = SecurityUpdater.unsafeName(safeObjectId);
            SecObject secObject = secSvc.findObjectById(objectId);
            if (null == secObject) {
                CAT.errorUnexpected("Failed to find an object having id " + objectId);
            }

            //grab a List of all secRoles.
            List<SecRole> allRoles = SecurityHelper.findAllRoles(secSvc);

            //create a new Set of SecRoles from the roleSelectors parameter
            Set<SecRole> newRoles = CollectionFactory.getSet();
            // Selectors are read by position against findAllRoles, the same order
            // SecObjectBean.getRolesSelected produced. The string must be at least as long as the
            // role list; extra characters are ignored, and any character other than 't' excludes
            // the role. For example, roles [A, B, C] with "tft" select {A, C}.
            for (int i = 0; i < allRoles.size(); i++) {
                if (roleSelectors.charAt(i) == 't') { // 't' marks entries in the roleSelectors string that match those in the secRoles list.
                    newRoles.add(allRoles.get(i));
                }
            }
            String gString = "";
            for (SecRole g : newRoles) {
                gString += g.getRoleName() + ", ";
            }

            //remove access for existing roles that are no longer selected
            for (SecRole existingRole : secSvc.getRolesWithAccessToObject(objectId)) {
                if (!newRoles.contains(existingRole)) {
                    SecObjectPermission permission = secSvc.getObjAceByIds(objectId, existingRole.getId());
                    secSvc.deleteObjPermission(permission);
                    changed = true;
                }
            }

            //add any new entries that weren't there already
            List<SecRole> existingRoles = secSvc.getRolesWithAccessToObject(objectId);
            for (SecRole role : newRoles) {
                // Roles that already had access keep their existing mask. Only newly added roles
                // get the initial mask below.
                if (!existingRoles.contains(role)) {

                    // start with the full permission mask; it can be narrowed later
                    secSvc.setObjAceByIds(objectId, role.getId(), 127, true, "web user selection");
                    changed = true;
                }
            }

            //if anything has changed, invalidate the object
            if (changed) {
                // The grid entry is invalidated only when a grant was added or removed, so
                // resubmitting an unchanged selection causes no refresh.
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidate(objectId);
            }

            result = "Success!";

        } catch (RuntimeMBeanException r) {
            // The MBean wrapper's cause is unwrapped, and one more level if that cause is a
            // RuntimeException. For example, RuntimeMBeanException → RuntimeException → X reports
            // X. If that inner wrapper has no cause, the message shows "null".
            Throwable e = r.getCause();
            if (e instanceof RuntimeException) {
                e = e.getCause(); //dig yet another layer down for RuntimeException
            }
            CAT.errorUnexpected("MBean Error: " + e, r);
            result = "Runtime MBean Error: " + e;
        } catch (Throwable e) {
            CAT.errorUnexpected("Error: " + e, e);
            result = "Error: " + e;
        }
        return result;
    }

    /**
     * This method is used for updating the users with access a particular SecObject. A list of all possible
     * security Users is passed in, with a t meaning true and f meaning false. Each of these represents whether
     * the corresponding SecUser should have access to the corresponding security object
     * @param safeObjectID a String representing the unique safe Id of the SecObject on the Web client
     * @param selectors a String representing which users should have access to the corresponding SecObject. t marks
     *                  that a corresponding security user in the users array should have access to the SecObject represented
     *                  by safeObjectID, and f marks that they shouldn't
     * @param servletContext the ServletContext that we should use for our update
     * @return a "status" String: "Success!" if the update was successful, otherwise "Failure!" or an error message
     */
    public String updateUsersForObject(String safeObjectID,
                                       String selectors, // a list of users, with a t or f depending upon whether they should belong to the object or not
                                       ServletContext servletContext) {
        // Unlike the role version, the error handler for arbitrary Throwables below leaves this as
        // "Failure!". Only MBean errors return a message.
        String result = "Failure!";
        try {
            boolean changed = false;
            //grab the security service from the servletContext, then resolve the object ID and the object
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            String objectID = SecurityUpdater.unsafeName(safeObjectID);
            // secObject is dereferenced below without a check. An unknown id therefore throws,
            // lands in the Throwable handler, and returns "Failure!".
            SecObject secObject = secSvc.findObjectById(objectID);

            //grab a list of all security users that exist
            List<SecUser> allUsers = SecurityHelper.findAllUsers(secSvc);

            //create a new set to hold the selected users
            Set<SecUser> newUsers = CollectionFactory.getSet();
            // This is the same positional decoding as the roles method, against findAllUsers
            // order.
            for (int i = 0; i < allUsers.size(); i++) {
                //here we are effectively parsing a boolean list
                if (selectors.charAt(i) == 't') {
                    newUsers.add(allUsers.get(i));
                }
            }

            String gString = "";
            for (SecUser g : newUsers) {
                gString += g.getName() + ", ";
            }

            //get the SecUsers that were already part of the object prior to our current update
            List<SecUser> existingUsers = secSvc.getUsersWithAccessToObject(secObject.getId());

            //remove access for existing users that are no longer selected
            for (SecUser user : existingUsers) {
                if (!newUsers.contains(user)) {
                    // Removals look the ACE up by object name and user name, while grants below
                    // use ids.
                    SecUserObjPermission secPermission = secSvc.getUserObjAceByNames(secObject.getObjName(), user.getName());
                    secSvc.deleteUserObjPermission(secPermission);
                    changed = true;
                }
            }

            //grant access to newly selected users
            for (SecUser user : newUsers) {
                if (!existingUsers.contains(user)) {

                    // start with the full permission mask; it can be narrowed later
                    secSvc.setUserObjAceByIds(objectID, user.getId(), 127, true, "web user selection");
                    changed = true;
                }
            }

            if (changed) {
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidate(secObject.getId());
            }

            result = "Success!";

        } catch (RuntimeMBeanException r) {
            // Only one level is unwrapped here, unlike updateRolesForObject.
            Throwable e = r.getCause();

            CAT.errorUnexpected(e.toString(), r);
            result = "Error: " + e;
        } catch (Throwable e) {
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    }

    /**
     * This method is used for updating an existing SecObject permission for a role to match a selection made in the Web client.
     * @param objectAndRoleIDs the safe ID of a SecObject and the safe ID of a role with access to it, joined by "_r"
     * @param permissionSelectors a String representing a boolean list. Each position represents an entry in a
     *                            corresponding String array of ACE types. t means that the corresponding type
     *                            should be included in the ACE definition; f means it shouldn't.
     * @param servletContext the ServletContext to be used
     * @return a status String: "Success!" on a successful update, "Failure!" otherwise.
     */
    public String updatePermissionsForObjectRole(String objectAndRoleIDs, // concatenation of the object id and the role id
                                                 String permissionSelectors,
                                                 ServletContext servletContext) {
        String result = "Failure!";
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            // The id is split at the first "_r": "o1_rr9" gives object "o1" and role "r9". If "_r"
            // is absent, indexOf returns -1 and substring throws, so the result stays "Failure!".
            String objectID = SecurityUpdater.unsafeName(objectAndRoleIDs.substring(0, objectAndRoleIDs.indexOf("_r")));
            String roleID = SecurityUpdater.unsafeName(objectAndRoleIDs.substring(objectAndRoleIDs.indexOf("_r") + 2));

            // convert from the permission selectors back to the actual int values used for storing the permissions
            int permissions = PermissionsHolder.calcSelectedPermissions(permissionSelectors);

            SecObjectPermission secPermission;
            secPermission = secSvc.forUpdate(secSvc.getObjAceByIds(objectID, roleID));

            // intValue() assumes the stored mask is non-null; otherwise the resulting exception
            // leaves "Failure!".
            if (secPermission.getAccessPerm().intValue() != permissions) // only store ace if it has changed
            {
                secPermission.setAccessPerm(permissions);
                secSvc.storeObjPermission(secPermission);
                // Invalidation happens only when the stored mask actually changed.
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidate(objectID);
            }
            result = "Success!";

        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;

    }

    /**
     * This method is similar to updatePermissionsForObjectRole, but for users instead.
     * @param objectAndUserIDs the safe ID of a SecObject and the safe ID of a SecUser with access to it, joined by "_r"
     * @param permissionSelectors a String representing a boolean list. Each position represents an entry in a
     *                            corresponding String array of ACE types. t means that the corresponding type
     *                            should be included in the ACE definition; f means it shouldn't.
     * @param servletContext the ServletContext to be used
     * @return a status String: "Success!" on a successful update, "Failure!" otherwise.
     */
    public String updatePermissionsForObjectUser(String objectAndUserIDs, // concatenation of the object id and the user id
                                                 String permissionSelectors,
                                                 ServletContext servletContext) {
        String result = "Failure!";
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            // The id comes from SecObjectBean.findUsersAndPermissions, which also uses "_r" as the
            // separator for users.
            String objectID = SecurityUpdater.unsafeName(objectAndUserIDs.substring(0, objectAndUserIDs.indexOf("_r")));
            String userID = SecurityUpdater.unsafeName(objectAndUserIDs.substring(objectAndUserIDs.indexOf("_r") + 2));

            // convert from the permission selectors back to the actual int values used for storing the permissions
            int permissions = PermissionsHolder.calcSelectedPermissions(permissionSelectors);

            SecUserObjPermission secPermission;
            secPermission = secSvc.forUpdate(secSvc.getUserObjAceByIds(objectID, userID));

            if (secPermission.getAccessPerm().intValue() != permissions) // only store ace if it has changed
            {
                secPermission.setAccessPerm(permissions);
                secSvc.storeUserObjPermission(secPermission);
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidate(objectID);
            }
            result = "Success!";

        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;

    }
}
