/*
 * Declares the object-level access model: object types, named objects with an owner, and access
 * entries granted either to a role or directly to a user. Entries are written with the set*Ace
 * methods and read back with the get*Ace methods, each addressable by names or by ids. Store and
 * delete methods persist or remove the entry entities, and their composite key classes serve the
 * findBy PK lookups. Access checks exist for the current context and for a named user, each taking
 * the permission either as an int or by name.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.service.security.core.NitroResourcePermission;

import java.util.List;
import java.util.Set;

public interface ObjectPermissionManager {
	
	public abstract void storeObjectType(SecObjectType objectType);

	public abstract List<NitroResourcePermission> getAllObjPermsForRoles(Set<SecRole> roles);

	public abstract List<NitroResourcePermission> getObjPermissions(Set<SecRole> roles, String objectName);

	/**
	 * Looks up by object id, whereas the matching resource-side methods take a resource name.
	 */
	public abstract List<SecUser> getUsersWithAccessToObject(String objectId);

	public abstract List<SecRole> getRolesWithAccessToObject(String objectId);

	public abstract List<NitroResourcePermission> getObjPermissionsById(String objectId);

	public abstract List<SecObject> findAllObjects();

	public abstract SecObjectType findObjectTypeById(String id);

	public abstract SecObjectType findObjectTypeByName(String name);

	public abstract SecObject findObjectById(String id);

	public abstract SecObject findObjectByName(String objectName);

	public abstract SecObjectPermission findObjectPermissionByPK(SecObjectPermissionPK keyObject);

	public abstract SecUserObjPermission findUserObjPermissionByPK(SecUserObjPermissionPK keyObject);

	public abstract void storeObject(SecObject object);

	public abstract SecObject createObject(String objName, String description, String objTypeId, String ownerId);

	public abstract SecObjectType createObjectType(String typeName, String description);

	/**
	 * The four setter variants share one shape: target, grantee, an int permission, an allow or
	 * deny flag, and an inherit string; pass names only to the ByNames forms and entity ids only
	 * to the ByIds forms.
	 */
	public abstract void setObjAceByNames(String objName, String roleName, int permission, boolean allow, String inherit);

	public abstract void setObjAceByIds(String objId, String roleId, int permission, boolean allow, String inherit);

	public abstract void setUserObjAceByNames(String objName, String userName, int permission, boolean allow, String inherit);

	public abstract void setUserObjAceByIds(String objId, String userId, int permission, boolean allow, String inherit);

	public abstract SecObjectPermission getObjAceByNames(String objName, String roleName);

	public abstract SecObjectPermission getObjAceByIds(String objId, String roleId);

	public abstract SecUserObjPermission getUserObjAceByNames(String objName, String userName);

	public abstract SecUserObjPermission getUserObjAceByIds(String objId, String userId);

	public abstract void setObjectOwner(String objName) throws Exception;

	public abstract void deleteObject(SecObject object);

	public abstract void storeObjPermission(SecObjectPermission objectPermission);

	public abstract void deleteObjPermission(SecObjectPermission objectPermission);

	public abstract void storeUserObjPermission(SecUserObjPermission userObjPermission);

	public abstract void deleteUserObjPermission(SecUserObjPermission objectPermission);
	
	// Object Security Functions
	public boolean checkObjectAccess(String objectName, String permissionName);

	public abstract boolean checkObjectAccess(String objectName, int applicablePermission);

	/**
	 * Takes objectName before userName, the reverse of
	 * ResourcePermissionManager.checkResAccessForUser, which takes the user first; both are
	 * Strings, so swapped arguments still compile.
	 */
	public abstract boolean checkObjAccessForUser(String objectName, String userName, int applicablePermission);

	public abstract boolean checkObjAccessForUser(String objectName, String userName, String permissionName);

	public abstract boolean[] canReadWriteControl(String objectName);
}
