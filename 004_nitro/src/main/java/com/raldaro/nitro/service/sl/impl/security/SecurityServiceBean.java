/*
 * Puts an ISecurityService front on an injected NitroSecurityServiceMBean. Most methods pass their
 * arguments straight to the MBean and return its result. A few methods check the data first. The
 * store, add, create, delete and disable paths for users, groups and roles throw
 * SecurityException, or IllegalArgumentException in createUser, when a change would break the
 * fixed links between built-in ids. The same happens when a change would put anyone into the
 * service-account group or role, change the members of an external group, or remove a privileged,
 * service or built-in entry. The findAll methods take fixed ids and reserved names out of the
 * lists the service returns, and object permission masks that have bit 0x2 without 0x4 gain 0x4
 * before they are saved.
 */
package com.raldaro.nitro.service.sl.impl.security;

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
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.ObjectLocator;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.security.Principal;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.SessionFactory;

/**
 * The fixed id strings are written inline in each check instead of being shared constants.
 * Changing which entry counts as built-in means editing every method that repeats that id:
 * storeRole, storeGroup, storeUser, the add methods and the findAll filters.
 */
public class SecurityServiceBean
  implements ISecurityService
{
  /**
   * Backing service that nearly every method uses. None of them checks it for null, so
   * setSecurityServiceMBean has to run before any call that reads it.
   */
  protected NitroSecurityServiceMBean mSecurityService;
  protected SessionFactory mHibernateSessionFactory;
  
  public void setHibernateSessionFactory(SessionFactory hibernateSessionFactory)
  {
    this.mHibernateSessionFactory = hibernateSessionFactory;
  }
  
  public NitroSecurityServiceMBean getSecurityServiceMBean()
  {
    return this.mSecurityService;
  }
  
  public void setSecurityServiceMBean(NitroSecurityServiceMBean secService)
  {
    this.mSecurityService = secService;
  }
  
  /**
   * Readiness comes entirely from the MBean; nothing in this bean caches or overrides it.
   */
  public boolean isServiceReady()
  {
    return this.mSecurityService.isServiceReady();
  }
  
  public List<SecGroupRoleMatch> matchRoleByGroup(String groupname)
  {
    return this.mSecurityService.matchRoleByGroup(groupname);
  }
  
  public void storeUserAlias(String username, String useralias)
  {
    this.mSecurityService.storeUserAlias(username, useralias);
  }
  
  /**
   * Only one group id is refused here, the one the message calls the service account group; any
   * other group, built-in or not, goes straight to the service. The test is a case-sensitive
   * String.equals on the group's id, so the group and its id must be non-null.
   */
  public void addGroupToUser(SecUser user, SecGroup group)
  {
    if (group.getId().equals("de448713-9409-4993-92e6-db3cdc486cb0")) {
      throw new SecurityException("Users can not be a member of service account group.");
    }
    this.mSecurityService.addGroupToUser(user, group);
  }
  
  /**
   * Rejects the single service-account role id named in the message. The same id is refused by
   * addRoleToGroup, storeRole and storeUser, and findAllRoles hides it. Together these keep that
   * role off every user and group however it is assigned.
   */
  public void addRoleToUser(SecUser user, SecRole role)
  {
    if (role.getId().equals("a353b250-e67b-47fd-b90a-dfa3aa87514d")) {
      throw new SecurityException("Users can not have service account role.");
    }
    this.mSecurityService.addRoleToUser(user, role);
  }
  
  /**
   * Same service-account role ban as addRoleToUser, applied to groups, so the role cannot reach a
   * user through group membership either.
   */
  public void addRoleToGroup(SecGroup group, SecRole role)
  {
    if (role.getId().equals("a353b250-e67b-47fd-b90a-dfa3aa87514d")) {
      throw new SecurityException("Groups can not have service account role.");
    }
    this.mSecurityService.addRoleToGroup(group, role);
  }
  
  public SecRole findRoleByName(String roleName)
  {
    return this.mSecurityService.findRoleByName(roleName);
  }
  
  /**
   * storeGroup and storeUser call this for each fixed role they check, so one store can trigger
   * several lookups through the service.
   */
  public SecRole findRoleById(String roleId)
  {
    return this.mSecurityService.findRoleById(roleId);
  }
  
  /**
   * Runs three checks in order. The two fixed administrative role ids must still list the fixed
   * administrators group. The fixed security-administration role id must still list its own fixed
   * group. The service-account role id is refused whatever it contains. Each required group is
   * looked up again with findGroupById, and the test relies on the group type's equals. Example:
   * storing the security-administration role with an empty group set fails the second check, while
   * an ordinary role skips all three.
   */
  public void storeRole(SecRole role)
  {
    if (((role.getId().equals("6a7cd3f3-e369-4c67-b9f6-3689f866b1a3")) || (role.getId().equals("3ba37895-b224-407d-a034-e6c70826565d"))) && (!role.getSecGroups().contains(findGroupById("403d9826-099c-45c4-ae97-a03781de487a")))) {
      throw new SecurityException("The Foglight Administrators group should always be associated with the built-in administrative roles.");
    }
    if ((role.getId().equals("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f")) && (!role.getSecGroups().contains(findGroupById("b81a1009-f122-44cb-80bb-51d209dd993c")))) {
      throw new SecurityException("The Foglight Security Administrators group should always be associated with the built-in security administrative roles.");
    }
    // This test runs last, but its id matches neither earlier id, so the order never changes which
    // error a caller sees.
    if (role.getId().equals("a353b250-e67b-47fd-b90a-dfa3aa87514d")) {
      throw new SecurityException("Service account role can not be modified.");
    }
    this.mSecurityService.storeRole(role);
  }
  
  public SecUserAlias findUserAlias(String useralias)
  {
    return this.mSecurityService.findUserAlias(useralias);
  }
  
  public SecGroup findGroupByName(String groupName)
  {
    return this.mSecurityService.findGroupByName(groupName);
  }
  
  public SecGroup findGroupByNameIgnoreCase(String groupName)
  {
    return this.mSecurityService.findGroupByNameIgnoreCase(groupName);
  }
  
  /**
   * storeRole, storeGroup and storeUser call this for every fixed group they test, so one store
   * can trigger several lookups through the service.
   */
  public SecGroup findGroupById(String groupId)
  {
    return this.mSecurityService.findGroupById(groupId);
  }
  
  /**
   * Validates before any write. The built-in user id must stay in both fixed administrator groups,
   * and each of those groups must keep its fixed roles. The service-account group may not be
   * stored at all. An external group is stored only if its members are unchanged. One of the two
   * storeGroup calls runs only after every test passes, so no write is issued from here when a
   * check fails.
   */
  public void storeGroup(SecGroup group)
  {
    if ((group.getId().equals("403d9826-099c-45c4-ae97-a03781de487a")) && (!group.getSecUsers().contains(findUserById("c700c557-07cb-4a5b-b67b-1efa8a8bcc9e")))) {
      throw new SecurityException("The user, foglight, should always be a member of the built-in administrator groups.");
    }
    if ((group.getId().equals("b81a1009-f122-44cb-80bb-51d209dd993c")) && (!group.getSecUsers().contains(findUserById("c700c557-07cb-4a5b-b67b-1efa8a8bcc9e")))) {
      throw new SecurityException("The user, foglight, should always be a member of the built-in administrator groups.");
    }
    // The first administrators group needs both administrative roles; missing either one throws.
    if ((group.getId().equals("403d9826-099c-45c4-ae97-a03781de487a")) && 
      ((!group.getSecRoles().contains(findRoleById("6a7cd3f3-e369-4c67-b9f6-3689f866b1a3"))) || (!group.getSecRoles().contains(findRoleById("3ba37895-b224-407d-a034-e6c70826565d")))))
    {
      throw new SecurityException("The Foglight Administrators group should always be associated with the built-in administrative roles.");
    }
    if ((group.getId().equals("b81a1009-f122-44cb-80bb-51d209dd993c")) && (!group.getSecRoles().contains(findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f")))) {
      throw new SecurityException("The Foglight Security Administrators group should always be associated with the built-in security administrative roles.");
    }
    if (group.getId().equals("de448713-9409-4993-92e6-db3cdc486cb0")) {
      throw new SecurityException("Service account group can not be modified.");
    }
    // Internal groups are stored with no membership checks beyond the ones above.
    if (!group.isExternal())
    {
      this.mSecurityService.storeGroup(group);
    }
    else
    {
      // Every member of an external group must itself be external; one internal user fails the
      // whole store.
      Set<SecUser> users = group.getSecUsers();
      for (SecUser u : users)
      {
        if (!u.isExternal()) {
          throw new SecurityException("External group can not contain internal users.");
        }
      }
      // Compares the members with the stored copy. Equal sizes plus every new member found in the
      // old set means both sets hold the same users under the user type's equals, so an addition,
      // a removal or a swap fails. Example: old {a, b} and new {a, c} have equal size but c is not
      // in old, so it throws; new {a} fails on size.
      SecGroup oldGroup = findGroupById(group.getId());
      Set<SecUser> oldUsers = oldGroup.getSecUsers();
      if (oldUsers.size() != users.size()) {
        throw new SecurityException("The users of an external group can not change.");
      }
      for (SecUser u : users) {
        if (!oldUsers.contains(u)) {
          throw new SecurityException("The users of an external group can not change.");
        }
      }
      this.mSecurityService.storeGroup(group);
    }
  }
  
  public SecGroupNesting findGroupNestingById(String groupId, String superGroupId)
  {
    return this.mSecurityService.findGroupNestingById(groupId, superGroupId);
  }
  
  public void storeGroupNesting(SecGroupNesting groupNesting)
  {
    this.mSecurityService.storeGroupNesting(groupNesting);
  }
  
  public SecUser findUserByName(String userName)
  {
    return this.mSecurityService.findUserByName(userName);
  }
  
  /**
   * createUser does its duplicate-name check through the MBean's own case-insensitive lookup
   * rather than through this method.
   */
  public SecUser findUserByNameIgnoreCase(String userName)
  {
    return this.mSecurityService.findUserByNameIgnoreCase(userName);
  }
  
  public Set<String> getAllParentGroupIds(Set<SecGroup> groups)
  {
    return this.mSecurityService.getAllParentGroupIds(groups);
  }
  
  public List<SecRole> getAllRolesForUser(String username)
  {
    return this.mSecurityService.getAllRolesForUser(username);
  }
  
  public SecUser findUserById(String userId)
  {
    return this.mSecurityService.findUserById(userId);
  }
  
  /**
   * The built-in user id must stay in both fixed administrator groups. Every user, that one
   * included, is then refused if its groups contain the service-account group or its roles contain
   * the service-account role. These rules match addGroupToUser and addRoleToUser, so they hold
   * whether membership changes one link at a time or by storing the whole user.
   */
  public void storeUser(SecUser user)
  {
    if ((user.getId().equals("c700c557-07cb-4a5b-b67b-1efa8a8bcc9e")) && 
      ((!user.getSecGroups().contains(findGroupById("403d9826-099c-45c4-ae97-a03781de487a"))) || (!user.getSecGroups().contains(findGroupById("b81a1009-f122-44cb-80bb-51d209dd993c")))))
    {
      throw new SecurityException("The user, foglight, should always be a member of the built-in administrator groups.");
    }
    if (user.getSecGroups().contains(findGroupById("de448713-9409-4993-92e6-db3cdc486cb0"))) {
      throw new SecurityException("Users can not be a member of service account group.");
    }
    if (user.getSecRoles().contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d"))) {
      throw new SecurityException("Users can not have service account role.");
    }
    this.mSecurityService.storeUser(user);
  }
  
  public SecResource findResourceByName(String resName)
  {
    return this.mSecurityService.findResourceByName(resName);
  }
  
  public SecResource findResourceById(String resId)
  {
    return this.mSecurityService.findResourceById(resId);
  }
  
  public void storeResource(SecResource res)
  {
    this.mSecurityService.storeResource(res);
  }
  
  public List<NitroResourcePermission> getAllResPermsForRoles(Set<SecRole> roles)
  {
    return this.mSecurityService.getAllResPermsForRoles(roles);
  }
  
  public List<NitroResourcePermission> getResPermissions(Set<SecRole> roles, String resId)
  {
    return this.mSecurityService.getResPermissions(roles, resId);
  }
  
  public List<NitroResourcePermission> getResPermissionsById(String resId)
  {
    return this.mSecurityService.getResPermissionsById(resId);
  }
  
  public List<NitroResourcePermission> getAllObjPermsForRoles(Set<SecRole> roles)
  {
    return this.mSecurityService.getAllObjPermsForRoles(roles);
  }
  
  public List<NitroResourcePermission> getObjPermissions(Set<SecRole> roles, String objId)
  {
    return this.mSecurityService.getObjPermissions(roles, objId);
  }
  
  public List<NitroResourcePermission> getObjPermissionsById(String objId)
  {
    return this.mSecurityService.getObjPermissionsById(objId);
  }
  
  public List<SecXAttributeValue> getXAttributes(String uuid)
  {
    return this.mSecurityService.getXAttributes(uuid);
  }
  
  public SecXAttributeValue getXAttribute(String uuid, int attrIndex)
  {
    return this.mSecurityService.getXAttribute(uuid, attrIndex);
  }
  
  /**
   * Takes two fixed group ids out of the list before returning it. The first is the
   * service-account group refused by the add and store methods. Removal goes through the
   * ListIterator so elements can be deleted while walking without ConcurrentModificationException.
   * The list the service returns must therefore be modifiable, or remove throws
   * UnsupportedOperationException.
   */
  public List<SecGroup> findAllGroups()
  {
    List<SecGroup> groups = this.mSecurityService.findAllGroups();
    ListIterator<SecGroup> liter = groups.listIterator();
    while (liter.hasNext())
    {
      SecGroup g = liter.next();
      if ((g.getId().equals("de448713-9409-4993-92e6-db3cdc486cb0")) || (g.getId().equals("4f044b0b-adc7-464b-9ff5-f93590ec0792"))) {
        liter.remove();
      }
    }
    return groups;
  }
  
  /**
   * Drops service users and every user whose name both starts and ends with two underscores. This
   * is the reserved pattern that createUser refuses and getActiveUserCount skips. Example:
   * "__sys__" is removed, while "__sys" and "sys__" stay. The bare name "__" matches both tests
   * and is removed too.
   */
  public List<SecUser> findAllUsers()
  {
    List<SecUser> users = this.mSecurityService.findAllUsers();
    ListIterator<SecUser> liter = users.listIterator();
    while (liter.hasNext())
    {
      SecUser u = liter.next();
      if ((u.isService()) || ((u.getName().startsWith("__")) && (u.getName().endsWith("__")))) {
        liter.remove();
      }
    }
    return users;
  }
  
  /**
   * Hides three fixed role ids. The first is the service-account role blocked by the add and store
   * methods; the other two appear nowhere else in this class.
   */
  public List<SecRole> findAllRoles()
  {
    List<SecRole> roles = this.mSecurityService.findAllRoles();
    ListIterator<SecRole> liter = roles.listIterator();
    while (liter.hasNext())
    {
      SecRole r = liter.next();
      if ((r.getId().equals("a353b250-e67b-47fd-b90a-dfa3aa87514d")) || (r.getId().equals("5155ec46-0d91-48cd-bbf0-79f01d5f8f01")) || (r.getId().equals("963b4d54-6ce0-400f-a383-ed0a7444f40c"))) {
        liter.remove();
      }
    }
    return roles;
  }
  
  public List<SecResource> findAllResources()
  {
    return this.mSecurityService.findAllResources();
  }
  
  public List<SecObject> findAllObjects()
  {
    return this.mSecurityService.findAllObjects();
  }
  
  public Map<String, String> findAllUserAliases()
  {
    return this.mSecurityService.findAllUserAliases();
  }
  
  public SecObjectType findObjectTypeById(String objTypeId)
  {
    return this.mSecurityService.findObjectTypeById(objTypeId);
  }
  
  public SecObjectType findObjectTypeByName(String objTypeName)
  {
    return this.mSecurityService.findObjectTypeByName(objTypeName);
  }
  
  public SecObjectType createObjectType(String id, String objTypeName)
  {
    return this.mSecurityService.createObjectType(id, objTypeName);
  }
  
  /**
   * Fills in the display name from ObjectLocator on every successful lookup; a null result from
   * the service is returned as is without asking the locator. The locator's name replaces whatever
   * name the object carried.
   */
  public SecObject findObjectById(String objId)
  {
    SecObject secObj = this.mSecurityService.findObjectById(objId);
    if (secObj != null)
    {
      String objName = ObjectLocator.getInstance().getObjectName(objId);
      secObj.setObjName(objName);
    }
    return secObj;
  }
  
  /**
   * Unlike findObjectById, no name is fetched from ObjectLocator here, so the object comes back
   * exactly as the service gives it.
   */
  public SecObject findObjectByName(String objName)
  {
    return this.mSecurityService.findObjectByName(objName);
  }
  
  public SecPermission findPermissionByPK(SecPermissionPK pk)
  {
    return this.mSecurityService.findPermissionByPK(pk);
  }
  
  public SecObjectPermission findObjectPermissionByPK(SecObjectPermissionPK pk)
  {
    return this.mSecurityService.findObjectPermissionByPK(pk);
  }
  
  public void storeObject(SecObject obj)
  {
    this.mSecurityService.storeObject(obj);
  }
  
  /**
   * Objects and resources are created with no checks in this layer, unlike users and groups.
   */
  public SecObject createObject(String id, String objName, String objDesc, String objTypeId)
  {
    return this.mSecurityService.createObject(id, objName, objDesc, objTypeId);
  }
  
  public SecResource createResource(String id, String resName, String resDesc, int resTypeId)
  {
    return this.mSecurityService.createResource(id, resName, resDesc, resTypeId);
  }
  
  /**
   * Checks run in a fixed order. A service-account request is refused first. A name already taken
   * in any letter case comes next, and a reserved name wrapped in two underscores comes last.
   * Because the duplicate lookup runs first, a reserved name that already exists reports the
   * duplicate error. A null username skips the reserved-name test and goes to the lookup and the
   * service unchanged.
   */
  public SecUser createUser(String id, String username, String hashAlg, String password, boolean isExternal, boolean isService, boolean isPrivileged)
  {
    if (isService) {
      throw new SecurityException("Can not create service accounts.");
    }
    if (this.mSecurityService.findUserByNameIgnoreCase(username) != null) {
      throw new IllegalArgumentException("A user with the same name already exists");
    }
    if ((username != null) && (username.startsWith("__")) && (username.endsWith("__"))) {
      throw new IllegalArgumentException("Invalid user name. Names both starting with and ending with two underscores are reserved for internal use only.");
    }
    return this.mSecurityService.createUser(id, username, hashAlg, password, isExternal, isService, isPrivileged);
  }
  
  public void changeUserPassword(String username, String hashAlg, String password)
  {
    this.mSecurityService.changeUserPassword(username, hashAlg, password);
  }
  
  public void validateUserPassword(String username, String password)
  {
    this.mSecurityService.validateUserPassword(username, password);
  }
  
  public void validatePassword(String password, boolean isPrivileged)
  {
    this.mSecurityService.validatePassword(password, isPrivileged);
  }
  
  public void changeOwnPassword(String username, String oldPwd, String newPwd)
  {
    this.mSecurityService.changeOwnPassword(username, oldPwd, newPwd);
  }
  
  /**
   * A missing id on a non-built-in group is replaced with the literal "__internal__" before the
   * call. A built-in group with a null id is passed through with null. The reassignment is local,
   * so the caller's variable keeps its value.
   */
  public SecGroup createGroup(String id, String groupname, String groupDesc, boolean isBuitInGroup)
  {
    if ((id == null) && (!isBuitInGroup)) {
      id = "__internal__";
    }
    return this.mSecurityService.createGroup(id, groupname, groupDesc, isBuitInGroup);
  }
  
  public SecGroupNesting createGroupNesting(SecGroup childGroup, SecGroup parentGroup)
  {
    return this.mSecurityService.createGroupNesting(childGroup, parentGroup);
  }
  
  /**
   * The built-in flag is passed through unchecked; a role created with it set is one that
   * deleteRole will later refuse to delete.
   */
  public SecRole createRole(String id, String rolename, String roleDesc, boolean isBuitInRole)
  {
    return this.mSecurityService.createRole(id, rolename, roleDesc, isBuitInRole);
  }
  
  /**
   * Resource entries keep the caller's mask as given; only object entries get the 0x2-to-0x4
   * adjustment.
   */
  public void setResAceByNames(String resName, String roleName, int accessMask, boolean accessType, String permDesc)
  {
    this.mSecurityService.setResAceByNames(resName, roleName, accessMask, accessType, permDesc);
  }
  
  public void setResAceByIds(String resId, String roleId, int accessMask, boolean accessType, String permDesc)
  {
    this.mSecurityService.setResAceByIds(resId, roleId, accessMask, accessType, permDesc);
  }
  
  /**
   * Example: mask 0x2 becomes 0x6 and 0x3 becomes 0x7, while 0x6, 0x4 and 0x0 pass unchanged. Bit
   * 0x4 on its own never adds 0x2, so the rule works one way only.
   */
  public void setObjAceByNames(String objName, String roleName, int accessMask, boolean accessType, String permDesc)
  {
    // bit 0x2 without bit 0x4 also gets bit 0x4
    if (((accessMask & 0x2) != 0) && ((accessMask & 0x4) == 0)) {
      accessMask |= 4;
    }
    this.mSecurityService.setObjAceByNames(objName, roleName, accessMask, accessType, permDesc);
  }
  
  /**
   * Same one-way adjustment as setObjAceByNames, applied before the id-based call; the parameter
   * is changed locally, not for the caller.
   */
  public void setObjAceByIds(String objId, String roleId, int accessMask, boolean accessType, String permDesc)
  {
    if (((accessMask & 0x2) != 0) && ((accessMask & 0x4) == 0)) {
      accessMask |= 4;
    }
    this.mSecurityService.setObjAceByIds(objId, roleId, accessMask, accessType, permDesc);
  }
  
  public SecPermission getResAceByNames(String resName, String roleName)
  {
    return this.mSecurityService.getResAceByNames(resName, roleName);
  }
  
  public SecPermission getResAceByIds(String resId, String roleId)
  {
    return this.mSecurityService.getResAceByIds(resId, roleId);
  }
  
  public SecObjectPermission getObjAceByNames(String objName, String roleName)
  {
    return this.mSecurityService.getObjAceByNames(objName, roleName);
  }
  
  public SecObjectPermission getObjAceByIds(String objId, String roleId)
  {
    return this.mSecurityService.getObjAceByIds(objId, roleId);
  }
  
  public void setObjectOwner(String objId)
    throws Exception
  {
    this.mSecurityService.setObjectOwner(objId);
  }
  
  public void deleteObject(SecObject secObj)
  {
    this.mSecurityService.deleteObject(secObj);
  }
  
  public void deleteResource(SecResource secRes)
  {
    this.mSecurityService.deleteResource(secRes);
  }
  
  /**
   * Privileged and service users cannot be deleted. The flags are read from the object passed in,
   * not from a fresh copy fetched from the service.
   */
  public void deleteUser(SecUser secUser)
  {
    if ((secUser.isPrivileged()) || (secUser.isService())) {
      throw new SecurityException("Built-in users can not be deleted.");
    }
    this.mSecurityService.deleteUser(secUser);
  }
  
  /**
   * Same privileged and service-user guard as deleteUser, read from the passed object's flags.
   */
  public void disableUser(SecUser secUser)
  {
    if ((secUser.isPrivileged()) || (secUser.isService())) {
      throw new SecurityException("Built-in users can not be disabled.");
    }
    this.mSecurityService.disableUser(secUser);
  }
  
  public void askUserToChangePwdAtNextLogon(SecUser secUser)
  {
    this.mSecurityService.askUserToChangePwdAtNextLogon(secUser);
  }
  
  public void unlockUser(SecUser secUser)
  {
    this.mSecurityService.unlockUser(secUser);
  }
  
  /**
   * Only the built-in flag is checked; nesting and membership are left to the service.
   */
  public void deleteGroup(SecGroup secGroup)
  {
    if (secGroup.isBuiltinGroup()) {
      throw new SecurityException("Built-in groups can not be deleted.");
    }
    this.mSecurityService.deleteGroup(secGroup);
  }
  
  /**
   * Built-in groups are skipped silently instead of being rejected. Any other group goes through
   * forUpdate, gets the hidden flag set and is saved with storeGroup, so every rule storeGroup
   * enforces still applies and can still throw.
   */
  public void hideGroup(SecGroup secGroup)
  {
    if (!secGroup.isBuiltinGroup())
    {
      SecGroup secGroupForUpdate = forUpdate(secGroup);
      secGroupForUpdate.setHidden(true);
      storeGroup(secGroupForUpdate);
    }
  }
  
  /**
   * Unlike hideGroup, built-in groups are not skipped. They reach storeGroup, which refuses the
   * service-account group and re-checks the administrator groups' members and roles.
   */
  public void showGroup(SecGroup secGroup)
  {
    SecGroup secGroupForUpdate = forUpdate(secGroup);
    secGroupForUpdate.setHidden(false);
    storeGroup(secGroupForUpdate);
  }
  
  public void deleteGroupNesting(SecGroupNesting secGroupNesting)
  {
    this.mSecurityService.deleteGroupNesting(secGroupNesting);
  }
  
  /**
   * Refuses roles whose built-in flag is set; ordinary roles go straight to the service.
   */
  public void deleteRole(SecRole secRole)
  {
    if (secRole.isBuiltinRole()) {
      throw new SecurityException("Built-in roles can not be deleted.");
    }
    this.mSecurityService.deleteRole(secRole);
  }
  
  public void storeResPermission(SecPermission perm)
  {
    this.mSecurityService.storeResPermission(perm);
  }
  
  public void deleteResPermission(SecPermission perm)
  {
    this.mSecurityService.deleteResPermission(perm);
  }
  
  /**
   * The adjusted mask is written back into the caller's permission object, so the caller sees the
   * extra 0x4 after the call. The setter runs only when the mask actually changes, e.g. 0x2
   * becomes 0x6.
   */
  public void storeObjPermission(SecObjectPermission perm)
  {
    int accessMask = perm.getAccessPerm();
    if (((accessMask & 0x2) != 0) && ((accessMask & 0x4) == 0))
    {
      accessMask |= 4;
      perm.setAccessPerm(accessMask);
    }
    this.mSecurityService.storeObjPermission(perm);
  }
  
  public void deleteObjPermission(SecObjectPermission perm)
  {
    this.mSecurityService.deleteObjPermission(perm);
  }
  
  public Set<SecRole> getCurrentRoles()
  {
    return this.mSecurityService.getCurrentRoles();
  }
  
  public SecUser getCurrentPrincipal()
  {
    return this.mSecurityService.getCurrentPrincipal();
  }
  
  public boolean checkResourceAccess(String resId, String actions)
  {
    return this.mSecurityService.checkResourceAccess(resId, actions);
  }
  
  public boolean checkResourceAccess(String resId, int accessMask)
  {
    return this.mSecurityService.checkResourceAccess(resId, accessMask);
  }
  
  public boolean checkObjectAccess(String objId, String actions)
  {
    return this.mSecurityService.checkObjectAccess(objId, actions);
  }
  
  public boolean checkObjectAccess(String objId, int accessMask)
  {
    return this.mSecurityService.checkObjectAccess(objId, accessMask);
  }
  
  public String getDefaultDomainName()
  {
    return this.mSecurityService.getDefaultDomainName();
  }
  
  public SecJaasSource findDefaultLdapSource()
  {
    return this.mSecurityService.findDefaultLdapSource();
  }
  
  public void storeLdapSource(SecJaasSource ldapSrc)
  {
    this.mSecurityService.storeLdapSource(ldapSrc);
  }
  
  public void storeLdapConfig(SecJaasLdapConfig ldapCfg)
  {
    this.mSecurityService.storeLdapConfig(ldapCfg);
  }
  
  public SecJaasLdapConfig findLdapConfigById(String id)
  {
    return this.mSecurityService.findLdapConfigById(id);
  }
  
  public boolean isUserPwdExpiringSoon(SecUser user)
  {
    return this.mSecurityService.isUserPwdExpiringSoon(user);
  }
  
  public String getDefHashAlg()
  {
    return this.mSecurityService.getDefHashAlg();
  }
  
  public short getPwdHistSize()
  {
    return this.mSecurityService.getPwdHistSize();
  }
  
  public short getMaxBadLogons()
  {
    return this.mSecurityService.getMaxBadLogons();
  }
  
  /**
   * Key and value go through as given. This layer neither validates them nor calls
   * loadSecurityPolicy afterwards.
   */
  public void setSecPolicyValue(String key, String value)
  {
    this.mSecurityService.setSecPolicyValue(key, value);
  }
  
  public String getSecPolicyValue(String key)
  {
    return this.mSecurityService.getSecPolicyValue(key);
  }
  
  public String getSecPolicyDefaultValue(String key)
  {
    return this.mSecurityService.getSecPolicyDefaultValue(key);
  }
  
  public void loadSecurityPolicy()
  {
    this.mSecurityService.loadSecurityPolicy();
  }
  
  public boolean checkResAccessForUser(String userId, String resId, int accessMask)
  {
    return this.mSecurityService.checkResAccessForUser(userId, resId, accessMask);
  }
  
  public boolean checkResAccessForUser(String userId, String resId, String actions)
  {
    return this.mSecurityService.checkResAccessForUser(userId, resId, actions);
  }
  
  public boolean checkObjAccessForUser(String userId, String objId, int accessMask)
  {
    return this.mSecurityService.checkObjAccessForUser(userId, objId, accessMask);
  }
  
  public boolean checkObjAccessForUser(String userId, String objId, String actions)
  {
    return this.mSecurityService.checkObjAccessForUser(userId, objId, actions);
  }
  
  /**
   * maxResults and both flags go to the service unchanged, and any checked exception from the
   * search reaches the caller.
   */
  public List<String> searchExternalUsers(String partialUsername, int maxResults, boolean containsFlag, boolean aliasFlag)
    throws Exception
  {
    return this.mSecurityService.searchExternalUsers(partialUsername, maxResults, containsFlag, aliasFlag);
  }
  
  public List<String> searchExternalGroups(String partialGroupName, int maxResults, boolean containsFlag)
    throws Exception
  {
    return this.mSecurityService.searchExternalGroups(partialGroupName, maxResults, containsFlag);
  }
  
  public void storeObjectType(SecObjectType objType)
  {
    this.mSecurityService.storeObjectType(objType);
  }
  
  public SecUserResPermission findUserResPermissionByPK(SecUserResPermissionPK pk)
  {
    return this.mSecurityService.findUserResPermissionByPK(pk);
  }
  
  public SecUserObjPermission findUserObjPermissionByPK(SecUserObjPermissionPK pk)
  {
    return this.mSecurityService.findUserObjPermissionByPK(pk);
  }
  
  /**
   * User-based resource entries, like role-based ones, keep the caller's mask unchanged.
   */
  public void setUserResAceByNames(String resName, String userName, int accessMask, boolean accessType, String permDesc)
  {
    this.mSecurityService.setUserResAceByNames(resName, userName, accessMask, accessType, permDesc);
  }
  
  public void setUserResAceByIds(String resId, String userId, int accessMask, boolean accessType, String permDesc)
  {
    this.mSecurityService.setUserResAceByIds(resId, userId, accessMask, accessType, permDesc);
  }
  
  /**
   * User-based object entries get the same 0x2-implies-0x4 adjustment as the role-based object
   * entries.
   */
  public void setUserObjAceByNames(String objName, String userName, int accessMask, boolean accessType, String permDesc)
  {
    if (((accessMask & 0x2) != 0) && ((accessMask & 0x4) == 0)) {
      accessMask |= 4;
    }
    this.mSecurityService.setUserObjAceByNames(objName, userName, accessMask, accessType, permDesc);
  }
  
  /**
   * Same mask adjustment as setUserObjAceByNames, on the local parameter only.
   */
  public void setUserObjAceByIds(String objId, String userId, int accessMask, boolean accessType, String permDesc)
  {
    if (((accessMask & 0x2) != 0) && ((accessMask & 0x4) == 0)) {
      accessMask |= 4;
    }
    this.mSecurityService.setUserObjAceByIds(objId, userId, accessMask, accessType, permDesc);
  }
  
  public SecUserResPermission getUserResAceByNames(String resName, String userName)
  {
    return this.mSecurityService.getUserResAceByNames(resName, userName);
  }
  
  public SecUserResPermission getUserResAceByIds(String resId, String userId)
  {
    return this.mSecurityService.getUserResAceByIds(resId, userId);
  }
  
  public SecUserObjPermission getUserObjAceByNames(String objName, String userName)
  {
    return this.mSecurityService.getUserObjAceByNames(objName, userName);
  }
  
  public SecUserObjPermission getUserObjAceByIds(String objId, String userId)
  {
    return this.mSecurityService.getUserObjAceByIds(objId, userId);
  }
  
  public void storeUserResPermission(SecUserResPermission perm)
  {
    this.mSecurityService.storeUserResPermission(perm);
  }
  
  public void deleteUserResPermission(SecUserResPermission perm)
  {
    this.mSecurityService.deleteUserResPermission(perm);
  }
  
  /**
   * Mirrors storeObjPermission: the adjusted mask is written back into the caller's object, and
   * the setter runs only when 0x4 has to be added.
   */
  public void storeUserObjPermission(SecUserObjPermission perm)
  {
    int accessMask = perm.getAccessPerm();
    if (((accessMask & 0x2) != 0) && ((accessMask & 0x4) == 0))
    {
      accessMask |= 4;
      perm.setAccessPerm(accessMask);
    }
    this.mSecurityService.storeUserObjPermission(perm);
  }
  
  public void deleteUserObjPermission(SecUserObjPermission perm)
  {
    this.mSecurityService.deleteUserObjPermission(perm);
  }
  
  public List<SecUser> getUsersWithAccessToRes(String resId)
  {
    return this.mSecurityService.getUsersWithAccessToRes(resId);
  }
  
  public List<SecRole> getRolesWithAccessToRes(String resId)
  {
    return this.mSecurityService.getRolesWithAccessToRes(resId);
  }
  
  public List<SecUser> getUsersWithAccessToObject(String objId)
  {
    return this.mSecurityService.getUsersWithAccessToObject(objId);
  }
  
  public List<SecRole> getRolesWithAccessToObject(String objId)
  {
    return this.mSecurityService.getRolesWithAccessToObject(objId);
  }
  
  /**
   * The overloads with maxLevels pass the depth limit through unchanged; the one-argument forms
   * pass no limit.
   */
  public Set<String> getAllChildGroupIds(Set<SecGroup> groups, int maxLevels)
  {
    return this.mSecurityService.getAllChildGroupIds(groups, maxLevels);
  }
  
  public Set<String> getAllParentGroupIds(Set<SecGroup> groups, int maxLevels)
  {
    return this.mSecurityService.getAllParentGroupIds(groups, maxLevels);
  }
  
  public Set<String> getAllChildGroupIds(Set<SecGroup> groups)
  {
    return this.mSecurityService.getAllChildGroupIds(groups);
  }
  
  public void flagRolesUpdated()
  {
    this.mSecurityService.flagRolesUpdated();
  }
  
  /**
   * Returns the service's getLastUsn value unchanged; despite the name, no conversion to or from a
   * clock time happens here.
   */
  public long getLastUpdatedTime()
  {
    return this.mSecurityService.getLastUsn();
  }
  
  /**
   * Stores ts through setLastUsn without any conversion or range check.
   */
  public void setLastUpdatedTime(long ts)
  {
    this.mSecurityService.setLastUsn(ts);
  }
  
  /**
   * Listeners are kept by the service for each DataCategory; this bean holds no listener state of
   * its own.
   */
  public void addDataChangeListerner(NitroSecurityService.DataCategory dct, ISecDataListener listener)
  {
    this.mSecurityService.addDataChangeListerner(dct, listener);
  }
  
  public void removeDataChangeListerner(NitroSecurityService.DataCategory dct, ISecDataListener listener)
  {
    this.mSecurityService.removeDataChangeListerner(dct, listener);
  }
  
  /**
   * This and the two following notify methods pass one id and its category to the service; nothing
   * in this class calls them itself.
   */
  public void notifyDataAdded(NitroSecurityService.DataCategory dct, String id)
  {
    this.mSecurityService.notifyDataAdded(dct, id);
  }
  
  public void notifyDataModified(NitroSecurityService.DataCategory dct, String id)
  {
    this.mSecurityService.notifyDataModified(dct, id);
  }
  
  public void notifyDataRemoved(NitroSecurityService.DataCategory dct, String id)
  {
    this.mSecurityService.notifyDataRemoved(dct, id);
  }
  
  public boolean isLdapAuthLicensed()
  {
    return this.mSecurityService.isLdapAuthLicensed();
  }
  
  /**
   * Counts the principals held in the authentication cache of the default domain, which come from
   * the security integration adapter rather than the MBean. Each list entry is counted, so a
   * principal listed twice counts twice. Example: cached names alice, __svc__ and bob__ give 2.
   */
  public int getActiveUserCount()
  {
    String domainName = this.mSecurityService.getDefaultDomainName();
    List<Principal> principals = SecUtils.getSecurityIntegrationAdapter().getAuthenticationCachePrincipals(domainName);
    int count = 0;
    String prefix = "__";
    // names wrapped in "__" are internal accounts and are not counted
    for (Principal p : principals)
    {
      // A name is counted unless it both starts and ends with the prefix, so "__x" and "x__" both
      // count.
      if ((!p.getName().startsWith(prefix)) || (!p.getName().endsWith(prefix))) {
        count++;
      }
    }
    return count;
  }
  
  public int getNumberOfUsers()
  {
    return this.mSecurityService.getNumberOfUsers();
  }
  
  public int getMaxPasswordLength()
  {
    return this.mSecurityService.getMaxPasswordLength();
  }
  
  public int getMaxUsernameLength()
  {
    return this.mSecurityService.getMaxUsernameLength();
  }
  
  public int getMaxGroupNameLength()
  {
    return this.mSecurityService.getMaxGroupNameLength();
  }
  
  public int getMaxRoleNameLength()
  {
    return this.mSecurityService.getMaxRoleNameLength();
  }
  
  public void flushUserAuthCache(String userName)
  {
    this.mSecurityService.flushUserAuthCache(userName);
  }
  
  public String getBindKeyNameFromDN(String bindDN)
  {
    return this.mSecurityService.getBindKeyNameFromDN(bindDN);
  }
  
  /**
   * Goes to SecUtils directly instead of the MBean, so this call works even if the MBean was never
   * set.
   */
  public boolean isLdapServiceAvailableAt(String svrURL)
    throws Exception
  {
    return SecUtils.isLdapServiceAvailableAt(svrURL);
  }
  
  /**
   * inMask 38 is 0x26, the OR of 0x20, 0x4 and 0x2, so the service is asked about exactly the
   * three bits mapped to slots 0, 1 and 2. Example: an outMask of 0x24 gives {true, false, true}.
   * Any other bit in outMask is ignored.
   */
  public boolean[] canReadWriteControl(String objId)
  {
    boolean[] result = { false, false, false };
    
    // query bits 0x4, 0x2 and 0x20 and map them to the three result slots
    int inMask = 38;
    int outMask = this.mSecurityService.getObjectAccessMask(objId, inMask);
    if ((outMask & 0x4) != 0) {
      result[0] = true;
    }
    if ((outMask & 0x2) != 0) {
      result[1] = true;
    }
    if ((outMask & 0x20) != 0) {
      result[2] = true;
    }
    return result;
  }
  
  /**
   * Generic pass-through. hideGroup and showGroup call it to get the instance they change and
   * save.
   */
  public <T> T forUpdate(T obj)
  {
    return this.mSecurityService.forUpdate(obj);
  }
  
  /**
   * Skips every check that storeUser makes. The built-in user's group rule and the service-account
   * group and role bans are not applied on this path.
   */
  public void storeUserFast(SecUser user)
  {
    this.mSecurityService.storeUserFast(user);
  }
  
  public void exportLdapConfig(String filename)
  {
    this.mSecurityService.exportLdapConfig(filename);
  }
  
  public void importLdapConfig(String filename)
  {
    this.mSecurityService.importLdapConfig(filename);
  }
  
  public boolean isValid(Principal p, Object credentials)
  {
    return this.mSecurityService.isValid(p, credentials);
  }
  
  public String doesSecIntegTokenImplyRole(String tokenStr, String roleName)
  {
    return this.mSecurityService.doesSecIntegTokenImplyRole(tokenStr, roleName);
  }
  
  public String retrieveSecIntegTokenStr()
  {
    return this.mSecurityService.retrieveSecIntegTokenStr();
  }
  
  public String validateSecIntegToken(String tokenStr)
  {
    return this.mSecurityService.validateSecIntegToken(tokenStr);
  }
}
