/*
 * Wraps one SecUser as a grid row. Each constructed bean is stored in a static map by user id, so
 * getUserForSecUser returns the most recent bean built for that id, and a newer bean replaces an
 * older one. Display values are recomputed on every call from SecurityHelper and the security
 * service. The type and the can* flags combine the user's status code, its external and privileged
 * flags, and whether it is the logged-in principal, which is looked up through the DWR WebContext.
 * fillJSONFields escapes text fields for JavaScript and then for HTML before writing them.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecUserBean extends GridDataRow
{
    private final SecUser mUser;
    private final ISecurityService mSecurityService;
    private final Locale mLocale;

    /**
     * Shared by every instance and filled by the constructor, keyed by user id.
     */
    private static Map<String, SecUserBean> sAllUsers = new HashMap<String, SecUserBean>(4);

    public static SecUserBean getUserForSecUser(SecUser secUser)
    {
        // Returns null for a user for whom no bean has been constructed.
        return sAllUsers.get(secUser.getId());
    }

    public SecUser getSecUser()
    {
        return mUser;
    }

    public String getName()
    {
        return mUser.getName();
    }

    /**
     * The first match wins: current user, then external, then privileged, else internal. A
     * privileged user who is also logged in therefore shows as currentUser. The chosen key is
     * resolved through I18N for this class and mLocale.
     */
    public String getType()
    {
        String key = "internal";
        if (getIsCurrentUser())
        {
            key = "currentUser";
        }
        else if (getIsExternal())
        {
            key = "external";
        }
        else if (getIsPrivileged())
        {
            key = "builtIn";
        }
        return new I18N(getClass(), mLocale).getString(key);
    }

    public String getSafeName()
    {
        return SecurityUpdater.safeName(mUser.getName());
    }

    public String getAlias()
    {
        // Fetches the full alias map on each call; a user with no alias gets the placeholder,
        // already in HTML-escaped form.
        Map<String, String> aliases = mSecurityService.findAllUserAliases();
        String alias = aliases.get(getName());
        return (alias != null) ? alias : "&lt;None&gt;";
    }

    public String getGroupNames()
    {
        String groupNames = "";
        List<SecGroup> secGroups = SecurityHelper.getGroupsForUser(mUser);
        for (SecGroup group : secGroups)
        {
            // The one group with this fixed id is left out of the displayed names.
            if (!group.getId().equals("4f044b0b-adc7-464b-9ff5-f93590ec0792"))
            {
                if (groupNames.length() > 0)
                {
                    groupNames += ", ";
                }
                groupNames += group.getName();
            }
        }
        return groupNames;
    }

    public String getRoleNames()
    {
        String roleNames = "";
        List<SecRole> userRoles = SecurityHelper.getRolesForUser(mSecurityService, mUser.getName());
        for (SecRole role : userRoles)
        {
            // Roles named "Anybody" and "jmx console access" are left out of the displayed names.
            if (!role.getRoleName().equals("Anybody") && !role.getRoleName().equals("jmx console access"))
            {
                if (roleNames.length() > 0)
                {
                    roleNames += ", ";
                }
                roleNames += role.getRoleName();
            }
        }
        return roleNames;
    }
    

    public List<SecGroup> getSecGroups() {
        return SecurityHelper.getGroupsForUser(mUser);
    }
    
    /**
     * Maps each of the user's groups to its bean through SecGroupBean.getGroupForSecGroup, keeping
     * the group order.
     */
    public List<SecGroupBean> getGroups()
    {
        List<SecGroup> secGroups = SecurityHelper.getGroupsForUser(mUser);
        List<SecGroupBean> groups = new ArrayList<SecGroupBean>();
        for (SecGroup secGroup : secGroups)
        {
            groups.add(SecGroupBean.getGroupForSecGroup(secGroup));
        }
        return groups;
    }

    // One 't' or 'f' per role, in the order of all roles.
    public String getRolesSelected()
    {
        String rolesSelected = "";
        List<SecRole> userRoles = SecurityHelper.getRolesForUser(mSecurityService, mUser.getName());
        List<SecRole> allRoles = SecurityHelper.findAllRoles(mSecurityService);
        for (SecRole role : allRoles)
        {
            // Example: all roles [Admin, Ops, Guest] where the user holds Ops give "ftf".
            rolesSelected += (userRoles.contains(role)) ? 't' : 'f';
        }
        return rolesSelected;
    }

    // One 't' or 'f' per internal group, in the order of all internal groups.
    public String getGroupsSelected()
    {
        String groupsSelected = "";
        // Only internal groups are counted, so the string's length equals the internal-group
        // count, not the user's total group count.
        List<SecGroup> internalGroups = SecurityHelper.findAllInternalGroups(mSecurityService);
        List<SecGroup> userGroups = SecurityHelper.getGroupsForUser(mUser);
        for (SecGroup group : internalGroups)
        {
            groupsSelected += (userGroups.contains(group)) ? 't' : 'f';
        }
        return groupsSelected;
    }

    public boolean getIsCurrentUser()
    {
        boolean result = false;

        WebContext webContext = WebContextFactory.get();
        // Guard against a missing web context.
        if (webContext != null)
        {
            ISecurityService secSvc = SecurityHelper.getSecurityService(webContext.getServletContext());
            String currentUserName = secSvc.getCurrentPrincipal().getName();

            // Case is ignored, so "Admin" matches a principal named "admin"; with no web context
            // the result stays false.
            result = mUser.getName().equalsIgnoreCase(currentUserName);
        }
        return result;
    }

    public boolean getIsPrivileged()
    {
        return mUser.isPrivileged();
    }

    public boolean getIsExternal()
    {
        return mUser.isExternal();
    }

    public boolean getIsLocked()
    {
        // Status "L" means locked; "C" makes getIsForced true and "E" makes getIsPwdExpired true,
        // and any other status makes all three false.
        return mUser.getStatus().equals("L");
    }

    public boolean getIsForced()
    {
        return mUser.getStatus().equals("C");
    }

    public boolean getIsPwdExpired()
    {
        return mUser.getStatus().equals("E");
    }

    public boolean canDelete()
    {
        // Neither the logged-in user nor a privileged user can be deleted.
        return !getIsCurrentUser() && !getIsPrivileged();
    }

    public boolean canUnlock()
    {
        return getIsLocked() && !getIsExternal();
    }

    public boolean canChangePassword()
    {
        // Allowed only for a user who is not logged in, not locked, not external and has status
        // neither "C" nor "E".
        return !getIsCurrentUser() && !getIsLocked() && !getIsExternal() && !getIsForced() && !getIsPwdExpired();
    }

    public boolean canEnterPassword()
    {
        return !getIsExternal();
    }


    public Boolean containsGroupId(String groupId)
    {
        for (SecGroup secGroup : SecurityHelper.getGroupsForUser(mUser))
        {
            if (secGroup.getId().equals(groupId))
            {
                return true;
            }
        }
        return false;
    }

    public SecUserBean(SecUser secUser, ISecurityService secSvc, Locale locale)
    {
        super(secUser.getId());
        mUser = secUser;
        mSecurityService = secSvc;
        mLocale = locale;

        // The bean registers itself here, so a newer bean for the same id replaces the older one
        // in the lookup.
        sAllUsers.put(secUser.getId(), this);
    }

    @Override
    public void fillJSONFields(JSONObject jsonObject)
    {
        // JavaScript escaping runs first and HTML escaping second; for example, "a&b" passes the
        // first step unchanged and becomes "a&amp;b".
        String jsonName = StringEscapeUtils.escapeJavaScript(getName());
        jsonName = StringEscapeUtils.escapeHtml(jsonName);
        jsonObject.put("name", jsonName);
        
        jsonObject.put("type", getType());

        String jsonGroupNames = StringEscapeUtils.escapeJavaScript(getGroupNames());
        jsonGroupNames = StringEscapeUtils.escapeHtml(jsonGroupNames);
        jsonObject.put("groupNames", jsonGroupNames);
        
        String jsonRoleNames = StringEscapeUtils.escapeJavaScript(getRoleNames());
        jsonRoleNames = StringEscapeUtils.escapeHtml(jsonRoleNames);
        jsonObject.put("roleNames", jsonRoleNames);
        
        // safeName is the only text field that is written without escaping.
        jsonObject.put("safeName", getSafeName());
        // A stored alias is escaped like the other fields; the placeholder is already in HTML-escaped form.
        String alias = mSecurityService.findAllUserAliases().get(getName());
        jsonObject.put("alias", (alias != null) ? StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(alias)) : getAlias());
        jsonObject.put("isExternal", getIsExternal());
        // Computed again through the web context, so it is false whenever this runs outside a DWR
        // request.
        jsonObject.put("isCurrentUser", getIsCurrentUser());
        jsonObject.put("isPrivileged", getIsPrivileged());
        jsonObject.put("isLocked", getIsLocked());
    }
}
