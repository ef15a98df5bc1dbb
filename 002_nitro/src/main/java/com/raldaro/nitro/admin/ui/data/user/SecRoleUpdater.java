/*
 * Carries out role create, delete and group-assignment changes for the admin UI, and reports each
 * outcome as a status string instead of throwing. After each successful change the role grid gets
 * a single-row update: an add, a delete, or invalidating that one row. The user, group and object
 * grids are invalidated in full. Delete and group update also call flagRolesUpdated after the
 * write.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.List;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecRoleUpdater
{
    private static final LogCategory CAT = LogCategory.getInstance(SecRoleUpdater.class);

    public String createNewRole(String name, ServletContext servletContext, HttpServletRequest request)
    {
        // Every path in this method either overwrites this default or returns early.
        String result = "Failure!";
        ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
        try
        {
            if (!SecurityHelper.nameIsOK(name))
            {
                // A rejected name returns the localized problem text from problemWithName rather
                // than a status token.
                return new SecurityHelper(servletContext, request.getLocale()).problemWithName(name);
            }

            boolean unique = false;
            try
            {
                // A failed lookup is treated as the name being unused.
                SecRole role = secSvc.findRoleByName(name);
                if (role == null)
                {
                    unique = true;
                }
            }
            catch (RuntimeMBeanException r)
            {
                CAT.errorUnexpected("Create new role found unique name: ", r);
                unique = true;
            }
            catch (NitroSecurityPolicyException n)
            {
                CAT.errorUnexpected("Create new role found unique name: ", n);
                unique = true;
            }

            if (unique)
            {
                // Runs only when no role with this name was found; the new role's id is then used
                // to add the row to the role grid.
                SecRole secRole = secSvc.createRole(null, name, "User-Created", false);

                SecurityHelper.getRoleGridDataOwner(servletContext).recordAdded(secRole.getId());

                // Role changes can alter what the user, group and object grids show, so all three
                // are invalidated in full.
                SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

                result = "Success!";
            }
            else
            {
                result = "Duplicate name!";
            }

        }
        catch (RuntimeMBeanException r)
        {
            CAT.errorUnexpected("Create new group exception: ", r);
            result = "Error";
        }
        catch (Throwable e)
        {
            CAT.errorUnexpected("Create new group exception: ", e);
            result = "Error";
        }
        return result;
    }


    public String deleteRole(String roleName, ServletContext servletContext)
    {
        String result = "Failure!";
        try
        {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            // The role found by name goes through forUpdate before use; a null result leads to the
            // message branch below.
            SecRole secRole = secSvc.forUpdate(secSvc.findRoleByName(roleName));
            if (secRole != null)
            {
                // The id is read before deleteRole so that recordDeleted can still remove the grid
                // row once the role is gone.
                String roleId = secRole.getId();
                secSvc.deleteRole(secRole);
                secSvc.flagRolesUpdated();
                SecurityHelper.getRoleGridDataOwner(servletContext).recordDeleted(roleId);
                SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
                result = "Success!";
            }
            else
            {
                // Returns the message straight away, so no grid is touched when the role is not
                // found.
                return "No group named " + roleName + "!";
            }
        }
        catch (Throwable e)
        {
            CAT.errorUnexpected("Delete role " + roleName + " failed: ", e);
            result = "Error";
        }

        return result;
    }

    public String updateGroupsForRole(String safeName, String groupSelectors, ServletContext servletContext)
    {
        String result = "Failure!";
        try
        {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            // The UI sends the safe form of the name, so unsafeName turns it back before the
            // lookup.
            String roleName = SecurityUpdater.unsafeName(safeName);
            SecRole secRole = secSvc.forUpdate(secSvc.findRoleByName(roleName));

            List<SecGroup> allGroups = SecurityHelper.findAllGroups(secSvc);
            Set<SecGroup> roleGroups = CollectionFactory.<SecGroup>getSet();

            // groupSelectors holds one 't' or 'f' per group, in the order of all groups.
            for (int i = 0; i < allGroups.size(); i++)
            {
                // Example: groups [A, B, C] with selectors "tft" give {A, C}. Characters past the
                // group count are ignored. A string shorter than the group count throws in charAt,
                // which the catch below turns into "Failure!".
                if (groupSelectors.charAt(i) == 't')
                {
                    roleGroups.add(allGroups.get(i));
                }
            }
            String gString = "";
            for (SecGroup g : roleGroups)
            {
                gString += g.getGroupName() + ", ";
            }
            // This replaces the role's whole group set, so any group not flagged 't' is removed
            // from the role.
            secRole.setSecGroups(roleGroups);
            secSvc.storeRole(secRole);
            secSvc.flagRolesUpdated();
            // Only this role's row is invalidated, while the other three grids are cleared in
            // full.
            SecurityHelper.getRoleGridDataOwner(servletContext).invalidate(secRole.getId());
            SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
            result = "Success!";
        }
        catch (Exception e)
        {
            // Unlike the other two methods, a failure here keeps "Failure!" rather than returning
            // "Error".
            CAT.errorUnexpected(e.toString(), e);
        }

        return result;
    }

}
