package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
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
import com.raldaro.nitro.service.security.integ.SecToken;

import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Management interface of the security service, covering users, groups, roles, resources, objects
 * and their permissions, password policy and integration tokens. It also takes part in deployment
 * through DeploymentSupport.
 */
public interface NitroSecurityServiceMBean extends AbstractNitrogenServiceMBean, DeploymentSupport {

	boolean isServiceReady();

	/***********************************************
	 *                                             *
	 *                     ROLES                   *
	 *                                             *
	 ***********************************************/

	/**
	 * Get the roles that the specified group is mapped to
	 * 
	 * @param name
	 *            - group Name
	 * @return
	 */
	public List<SecGroupRoleMatch> matchRoleByGroup(String name);

	/**
	 *  Adds a user to the alias table. This is not an insert or update
	 *  of the user table, just the adding of a list of special words
	 *  that point at a particular user (since this object has a one-2-many
	 *  relation to the user table)
	 * @param aName - alias name
	 * @param uid - user id
	 */
	public void storeUserAlias(String aName, String uid);

	/**
	 * Adds/updates a group to a user
	 * 
	 * @param currObj
	 * @param currRole
	 */
	public void addGroupToUser(SecUser currObj, SecGroup currRole);

	/**
	 * Adds/updates a role to a user
	 * 
	 * @param currObj
	 * @param currRole
	 */
	public void addRoleToUser(SecUser currObj, SecRole currRole);

	/**
	 * Adds/updates a role to a group
	 * 
	 * @param currObj
	 * @param currRole
	 */
	public void addRoleToGroup(SecGroup currObj, SecRole currRole);

	/**
	 * Find the role by name. This implementation maintains the caches.
	 * 
	 * @param name
	 * @return
	 */
	public SecRole findRoleByName(String name);

	/**
	 * Find the role by name, never looking at the cache.
	 * 
	 * @param name
	 * @return
	 */
	public SecRole findRoleByNameNoCache(String name);
	/**
	 * Clears the cached lookups, so later find calls read from the DB again. The NoCache finders
	 * skip the cache without clearing it.
	 */
	public void invalidateCache();

	/**
	 * Just returns the indicated role.
	 * 
	 * @param id
	 * @return
	 */
	public SecRole findRoleById(String id);

	/**
	 * Store the indicated role in the DB
	 * 
	 * @param r
	 */
	public void storeRole(SecRole r);

	/**
	 *  Finds a user alias record. Does not modify a user
	 * @param alias - name by which the user is known
	 * @return
	 */
	public SecUserAlias findUserAlias(String alias);

	/**
	 * Find a group by name
	 * 
	 * @param name
	 * @return
	 */
	public SecGroup findGroupByName(String name);
	
	/**
	 * Find a group by name regardless of case
	 * 
	 * @param name
	 * @return
	 */
	public SecGroup findGroupByNameIgnoreCase(String name);

	/**
	 * Find the group by ID
	 * 
	 * @param gid
	 * @return
	 */
	public SecGroup findGroupById(String gid);

	/**
	 * Stores/Updates the group in the DB.
	 * 
	 * @param g
	 */
	public void storeGroup(SecGroup g);

	/**
	 * Finds a group nesting by its IDs.
	 * 
	 * @param parentId
	 * @param childId
	 * @return
	 */
	public SecGroupNesting findGroupNestingById(String parentId, String childId);

	/**
	 * Stores a group nesting in the DB.
	 * 
	 * @param gn
	 */
	public void storeGroupNesting(SecGroupNesting gn);

	/**
	 * Find the user by the user name or alias. This implementation looks at the
	 * cache first.
	 * 
	 * @param name
	 *            - user name or alias
	 * @return
	 */
	public SecUser findUserByName(String name);

	/**
	 * Find the user by the user name or alias, regardless of case. This
	 * implementation looks at the cache first.
	 * 
	 * @param name
	 *            - user name or alias
	 * @return
	 */
	public SecUser findUserByNameIgnoreCase(String name);
	
	/**
	 * Find the user by the user name or alias, regardless of case.
	 * 
	 * @param name
	 *            - user name or alias
	 * @param bUseCache
	 * @param bCheckEnabled
	 * @return
	 */
	public SecUser findUserByNameIgnoreCase(String name, boolean bUseCache, boolean bCheckEnabled);

	/**
	 * Get all the parent groups ids of this group. The method can handle nested
	 * groups.
	 * 
	 * @param childGroups
	 *            - <code>Set</code> of child LDAP Groups for whom the parent
	 *            LDAP Group names are to be returned.
	 * 
	 * @return All the parent groups ids of the group passed into the method
	 */
	public Set<String> getAllParentGroupIds(Set<SecGroup> childGroups);
	/**
	 * Same as the one-argument form, but level is the nesting depth the walk starts from when
	 * following parent links.
	 */
	public Set<String> getAllParentGroupIds(Set<SecGroup> childGroups, int level);

	/**
	 * Get all the child groups ids of this group. The method can handle nested
	 * groups.
	 * 
	 * @param childGroups
	 * @return All the Group Unique id of the group passed into the method
	 */	
	public Set<String> getAllChildGroupIds(Set<SecGroup> childGroups);
	/**
	 * Same as the one-argument form, but level is the nesting depth the walk starts from when
	 * following child links.
	 */
	public Set<String> getAllChildGroupIds(Set<SecGroup> childGroups, int level);

	/**
	 * Returns the roles held by the named user.
	 */
	public List<SecRole> getAllRolesForUser(String userName);

	/**
	 * Find the user by the user ID
	 * 
	 * @param id
	 * @return
	 */
	public SecUser findUserById(String id);

	/**
	 * Store the user object...this could be expensive...requires multiple db
	 * calls...use storeUserFast if you only need to update one attribute.
	 * 
	 * @param u
	 */
	public void storeUser(SecUser u);
	
	/**
	 * If you are only changing attributes of the user that are not tracked by
	 * this service, just one DB call will be executed. If you modify many
	 * attributes, use the standard storeUser() method.
	 * 
	 * @param u
	 */	
	public void storeUserFast(SecUser u);

	/***********************************************
	 *                                             *
	 *                    RESOURCES                *
	 *                                             *
	 ***********************************************/

	public SecResource findResourceByName(String name);

	public SecResource findResourceById(String resid);

	public void storeResource(SecResource r);

	public void storeObjectType(SecObjectType ot);

	public List<NitroResourcePermission> getAllResPermsForRoles(Set<SecRole> roles);

	public List<NitroResourcePermission> getResPermissions(Set<SecRole> roles, String res);

	public List<NitroResourcePermission> getResPermissionsById(String id);

	public List<SecUser> getUsersWithAccessToRes(String id);

	public List<SecRole> getRolesWithAccessToRes(String id);

	public List<NitroResourcePermission> getAllObjPermsForRoles(Set<SecRole> roles);

	public List<NitroResourcePermission> getObjPermissions(Set<SecRole> roles, String obj);

	public List<SecUser> getUsersWithAccessToObject(String obj);

	public List<SecRole> getRolesWithAccessToObject(String obj);

	public List<NitroResourcePermission> getObjPermissionsById(String objId);

	public List<SecXAttributeValue> getXAttributes(String id);

	public SecXAttributeValue getXAttribute(String id, int index);

	public List<SecGroup> findAllGroups();

	/**
	 * Runs a query string against the store. The element type is not fixed, so callers must cast
	 * each element themselves.
	 */
	public List<?> runFinder(String oql);

	public List<SecUser> findAllUsers();

	public List<SecRole> findAllRoles();

	public List<SecResource> findAllResources();

	public List<SecObject> findAllObjects();

	public Map<String,String> findAllUserAliases();

	public SecObjectType findObjectTypeById(String otid);

	public SecObjectType findObjectTypeByName(String otname);

	public SecObject findObjectById(String objId);

	public SecObject findObjectByName(String objName);

	public SecPermission findPermissionByPK(SecPermissionPK id);
	/**
	 * Same lookup as findPermissionByPK, but the cache is bypassed.
	 */
	public SecPermission findPermissionByPKNoCache(SecPermissionPK id);

	public SecUserResPermission findUserResPermissionByPK(SecUserResPermissionPK id);
	public SecUserResPermission findUserResPermissionByPKNoCache(SecUserResPermissionPK id);

	public SecObjectPermission findObjectPermissionByPK(SecObjectPermissionPK id);
	public SecObjectPermission findObjectPermissionByPKNoCache(SecObjectPermissionPK id);

	public SecUserObjPermission findUserObjPermissionByPK(SecUserObjPermissionPK id);
	public SecUserObjPermission findUserObjPermissionByPKNoCache(SecUserObjPermissionPK id);

	public void storeObject(SecObject o);

	/***********************************************
	 * 
	 * @param objectName
	 *            The name of the object.
	 * @param objectPrefix
	 *            The prefix of the object.
	 * @param typeName
	 *            The Object Type name that indicates what type of object we are
	 *            creating.
	 * @param instanceCreatorName
	 *            The Object Instance owner.
	 * @return
	 ***********************************************/
	public SecObject createObject(String objectName, String objectPrefix,
			String typeName, String instanceCreatorName);

	public SecObjectType createObjectType(String typeName, String typeDescription);

	/**
	 * urlProtList is passed through as an int together with the acts string that names the allowed
	 * actions.
	 */
	public SecResource createResource(String resourceName, String resourcePrefix, String acts, int urlProtList);

	public SecUser createUser(
			String name,
			String pwd, 
			String fName, 
			String lName,
			boolean isEnabled,
			boolean canChangePwd, 
			boolean bMustChangePwdAtNextLogon
	);

	public void changeUserPassword(String userName, String oldPwd, String newPwd);

	/**
	 * This method verifies if the password is valid or not
	 * 
	 * @param userName
	 *            - user name
	 * @param pwd
	 *            - user password
	 */
	public void validateUserPassword(String userName, String pwd);

	/**
	 * Validates the password against the policy.
	 * 
	 * @param pwd
	 * @param isPrivileged
	 */
	public void validatePassword(String pwd, boolean isPrivileged);

	public boolean isChangingOwnPassword();

	public void changeOwnPassword(String oldPwd, String newPwd, String verifyPwd);

	/**
	 * The method name is spelled "Listerner" and callers must use it as written. Listeners are
	 * registered per data category.
	 */
	public void addDataChangeListerner(NitroSecurityService.DataCategory category, ISecDataListener listener);
	
	public void removeDataChangeListerner(NitroSecurityService.DataCategory category, ISecDataListener listener);
	
	public void notifyDataAdded(NitroSecurityService.DataCategory category, String id);
	
	public void notifyDataRemoved(NitroSecurityService.DataCategory category, String id);
	
	public void notifyDataModified(NitroSecurityService.DataCategory category, String id);	

	public SecGroup createGroup(String groupName, String groupPrefix, String groupDesc,
			boolean isEnabled);

	public SecGroupNesting createGroupNesting(SecGroup parentGroup, SecGroup childGroup);

	public SecRole createRole(String roleName, String rolePrefix, String roleDesc, boolean isEnabled);

	/**
	 * The mask is the access bits granted to the role on the resource. The ById form takes IDs
	 * where this form takes names.
	 */
	public void setResAceByNames(String resName, String roleName, int mask, boolean canRead, String sql);

	public void setResAceByIds(String resId, String roleId, int mask, boolean canRead, String sql);

	public void setObjAceByNames(String objName, String roleName, int mask, boolean canRead, String sql);

	public void setObjAceByIds(String objId, String roleId, int mask, boolean canRead, String sql);

	public void setUserResAceByNames(String resName, String userName, int mask, boolean canRead, String sql);

	public void setUserResAceByIds(String resId, String userId, int mask, boolean canRead, String sql);

	public void setUserObjAceByNames(String objName, String userName, int mask, boolean canRead, String sql);

	public void setUserObjAceByIds(String objId, String userId, int mask, boolean canRead, String sql);

	public SecPermission getResAceByNames(String resName, String roleName);

	public SecPermission getResAceByIds(String resId, String roleId);

	public SecObjectPermission getObjAceByNames(String objName, String roleName);
	public SecObjectPermission getObjAceByIds(String objId, String roleId);
	public SecUserResPermission getUserResAceByNames(String resName, String userName);
	public SecUserResPermission getUserResAceByIds(String resId, String userId);
	public SecUserObjPermission getUserObjAceByNames(String objName, String userName);
	public SecUserObjPermission getUserObjAceByIds(String objId, String userId);

	/**
	 * Declared to throw any checked exception, so callers must handle Exception.
	 */
	public void setObjectOwner(String objectName) throws Exception;

	public void deleteObject(SecObject currObj);
	public void deleteResource(SecResource currRes);

	public void deleteUser(SecUser currObj);

	public void disableUser(SecUser currObj);
	
	public void askUserToChangePwdAtNextLogon(SecUser user);

	public void unlockUser(SecUser user);
	
	public void unlockUserByName(String userName);	

	public void deleteGroup(SecGroup currObj);

	public void deleteGroupNesting(SecGroupNesting currObj);

	public void deleteRole(SecRole currObj);

	public void storeResPermission(SecPermission perm);

	public void deleteResPermission(SecPermission perm);

	public void storeUserResPermission(SecUserResPermission perm);

	public void deleteUserResPermission(SecUserResPermission perm);

	public void storeObjPermission(SecObjectPermission perm);

	public void deleteObjPermission(SecObjectPermission perm);

	public void storeUserObjPermission(SecUserObjPermission perm);

	public void deleteUserObjPermission(SecUserObjPermission perm);

	/***********************************************
	 * 
	 * @param obj
	 *            The object that you want to modify, then
	 *            make modifications, then save it.
	 * @return
	 ***********************************************/
	public <T> T forUpdate(T obj);

	/***********************************************
	 * 
	 * @return
	 ***********************************************/
	public Set<SecRole> getCurrentRoles();

	/***********************************************
	 * 
	 * @return
	 ***********************************************/
	public SecUser getCurrentPrincipal();

	/**
	 * Does the current logged in user have access to the named resource with
	 * the named access?
	 */
	public boolean checkResourceAccess(String resourceid, String access);

	/**
	 * Numeric form of the access check: reqAccess is a bit mask, where the String form takes named
	 * access letters.
	 */
	public boolean checkResourceAccess(String resourceid, int reqAccess);
	
    public boolean checkResAccessForUser(String userid, String resourceid, int reqAccess);
    public boolean checkResAccessForUser(String userid, String resourceid, String access);

	/**
	 * 
	 * @param objectid
	 * @param access
	 *            Linux - style where execute is x
	 * @return
	 ***********************************************/
	public boolean checkObjectAccess(String objectid, String access);

	/**
	 * Returns the caller's access bits on the object, with maxAcs passed in as the upper limit.
	 */
	public int getObjectAccessMask(String objectid, int maxAcs);

	public boolean checkObjectAccess(String objectid, int reqAccess);

	public boolean checkObjAccessForUser(String userid, String objectid, int reqAccess);
	public boolean checkObjAccessForUser(String userid, String objectid, String access);

	public String getDefaultDomainName();

	/***********************************************
	 * 
	 * @return
	 ***********************************************/
	public SecJaasSource findDefaultLdapSource();

	public void storeLdapSource(SecJaasSource source);

	public void storeLdapConfig(SecJaasLdapConfig config);

	/**
	 * Searches the external directory. limit caps the result count, and useGC picks whether a
	 * global catalog is searched.
	 */
	public List<String> searchExternalUsers(String filter, int limit, boolean enabledOnly, boolean useGC) throws Exception;

	public List<String> searchExternalGroups(String filter, int limit, boolean useGC) throws Exception;

	public SecJaasLdapConfig findLdapConfigById(String name);

	public boolean isLdapAuthLicensed();

	public void importLdapConfig(String configId);

	public void exportLdapConfig(String configId);

	public boolean isUserPwdExpiringSoon(SecUser user);

	/*=======================================================
	 * General security policy parameters
	 *======================================================*/
	
	public String getDefHashAlg();
    public short getPwdHistSize();
    public short getMaxBadLogons();

	/**
	 * Save a security policy parameter. If a non-standard (non nitro) 
	 * security policy parameter is stored then both parameter and value
	 * must be supplied.
	 *  
	 * @param key - security policy parameter name: must be either one of
	 * the standard policy parameter names, or a non-standard one with a 
	 * non null (meaningful) value.
	 * @param value - value of the security policy parameter: must be non-null
	 * for non-standard parameter name.
	 */
	public void setSecPolicyValue(String key, String value);
	/**
	 * Get a security policy parameter value. If security policy entry
	 * not found in DB then standard parameter default value is returned.
	 * If the policy parameter is non-standard then its default value
	 * is required.
	 * @param key
	 * @return
	 */
	public String getSecPolicyValue(String key);
	/**
	 * Get the default value for a standard security policy parameter.
	 * Return null for non-standard parameters.
	 * @param key - security policy parameter name
	 * @return
	 */
	public String getSecPolicyDefaultValue(String key);

	/**
	 * Apply security policies to internal parameters.
	 * 
	 */
	public void loadSecurityPolicy();

	/*================================================================
	 * Security integration API does do the following:
	 *   - validate a token
	 *   - remove a token
	 *   - verify if a role is implied by a token
	 *   
	 *================================================================*/
	
    public void removeSecIntegToken(String token);
    /**
     * Returns a String result rather than a boolean, so callers must read its value to learn
     * whether the token implies the role.
     */
    public String doesSecIntegTokenImplyRole(String token, String roleName);
 	public SecToken retrieveSecIntegToken();
	public String retrieveSecIntegTokenStr();
    public String validateSecIntegToken(String token);

	/*======================================================
	 * Monitoring methods
	 *=================================================*/
    public Integer getNumberOfUsers();
    
	/*=======================================================
	 * Methods exposed for 1-d baselining
	 *======================================================*/
	public long getLastUsn();
	/**
	 * Stores the update sequence number that has been applied, for baselining.
	 */
	public void setLastUsn(long appliedUsn);
	public void flagRolesUpdated();
	
	
	/*==================================
	 * Security Entities  Limits
	 *================================*/
	public int getMaxPasswordLength();
	public int getMaxUsernameLength();
	public int getMaxGroupNameLength();
	public int getMaxRoleNameLength();

	/**
	 * Drops the cached authentication data for the user with this key.
	 */
	public void flushUserAuthCache(String userKey);

	/*************************************************************
	 * Retrieves the actual key name (CN part of the DN) from 
	 * a distinguished name.
	 * E.g. value returned for
	 *    CN=ACE_010101,OU=General,OU=Groups,OU=Company,DC=example,DC=com
	 *    is 
	 *    ACE_010101
	 * @param dn
	 * @return CN part of the DN
	 *************************************************************/
	public String getBindKeyNameFromDN(String dn);

	@Override
	public void deployObject(Object obj, String deploymentName, String digest, String path) throws DeploymentSupportException;

	@Override
	public void forceDeployObject(Object obj, String deploymentName, String digest, String path) throws DeploymentSupportException;

	@Override
	public void importObject(Object obj, String typeName) throws DeploymentSupportException;

	@Override
	public void undeployObject(Object obj, String objectName, String objectVersion, String typeName, boolean bDeleteData) throws DeploymentSupportException;

	@Override
	public void undeployObjectClean(Object obj, String objectName, String objectVersion, String typeName)
			throws DeploymentSupportException;

	/**
	 * Size of the access-control cache. The setter changes it at runtime.
	 */
	public int getAclCacheSize();
	public void setAclCacheSize(int cacheSize);

	/**
	 * Checks whether the caller principal is allowed on the given secured object.
	 */
	public boolean isValid(Principal caller, Object securedObject);


}
