/*
 * Declares the resource-level counterpart of the object permission model: resources created with a
 * type name and int flags, access entries held per role or per user, and lookups of those entries
 * by composite key. Entries are set and read by names or by ids. Access checks cover the current
 * context or a named user, each taking the permission as an int value or as an action string.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.service.security.core.NitroResourcePermission;

import java.util.List;
import java.util.Set;

public interface ResourcePermissionManager {
	
	public abstract SecResource findResourceByName(String name);

	public abstract SecPermission findPermissionByPK(SecPermissionPK keyObject);

	public abstract SecUserResPermission findUserResPermissionByPK(SecUserResPermissionPK keyObject);

	public abstract SecResource findResourceById(String id);

	public abstract void storeResource(SecResource resource);
	
	/**
	 * Takes a set of roles, so a caller can pass the set from SecurityContextInfo.getCurrentRoles
	 * to gather the resource permissions that apply to those roles.
	 */
	public abstract List<NitroResourcePermission> getAllResPermsForRoles(Set<SecRole> roles);
	
	public abstract List<NitroResourcePermission> getResPermissions(Set<SecRole> roles, String resourceName);
	
	public abstract List<NitroResourcePermission> getResPermissionsById(String resourceId);

	/**
	 * Takes a resource name, unlike getResPermissionsById and the object-side
	 * getUsersWithAccessToObject, which take ids.
	 */
	public abstract List<SecUser> getUsersWithAccessToRes(String resourceName);

	public abstract List<SecRole> getRolesWithAccessToRes(String resourceName);

	public abstract List<SecResource> findAllResources();

	/**
	 * flags is a plain int with no constants declared here, and typeName names the resource type
	 * rather than giving an id.
	 */
	public abstract SecResource createResource(String resourceName, String description, String typeName, int flags);

	public abstract void setResAceByNames(String resourceName, String roleName, int permission, boolean allow, String inherit);

	public abstract void setResAceByIds(String resId, String roleId, int permission, boolean allow, String inherit);

	public abstract void setUserResAceByNames(String resourceName, String userName, int permission, boolean allow, String inherit);

	public abstract void setUserResAceByIds(String resId, String userId, int permission, boolean allow, String inherit);

	public abstract SecPermission getResAceByNames(String resourceName, String roleName);

	public abstract SecPermission getResAceByIds(String resId, String roleId);
	
	public abstract SecUserResPermission getUserResAceByNames(String resourceName, String userName);

	public abstract SecUserResPermission getUserResAceByIds(String resId, String userId);

	public abstract void deleteResource(SecResource resource);

	public abstract void storeResPermission(SecPermission resPermission);

	public abstract void deleteResPermission(SecPermission resPermission);

	public abstract void storeUserResPermission(SecUserResPermission userResPermission);

	public abstract void deleteUserResPermission(SecUserResPermission userResPermission);
	
	// Resource Security Functions
	public abstract boolean checkResourceAccess(String resourceName, String action);

	public abstract boolean checkResourceAccess(String resourceName, int permissionValue);

	/**
	 * Takes userName first and resourceName second, the opposite order from
	 * ObjectPermissionManager.checkObjAccessForUser; both are Strings, so swapped arguments still
	 * compile.
	 */
	public abstract boolean checkResAccessForUser(String userName, String resourceName, int permissionValue);

	public abstract boolean checkResAccessForUser(String userName, String resourceName, String action);
}
