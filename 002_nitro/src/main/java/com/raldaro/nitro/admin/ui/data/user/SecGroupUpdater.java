package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.List;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * SecGroupUpdater is called to apply updates to groups
 * 
 * 
 */
@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecGroupUpdater {
    /** CAT is a static member that is the category for logging. */
    private static final LogCategory CAT = LogCategory.getInstance(SecGroupUpdater.class);

    /**
     * Set the users that belong to a group
     * 
     * @param safeGroup
     *            The safe name of the group
     * @param userSelectors
     *            A 't' or 'f' for each user, identifying which users are selected
     * @param servletContext
     *            The servlet context
     * @return The success string
     */
    public String updateUsersForGroup(String safeGroup, String userSelectors, ServletContext servletContext) {
        // Only "Success!" or "Failure!" is returned. The cause of a failure goes only to the log.
        String result = "Failure!";
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            CAT.debug("Group updater got security service " + secSvc);

            // Start with a non-safe group name, find the user interface, lock
            // it, update user, etc
            String groupName = SecurityUpdater.unsafeName(safeGroup);
            // The group is locked with forUpdate before its membership is replaced.
            SecGroup secGroup = secSvc.forUpdate(secSvc.findGroupByName(groupName));

            // Figure out which users are existing and which are removed
            List<SecUser> allUsers = SecurityHelper.findAllUsers(secSvc);
            Set<SecUser> groupUsers = CollectionFactory.getSet();
            // userSelectors needs at least one character per user, in findAllUsers order. A
            // shorter string throws and ends in "Failure!". Extra characters are ignored, and any
            // character but 't' means not selected. For example, users [A, B, C] with "tft" give
            // {A, C}.
            for (int i = 0; i < allUsers.size(); i++) {
                if (userSelectors.charAt(i) == 't') {
                    groupUsers.add(allUsers.get(i));
                }
            } // end for each user

            String gString = "";
            for (SecUser g : groupUsers) {
                gString += g.getName() + ", ";
            }

            // Now update the group and update
            secGroup.setSecUsers(groupUsers);
            secSvc.storeGroup(secGroup);
            secSvc.flagRolesUpdated();

            // Now check the correct group
            SecurityHelper.getGroupGridDataOwner(servletContext).invalidate(secGroup.getId());

            // Finally, the roles for this group have probably changed, so they
            // need to be invalidated too!
            SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

            result = "Success!";
        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    } // end updateUsersForGroup

    /**
     * Nest a group inside a containing group
     * 
     * @param safeGroup
     *            The safe name of the group to nest
     * @param safeContainingGroup
     *            The safe name of the containing group
     * @param servletContext
     *            The servlet context
     * @return The success string
     */
    public String updateContainingGroupForGroup(String safeGroup, String safeContainingGroup, ServletContext servletContext) {
        String result = "Failure!";
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            // Start with a non-safe group name, find the corresponding group
            String groupName = SecurityUpdater.unsafeName(safeGroup);
            String containingGroup = SecurityUpdater.unsafeName(safeContainingGroup);
            // Unlike the other updates, neither group is locked with forUpdate before the nesting
            // is created.
            SecGroup childGroup = secSvc.findGroupByName(groupName);
            SecGroup parentGroup = secSvc.findGroupByName(containingGroup);

            // Now update the group and update
            secSvc.createGroupNesting(childGroup, parentGroup);

            result = "Success!";
        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    } // end updateContainingGroupForGroup

    /**
     * Set the roles that belong to a group
     * 
     * @param safeGroup
     *            The safe name of the group
     * @param roleSelectors
     *            A 't' or 'f' for each role, identifying which roles are selected
     * @param servletContext
     *            The servlet context
     * @return The success string
     */
    public String updateRolesForGroup(String safeGroup, String roleSelectors, ServletContext servletContext) {
        String result = "Failure!";
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            // Start with a non-safe group name, find the user interface, lock
            // it, update user, etc
            String groupName = SecurityUpdater.unsafeName(safeGroup);
            SecGroup secGroup = secSvc.forUpdate(secSvc.findGroupByName(groupName));

            // Figure out which roles are existing and which are removed
            List<SecRole> allRoles = SecurityHelper.findAllRoles(secSvc);
            Set<SecRole> groupRoles = CollectionFactory.getSet();
            // Same positional rule as for users: one character per role in findAllRoles order, and
            // only 't' selects. For example, roles [R1, R2] with "ft" keep only R2.
            for (int i = 0; i < allRoles.size(); i++) {
                if (roleSelectors.charAt(i) == 't') {
                    groupRoles.add(allRoles.get(i));
                }
            } // end for each roles

            String gString = "";
            for (SecRole g : groupRoles) {
                gString += g.getName() + ", ";
            }

            // Now update the group and update
            secGroup.setSecRoles(groupRoles);
            secSvc.storeGroup(secGroup);
            secSvc.flagRolesUpdated();

            // Now check the correct group
            SecurityHelper.getGroupGridDataOwner(servletContext).invalidate(secGroup.getId());

            // Finally, the roles for this group have probably changed, so they
            // need to be invalidated too!
            SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

            result = "Success!";
        } catch (Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    } // end updateRolesForGroup

    /**
     * Create a new group with the name specified and add it to the table of
     * groups. If there is a failure on creation, notify the user of a problem
     * 
     * @param name
     *            The group name
     * @param servletContext
     *            The servlet context
     * @param request
     *            The request, used for its locale
     * @return The success string
     */
    public String createNewGroup(String name, ServletContext servletContext, HttpServletRequest request) {
        String result = "Failure!";
        ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

        try {
            // Before we even add the group we want to reject invalid names
            if (!SecurityHelper.nameIsOK(name)) {
                result = new SecurityHelper(servletContext, request.getLocale()).problemWithName(name);
                return result;
            }

            /*
             * First, check to see if this group name is unique; the name is
             * unique if the lookup finds nothing or throws an exception
             */
            boolean unique = false;
            // A null result or either of these exceptions counts as "no such group". Any other
            // exception reaches the outer catch and yields "Error".
            try {
                SecGroup group = secSvc.findGroupByName(name);
                if (null == group) {
                    unique = true;
                }
            } catch (RuntimeMBeanException r) {
                CAT.errorUnexpected("Create new group found unique name: ", r);
                unique = true;
            } catch (NitroSecurityPolicyException n) {
                CAT.errorUnexpected("Create new group found unique name: ", n);
                unique = true;
            }

            /*
             * if the group is unique, then create it, else produce a duplicate
             * error message
             */
            if (unique) {
                // A new group is added to the grid with recordAdded, not by invalidating the group
                // grid.
                SecGroup group = secSvc.createGroup(null, name, "User-Created", false);
                result = "Success!";
                SecurityHelper.getGroupGridDataOwner(servletContext).recordAdded(group.getId());

                // Finally, the roles for this group have probably changed, so
                // they need to be invalidated too!
                SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
            } else {
                // "Duplicate name!" means an existing group was found and nothing was created.
                result = "Duplicate name!";
            }
        } catch (RuntimeMBeanException r) {
            CAT.errorUnexpected("Create new group exception: ", r);
            result = "Error";
        } catch (Throwable e) {
            CAT.errorUnexpected("Create new group exception: ", e);
            result = "Error";
        }
        return result;
    } // end createNewGroup

    /**
     * Delete the group specified
     * 
     * @param groupName
     *            The name of the group
     * @param servletContext
     *            The servlet context
     * @return The success string ("Success!" if successful, some text else)
     */
    public String deleteGroup(String groupName, ServletContext servletContext) {
        String result = "Failure!";
        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            // This takes the plain group name, not the safe name the other methods take.
            SecGroup secGroup = secSvc.forUpdate(secSvc.findGroupByName(groupName));

            if (secGroup != null) {
                // The id is read before deleteGroup so that the grid can still record the removal
                // afterwards.
                String id = secGroup.getId();
                secSvc.deleteGroup(secGroup);
                secSvc.flagRolesUpdated();

                SecurityHelper.getGroupGridDataOwner(servletContext).recordDeleted(id);

                // Finally, the roles for this group have probably changed, so
                // they need to be invalidated too!
                SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

                result = "Success!";
            } else {
                result = "No group named " + groupName + "!";
            }

        } catch (Throwable e) {
            CAT.errorUnexpected("Delete user " + groupName + " failed: ", e);
            result = "Error";
        }
        return result;
    } // end deleteGroup

} // end class SecGroupUpdater
