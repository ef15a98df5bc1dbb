/*
 * Loads, in execute, the current rows of the user, group, role and object grids from their
 * SecurityHelper grid data owners, plus the full permission list, into fields that the getters
 * expose to the view. Nothing is fetched outside execute, so the getters return null before it
 * runs. Any failure of any Throwable type is logged and the action returns ERROR, and lists set
 * before the failure stay in place.
 */
package com.raldaro.nitro.admin.ui.xwork.action.user;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.user.PermissionsHolder;
import com.raldaro.nitro.admin.ui.data.user.SecGroupBean;
import com.raldaro.nitro.admin.ui.data.user.SecObjectBean;
import com.raldaro.nitro.admin.ui.data.user.SecRoleBean;
import com.raldaro.nitro.admin.ui.data.user.SecUserBean;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;

import java.util.List;

/**
 * Retrieves info for user, group, and role grids for object grid.
 * 
 */
public class SecurityObjectAction extends QuestActionSupport
{
    static private final LogCategory CAT = LogCategory.getInstance(SecurityObjectAction.class);
	private List<SecUserBean> mUsers;
	private List<SecGroupBean> mGroups;
	private List<SecRoleBean> mRoles;
	private List<SecObjectBean> mObjects;
	private List<String> mPermissions;


    public List<SecUserBean> getUsers()
    {
        return mUsers;
    }


    public List<SecGroupBean> getGroups()
    {
        return mGroups;
    }


    public List<SecRoleBean> getRoles()
    {
        return mRoles;
    }


    public List<SecObjectBean> getObjects()
    {
        return mObjects;
    }


    public List<String> getPermissions()
    {
        return mPermissions;
    }


    @Override
    public String execute()
    {
        try
        {
            // Each getRows result is cast to the bean list type without a check, so a wrong
            // element type would surface only when an element is read, not here.
            mUsers = (List<SecUserBean>)SecurityHelper.getUserGridDataOwner(ActionContext.getContext())
        		.getRows();
            mGroups = (List<SecGroupBean>)SecurityHelper.getGroupGridDataOwner(ActionContext.getContext())
        		.getRows();
            mRoles = (List<SecRoleBean>)SecurityHelper.getRoleGridDataOwner(ActionContext.getContext())
        		.getRows();
            mObjects = (List<SecObjectBean>)SecurityHelper.getObjectGridDataOwner(ActionContext.getContext())
            	.getRows();
            // The permission list comes from PermissionsHolder and not from a grid owner.
            mPermissions = PermissionsHolder.getAllPermissions();
            
            return SUCCESS;
        }
        catch(Throwable th)
        {
        	// Unlike SecurityAction, there is no separate catch for RuntimeMBeanException, so a
        	// wrapped MBean failure is logged as the outer exception.
        	CAT.errorUnexpected("Caught throwable " + th, th);
        	return ERROR;
        }
    }
}
