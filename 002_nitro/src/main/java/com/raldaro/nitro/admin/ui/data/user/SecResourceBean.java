/*
 * Builds a read-only client view of one security resource. The constructor copies the name,
 * description and type id from the SecResource, then asks the security service for the roles and
 * users that have access to it. From those answers it derives display strings and one permission
 * row per role or user. Field order in the constructor matters, because the permission lookups
 * read mName and mSafeName, which must already be set. compareTo and the static compare both order
 * resources by numeric type id first and then by name, so beans and raw SecResource objects sort
 * the same way.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a single SecResource on the client.
 */
@FindbugsSuppressWarnings(value = {"SBSC_USE_STRINGBUFFER_CONCATENATION","BC_EQUALS_METHOD_SHOULD_WORK_FOR_ALL_OBJECTS"})
public final class SecResourceBean implements Comparable
{
    private static final LogCategory CAT = LogCategory.getInstance(SecResourceBean.class);

    private final String mName;
    private final String mSafeName;
    private final String mDescription;
    private final String mType;
    private final String mRoleNames;
    // Flag string from findRolesSelected; each position lines up with the service's findAllRoles
    // order, so it can only be read against that same list.
    private final String mRolesSelected;
    private final int mTypeId;
    // One PermissionsHolder per role that getRolesWithAccessToRes returns, in the service's order;
    // empty when no role is listed.
    private final List<PermissionsHolder> mRolesAndPermissions;
    // One PermissionsHolder per user that getUsersAndPermissions found through
    // getUsersWithAccessToRes; empty when no user is listed.
    private final List<PermissionsHolder> mUsersAndPermissions;

    public String getName()
    {
        return mName;
    }

    public String getSafeName()
    {
        return mSafeName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getType()
    {
        return mType;
    }

    public String getRoleNames()
    {
        return mRoleNames;
    }

    public String getRolesSelected()
    {
        return mRolesSelected;
    }

    public int getTypeId()
    {
        return mTypeId;
    }

    public List<PermissionsHolder> getRolesAndPermissions()
    {
        return mRolesAndPermissions;
    }

    public List<PermissionsHolder> getUsersAndPermissions()
    {
        return mUsersAndPermissions;
    }

    public SecResourceBean(SecResource secResource, ISecurityService secSvc)
    {
        super();

        mName = secResource.getResName();
        mTypeId = secResource.getResTypeId().intValue();
        // mName and mSafeName are set before the find* helpers run, because
        // findRolesAndPermissions and findUsersAndPermissions read both of them.
        mSafeName = SecurityUpdater.safeName(secResource.getResName());
        mDescription = secResource.getResDesc();
        // Type id 200 becomes "action" and any other id becomes "type"; for example, 200 gives
        // "action" and 201 gives "type".
        mType = secResource.getResTypeId().intValue() == 200 ? "action" : "type";
        mRoleNames = findRoleNames(secResource, secSvc);
        mRolesSelected = findRolesSelected(secResource, secSvc);
        mUsersAndPermissions = findUsersAndPermissions(secResource, secSvc);
        mRolesAndPermissions = findRolesAndPermissions(secResource, secSvc);
    }

    // Joins the names of roles with access using ", ", e.g. roles Admin and Ops give "Admin, Ops".
    // An empty access list gives the placeholder instead, which is already in HTML-escaped form.
    private String findRoleNames(SecResource secObject, ISecurityService secSvc)
    {
        String roleNames = "";
        List<SecRole> secRolesWithAccess = secSvc.getRolesWithAccessToRes(secObject.getId());
        if (secRolesWithAccess.isEmpty())
        {
            roleNames = "&lt;All Roles&gt;";
        }
        else
        {
            for (SecRole role : secRolesWithAccess)
            {
                // The separator goes in only once a name is present, so the result never starts
                // with a comma.
                if (roleNames.length() > 0)
                {
                    roleNames += ", ";
                }
                roleNames += role.getRoleName();
            }
        }
        return roleNames;
    }

    // One 't' or 'f' per role, in the order of all roles.
    private String findRolesSelected(SecResource secObject, ISecurityService secSvc)
    {
        String rolesSelected = "";
        List<SecRole> allRoles = secSvc.findAllRoles();
        List<SecRole> secRolesWithAccess = secSvc.getRolesWithAccessToRes(secObject.getId());
        for (SecRole role : allRoles)
        {
            // Membership uses SecRole equality. For example, all roles [Admin, Guest, Ops] with
            // access [Guest] give "ftf".
            rolesSelected += (secRolesWithAccess.contains(role)) ? 't' : 'f';
        }
        return rolesSelected;
    }

    private List<PermissionsHolder> findRolesAndPermissions(SecResource secObject, ISecurityService secSvc)
    {
        List<PermissionsHolder> rolesAndPermissions = new ArrayList<PermissionsHolder>();

        List<SecRole> secRolesWithAccess = secSvc.getRolesWithAccessToRes(secObject.getId());
        for (SecRole secRoleWithAccess : secRolesWithAccess)
        {
            // The access entry is found by resource name and role name, which is why mName must be
            // set before this helper runs.
            SecPermission secPermission = secSvc.getResAceByNames(mName, secRoleWithAccess.getName());

            // The raw access value becomes a permission list, and that list is then turned into
            // the selection string that is stored with it.
            List<String> permissions = PermissionsHolder.calcPermissions(secPermission.getAccessPerm());
            String permissionsSelected = PermissionsHolder.calcPermissionsSelected(permissions);

            // The row key joins the resource's safe name, "_r", and the safe form of the role
            // name, so keys differ per role within one resource.
            String safeObjectRoleName = mSafeName + "_r" + SecurityUpdater.safeName(secRoleWithAccess.getName());
            rolesAndPermissions.add(new PermissionsHolder(secRoleWithAccess.getName(), secObject.getId(),
                                                          safeObjectRoleName, permissions, permissionsSelected));
        }

        return rolesAndPermissions;
    }

    private List<PermissionsHolder> findUsersAndPermissions(SecResource secObject, ISecurityService secSvc)
    {
        List<PermissionsHolder> usersAndPermissions = new ArrayList<PermissionsHolder>();

        List<SecUser> secUsersWithAccess = secSvc.getUsersWithAccessToRes(secObject.getId());
        for (SecUser secUserWithAccess : secUsersWithAccess)
        {
            SecPermission secPermission = secSvc.getResAceByNames(mName, secUserWithAccess.getName());

            List<String> permissions = PermissionsHolder.calcPermissions(secPermission.getAccessPerm());
            String permissionsSelected = PermissionsHolder.calcPermissionsSelected(permissions);

            // User rows use the same key pattern as role rows: safe resource name, "_r", then the
            // safe user name.
            String safeObjectRoleName = mSafeName + "_r" + SecurityUpdater.safeName(secUserWithAccess.getName());
            usersAndPermissions.add(new PermissionsHolder(secUserWithAccess.getName(), secObject.getId(),
                                                          safeObjectRoleName, permissions, permissionsSelected));
        }

        return usersAndPermissions;
    }

    // Subtracts type ids first; for example, 100 against 200 gives -100, so the lower id sorts
    // first. Equal ids fall back to String.compareTo on the resource names.
    public static int compare(SecResource first, SecResource second)
    {
        int result = first.getResTypeId().intValue() - second.getResTypeId().intValue();
        if (result == 0)
        {
            result = first.getResName().compareTo(second.getResName());
        }
        return result;
    }

    // Same ordering as the static compare, but on beans; the argument is cast, so it has to be a
    // SecResourceBean.
    @Override
    public int compareTo(Object o)
    {
        int result = 0;

        SecResourceBean r = (SecResourceBean) o;
        result = mTypeId - r.getTypeId();
        if (result == 0)
        {
            result = mName.compareTo(r.getName());
        }
        return result;
    }

    // Two beans are equal when both type id and name match; a null argument gives false.
    @Override
    public boolean equals(Object o)
    {
        SecResourceBean r = (SecResourceBean) o;
        if (r != null)
        {
            return ((this.mTypeId == r.getTypeId()) && (this.mName.equals(r.getName())));
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

}
