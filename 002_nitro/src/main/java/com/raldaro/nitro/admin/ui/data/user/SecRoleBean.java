/*
 * Wraps one SecRole as a grid row keyed by the role's id. Group names, group flags and the delete
 * permission are recomputed from SecurityHelper on every call rather than stored. fillJSONFields
 * writes these values into the JSON object for the client grid.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecRoleBean extends GridDataRow
{
    private final SecRole mRole;
    
    /**
     * Read only by getGroupsSelected, to list every group; the role's own groups come from
     * SecurityHelper.getGroupsForRole.
     */
    ISecurityService mSecurityService;

    public SecRole getSecRole()
    {
        return mRole;
    }

    public String getName()
    {
        return mRole.getName();
    }

    public String getSafeName()
    {
        return SecurityUpdater.safeName(mRole.getName());
    }

    /**
     * Comma-joined names of the role's groups; a role with no groups gives an empty string.
     */
    public String getGroupNames()
    {
        String groupNames = "";
        List<SecGroup> secGroups = SecurityHelper.getGroupsForRole(mRole);
        for (SecGroup group : secGroups)
        {
            if (groupNames.length() > 0)
            {
                groupNames += ", ";
            }
            groupNames += group.getGroupName();
        }
        return groupNames;
    }

    // One 't' or 'f' per group, in the order of all groups.
    public String getGroupsSelected()
    {
        String groupsSelected = "";
        List<SecGroup> secGroups = SecurityHelper.getGroupsForRole(mRole);
        List<SecGroup> allGroups = SecurityHelper.findAllGroups(mSecurityService);
        for (SecGroup group : allGroups)
        {
            // Example: all groups [Ops, Dev, QA] where the role is in Dev and QA give "ftt".
            groupsSelected += (secGroups.contains(group)) ? 't' : 'f';
        }
        return groupsSelected;
    }

    public boolean getIsBuiltIn()
    {
        return mRole.isBuiltinRole();
    }

    /**
     * The inverse of getIsBuiltIn, so built-in roles are never offered for deletion.
     */
    public Boolean canDelete()
    {
        return !mRole.isBuiltinRole();
    }

    public String getType()
    {
        return (mRole.isBuiltinRole()) ? "Built In" : "Internal";
    }

    public SecRoleBean(SecRole secRole, ISecurityService secSvc)
    {
        // The row is keyed by the role id, which the grid owners use to add, delete or invalidate
        // single rows.
        super(secRole.getId());
        mRole = secRole;
        mSecurityService = secSvc;
    }

    /**
     * Fetches the role's groups again and scans them in turn, returning true at the first group id
     * that equals groupId.
     */
    public Boolean containsGroupId(String groupId)
    {
        for (SecGroup secGroup : SecurityHelper.getGroupsForRole(mRole))
        {
            if (secGroup.getId().equals(groupId))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void fillJSONFields(JSONObject jsonObject)
    {
        // Name and group names are escaped for JavaScript strings; safeName goes in unescaped.
        jsonObject.put("name", StringEscapeUtils.escapeJavaScript(getName()));
        jsonObject.put("safeName", getSafeName());
        jsonObject.put("groupNames", StringEscapeUtils.escapeJavaScript(getGroupNames()));
        jsonObject.put("canDelete", canDelete());
    }
}
