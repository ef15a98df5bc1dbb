/*
 * Declares the security service contract: finding, creating, storing and deleting users, aliases,
 * groups and their nestings, roles, resources, objects and object types, plus access-control
 * entries that tie a right to a resource or object with an allow mask. Further methods check
 * access, manage password and lockout policy, LDAP and JAAS sources, and a listener scheme keyed
 * by NitroSecurityService.DataCategory. Several changes to users, groups, roles, nestings, object
 * permissions and LDAP config carry SecAudit; none of the resource or resource-permission changes
 * do.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecGroupRoleMatch;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecJaasSource;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.service.security.auth.SecXAttributeValue;
import com.raldaro.nitro.service.security.core.ISecDataListener;
import com.raldaro.nitro.service.security.core.NitroResourcePermission;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.aop.SecAudit;

import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ISecurityService {
	/**
	 * Readiness flag callers can check before relying on the lookups below.
	 */
	public boolean isServiceReady();
	public List<SecGroupRoleMatch> matchRoleByGroup(String groupId);
	/**
	 * Takes plain names, not entities, and carries no SecAudit annotation.
	 */
	public void storeUserAlias(String userName, String aliasName);
	/**
	 * Membership links take both entities rather than IDs; this one and the two role links below
	 * are audited.
	 */
	@SecAudit
	public void addGroupToUser(SecUser user, SecGroup group);
	@SecAudit
	public void addRoleToUser(SecUser user, SecRole role);
	@SecAudit
	public void addRoleToGroup(SecGroup group, SecRole role);
	/**
	 * Lookups come as a by-name and by-ID pair; the same pattern repeats for groups, users,
	 * resources, objects and object types.
	 */
	public SecRole findRoleByName(String name);
	public SecRole findRoleById(String id);
	@SecAudit
	public void storeRole(SecRole role);
	public SecUserAlias findUserAlias(String alias);
	public SecGroup findGroupByName(String name);
	/**
	 * Case-insensitive counterpart of findGroupByName; users get the same pair.
	 */
	public SecGroup findGroupByNameIgnoreCase(String name);
	public SecGroup findGroupById(String id);
	@SecAudit
	public void storeGroup(SecGroup group);
	/**
	 * A nesting is identified by the parent and child group IDs together, parent first.
	 */
	public SecGroupNesting findGroupNestingById(String parentGroupId, String childGroupId);
	@SecAudit
	public void storeGroupNesting(SecGroupNesting groupAndChild);
	public SecUser findUserByName(String name);
	public SecUser findUserByNameIgnoreCase(String name);
	/**
	 * Takes group entities and returns only IDs; the overload adds an int level limit
	 * (parentLevel).
	 */
	public Set<String> getAllParentGroupIds(Set<SecGroup> allGroups);
	public Set<String> getAllParentGroupIds(Set<SecGroup> allGroups, int parentLevel);
	/**
	 * Child-side counterpart of the parent lookups, again with an int level limit overload
	 * (heritageLevels).
	 */
	public Set<String> getAllChildGroupIds(Set<SecGroup> allGroups);
	public Set<String> getAllChildGroupIds(Set<SecGroup> allGroups, int heritageLevels);
	/**
	 * Takes a user ID string, not a SecUser.
	 */
	public List<SecRole> getAllRolesForUser(String userId);
	public SecUser findUserById(String id);
	@SecAudit
	public void storeUser(SecUser user);
	public SecResource findResourceByName(String name);
	public SecResource findResourceById(String id);
	public void storeResource(SecResource res);
	public void storeObjectType(SecObjectType objectType);
	
	/**
	 * Permission queries return NitroResourcePermission for both resources and objects; the
	 * for-roles variants take a set of SecRole entities.
	 */
	public List<NitroResourcePermission> getAllResPermsForRoles(Set<SecRole> roles);
	/**
	 * Filters by a role set and one resource name; getObjPermissions does the same for objects.
	 */
	public List<NitroResourcePermission> getResPermissions(Set<SecRole> currentRoles, String resourceName);
	public List<NitroResourcePermission> getResPermissionsById(String resourceId);
	/**
	 * Reverse lookups from a resource name string to the users or roles holding access to it.
	 */
	public List<SecUser> getUsersWithAccessToRes(String resource);
	public List<SecRole> getRolesWithAccessToRes(String resource);	
  public List<NitroResourcePermission> getAllObjPermsForRoles(Set<SecRole> roles);
	public List<NitroResourcePermission> getObjPermissions(Set<SecRole> currentRoles, String objectName);
	public List<SecUser> getUsersWithAccessToObject(String object);
	public List<SecRole> getRolesWithAccessToObject(String object);
	public List<NitroResourcePermission> getObjPermissionsById(String objectId);
	/**
	 * Extended attribute values of an object, either all of them or one addressed by an int slot
	 * (xSlot).
	 */
	public List<SecXAttributeValue> getXAttributes(String objectId);
	public SecXAttributeValue getXAttribute(String objectId, int xSlot);
	public List<SecGroup> findAllGroups();
	public List<SecUser> findAllUsers();
	public List<SecRole> findAllRoles();
	public List<SecResource> findAllResources();
  public List<SecObject> findAllObjects();

	/**
	 * Aliases come back as a String-to-String map rather than SecUserAlias entities.
	 */
	public Map<String, String> findAllUserAliases();
	
	public SecObjectType findObjectTypeById(String id);
	public SecObjectType findObjectTypeByName(String name);
	/**
	 * The caller supplies the ID here, unlike createObject, which takes a name, type ID,
	 * description and parent ID.
	 */
	public SecObjectType createObjectType(String id, String objTypeName);
	public SecObject findObjectById(String id);
	public SecObject findObjectByName(String name);
	/**
	 * Entries are fetched by a composite key class per permission kind: resource, user-resource,
	 * object and user-object.
	 */
	public SecPermission findPermissionByPK(SecPermissionPK pk);
	public SecUserResPermission findUserResPermissionByPK(SecUserResPermissionPK pk);
	public SecObjectPermission findObjectPermissionByPK(SecObjectPermissionPK pk);
	public SecUserObjPermission findUserObjPermissionByPK(SecUserObjPermissionPK pk);
	
	public void storeObject(SecObject object);
	/**
	 * Objects link to their type and parent by ID strings; resources instead carry a signature and
	 * an int behavior.
	 */
	public SecObject createObject(String name, String typeId, String desc, String parentId);
	public SecResource createResource(String name, String description, String signature, int behavior);
	/**
	 * The password arrives as a String parameter alongside local, admin and noPermsNeeded flags.
	 */
	@SecAudit
	public SecUser createUser(String name, String password, String email, String phone, boolean localUser, boolean admin, boolean noPermsNeeded);
	/**
	 * Both audited password changes share one shape, user name then old and new password;
	 * changeOwnPassword below is the other.
	 */
	@SecAudit
	public void changeUserPassword(String userName, String oldPwd, String newPassword);
	/**
	 * Validation returns void, so a rejected password can only reach the caller as a thrown
	 * exception.
	 */
	public void validateUserPassword(String password, String userId);
	public void validatePassword(String password, boolean alphaNumRequired);
	@SecAudit
	public void changeOwnPassword(String userName, String oldPwd, String newPwd);
	/**
	 * Groups take name, description, email and a mutable flag; roles below take an orgId and an
	 * admin flag.
	 */
	@SecAudit
	public SecGroup createGroup(String name, String description, String email, boolean mutable);
	@SecAudit
	public SecGroupNesting createGroupNesting(SecGroup parent, SecGroup child);
	@SecAudit
	public SecRole createRole(String name, String description, String orgId, boolean admin);
	
	/**
	 * ACE setters come in four kinds (resource, object, user-resource, user-object), each by names
	 * or by IDs, all taking an int allowMask, an allowAllChild flag and a permission name or ID;
	 * only the object and user-object ones are audited.
	 */
	public void setResAceByNames(String rightName, String resName, int allowMask, boolean allowAllChild, String permName);
	public void setResAceByIds(String rightId, String resId, int allowMask, boolean allowAllChild, String permId);
	@SecAudit
	public void setObjAceByNames(String rightName, String objName, int allowMask, boolean allowAllChild, String permName);
	@SecAudit
	public void setObjAceByIds(String rightId, String objId, int allowMask, boolean allowAllChild, String permId);
	public void setUserResAceByNames(String rightName, String resName, int allowMask, boolean allowAllChild, String permName);
	public void setUserResAceByIds(String rightId, String resId, int allowMask, boolean allowAllChild, String permId);
	@SecAudit
	public void setUserObjAceByNames(String rightName, String objName, int allowMask, boolean allowAllChild, String permName);
	@SecAudit
	public void setUserObjAceByIds(String rightId, String objId, int allowMask, boolean allowAllChild, String permId);
	/**
	 * Matching getters return the entry for a right and a target, with the same names-or-IDs
	 * split.
	 */
	public SecPermission getResAceByNames(String rightName, String resName);
	public SecPermission getResAceByIds(String rightId, String resId);
	public SecObjectPermission getObjAceByNames(String rightName, String objName);
	public SecObjectPermission getObjAceByIds(String rightId, String objId);
	public SecUserResPermission getUserResAceByNames(String rightName, String resName);
	public SecUserResPermission getUserResAceByIds(String rightId, String resId);
	public SecUserObjPermission getUserObjAceByNames(String rightName, String objName);
	public SecUserObjPermission getUserObjAceByIds(String rightId, String objId);
  /**
   * Takes only a user ID and declares a checked Exception.
   */
  public void setObjectOwner(String userId) throws Exception;
  
	/**
	 * Deletes take entities, not IDs; audited for users, groups, nestings and roles, but not
	 * objects or resources.
	 */
	public void deleteObject(SecObject object);
	public void deleteResource(SecResource object);
	@SecAudit
	public void deleteUser(SecUser user);
	
	/**
	 * Account-state changes (disable, forced password change, unlock) and group hide/show carry no
	 * SecAudit annotation.
	 */
	public void disableUser(SecUser user);
	public void askUserToChangePwdAtNextLogon(SecUser user);
	public void unlockUser(SecUser user);
	@SecAudit
	public void deleteGroup(SecGroup group);
	@SecAudit
	public void deleteGroupNesting(SecGroupNesting groupAndChild);
	@SecAudit
	public void deleteRole(SecRole role);
	public void hideGroup(SecGroup group);
	public void showGroup(SecGroup group);
	public void storeResPermission(SecPermission permission);
	public void deleteResPermission(SecPermission permission);
	public void storeUserResPermission(SecUserResPermission userPermission);
	public void deleteUserResPermission(SecUserResPermission userPermission);
	@SecAudit
	public void storeObjPermission(SecObjectPermission permission);
	@SecAudit
	public void deleteObjPermission(SecObjectPermission permission);
	@SecAudit
	public void storeUserObjPermission(SecUserObjPermission userPermission);
	@SecAudit
	public void deleteUserObjPermission(SecUserObjPermission userPermission);		
	public Set<SecRole> getCurrentRoles();
	public SecUser getCurrentPrincipal();
	/**
	 * Overloaded on the second argument: a role name String or an int access mask.
	 */
	public boolean checkResourceAccess(String resName, String roleName);
	public boolean checkResourceAccess(String resName, int accessMask);	
	/**
	 * User-level checks take a permission name and a target, then either an int mask or a String
	 * (perGroup here, permGroup for objects).
	 */
	public boolean checkResAccessForUser(String permName, String resName, int accessMask);
	public boolean checkResAccessForUser(String permName, String resName, String perGroup);
	public boolean checkObjectAccess(String objName, String roleName);
	public boolean checkObjectAccess(String objName, int accessMask);	
	public boolean checkObjAccessForUser(String permName, String objName, int accessMask);
	public boolean checkObjAccessForUser(String permName, String objName, String permGroup);
	public String getDefaultDomainName();
	/**
	 * LDAP sources and configs are stored separately; only storeLdapConfig is audited.
	 */
	public SecJaasSource findDefaultLdapSource();
	public void storeLdapSource(SecJaasSource source);
	@SecAudit
	public void storeLdapConfig(SecJaasLdapConfig config);
  /**
   * External searches cap results with an int maxResults and declare a checked Exception; the user
   * search adds an activeOnly flag.
   */
  public List<String> searchExternalUsers(String searchPattern, int maxResults, boolean activeOnly, boolean allAttributes) throws Exception;
	public List<String> searchExternalGroups(String searchPattern, int maxResults, boolean allAttributes) throws Exception;

	public SecJaasLdapConfig findLdapConfigById(String id);
	/**
	 * Policy accessors: history size and bad-logon limit are short, while the max length getters
	 * further down return int.
	 */
	public boolean isUserPwdExpiringSoon(SecUser user);
	public String getDefHashAlg();
	public short getPwdHistSize();
	public short getMaxBadLogons();
	/**
	 * Policy values are plain strings keyed by policy name, with a separate default lookup.
	 */
	public void setSecPolicyValue(String policyName, String policyValue);
	public String getSecPolicyValue(String policyName);
	public String getSecPolicyDefaultValue(String policyName);
	public void loadSecurityPolicy();
	public long getLastUpdatedTime();
	public void setLastUpdatedTime(long lastUpdatedTime);
	public void flagRolesUpdated();
  /**
   * Listener and notify methods accept any DataCategory despite parameter names such as roles,
   * resources, users and groups.
   */
  public void addDataChangeListerner(NitroSecurityService.DataCategory roles, ISecDataListener iSecDataListener);
  public void removeDataChangeListerner(NitroSecurityService.DataCategory roles, ISecDataListener iSecDataListener);
  /**
   * Each notify call reports an added, modified or removed entry by category and ID string.
   */
  public void notifyDataAdded(NitroSecurityService.DataCategory resources, String id);
  public void notifyDataModified(NitroSecurityService.DataCategory users, String id);
  public void notifyDataRemoved(NitroSecurityService.DataCategory groups, String id);
  public boolean isLdapAuthLicensed();
	public int getActiveUserCount();
	public int getNumberOfUsers();
	public int getMaxPasswordLength();
	public int getMaxUsernameLength();
	public int getMaxRoleNameLength();	
	public int getMaxGroupNameLength();
	public void flushUserAuthCache(String userId);
	public String getBindKeyNameFromDN(String ldapDnStr);
	public boolean isLdapServiceAvailableAt(String urlStr) throws Exception;
	public boolean[] canReadWriteControl(String resName);
	/**
	 * Generic: returns the same type it is given.
	 */
	public <T> T forUpdate(T entity);
	/**
	 * A second store path for users that, unlike storeUser, carries no SecAudit annotation.
	 */
	public void storeUserFast(SecUser user);
  public void exportLdapConfig(String ldapDomainId);
  public void importLdapConfig(String ldapConfigFile);
  /**
   * Takes a principal plus an untyped credentials Object and answers with a boolean.
   */
  public boolean isValid(Principal principal, Object credentials);
  /**
   * Tokens travel as Strings; doesSecIntegTokenImplyRole also returns a String, not a boolean.
   */
  public String validateSecIntegToken(String roleId);
  public String retrieveSecIntegTokenStr();
  public String doesSecIntegTokenImplyRole(String token, String candidateRoleName);
}
