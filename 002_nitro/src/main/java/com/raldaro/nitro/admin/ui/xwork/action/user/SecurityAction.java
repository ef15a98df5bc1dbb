/*
 * Gathers, in one execute call, everything a security administration page shows. That covers the
 * current user, group and role grid rows from the SecurityHelper grid data owners, the internal
 * groups, the full permission list, the maximum name and password lengths, and a fixed set of
 * password policy values. The getters only expose these fields, so they return null until execute
 * has run, and the fields stay partly filled if it fails midway. Any failure is logged and turns
 * into ERROR.
 */
package com.raldaro.nitro.admin.ui.xwork.action.user;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.user.PermissionsHolder;
import com.raldaro.nitro.admin.ui.data.user.SecGroupBean;
import com.raldaro.nitro.admin.ui.data.user.SecRoleBean;
import com.raldaro.nitro.admin.ui.data.user.SecUserBean;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.RuntimeMBeanException;

/**
 * Retrieves info for user, group, and role grids.
 * 
 */
public class SecurityAction extends QuestActionSupport
{
    static private final LogCategory CAT = LogCategory.getInstance(SecurityAction.class);
	private List<SecUserBean> mUsers;
	private List<SecGroupBean> mGroups;
	private List<SecGroupBean> mInternalGroups;
	private List<SecRoleBean> mRoles;
	private List<String> mPermissions;
	/**
	 * The four maximum lengths are kept as the text of the service's values, so a length of 64 is
	 * held as "64".
	 */
	private String mMaxPasswordLength;
	private String mMaxUserNameLength;
	private String mMaxGroupNameLength;
	private String mMaxRoleNameLength;
	private Map<String, String> mPasswordPolicies;


    public List<SecUserBean> getUsers()
    {
        return mUsers;
    }


    public List<SecGroupBean> getGroups()
    {
        return mGroups;
    }


	public List<SecGroupBean> getInternalGroups()
	{
		return mInternalGroups;
	}

	public List<SecRoleBean> getRoles()
    {
        return mRoles;
    }


    public List<String> getPermissions()
    {
        return mPermissions;
    }


    /**
     * @return the mMaxPasswordLength
     */
    public String getMaxPasswordLength() {
        return mMaxPasswordLength;
    }


    /**
     * @return the mMaxUserNameLength
     */
    public String getMaxUserNameLength() {
        return mMaxUserNameLength;
    }


    /**
     * @return the mMaxGroupNameLength
     */
    public String getMaxGroupNameLength() {
        return mMaxGroupNameLength;
    }


    /**
     * @return the mMaxRoleNameLength
     */
    public String getMaxRoleNameLength() {
        return mMaxRoleNameLength;
    }


    /**
     * @return the mPasswordPolicies
     */
    public Map<String, String> getPasswordPolicies() {
        return mPasswordPolicies;
    }


    @Override
    public String execute()
    {
        try
        {
        	ISecurityService secSvc = SecurityHelper.getSecurityService(ActionContext.getContext());
        	
            // Each getRows result is cast to the bean list type without a check, so a wrong
            // element type would show only when an element is read.
            mUsers = (List<SecUserBean>)SecurityHelper.getUserGridDataOwner(ActionContext.getContext())
            	.getRows();
            mGroups = (List<SecGroupBean>)SecurityHelper.getGroupGridDataOwner(ActionContext.getContext())
        		.getRows();
			// Internal groups come from the same group grid owner as mGroups, but through
			// getInternalGroups instead of getRows.
			mInternalGroups = SecurityHelper.getGroupGridDataOwner(ActionContext.getContext())
					.getInternalGroups();
            mRoles = (List<SecRoleBean>)SecurityHelper.getRoleGridDataOwner(ActionContext.getContext())
        		.getRows();
            mPermissions = PermissionsHolder.getAllPermissions();

            // Save max values for each user object attribute
            mMaxPasswordLength  = String.valueOf(secSvc.getMaxPasswordLength());
            mMaxUserNameLength  = String.valueOf(secSvc.getMaxUsernameLength());
            mMaxGroupNameLength = String.valueOf(secSvc.getMaxGroupNameLength());
            mMaxRoleNameLength  = String.valueOf(secSvc.getMaxRoleNameLength());

            // Copy of password policies
            mPasswordPolicies = new HashMap<String, String>(4);
            // Each policy key is asked of the service one at a time and stored under the same key,
            // so the view reads a value such as the one under "pwdMinLen" by that name.
            String[] keys = {"usrPwdExpireAfter", "admPwdExpireAfter", "maxBadLogons", "defHashAlg", "lockoutDuration",
                    "pwdMinLen", "pwdHistSize", "expRemindBefore", "usrPwdComplexLevel", "admPwdComplexLevel",
                    "userCacheTimeout"};
            for (String key : keys) {
            	mPasswordPolicies.put(key, secSvc.getSecPolicyValue(key));
            }

            return SUCCESS;
        }
        catch(RuntimeMBeanException m)
        {
        	// This catch must stay before the Throwable one, since RuntimeMBeanException is a
        	// subclass and Java rejects an unreachable catch; it puts the wrapped cause into the
        	// log message.
        	CAT.errorUnexpected("Runtime exception: "+ m.getCause(), m);
            return ERROR;
        }
        catch(Throwable th)
        {
        	// Any other failure, errors included, is logged with the throwable and ends in ERROR,
        	// and fields set before it keep their values.
        	CAT.errorUnexpected("Caught throwable " + th, th);
        	return ERROR;
        }
       }
}
