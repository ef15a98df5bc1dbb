/*
 * Saves, deletes and validates security users, groups and roles, picking the branch by the type
 * name of each admin object ("SecurityUser", "SecurityGroup" or "SecurityRole"). A save enters
 * through saveData, which hands off to a per-type save method. Each save method first runs the
 * matching validateUser, validateGroup or validateRole check. It then creates the entity or
 * fetches it for update through the security service, rebuilds its membership sets from the
 * object's "references" child, stores it, and reloads it by name to build the returned DataObject.
 * Members picked out by the getHidden helpers are put back into the rebuilt sets. Property-level
 * checks go through the two validate overloads, and getInstance hands out one shared instance.
 */
package com.raldaro.nitro.wcf.type.security;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.exception.AdminException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.ExternalInternalMixedException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordIdenticalException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordInDictionaryException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordNotMeetingComplexityLevel2Exception;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordNotMeetingComplexityLevel3Exception;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordRepSeqOfSameCharException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordSameAsUsernameException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordTooLongException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordTooShortException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.ServiceAccountGroupException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.ServiceAccountRoleException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.UserNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.UserUnmodifiableForExGroupException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.UsernameEmptyOrNullException;
import com.raldaro.nitro.service.sl.interfaces.security.exception.UsernameTooLongException;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.UnmodifiablePropertyException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.security.RoleExistsException;
import com.raldaro.wcf.data.wcfdo.DataObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All persistence goes through getSecurityService and getDataSource from AdminObjectSaver; this
 * class declares no instance fields of its own beyond the static ones, so the shared instance
 * carries nothing between calls.
 */
public class SecuritySaver extends AdminObjectSaver
{
    /**
     * Debug logger, used only to record a failed first delete attempt before the retry.
     */
    private static final LogCategory CAT = LogCategory.getInstance(SecuritySaver.class);
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static SecuritySaver myInstance;

    /**
     * Private, so instances come only from getInstance.
     */
    private SecuritySaver()
    {
    }

    /**
     * Returns the shared saver, creating it while the field is still null; callers get it typed as
     * the base AdminObjectSaver.
     */
    public static AdminObjectSaver getInstance()
    {
        if (myInstance == null)
        {
            myInstance = new SecuritySaver();
        }
        return myInstance;
    }

    /**
     * Deletes one user, group or role through the security service. If the first delete throws,
     * the entity is reloaded by its id and deleted once more. A failure of that lookup or of the
     * second delete is wrapped in SaveException by the outer catch. Any other type name raises
     * UnexpectedTypeException.
     */
    public void deleteData(AdminDataObjectInterface deletingObject)
        throws SaveException,
            UnexpectedTypeException
    {
        try
        {
            String myType = deletingObject.getType().getName();
            if (myType.equals("SecurityUser"))
            {
                // The wrapped instance is cast to the entity class that matches the type name; a
                // mismatched instance throws ClassCastException, which the outer catch turns into
                // SaveException.
                SecUser realObject = (SecUser)deletingObject.getInstanceObject();
                try
                {
                    getSecurityService().deleteUser(realObject);
                }
                catch (Exception e)
                {
                    CAT.debug("Exception trying to delete the user, maybe the object is out of date", e);
                    // The reload by id gives a current copy for the retry; no third attempt is
                    // made.
                    realObject = getSecurityService().findUserById(realObject.getId());
                    getSecurityService().deleteUser(realObject);
                }
            }
            else if (myType.equals("SecurityGroup"))
            {
                SecGroup realObject = (SecGroup)deletingObject.getInstanceObject();
                try
                {
                    getSecurityService().deleteGroup(realObject);
                }
                catch (Exception e)
                {
                    CAT.debug("Exception trying to delete the user, maybe the object is out of date", e);
                    realObject = getSecurityService().findGroupById(realObject.getId());
                    getSecurityService().deleteGroup(realObject);
                }
            }
            else if (myType.equals("SecurityRole"))
            {
                SecRole realObject = (SecRole)deletingObject.getInstanceObject();
                try
                {
                    getSecurityService().deleteRole(realObject);
                }
                catch (Exception e)
                {
                    CAT.debug("Exception trying to delete the user, maybe the object is out of date", e);
                    realObject = getSecurityService().findRoleById(realObject.getId());
                    getSecurityService().deleteRole(realObject);
                }
            }
            else
            {
                throw new UnexpectedTypeException(new String[]
                {
                    "SecurityUser", "SecurityGroup"
                }, myType);
            }
        }
        catch (UnexpectedTypeException e)
        {
            // Caught ahead of the generic catch so the caller receives the type error itself
            // rather than a SaveException wrapping it.
            throw e;
        }
        catch (Exception e)
        {
            throw new SaveException(e);
        }
    }

	/**
	 * Deletes each object in the set's iteration order through the single-object overload; the
	 * first exception propagates and the remaining objects are not attempted.
	 */
	@Override
	public void deleteData( Set<AdminDataObjectInterface> deletingObjects )
			throws SaveException, UnexpectedTypeException
	{
		for( AdminDataObjectInterface dObj  :  deletingObjects )
		{
			this.deleteData(dObj);
		}
	}

	/**
	 * Checks one proposed value for one property. Known type and property pairs go to the matching
	 * private check and return true when it passes. For a user, a "references" value that is not
	 * an AdminDataObjectInterface raises ValueInvalidSetException. Any other property of a known
	 * type is accepted through the final return true. propertyName must be non-null, since equals
	 * is called on it.
	 */
	@Override
    public boolean validate(String typeName, String propertyName, java.lang.Object value)
        throws UnexpectedTypeException,
            ValueNotSetException,
            PasswordTooLongException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            PasswordNotMeetingComplexityLevel2Exception,
            PasswordNotMeetingComplexityLevel3Exception,
            UsernameTooLongException,
            Exception
    {
        // A null type name is rejected here, before any equals call on it, together with any name
        // outside the three handled types.
        if (typeName == null
            || (!typeName.equals("SecurityGroup")
                && !typeName.equals("SecurityUser") && !typeName.equals("SecurityRole")))
        {
            throw new UnexpectedTypeException(new String[]
            {
                "SecurityGroup", "SecurityUser", "SecurityRole"
            }, typeName);
        }

        if (typeName.equals("SecurityGroup"))
        {
            if (propertyName.equals("description"))
            {
                // The value is cast to String, so a non-String value fails with ClassCastException
                // instead of a validation error.
                validateGroupDescription(value == null ? null : (String)value);
                return true;
            }
            else if (propertyName.equals("name"))
            {
                validateGroupName(value == null ? null : (String)value);
                return true;
            }
        }
        else if (typeName.equals("SecurityUser"))
        {
        	if (propertyName.equals("password"))
            {
        		// The password is checked as for a non-privileged user, because the group
        		// references that decide the flag are not part of this call.
        		validatePassword(value == null ? null : ( String ) value, false);
        		return true;
            }
            else if (propertyName.equals("name"))
            {
                validateUsername(value == null ? null : (String)value);
                return true;
            }
            else if (propertyName.equals("references") && !(value instanceof AdminDataObjectInterface)){
            	throw new ValueInvalidSetException("references", "SecurityUser", value);
            }
        }
        else if (typeName.equals("SecurityRole"))
        {
	        if (propertyName.equals("description"))
	        {
	            validateRoleDescription(value == null ? null : (String)value);
	            return true;
	        }
	        else if (propertyName.equals("name"))
	        {
	            validateRoleName(value == null ? null : (String)value);
	            return true;
	        }
        }
        else
        {
            throw new UnmodifiablePropertyException(propertyName, typeName);
        }
        
        return true;
    }

    /**
     * Cross-field check, for users only. When both "password" and "references" are among the field
     * names, the password is validated with the privilege flag derived from the referenced groups.
     * Other types, or a user edit missing either name, return true unchecked. Example: fieldNames
     * {"name","password"} sets only hasPassword, so nothing is validated.
     */
    @Override
    public boolean validate(String typeName, String[] fieldNames, DataObject dataObject)
        throws UnexpectedTypeException,
            ValueNotSetException,
            PasswordTooLongException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            PasswordNotMeetingComplexityLevel2Exception,
            PasswordNotMeetingComplexityLevel3Exception,
            ValueInvalidSetException,
            UnmodifiablePropertyException,
            Exception
    {
        if (typeName.equals("SecurityUser"))
        {
            boolean hasReference = false;
            boolean hasPassword = false;
            Object reference = null;
            Object password = null;
            for (int i = 0; i < fieldNames.length; i++)
            {
                if (fieldNames[i].equals("password"))
                {
                    hasPassword = true;
                }
                else
                {
                	if (fieldNames[i].equals("references"))
                	{
                		hasReference = true;
                	}
                }
            }
            if (hasReference && hasPassword)
            {
                // Both values are read only after both names were seen. The references value must
                // be an AdminDataObjectInterface and the password a String, or the casts below
                // fail.
                reference = dataObject.get("references", null);
                password = dataObject.get("password", null);
                validatePassword(( String ) password, isPriviledged((AdminDataObjectInterface) reference));
            }
        }
        return true;
    }

    /**
     * Runs local checks before the service's rules. A null or blank password raises
     * ValueNotSetException, and an overlong one raises PasswordTooLongException. Only then does
     * the service validate the untrimmed password with the privilege flag.
     */
    private void validatePassword(String userPassword, boolean isPriviledged)
        throws ValueNotSetException,
            PasswordTooLongException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            PasswordNotMeetingComplexityLevel2Exception,
            PasswordNotMeetingComplexityLevel3Exception
    {
        int length = userPassword == null ? 0 : userPassword.trim().length();
        if (length == 0)
        {
            throw new ValueNotSetException("password", "SecurityUser");
        }
        int maxPwdLength = getSecurityService().getMaxPasswordLength();
        // The limit is compared with the trimmed length, so surrounding spaces don't count.
        // Example: with a maximum of 5, "  abc  " has length 3, passes, and is handed to the
        // service with its spaces intact.
        if (length > maxPwdLength)
        {
            throw new PasswordTooLongException(maxPwdLength);
        }
        else
        {
            getSecurityService().validatePassword(userPassword, isPriviledged);
        }
    }
    
    /**
     * Rejects a null or whitespace-only name, then compares the untrimmed length with the service
     * maximum, so surrounding spaces count here, unlike in validatePassword.
     */
    private void validateUsername(String username)
        throws UsernameEmptyOrNullException,
            UsernameTooLongException
    {
        if (username == null || username.trim().equals(""))
        {
            throw new UsernameEmptyOrNullException();
        }
        
        int maxLength = getSecurityService().getMaxUsernameLength();
        if (username.length() > maxLength)
        {
            throw new UsernameTooLongException(maxLength);
        }
        
    }
    
    /**
     * Empty and whitespace-only names count as unset, the same as null.
     */
    private void validateRoleName(String roleName)
        throws ValueNotSetException
    {
        if (roleName == null || roleName.trim().equals(""))
        {
            throw new ValueNotSetException("name", "SecurityRole");
        }
    }
    
    /**
     * Same rule as validateRoleName, reported against the group type.
     */
    private void validateGroupName(String groupName)
        throws ValueNotSetException
    {
        if (groupName == null || groupName.trim().equals(""))
        {
            throw new ValueNotSetException("name", "SecurityGroup");
        }
    }
    
    /**
     * Only null is rejected; an empty or blank description is accepted, unlike a name.
     */
    private void validateRoleDescription(String description)
        throws ValueNotSetException
    {
        if (description == null)
        {
        	throw new ValueNotSetException("description", "SecurityRole");
        }
    }
    
    /**
     * Same rule as validateRoleDescription, reported against the group type.
     */
    private void validateGroupDescription(String description)
        throws ValueNotSetException
    {
        if (description == null)
        {
        	throw new ValueNotSetException("description", "SecurityGroup");
        }
    }

    /**
     * Validates a group edit before saving; unchanged objects are skipped. A new group needs a
     * non-blank name and a non-null description. For a stored group, an emptied or different name
     * or description raises UnmodifiablePropertyException, so both are fixed after creation. An
     * external group may list only external users and must keep exactly its stored user set.
     * Stored groups with certain fixed ids get further rules below.
     */
    private void validateGroup(TemporaryEditableAdminDataObject editedObject)
        throws ValueNotSetException,
            UnmodifiablePropertyException,
            ExternalInternalMixedException, 
            AdminException,
            ServiceAccountGroupException,
            UserUnmodifiableForExGroupException
    {
        SecGroup group = null;
        boolean is_external = false;
        Set<String> changedProps = editedObject.getChangedProps();
        if (changedProps == null || changedProps.size() == 0)
        {
            return;
        }
        // The instance object is null for a group that was never stored; this split decides
        // between "unset" and "unmodifiable" errors below.
        if (editedObject.getInstanceObject() != null)
        {
            group = (SecGroup)editedObject.getInstanceObject();
        }
        if (group != null)
        {
            is_external = group.isExternal();
        }
        Object value = editedObject.get("name", null);
        String groupName = value == null ? null : (String)value;
        value = editedObject.get("description", null);
        String description = value == null ? null : (String)value;
        try
        {
            validateGroupName(groupName);
        }
        catch (ValueNotSetException e)
        {
            // For a new group the missing value is reported. For a stored group, an emptied name
            // counts as an attempt to change it.
            if (group == null)
            {
                throw e;
            }
            else
            {
                throw new UnmodifiablePropertyException("name", "SecurityGroup");
            }
        }
        try
        {
            validateGroupDescription(description);
        }
        catch (ValueNotSetException e)
        {
            if (group == null)
            {
                throw e;
            }
            else
            {
                throw new UnmodifiablePropertyException("description", "SecurityGroup");
            }
        }

        // Reached only after both checks passed, so groupName and description are non-null for the
        // equals calls.
        if (group != null)
        {
            if (!groupName.equals(group.getGroupName()))
            {
                throw new UnmodifiablePropertyException("name", "SecurityGroup");
            }
            if (!description.equals(group.getGroupDesc()))
            {
                throw new UnmodifiablePropertyException("description", "SecurityGroup");
            }
        }
        
        // Null for a new group; the fixed-id checks below run only after the early return for new
        // groups, so equals is never called on a null id.
        String groupId = group == null ? null : group.getId();
        
        // The references child holds related objects as lists under "security_roles" and
        // "security_users"; either list may be null.
        AdminDataObjectInterface references = (AdminDataObjectInterface)editedObject.get("references", null);
        List<AdminDataObjectInterface> rolereferences = null;
        List<AdminDataObjectInterface> userreferences = null;
        if (references != null)
        {
            rolereferences = references.get("security_roles", null);
            userreferences = references.get("security_users", null);
        }
        //validation for external user 
        if (is_external)
        {
            // is_external is true only for a stored external group. Every referenced user's own
            // external flag must match, so an internal user in the list fails.
            if (references != null && userreferences != null)
            {
                for (AdminDataObjectInterface user : userreferences)
                {
                    if (((SecUser) user.getInstanceObject()).isExternal() != is_external)
                    {
                        throw new ExternalInternalMixedException(is_external);
                    }
                }
            }
            
            // group is non-null here, since is_external can only be set from a stored group.
            Set<SecUser> originalUsers = group.getSecUsers();
            if(userreferences == null)
            {
            	if (originalUsers != null && originalUsers.size() > 0)
                {
            		throw new UserUnmodifiableForExGroupException();
                }
            }
            else
            {
            	int sizeOriginalUsers = originalUsers == null ? 0 : originalUsers.size();
            	// The sizes must match. Example: a stored set of 3 users and 2 references fails
            	// here, even if both references are among the 3.
            	if(userreferences.size() != sizeOriginalUsers)
            	{
            		throw new UserUnmodifiableForExGroupException();
            	}
            }
            	
            if (userreferences != null)
            {
            	for (AdminDataObjectInterface newUser : userreferences)
            	{
            		// Each referenced user's instance must already be in the stored set, so no new
            		// user can be swapped in for a stored one.
            		if (!originalUsers.contains(newUser.getInstanceObject()))
            		{
            			throw new UserUnmodifiableForExGroupException();
            		}
            	}
            }
        }

        // New groups leave here and skip the fixed-id rules.
        if (group == null)
        {
            return;
        }
        
        // One fixed group id is locked entirely; any changed property on it is refused.
        if (groupId.equals("de448713-9409-4993-92e6-db3cdc486cb0"))
        {
            throw new ServiceAccountGroupException(ServiceAccountGroupException.TYPE.UNMODIFIABLE);
        }
        
        // this group has to keep the built-in user and both of its fixed roles
        if (groupId.equals("403d9826-099c-45c4-ae97-a03781de487a"))
        {
            // A missing user list raises TYPE.GROUP and a missing role list raises TYPE.ROLE; the
            // later absences in this block raise TYPE.GROUP.
            if (userreferences == null)
            {
                throw new AdminException(AdminException.TYPE.GROUP);
            }
            if (rolereferences == null)
            {
                throw new AdminException(AdminException.TYPE.ROLE);
            }
            boolean found = false;
            for (AdminDataObjectInterface user : userreferences)
            { 
                // Users are matched by their "realId" value rather than by instance, so every
                // referenced user must carry a non-null realId for equals to work.
                String uId = user.get("realId", null);
                if (uId.equals("c700c557-07cb-4a5b-b67b-1efa8a8bcc9e"))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                throw new AdminException(AdminException.TYPE.GROUP);
            }
            boolean found1 = false;
            boolean found2 = false;
            // Both role ids must appear. The loop stops as soon as both flags are set; with the
            // two ids at positions 0 and 1 of a longer list, it ends after two items.
            for (AdminDataObjectInterface role : rolereferences)
            {
                String uId = role.get("realId", null);
                if (uId.equals("6a7cd3f3-e369-4c67-b9f6-3689f866b1a3"))
                {
                    found1 = true;
                    if (found2)
                    {
                        break;
                    }
                }
                else if (uId.equals("3ba37895-b224-407d-a034-e6c70826565d"))
                {
                    found2 = true;
                    if (found1)
                    {
                        break;
                    }
                }
            }
            if ((!found1) || (!found2))
            {
                throw new AdminException(AdminException.TYPE.GROUP);
            }
        }
        
        // this group has to keep the built-in user and its fixed role
        if (groupId.equals("b81a1009-f122-44cb-80bb-51d209dd993c"))
        {
            // Unlike the group above, a missing role list or a missing fixed role here raises
            // TYPE.ROLE_SEC instead of TYPE.ROLE.
            if (userreferences == null)
            {
                throw new AdminException(AdminException.TYPE.GROUP);
            }
            if (rolereferences == null)
            {
                throw new AdminException(AdminException.TYPE.ROLE_SEC);
            }
            boolean found = false;
            for (AdminDataObjectInterface user : userreferences)
            {
                String uId = user.get("realId", null);
                if (uId.equals("c700c557-07cb-4a5b-b67b-1efa8a8bcc9e"))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                throw new AdminException(AdminException.TYPE.GROUP);
            }
            // The flag is reused for the role search once the user search has passed.
            found = false;
            for (AdminDataObjectInterface role : rolereferences)
            {
                String uId = role.get("realId", null);
                if (uId.equals("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f"))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                throw new AdminException(AdminException.TYPE.ROLE_SEC);
            }
        }
    }

    /**
     * Validates a role edit, skipping unchanged objects. A new role needs a non-blank name and a
     * non-null description, and its name must not already be known to the service. A stored role
     * keeps its stored name and description. An emptied value's ValueNotSetException becomes the
     * cause of the UnmodifiablePropertyException. Stored roles with fixed ids get further group
     * rules below.
     */
    private void validateRole(TemporaryEditableAdminDataObject editedObject)
        throws ValueNotSetException,
            RoleExistsException,
            UnmodifiablePropertyException, 
            ServiceAccountRoleException, 
            AdminException
    {
        SecRole role = null;
        Set<String> changedProps = editedObject.getChangedProps();
        if (changedProps == null || changedProps.size() == 0)
        {
            return;
        }
        if (editedObject.getInstanceObject() != null)
        {
            role = (SecRole)editedObject.getInstanceObject();
        }
        Object value = editedObject.get("name", null);
        String roleName = value == null ? null : (String)value;
        value = editedObject.get("description", null);
        String description = value == null ? null : (String)value;
        try
        {
            validateRoleName(roleName);
        }
        catch (ValueNotSetException e)
        {
            if (role == null)
            {
                throw e;
            }
            else
            {
                throw new UnmodifiablePropertyException("name", "SecurityRole", e);
            }
        }
        try
        {
            validateRoleDescription(description);
        }
        catch (ValueNotSetException e)
        {
            if (role == null)
            {
                throw e;
            }
            else
            {
                throw new UnmodifiablePropertyException("description", "SecurityRole", e);
            }
        }

        // Name uniqueness is checked only for new roles; stored roles cannot change their name at
        // all, which the else branch enforces.
        if (role == null)
        {
            if (getSecurityService().findRoleByName(roleName) != null)
            {
                throw new RoleExistsException();
            }
        }
        else
        {
            // roleName and description are non-null here because both earlier checks passed.
            if (!role.getName().equals(roleName))
            {
                throw new UnmodifiablePropertyException("name", "SecurityRole");
            }
            if (!description.equals(role.getRoleDesc()))
            {
                throw new UnmodifiablePropertyException("description", "SecurityRole");
            }
        }
        
        if(role == null)
            return;
        
        String roleId = role.getId();
        // One fixed role id is locked entirely; any change to it raises
        // ServiceAccountRoleException.
        if (roleId.equals("a353b250-e67b-47fd-b90a-dfa3aa87514d"))
        {
            throw new ServiceAccountRoleException(ServiceAccountRoleException.TYPE.UNMODIFIABLE);
        }    
        
        // For a role, the references child lists groups under "security_groups".
        AdminDataObjectInterface references = (AdminDataObjectInterface)editedObject.get("references", null);
        List<AdminDataObjectInterface> groupreferences = null;
        if (references != null)
        {
            groupreferences = references.get("security_groups", null);
        }
        // these fixed roles have to stay assigned to their fixed group
        if (roleId.equals("6a7cd3f3-e369-4c67-b9f6-3689f866b1a3") || roleId.equals("3ba37895-b224-407d-a034-e6c70826565d"))
        {
            // A missing or empty group list fails with TYPE.ROLE before any search.
            if (groupreferences == null || groupreferences.size() == 0)
            {
                throw new AdminException(AdminException.TYPE.ROLE);
            }
            
            boolean findAdminGroup = false;
            
            for (AdminDataObjectInterface group : groupreferences)
            {
                // Groups are matched by their instance object's id, whereas validateGroup matches
                // users by the reference's "realId".
                SecGroup gp = (SecGroup)group.getInstanceObject();
                if (gp.getId().equals("403d9826-099c-45c4-ae97-a03781de487a"))
                {
                    findAdminGroup = true;
                    break;
                }
            }
            
            if (!findAdminGroup)
            {
                throw new AdminException(AdminException.TYPE.ROLE);
            }
        }
        // This role raises TYPE.ROLE when it has no groups, but TYPE.ROLE_SEC when it has groups
        // and none carries the required id.
        if (roleId.equals("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f"))
        {
            if (groupreferences != null && groupreferences.size() > 0)
            {
                boolean findAdminGroup = false;
                for (AdminDataObjectInterface group : groupreferences)
                {
                    SecGroup gp = (SecGroup)group.getInstanceObject();
                    if (gp.getId().equals("b81a1009-f122-44cb-80bb-51d209dd993c"))
                    {
                        findAdminGroup = true;
                        break;
                    }
                }
                if (!findAdminGroup)
                {
                    throw new AdminException(AdminException.TYPE.ROLE_SEC);
                }
            }
            else
            {
                throw new AdminException(AdminException.TYPE.ROLE);
            }
        }
    }
    

    /**
     * Validates a user edit, skipping unchanged objects. A stored user's name may not change.
     * Changed names and passwords pass the local checks, and for stored users also the service's
     * name and password check. The memberships are then checked: one fixed user must keep two
     * fixed groups, no user may join one fixed group or one fixed role, and internal users may not
     * join external groups. External users must keep exactly their stored external groups.
     */
    private void validateUser(TemporaryEditableAdminDataObject editedObject, boolean isPriviledged)
        throws ValueNotSetException,
            PasswordTooLongException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            PasswordNotMeetingComplexityLevel2Exception,
            PasswordNotMeetingComplexityLevel3Exception,
            UsernameEmptyOrNullException,
            UserNotFoundException,
            PasswordIdenticalException,
            PasswordTooShortException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            ServiceAccountGroupException, 
            AdminException, 
            ServiceAccountRoleException,
            ExternalInternalMixedException,
            UsernameTooLongException

            
    {
        Set<String> changedProps = editedObject.getChangedProps();
        if (changedProps == null || changedProps.size() == 0)
        {
            return;
        }
        boolean is_external = false;
        String username = null;
        String password = null;
        // The change flags come from the changed property names, so a password that is present but
        // unchanged is not validated again.
        boolean isUsernameChanged = changedProps.contains("name");
        boolean isPasswordChanged = changedProps.contains("password");
        Object value = editedObject.get("name", null);
        // Null for a user that was never stored.
        SecUser savingObject = (SecUser)editedObject.getInstanceObject();
        if(value == null)
        {
        	// A null name means unset for a new user and an attempt to change the name for a
        	// stored one.
        	if(savingObject == null)
        	{
        		throw new ValueNotSetException("name", "SecurityUser"); 
        	}
        	else
        	{
        		throw new UnmodifiablePropertyException("name", "SecurityUser");
        	}
        }
        else
        {
        	username = ( String ) value;
        }
        
        AdminDataObjectInterface references = (AdminDataObjectInterface)editedObject.get("references", null);
        List<AdminDataObjectInterface> groupreferences = null;
        List<AdminDataObjectInterface> rolereferences = null;
        if (references != null)
        {
            groupreferences = references.get("security_groups", null);
            rolereferences = references.get("security_roles", null);
        }

        
        if (savingObject != null)
        {
            if (!username.equals(savingObject.getName()))
            {
                throw new UnmodifiablePropertyException("name", "SecurityUser");
            }
            // Only a stored user can be external; a new user is always validated as internal.
            is_external = savingObject.isExternal();
        }

        value = editedObject.get("password", null);
        if (value != null)
        {
            password = ( String ) value;
        }
        // If the password changed to null, password stays null here and validatePassword raises
        // ValueNotSetException.
        if (isPasswordChanged)
        {
            validatePassword(password, isPriviledged);
        }
        if (isUsernameChanged)
        {
            validateUsername(username);
        }
        // Only stored users get the service-level name and password check. It runs after the local
        // checks, so a blank or overlong password is reported by them first.
        if (editedObject.getInstanceObject() != null)
        {
            if (isUsernameChanged || isPasswordChanged)
            {
                getSecurityService().validateUserPassword(username, password);
            }
        }
        
        // the built-in user with this id has to stay in both fixed groups
        if (savingObject != null && savingObject.getId().equals("c700c557-07cb-4a5b-b67b-1efa8a8bcc9e"))
        {
            // A missing group list raises TYPE.USER, and so does a list that lacks either fixed
            // group.
            if (groupreferences == null)
            {
                throw new AdminException(AdminException.TYPE.USER);
            }
            
            boolean found1 = false;
            boolean found2 = false;
            
            // The two ifs are independent, and the loop breaks as soon as both flags are set.
            for (AdminDataObjectInterface group : groupreferences)
            {
                String id = ((SecGroup)group.getInstanceObject()).getId();
                if (id.equals("403d9826-099c-45c4-ae97-a03781de487a"))
                {
                    found1 = true;
                    if (found2)
                    {
                        break;
                    }
                }
                if (id.equals("b81a1009-f122-44cb-80bb-51d209dd993c"))
                {
                    found2 = true;
                    if (found1)
                    {
                        break;
                    }
                }
            }
            if ((!found1) || (!found2))
            {
                throw new AdminException(AdminException.TYPE.USER);

            }
        }
        if (groupreferences != null)
        {
            for (AdminDataObjectInterface group : groupreferences)
            {
                SecGroup gp = (SecGroup)group.getInstanceObject();
                String id = gp.getId();
                if (id.equals("de448713-9409-4993-92e6-db3cdc486cb0"))
                {
                    throw new ServiceAccountGroupException(ServiceAccountGroupException.TYPE.USER);
                }
                // Only internal users are checked here: joining any external group fails. External
                // users skip this and are handled by the block below.
                if (((!is_external)) && gp.isExternal() != is_external)
                {
                    throw new ExternalInternalMixedException(gp.isExternal());
                }
            }

        }

        // Any reference to this one fixed role id is refused for every user.
        if (rolereferences != null)
        {
            for (AdminDataObjectInterface role : rolereferences)
            {
                String id = ((SecRole)role.getInstanceObject()).getId();
                if (id.equals("a353b250-e67b-47fd-b90a-dfa3aa87514d"))
                {
                    throw new ServiceAccountRoleException(
                        ServiceAccountRoleException.TYPE.USER);
                }
            }
        }
        //validation for external user
        if (is_external)
        {

            // The stored external groups form the baseline; internal groups may still change
            // freely.
            Set<SecGroup> originalExtGroups = new HashSet<SecGroup>(1);
            // savingObject is non-null here, since is_external is only set from a stored user.
            for (SecGroup gp : savingObject.getSecGroups())
            {
                if (gp.isExternal())
                    originalExtGroups.add(gp);
            }
            // Dropping every group, or sending a null list, fails while the baseline is non-empty.
            if (originalExtGroups.size() > 0 && (groupreferences == null || groupreferences.size() == 0))
            {
            	throw new UserUnmodifiableForExGroupException();
            }
            int extSize = 0;
            if (groupreferences != null)
            {
	            for (AdminDataObjectInterface group : groupreferences)
	            {
	                SecGroup gg = ((SecGroup)group.getInstanceObject());
	                if (gg.isExternal())
	                {
	                    extSize++;
	                    // Every referenced external group must already be in the baseline.
	                    if (!originalExtGroups.contains(gg))
	                    {
	                    	throw new UserUnmodifiableForExGroupException();
	                    }
	                }
	            }
            }
            // The count must also equal the baseline size. Example: baseline {A,B} with references
            // {A} passes the loop but fails here.
            if (extSize != originalExtGroups.size())
            {
            	throw new UserUnmodifiableForExGroupException();
            }
        }
    }

	/**
	 * Runs the full object validation for the edited object's type without saving. Users are
	 * checked with the privilege flag taken from their references, and roles and groups by their
	 * own checks. Any other type name returns false without throwing.
	 */
	@Override
	public boolean validateData(
			TemporaryEditableAdminDataObject validatingObject )
			throws ValueNotSetException, PasswordTooLongException,
			PasswordSameAsUsernameException, PasswordInDictionaryException,
			PasswordRepSeqOfSameCharException,
			PasswordNotMeetingComplexityLevel2Exception,
			PasswordNotMeetingComplexityLevel3Exception,
			UsernameEmptyOrNullException, UserNotFoundException,
			PasswordIdenticalException, PasswordTooShortException,
			PasswordSameAsUsernameException, PasswordInDictionaryException,
			PasswordRepSeqOfSameCharException, RoleExistsException,
			UnmodifiablePropertyException, ServiceAccountGroupException,
			AdminException, ServiceAccountRoleException,
			ExternalInternalMixedException, UsernameTooLongException,
			UserUnmodifiableForExGroupException 
	{
		String typeName = validatingObject.getType().getName();
        if (typeName.equals("SecurityUser"))
        {
        	// The privilege flag comes from the same references that saveUser uses, so this
        	// validation and the save apply the same password rules.
        	validateUser(validatingObject, isPriviledged((AdminDataObjectInterface) validatingObject.get("references", null)));
            return true;
        }
        else
            if (typeName.equals("SecurityRole"))
            {
                validateRole(validatingObject);
                return true;
            }
            else
                if (typeName.equals("SecurityGroup"))
                {
                    validateGroup(validatingObject);
                    return true;
                }
                else
                    return false;	}

    /**
     * Entry point for saves; it dispatches on the type name, and each per-type save validates the
     * object before writing anything.
     */
    @Override
    public DataObject saveData(TemporaryEditableAdminDataObject editedObject)
        throws SaveException,
            UnmodifiablePropertyException,
            ValueNotSetException,
            UnexpectedTypeException,
            ValueNotSetException,
            PasswordTooLongException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            PasswordNotMeetingComplexityLevel2Exception,
            PasswordNotMeetingComplexityLevel3Exception,
            UsernameEmptyOrNullException,
            UserNotFoundException,
            PasswordIdenticalException,
            PasswordTooShortException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            RoleExistsException,
            ExternalInternalMixedException
    {
        String myType = editedObject.getType().getName();
        if (myType.equals("SecurityUser"))
        {
            return saveUser(editedObject);
        }
        else if (myType.equals("SecurityGroup"))
        {
            return saveGroup(editedObject);
        }
        else if (myType.equals("SecurityRole"))
        {
            return saveRole(editedObject);
        }
        else
        {
            throw new UnexpectedTypeException(new String[]
            {
                "SecurityUser", "SecurityGroup"
            }, myType);
        }
    }
    /** Returns the given users whose names start and end with a double underscore. */
    private Set<SecUser> getHiddenUsers(Set<SecUser> hiddenUsers)
    {
    	// Returns a new set on every call, empty for null or empty input, so callers can addAll
    	// without a null check.
    	Set<SecUser> users = CollectionFactory.getSet();
    	if(hiddenUsers == null || hiddenUsers.size() <= 0)
    		return users;
    	for( SecUser originalUser : hiddenUsers)
        {
            // Example: "__a__" matches, while "_a_" and "__a" do not.
            if (originalUser.getName().startsWith("__")&&originalUser.getName().endsWith("__"))
            {
            	users.add(originalUser);
            }
        }
    	return users;
    }
    /** Returns the given groups that have one of the fixed group ids kept on every save. */
    private Set<SecGroup> getHiddenGroups(Set<SecGroup> hiddenGroups)
    {
    	// Returns a new set on every call; only groups whose id equals one of the two fixed ids
    	// are kept.
    	Set<SecGroup> groups = CollectionFactory.getSet();
    	if(hiddenGroups == null || hiddenGroups.size() <= 0)
    		return groups;
    	for( SecGroup originalGroup : hiddenGroups)
        {
            if (originalGroup.getId().equals("de448713-9409-4993-92e6-db3cdc486cb0")
				|| originalGroup.getId().equals("4f044b0b-adc7-464b-9ff5-f93590ec0792"))
            {
            	groups.add(originalGroup);
            }
        }
    	return groups;
    }
    /** Returns the given roles that have one of the fixed role ids kept on every save. */
    private Set<SecRole> getHiddenRoles(Set<SecRole> hiddenRoles)
    {
    	// Returns a new set on every call; only roles whose id equals one of the three fixed ids
    	// are kept.
    	Set<SecRole> roles = CollectionFactory.getSet();
    	if(hiddenRoles == null || hiddenRoles.size() <= 0)
    		return roles;
    	for( SecRole oldRole : hiddenRoles)
        {
            if (oldRole.getId().equals("a353b250-e67b-47fd-b90a-dfa3aa87514d")
            	|| oldRole.getId().equals("5155ec46-0d91-48cd-bbf0-79f01d5f8f01")
            	|| oldRole.getId().equals("963b4d54-6ce0-400f-a383-ed0a7444f40c")
            	)
            {
            	roles.add(oldRole);
            }
        }
    	return roles;
    }

    /**
     * Validates the edit, then creates a new role or fetches the stored one through forUpdate. The
     * user and group sets are rebuilt from the kept members plus every referenced instance, and
     * both are always replaced. saveUser and saveGroup, by contrast, replace only lists marked as
     * changed. After the store, flagRolesUpdated is called and the role is reloaded. Any failure
     * after validation becomes SaveException.
     */
    private DataObject saveRole(TemporaryEditableAdminDataObject editedObject)
        throws SaveException,
            RoleExistsException, AdminException, ServiceAccountRoleException, UnmodifiablePropertyException, ValueNotSetException
    {
    	validateRole(editedObject);
        SecRole savingObject = (SecRole)editedObject.getInstanceObject();
        String name = (String)editedObject.get("name", null);
        String description = (String)editedObject.get("description", null);
        try
        {
            if(savingObject == null)
            {
                savingObject = getSecurityService().createRole(null, name, description, false);
            }
            else
            {
                savingObject = getSecurityService().forUpdate(savingObject);
            }
            Set<SecUser> users = CollectionFactory.getSet();
            Set<SecGroup> groups = CollectionFactory.getSet();
            
            // Kept members are read from the role's stored state, so they survive even when the
            // references leave them out.
            users.addAll(getHiddenUsers(savingObject.getSecUsers()));
            groups.addAll(getHiddenGroups(savingObject.getSecGroups()));
            
            // With no references child, the role keeps only its kept members, since both sets are
            // still replaced below.
            AdminDataObjectInterface references = (AdminDataObjectInterface)editedObject.get("references", null);
            if(references != null)
            {
                List<AdminDataObjectInterface> groupreferences = references.get("security_groups", null);
                if(groupreferences != null)
                {
                    for( AdminDataObjectInterface group : groupreferences)
                    {
                        groups.add((SecGroup)group.getInstanceObject());
                    }
                }
                List<AdminDataObjectInterface> userreferences = references.get("security_users", null);
                if(userreferences != null)
                {
                    for( AdminDataObjectInterface user : userreferences)
                    {
                        users.add((SecUser)user.getInstanceObject());
                    }
                }
            }
            savingObject.setSecGroups(groups);
            savingObject.setSecUsers(users);
            getSecurityService().storeRole(savingObject);
            getSecurityService().flagRolesUpdated();
            // The role is reloaded by name, which validateRole keeps fixed for stored roles, and
            // the reloaded copy is used to build the returned DataObject.
            savingObject = getSecurityService().findRoleByName(name);
            return getDataSource().createDataObject(savingObject, editedObject.getType());
        }
        catch (Exception e)
        {
            throw new SaveException(e);
        }
    }

    /**
     * Returns true only when the references' "security_groups" list holds a group with the one
     * fixed id tested here. Null references, a null list or no match give false. The result is
     * passed on as the privilege flag for password validation.
     */
    private boolean isPriviledged(AdminDataObjectInterface references){
    	if (references == null){
    		return false;
    	}
    	
    	List<AdminDataObjectInterface> groupreferences = references.get("security_groups", null);
    	if (groupreferences != null)
        {
            for (AdminDataObjectInterface gp : groupreferences)
            {
                if (((SecGroup) gp.getInstanceObject()).getId().equals("b81a1009-f122-44cb-80bb-51d209dd993c"))
                {
                   return true;
                }
            }
        }
    	
    	return false;
    }
    
    /**
     * Validates, then creates or updates the user. A new user gets its password at creation. A
     * stored user's password is changed separately, only when "password" is among the changed
     * properties. Group and role sets are replaced only for new users or when the references
     * object marks that list changed. The user is stored only when new or when "references"
     * changed, then reloaded by name.
     */
    private DataObject saveUser(TemporaryEditableAdminDataObject editedObject)
        throws SaveException,
            UnmodifiablePropertyException,
            ValueNotSetException,
            PasswordTooLongException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            PasswordNotMeetingComplexityLevel2Exception,
            PasswordNotMeetingComplexityLevel3Exception,
            UsernameEmptyOrNullException,
            UserNotFoundException,
            PasswordIdenticalException,
            PasswordTooShortException,
            PasswordSameAsUsernameException,
            PasswordInDictionaryException,
            PasswordRepSeqOfSameCharException,
            ExternalInternalMixedException, ServiceAccountGroupException, AdminException, ServiceAccountRoleException,
            ExternalInternalMixedException, UsernameTooLongException
    {
    	AdminDataObjectInterface references = (AdminDataObjectInterface)editedObject.get("references", null);
    	
    	// Computed once and passed to validateUser, so the password rules match the groups being
    	// assigned in this save.
    	boolean isPriviledged = isPriviledged(references);
    	
        validateUser(editedObject, isPriviledged);
        SecUser savingObject = (SecUser)editedObject.getInstanceObject();
        String userName = (String)editedObject.get("name", null);
        String password = (String)editedObject.get("password", null);
        Object value = editedObject.get("ask_change_pwd", null);
        // A missing "ask_change_pwd" means false; when set, it must be a Boolean or the cast
        // fails.
        boolean askChangePwd = value == null ? false : ( ( Boolean ) value ).booleanValue();
        boolean isPasswordChanged = false;
        boolean isNew = false;
        try
        {
            if (savingObject == null)
            {
                // The literal "MD5" is passed alongside the password here and again in
                // changeUserPassword below.
                savingObject = getSecurityService().createUser(null, userName, "MD5", password, false, false, false);
                isNew = true;
            }
            else
            {
            	// The name is checked again inside the try; the matching catch rethrows this
            	// exception unwrapped.
            	if(!userName.equals(savingObject.getName()))
            		throw new UnmodifiablePropertyException("name", "SecurityUser");
                savingObject = getSecurityService().forUpdate(savingObject);
                if(editedObject.getChangedProps().contains("password"))
                {
                	isPasswordChanged = true;
                }
            }
            Set<SecGroup> groups = CollectionFactory.getSet();
            Set<SecRole> roles = CollectionFactory.getSet();
            
            // Kept groups and roles come from the user's stored state and take effect only if the
            // matching list is applied below.
            groups.addAll(getHiddenGroups(savingObject.getSecGroups()));
            roles.addAll(getHiddenRoles(savingObject.getSecRoles()));
            
            if(references != null)
            {
                List<AdminDataObjectInterface> groupreferences = references.get("security_groups", null);
                if(groupreferences != null)
                {
                    for( AdminDataObjectInterface gp : groupreferences)
                    {
                        groups.add((SecGroup)gp.getInstanceObject());
                    }
                }
                List<AdminDataObjectInterface> rolereferences = references.get("security_roles", null);
                if(rolereferences != null)
                {
                    for( AdminDataObjectInterface role : rolereferences)
                    {
                        roles.add((SecRole)role.getInstanceObject());
                    }
                }
            }
            
            // The references object is cast to TemporaryEditableAdminDataObject so its own changed
            // properties can be read; a different implementation fails the cast and ends as
            // SaveException.
            if(isNew || (references != null && ((TemporaryEditableAdminDataObject)references).getChangedProps().contains("security_groups")))
            {
            	savingObject.setSecGroups(groups);
            }
            boolean shouldRoleUpdate = isNew || (references != null && ((TemporaryEditableAdminDataObject)references).getChangedProps().contains("security_roles"));
            if(shouldRoleUpdate)
            {
            	savingObject.setSecRoles(roles);
            }
            // The sets assigned above reach the service only when the user is new or "references"
            // is among the changed properties; flagRolesUpdated follows only when roles were
            // replaced.
            if(isNew || editedObject.getChangedProps().contains("references"))
            {
            	getSecurityService().storeUser(savingObject);
            	if(shouldRoleUpdate)
                {
                    getSecurityService().flagRolesUpdated();
                }
            }
            // Runs after the store. New users already got their password at creation, so
            // isPasswordChanged stays false for them.
            if(isPasswordChanged)
            {
            	getSecurityService().changeUserPassword(userName, "MD5", password);
            }
            // Reloaded after all writes. The DataObject is built from this copy before the
            // change-password request is made on it.
            savingObject = getSecurityService().findUserByName(userName);
            
            DataObject returnObject = getDataSource().createDataObject(savingObject, editedObject.getType()); 
            if(askChangePwd){
            	getSecurityService().askUserToChangePwdAtNextLogon(savingObject);
            }
            return returnObject;
        }
        catch (UnmodifiablePropertyException e)
        {
        	// The declared UnmodifiablePropertyException passes through unwrapped; every other
        	// failure in the try becomes SaveException.
        	throw e;
        }
        catch (Exception e)
        {
            throw new SaveException(e);
        }
    }

    /**
     * Validates, then creates or updates the group. Users and roles are each rebuilt from kept
     * members plus references. Each list is applied only when the group is new or the references
     * object marks it changed, so an unchanged list keeps its stored members. The group is stored
     * on every save, flagRolesUpdated runs only when roles were replaced, and the group is
     * reloaded by name.
     */
    private DataObject saveGroup(TemporaryEditableAdminDataObject editedObject)
        throws SaveException,
            ExternalInternalMixedException,
            ValueNotSetException,
            UnmodifiablePropertyException,
            AdminException, 
            ServiceAccountGroupException,
            UserUnmodifiableForExGroupException
            
    {
    	validateGroup(editedObject);
        SecGroup savingObject = (SecGroup)editedObject.getInstanceObject();
        String groupName =  (String)editedObject.get("name", null);
        String description = (String)editedObject.get("description", null);
        boolean isNew = false;
        try
        {
            if (savingObject == null)
            {
                savingObject = getSecurityService().createGroup(null, groupName, description, false);
                isNew = true;
            }
            else
            {
                savingObject = getSecurityService().forUpdate(savingObject);
            }
            AdminDataObjectInterface references = (AdminDataObjectInterface)editedObject.get("references", null);
            Set<SecUser> users = CollectionFactory.getSet();
            Set<SecRole> roles = CollectionFactory.getSet();
            
            users.addAll(getHiddenUsers(savingObject.getSecUsers()));
            roles.addAll(getHiddenRoles(savingObject.getSecRoles()));
            // Example: an edit that changed only "security_users" gives isUserUpdated true and
            // isRoleUpdated false, so the stored roles stay as they were.
            boolean isRoleUpdated = isNew || (references != null && ((TemporaryEditableAdminDataObject)references).getChangedProps().contains("security_roles"));
            boolean isUserUpdated = isNew || (references != null && ((TemporaryEditableAdminDataObject)references).getChangedProps().contains("security_users"));
            if (references != null)
            {
                List<AdminDataObjectInterface> userreferences = references.get("security_users", null);
                // References are gathered only for lists that will be applied; for any other list
                // the kept members collected above go unused.
                if (userreferences != null && isUserUpdated)
                {
                    for( AdminDataObjectInterface user : userreferences)
                    {
                        users.add((SecUser)user.getInstanceObject());
                    }
                }
                List<AdminDataObjectInterface> rolereferences = references.get("security_roles", null);
                if(rolereferences != null && isRoleUpdated)
                {
                    for( AdminDataObjectInterface role : rolereferences)
                    {
                        roles.add((SecRole)role.getInstanceObject());
                    }
                }
            }
            if (isUserUpdated)
            {
                savingObject.setSecUsers(users);
            }
            if (isRoleUpdated)
            {
                savingObject.setSecRoles(roles);
            }
            // Stored on every save, unlike saveUser, which stores only when the user is new or
            // "references" changed.
            getSecurityService().storeGroup(savingObject);
            if (isRoleUpdated)
            {
                getSecurityService().flagRolesUpdated();
            }
            // Reloaded by name, which validateGroup keeps fixed for stored groups, to build the
            // returned DataObject.
            savingObject = getSecurityService().findGroupByName(groupName);
            return getDataSource().createDataObject(savingObject, editedObject.getType());
        }
        catch (Exception e)
        {
            throw new SaveException(e);
        }
    }

}
