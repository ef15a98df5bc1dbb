/*
 * Declares the management interface of the security service: lookups, creation, storage and
 * deletion of users, groups, roles, resources, objects and their permission entries, plus access
 * checks, password and policy settings, LDAP and SecSmConfig settings, integration tokens and
 * deployment hooks. It extends AbstractNitrogenServiceMBean and DeploymentSupport, so implementers
 * carry those contracts as well. Permission entries are addressed either by composite key objects
 * or by pairs of names or ids, and several lookups come in a plain and a NoCache form. Change
 * listeners are registered per NitroSecurityService.DataCategory, and the notify methods report
 * one id string under one category.
 */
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
import com.raldaro.nitro.service.security.siteminder.SecSmConfig;
import com.raldaro.nitro.service.sl.interfaces.security.IGroupSearchCriteria;

import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NitroSecurityServiceMBean extends AbstractNitrogenServiceMBean, DeploymentSupport {

	//========================================================================
	// Service methods
	//========================================================================
	
	public boolean isServiceReady();
	
	//========================================================================
	// Group/User methods
	//========================================================================
	
	public List<SecGroupRoleMatch> matchRoleByGroup(String roleName);
	
	

	public void storeUserAlias(String userid, String alias);

	/**
	 * Group and role links take entity objects rather than ids, so callers first obtain them
	 * through the find or create methods.
	 */
	public void addGroupToUser(SecUser secUser, SecGroup existingGroup);

	public void addRoleToUser(SecUser user, SecRole role);

	public void addRoleToGroup(SecGroup secGroup, SecRole secRole);

	public SecRole findRoleByName(String roleName);
	
	/**
	 * Same signature as findRoleByName; this plain-and-NoCache pairing repeats for the permission
	 * lookups below, and invalidateCache takes no argument, so it names no single entry.
	 */
	public SecRole findRoleByNameNoCache(String roleName);
	
	public void invalidateCache();

	public SecRole findRoleById(String roleid);

	public void storeRole(SecRole secRole);

	public SecUserAlias findUserAlias(String alias);

	public SecGroup findGroupByName(String groupName);  
	
	public SecGroup findGroupByNameIgnoreCase(String groupName);

	public SecGroup findGroupById(String groupid);

	public void storeGroup(SecGroup secGroup);

	/**
	 * A nesting is found by two names, parent first and then child, matching the
	 * parent-then-subgroup order of createGroupNesting.
	 */
	public SecGroupNesting findGroupNestingById(String parentGroupName, String childGroupName);

	public void storeGroupNesting(SecGroupNesting secGroupNesting);

	public SecUser findUserByName(String username);
	
	public SecUser findUserByNameIgnoreCase(String username);
	
	/**
	 * Extends the one-argument overload with two flags, lookupGroups and skipNitroRealmVariations,
	 * which the shorter form leaves to the implementation.
	 */
	public SecUser findUserByNameIgnoreCase(String username, boolean lookupGroups, boolean skipNitroRealmVariations) ;

	public Set<String> getAllParentGroupIds(Set<SecGroup> groupSet);
	
	/**
	 * The maxDepth overloads bound how far the walk goes, while the forms without it take no
	 * limit; both return group ids as strings rather than SecGroup objects.
	 */
	public Set<String> getAllParentGroupIds(Set<SecGroup> groupSet, int maxDepth);

	public Set<String> getAllChildGroupIds(Set<SecGroup> groupSet);

	public Set<String> getAllChildGroupIds(Set<SecGroup> groupSet, int maxDepth);

	/**
	 * Roles are looked up by user id here, but users are looked up by role name in
	 * getAllUsersForRole, so the two keys differ.
	 */
	public List<SecRole> getAllRolesForUser(String userId);

	public List<SecUser> getAllUsersForRole(String roleName);

	public SecUser findUserById(String userid);

	public void storeUser(SecUser secUser);

	public void storeUserFast(SecUser secUser);

	//========================================================================
	// Resource/Object methods
	//========================================================================

	public SecResource findResourceByName(String resName);

	public SecResource findResourceById(String resid);

	public void storeResource(SecResource secResource);

	public void storeObjectType(SecObjectType objectType);

	/**
	 * Each of these returns a NitroResourcePermission list; the role-set forms take a Set of
	 * SecRole and the ById forms a single id string.
	 */
	public List<NitroResourcePermission> getAllResPermsForRoles(Set<SecRole> groupsRoles);

	public List<NitroResourcePermission> getResPermissions(Set<SecRole> groupRoles, String rName);

	public List<NitroResourcePermission> getResPermissionsById(String rid);

	/**
	 * Resource access lookups key on an id string, while their object counterparts
	 * getUsersWithAccessToObject and getRolesWithAccessToObject key on an object name.
	 */
	public List<SecUser> getUsersWithAccessToRes(String rid);

	public List<SecRole> getRolesWithAccessToRes(String rid);

	public List<NitroResourcePermission> getAllObjPermsForRoles(Set<SecRole> groupsRoles);
	
	public List<NitroResourcePermission> getObjPermissions(Set<SecRole> groupRoles, String rName);

	public List<SecUser> getUsersWithAccessToObject(String objName);

	public List<SecRole> getRolesWithAccessToObject(String objName);

	public List<NitroResourcePermission> getObjPermissionsById(String id);

	public List<SecXAttributeValue> getXAttributes(String attributeName);
	
	/**
	 * Takes an int index next to the name, so one attribute name can carry several values, as the
	 * List returned by getXAttributes also allows.
	 */
	public SecXAttributeValue getXAttribute(String attributeName, int index);

	//========================================================================
	// Finder methods
	//========================================================================
	
	public List<SecGroup> findAllGroups();
	

	/**
	 * Returns List<?>, so the element type is unknown to the compiler and callers must cast each
	 * element; the finder is chosen by a name string at run time.
	 */
	public List<?> runFinder(String finderName);

	public List<SecUser> findAllUsers();

	public List<SecRole> findAllRoles();

	public List<SecResource> findAllResources();

	public List<SecObject> findAllObjects();

	/**
	 * Unlike the other finders, this returns a Map of String to String rather than entity objects.
	 */
	public Map<String,String> findAllUserAliases();
	
	//========================================================================
	// Lookup methods
	//========================================================================

	
	public SecObjectType findObjectTypeById(String id);
	
	public SecObjectType findObjectTypeByName(String name);
	


	public SecObject findObjectById(String id);

	public SecObject findObjectByName(String objName);
	
	
	
	public SecPermission findPermissionByPK(SecPermissionPK id);
	
	public SecPermission findPermissionByPKNoCache(SecPermissionPK id);
	
	
	/**
	 * Each composite key pairs two entities; SecUserResPermissionPK, for instance, holds a SecUser
	 * and a SecResource, and its equals needs both halves non-null and equal.
	 */
	public SecUserResPermission findUserResPermissionByPK(SecUserResPermissionPK pk);
	
	public SecUserResPermission findUserResPermissionByPKNoCache(SecUserResPermissionPK pk);
	
	
	public SecObjectPermission findObjectPermissionByPK(SecObjectPermissionPK pk);
	
	public SecObjectPermission findObjectPermissionByPKNoCache(SecObjectPermissionPK pk);
	
	
	/**
	 * A SecUserObjPermission found here hashes exactly as its key does, since its base class
	 * returns getId().hashCode().
	 */
	public SecUserObjPermission findUserObjPermissionByPK(SecUserObjPermissionPK pk);
	
	public SecUserObjPermission findUserObjPermissionByPKNoCache(SecUserObjPermissionPK pk);
	
	
	public void storeObject(SecObject secObject);

	/**
	 * Create methods take uuids and descriptive strings supplied by the caller; createObject links
	 * to its type through objectTypeUuid, a plain string.
	 */
	public SecObject createObject(String objUuid, String objName, String objDesc, String objectTypeUuid);

	public SecObjectType createObjectType(String otUuid, String otDesc);

	/**
	 * lockUsn is an int here, while getLastUsn and setLastUsn use long.
	 */
	public SecResource createResource(String resUuid, String resName, String resDesc, int lockUsn);

	/**
	 * Three booleans follow the strings, isLocked, isForeign and passwordExpires in that order, so
	 * swapping them still compiles.
	 */
	public SecUser createUser(String userid, String username, String userdesc, String password, boolean isLocked, boolean isForeign, boolean passwordExpires);

	public void changeUserPassword(String username, String oldPassword, String newPassword);

	public void validateUserPassword(String username, String password);

	/**
	 * Takes only the password and a flag, with no user name, unlike validateUserPassword above.
	 */
	public void validatePassword(String password, boolean changeOwnPassword);
	
	public boolean isChangingOwnPassword();
	
	public void changeOwnPassword(String username, String oldPassword, String newPassword);
	
	// ----------------------------------------------------------------------

	public void addDataChangeListerner(NitroSecurityService.DataCategory category, ISecDataListener l);

	/**
	 * Removal, like adding, names a category alongside the listener.
	 */
	public void removeDataChangeListerner(NitroSecurityService.DataCategory category, ISecDataListener l);

	/**
	 * The three notify methods differ only in the kind of change, and each carries one id string
	 * under one category.
	 */
	public void notifyDataAdded(NitroSecurityService.DataCategory category, String id);

	public void notifyDataRemoved(NitroSecurityService.DataCategory category, String id);

	public void notifyDataModified(NitroSecurityService.DataCategory category, String id);

	// ----------------------------------------------------------------------;

	public String getCNFromDN(String dn);

	public SecGroup importExternalGroup(String gname);
	
	/**
	 * createGroup and createRole share one shape: a name, a uuid, a class string and an
	 * assignDefaultPermissions flag.
	 */
	public SecGroup createGroup(String gname, String guuid, String groupClass, boolean assignDefaultPermissions);

	public SecGroupNesting createGroupNesting(SecGroup parentGroup, SecGroup subGroup);

	public SecRole createRole(String gname, String uuid, String groupClass, boolean assignDefaultPermissions); 

	/**
	 * ACE setters come in ByNames and ByIds pairs with the same trailing arguments: an int access
	 * mask, an allowed flag and a description.
	 */
	public void setResAceByNames(String resName, String groupName, int accessMask, boolean accessAllowed, String description);

	public void setResAceByIds(String resource_uuid, String group_uuid, int accessMask, boolean accessAllowed, String description);

	public void setObjAceByNames(String objName, String groupName, int accessMask, boolean accessAllowed, String description);

	public void setObjAceByIds(String object_uuid, String business_uuid, int accessMask, boolean accessAllowed, String description);

	/**
	 * User ACEs put the user first and the resource or object second, the reverse of the
	 * resource-first and object-first order of the group ACE setters above.
	 */
	public void setUserResAceByNames(String userName, String resName, int accessMask, boolean accessAllowed, String description);
	
	public void setUserResAceByIds(String user_uuid, String resource_uuid, int accessMask, boolean accessAllowed, String description);
	
	public void setUserObjAceByNames(String userName, String objName, int accessMask, boolean accessAllowed, String description);
	
	public void setUserObjAceByIds(String user_uuid, String object_uuid, int accessMask, boolean accessAllowed, String description);
	
	/**
	 * Getters keep the setters' key order and return the stored entity: SecPermission for group
	 * resource entries and SecObjectPermission for group object entries.
	 */
	public SecPermission getResAceByNames(String resName, String groupName);
	
	public SecPermission getResAceByIds(String resource_uuid, String group_uuid);
	
	public SecObjectPermission getObjAceByNames(String objName, String groupName);
	
	public SecObjectPermission getObjAceByIds(String object_uuid, String group_uuid);
	
	public SecUserResPermission getUserResAceByNames(String userName, String resName);
	
	public SecUserResPermission getUserResAceByIds(String user_uuid, String resource_uuid);
	
	public SecUserObjPermission getUserObjAceByNames(String userName, String objName);
	
	public SecUserObjPermission getUserObjAceByIds(String user_uuid, String object_uuid);
	
	/**
	 * Declares throws Exception, so every caller must catch or rethrow a checked exception.
	 */
	public void setObjectOwner(String serviceGUID) throws Exception;

	public void deleteObject(SecObject secObjectToRem);

	public void deleteResource(SecResource secResource);

	public void deleteUser(SecUser secUser);
	
	public void disableUser(SecUser secUser);
	
	public void askUserToChangePwdAtNextLogon(SecUser secUser);

	/**
	 * These take a SecUser entity, while unlockUserByName offers the same unlock by name.
	 */
	public void unlockUser(SecUser user);
	
	public void unlockUserByName(String username);

	public void deleteGroup(SecGroup secGroup);

	public void deleteGroupNesting(SecGroupNesting secGroupNestingToRem);

	public void deleteRole(SecRole secRole);

	/**
	 * Each permission kind has its own store and delete pair, taking the entity itself.
	 */
	public void storeResPermission(SecPermission secPermission);

	public void deleteResPermission(SecPermission secPermission);

	public void storeUserResPermission(SecUserResPermission permission);
	
	public void deleteUserResPermission(SecUserResPermission permission);

	public void storeObjPermission(SecObjectPermission secObjectPermission);
	
	public void deleteObjPermission(SecObjectPermission secObjectPermission);

	public void storeUserObjPermission(SecUserObjPermission secUserObjPermission);
	
	public void deleteUserObjPermission(SecUserObjPermission secUserObjPermission);

	<T> T forUpdate(T modelObj);

	/**
	 * These take no user argument, so they answer for whatever principal the implementation treats
	 * as current.
	 */
	public Set<SecRole> getCurrentRoles();

	public Set<SecGroup> getCurrentGroups();

	public SecUser getCurrentPrincipal();

    /**
     * Access checks come in int and String forms of the requested access; getObjectAccessMask
     * returns an int rather than a boolean.
     */
    public boolean checkResourceAccess(String resName, String requestedAccessStr);

	public boolean checkResourceAccess(String resName, int requestedAccess);
	
	/**
	 * The ForUser variants take a user name first, then the resource or object name, then the
	 * requested access.
	 */
	public boolean checkResAccessForUser(String userName, String resName, int requestedAccess);

	public boolean checkResAccessForUser(String userName, String resName, String requestedAccessStr);
	
	public boolean checkObjectAccess(String objName, String requestedAccessStr);
	
	public int getObjectAccessMask(String objName, int requestedAccess);
	
	public boolean checkObjectAccess(String objName, int accessPerm) ;	
	
	public boolean checkObjAccessForUser(String userName, String objName, int requestedAccess);
	
	public boolean checkObjAccessForUser(String userName, String objName, String requestedAccessStr);
	
	//########################################################################
	// Ldap-related
	//########################################################################

	public String getDefaultDomainName();
	
	public SecJaasSource findDefaultLdapSource();
	
	public void storeLdapSource(SecJaasSource secJaasSource);
	
	public void storeLdapConfig(SecJaasLdapConfig ldapConfig);
	
	public void storeSmConfig(SecSmConfig smConfig);
	
	/**
	 * These LDAP searches declare throws Exception; searchScope is an int, and the booleans toggle
	 * bind-key use and wildcard matching.
	 */
	public List<String> searchExternalUsers(String pattern, int searchScope, boolean useBindKey, boolean useWildcard) throws Exception;
	
	public List<String> searchExternalGroups(String pattern, int searchScope, boolean useWildcard) throws Exception;
	
	/**
	 * Takes an IGroupSearchCriteria object instead of a pattern and scope.
	 */
	public List<String> findExternalGroups(IGroupSearchCriteria criteria) throws Exception;	
	
	public SecJaasLdapConfig findLdapConfigById(String ldapConfigId);
	
	public SecSmConfig findDefaultSmConfig();
	
	// --------------------------------------------------------------------

	public boolean isLdapAuthLicensed();

	/**
	 * Import and export both take a path string and return nothing.
	 */
	public void importLdapConfig(String path);
	
	public void exportLdapConfig(String path);
	
	// --------------------------------------------------------------------

	public boolean isUserPwdExpiringSoon(SecUser secUser);
	
	public String getDefHashAlg();
	
	/**
	 * The password history size and the bad-logon limit are returned as short, unlike the int
	 * length limits further down.
	 */
	public short getPwdHistSize();
	
	public short getMaxBadLogons();
	
	/**
	 * Policies are addressed by name with string values, and getSecPolicyDefaultValue takes the
	 * same key, so a stored value can be compared with its default.
	 */
	public void setSecPolicyValue(String policyName, String policyVal);
	
	public String getSecPolicyValue(String policyName);
	
	public String getSecPolicyDefaultValue(String policyName);
	
	public void loadSecurityPolicy();
	
	public void removeSecIntegToken(String securityIntegToken);
	
	/**
	 * Token methods pass the token as a string; retrieveSecIntegToken returns a SecToken object,
	 * while retrieveSecIntegTokenStr returns a string.
	 */
	public String doesSecIntegTokenImplyRole(String securityIntegToken, String roleName);
	
	public SecToken retrieveSecIntegToken();
	
	public String retrieveSecIntegTokenStr();
	
	public String validateSecIntegToken(String securityIntegToken);
	
	// --------------------------------------------------------------------

	public long getLastUsn();
	
	/**
	 * Under JMX standard MBean naming, getLastUsn and setLastUsn together expose a read-write long
	 * LastUsn attribute.
	 */
	public void setLastUsn(long usn);
	
	public void flagRolesUpdated();
	
	// --------------------------------------------------------------------
	
	public Integer getNumberOfUsers();

	/**
	 * Length limits are plain ints, and no setters for them are declared here.
	 */
	public int getMaxPasswordLength();

	public int getMaxUsernameLength();

	public int getMaxGroupNameLength();

	public int getMaxRoleNameLength();
	
	
	/**
	 * Takes a JNDI key string, the same kind of name that the cache methods of
	 * SecurityIntegrationAdapter take.
	 */
	public void flushUserAuthCache(String jndiKey);
	
	// --------------------------------------------------------------------

	public String getBindKeyNameFromDN(String username);

	// --------------------------------------------------------------------
	// Deployment
	// --------------------------------------------------------------------

	public void deployObject(Object deployable, String name, String type, String source) throws DeploymentSupportException;

	/**
	 * Same parameters as deployObject: the deployable plus name, type and source strings; every
	 * deployment method here may throw DeploymentSupportException.
	 */
	public void forceDeployObject(Object deployable, String name, String type, String source) throws DeploymentSupportException;

	public void importObject(Object deployable, String source) throws DeploymentSupportException;

	public void undeployObject(Object deployable, String name, String type, String source, boolean clean) throws DeploymentSupportException;

	/**
	 * Drops the clean flag that undeployObject takes; importObject, above, needs only the
	 * deployable and its source.
	 */
	public void undeployObjectClean(Object deployable, String name, String type, String source) throws DeploymentSupportException;

	// --------------------------------------------------------------------

	public int getAclCacheSize();

	/**
	 * Together with getAclCacheSize, this forms a read-write int AclCacheSize attribute under JMX
	 * standard MBean naming.
	 */
	public void setAclCacheSize(int size);

	/**
	 * Takes a Principal and an untyped credential; SecurityIntegrationAdapter.isValid takes the
	 * same two plus a Subject.
	 */
	public boolean isValid(Principal principal, Object credential);

}
