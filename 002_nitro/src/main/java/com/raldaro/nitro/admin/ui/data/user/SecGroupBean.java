package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Grid row wrapping one SecGroup. Constructing it also registers it in a static lookup map keyed
 * by group id.
 */
@FindbugsSuppressWarnings(
        value = { "SBSC_USE_STRINGBUFFER_CONCATENATION", "UPM_UNCALLED_PRIVATE_METHOD" })
public class SecGroupBean extends GridDataRow {
    private final SecGroup mGroup;
    private final ISecurityService mSecurityService;

    /**
     * Return the underlying group
     * 
     * @return The group
     */
    public SecGroup getSecGroup() {
        return mGroup;
    } // end getSecGroup

    /**
     * Return the name of the underlying group
     * 
     * @return The unsafeName
     */
    public String getName() {
        return mGroup.getName();
    } // end getName

    /**
     * Return the "safe" version of a group name
     * 
     * @return The "safe" version
     */
    public String getSafeName() {
        // The updaters turn this back into the real name with SecurityUpdater.unsafeName. The two
        // must stay inverse.
        return SecurityUpdater.safeName(mGroup.getName());
    } // end getSafeName

    /**
     * Return this group is hidden or not (from id box)
     * 
     * @return True if it is, otherwise false
     */
    public boolean getHidden() {
        return mGroup.isHidden();
    } // end getHidden

    /**
     * Return a list of all the users associated with the underlying group.
     * 
     * @return List of users
     */
    public List<SecUserBean> getUsers() {
        List<SecUserBean> users = new ArrayList<SecUserBean>();
        List<SecUser> secUsers = SecurityHelper.getUsersForGroup(mGroup);
        for (SecUser secUser : secUsers) {
            users.add(SecUserBean.getUserForSecUser(secUser));
        }
        return users;
    } // end getUsers

    /**
     * Return a list of all the user names of the underlying group
     * 
     * @return List of names
     */
    public String getUserNames() {
        // Names are joined with ", ". A group with no users gives an empty string.
        String userNames = "";
        List<SecUser> secUsers = SecurityHelper.getUsersForGroup(mGroup);
        for (SecUser secUser : secUsers) {
            if (userNames.length() > 0) {
                userNames += ", ";
            }
            userNames += secUser.getName();
        }
        return userNames;
    } // end getUserNames

    /**
     * Return a string that identifies all the users that ARE part of the group.
     * t means true, f means false
     * 
     * @return The string
     */
    public String getUsersSelected() {
        // One character per user, in findAllUsers order. For example, users [A, B, C] with only B
        // in the group give "ftf". SecGroupUpdater.updateUsersForGroup reads the string by the
        // same positions, so both sides must see the same user order.
        String usersSelected = "";
        List<SecUser> allUsers = SecurityHelper.findAllUsers(mSecurityService);
        List<SecUser> secUsers = SecurityHelper.getUsersForGroup(mGroup);
        for (SecUser user : allUsers) {
            usersSelected += (secUsers.contains(user) ? 't' : 'f');
        } // end for all users
        return usersSelected;
    } // end getUsersSelected

    /**
     * Return a list of all the role names for the group
     * 
     * @return The names
     */
    public String getRoleNames() {
        String roleNames = "";
        List<SecRole> roles = SecurityHelper.getRolesForGroup(mGroup);
        for (SecRole role : roles) {
            if (roleNames.length() > 0) {
                roleNames += ", ";
            }
            roleNames += role.getRoleName();
        }
        return roleNames;
    } // end getRoleNames

    /**
     * Return a string that identifies all the roles that ARE part of the group.
     * t means true, f means false
     * 
     * @return The string
     */
    public String getRolesSelected() {
        // One character per role, in findAllRoles order. Membership comes from the group's own
        // role set. The string is read back by position in SecGroupUpdater.updateRolesForGroup.
        String rolesSelected = "";
        List<SecRole> allRoles = SecurityHelper.findAllRoles(mSecurityService);
        Set<SecRole> groupRoles = mGroup.getSecRoles();
        for (SecRole role : allRoles) {
            rolesSelected += (groupRoles.contains(role) ? 't' : 'f');
        } // end for all roles
        return rolesSelected;
    } // end getRolesSelected

    /**
     * Find out if a group is built in or not
     * 
     * @return True if it is, otherwise false
     */
    public boolean getIsBuiltIn() {
        return mGroup.isBuiltinGroup();
    } // end getIsBuiltIn

    /**
     * Find out if a group is external or not
     * 
     * @return True if it is, otherwise false
     */
    public boolean getIsExternal() {
        return mGroup.isExternal();
    } // end getIsexternal

    /**
     * Find out if a group is able to be deleted or not
     * 
     * @return True if it is, otherwise false (not built-in or external)
     */
    public boolean canDelete() {
        // Built-in and external groups can never be deleted.
        return (!mGroup.isBuiltinGroup() && !mGroup.isExternal());
    } // end canDelete

    /**
     * A group can be hidden if it is not hidden yet and not built in
     * 
     * @return True if this group can be hidden
     */
    public boolean canHide() {
        // A built-in group can never be hidden, even if it is not hidden yet.
        return !mGroup.isHidden() && !mGroup.isBuiltinGroup();
    }

    /**
     * We can only show groups that are marked "hidden" in the DB.
     * 
     * @return True if group is hidden
     */
    public boolean canShow() {
        return mGroup.isHidden();
    }

    /**
     * Return the type of the group (external, built-in or internal)
     * 
     * @return The type as a string
     */
    public String getType() {
        // External takes precedence over built-in when both are set. The labels come from
        // SecUserBean's resources.
        I18N i18n = new I18N(SecUserBean.class);
        if (getIsExternal()) {
            return i18n.getString("external");
        } else if (getIsBuiltIn()) {
            return i18n.getString("builtIn");
        } else {
            return i18n.getString("internal");
        }
    } // end getType

    /**
     * Register this group as managed. To get associated wrapper for group,
     * search for it in the map.
     * 
     * @param secGroup
     *            The group to record
     * @param secSvc
     *            The security service to use
     */
    public SecGroupBean(SecGroup secGroup, ISecurityService secSvc) {
        super(secGroup.getId());
        // The map is static, so every bean constructed is reachable from any instance. A second
        // bean with the same group id replaces the first.
        sAllGroups.put(secGroup.getId(), this);
        mGroup = secGroup;
        mSecurityService = secSvc;
    } // end SecGroupBean

    /**
     * Map of all groups to their wrapper
     */
    private static Map<String, SecGroupBean> sAllGroups = new HashMap<String, SecGroupBean>(4);

    /**
     * Retrieve a group wrapper for an actual group
     * 
     * @param secGroup
     *            The group
     * @return Its wrapper (null if it doesn't exist)
     */
    public static SecGroupBean getGroupForSecGroup(SecGroup secGroup) {
        // Returns null when no bean has been constructed for that group id.
        return sAllGroups.get(secGroup.getId());
    } // end getGroupForSecGroup

    /**
     * Retrieve the names of all groups that contain this group.
     * 
     * @param childGroup
     *            The group in question
     * @param secSvc
     *            The security service to use
     * @return A list of all containing group names
     */
    private List<String> findContainingGroupNames(SecGroup childGroup, ISecurityService secSvc) {
        List<String> result = new ArrayList<String>();

        // Now containment is easy!
        Map<SecGroup, List<SecGroup>> containment = getGroupContainment(secSvc);

        // Now get the containers for this group
        List<SecGroup> parentGroups = containment.get(childGroup);
        for (SecGroup parentGroup : parentGroups) {
            result.add(parentGroup.getGroupName());
        }

        return result;
    } // end findContainingGroupNames

    /**
     * Retrieve the names of all groups that can CONTAIN this group
     * 
     * @param childGroup
     *            The group in question
     * @param secSvc
     *            The security service to use
     * @return A list of all containing group names
     */
    @SuppressWarnings("unused")
    private List<String> findContainerCandidates(SecGroup childGroup, ISecurityService secSvc) {
        List<String> result = new ArrayList<String>();

        // Now containment is easy!
        Map<SecGroup, List<SecGroup>> containment = getGroupContainment(secSvc);

        // Now identify the groups that can potentially contain us
        List<SecGroup> allGroups = secSvc.findAllGroups();
        for (SecGroup potentialParentGroup : allGroups) {
            // Skip groups that are already contained in this group
            List<SecGroup> parentGroups = containment.get(potentialParentGroup);
            if (!parentGroups.contains(childGroup)) {
                result.add(potentialParentGroup.getGroupName());
            }
        }

        return result;
    } // end findsContainerCandidates

    /**
     * A cache of group containment
     */
    private Map<SecGroup, List<SecGroup>> sGroupContainment = null;

    /**
     * Retrieve the groups that contain each group. This is pretty costly, so we
     * always use a cached value here
     * 
     * @param secSvc
     *            The security service to use
     * @return A map of all groups to their containment
     */
    private Map<SecGroup, List<SecGroup>> getGroupContainment(ISecurityService secSvc) {

        if (sGroupContainment == null) {
            sGroupContainment = new HashMap<SecGroup, List<SecGroup>>(4);

            // Costs one getAllParentGroupIds call per group plus one findGroupById per parent id.
            // That is why the result is kept.
            for (SecGroup childGroup : secSvc.findAllGroups()) {

                // Get all groups that contain this child
                Set<SecGroup> setOfChild = CollectionFactory.getSet();
                setOfChild.add(childGroup);
                Set<String> parentGroupIds = secSvc.getAllParentGroupIds(setOfChild);

                // Repackage as list of groups, not ids
                List<SecGroup> parentGroups = new ArrayList<SecGroup>();
                for (String parentId : parentGroupIds) {
                    parentGroups.add(secSvc.findGroupById(parentId));
                }

                sGroupContainment.put(childGroup, parentGroups);
            }
        }

        return sGroupContainment;
    }

    /**
     * Find out if the group contains the user with the given id
     * 
     * @return True if it does, otherwise false
     */
    @SuppressWarnings("unused")
    public Boolean containsUserId(String userId) {
        // Ids are compared with equals. A null or unknown id returns false.
        for (SecUser secUser : SecurityHelper.getUsersForGroup(mGroup)) {
            if (secUser.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    } // end containsUserId

    /**
     * Find out if the group contains the role with the given id
     * 
     * @return True if it does, otherwise false
     */
    @SuppressWarnings("unused")
    public Boolean containsRoleId(String roleId) {
        for (SecRole secRole : SecurityHelper.getRolesForGroup(mGroup)) {
            if (secRole.getId().equals(roleId)) {
                return true;
            }
        }
        return false;
    } // end containsRoleId

    /**
     * Fill up the JSON data that we will send out on the page.
     * 
     * @param jsonObject
     *            The JSON to fill up
     * 
     */
    @Override
    public void fillJSONFields(JSONObject jsonObject) {
        // Name and the joined name lists are escaped for JavaScript, while safeName is sent as is.
        // The "groupNames" key carries this group's role names.
        jsonObject.put("name", StringEscapeUtils.escapeJavaScript(getName()));
        jsonObject.put("safeName", getSafeName());
        jsonObject.put("userNames", StringEscapeUtils.escapeJavaScript(getUserNames()));
        jsonObject.put("groupNames", StringEscapeUtils.escapeJavaScript(getRoleNames()));
        jsonObject.put("canDelete", canDelete());
        jsonObject.put("isExternal", getIsExternal());
        jsonObject.put("isBuiltIn", getIsBuiltIn());
        jsonObject.put("hidden", getHidden());
        jsonObject.put("type", getType());
    } // end fillJSONFields
} // end class SecGroupBean
