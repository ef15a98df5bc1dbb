/*
 * Declares the registered service contract for local user, role and group administration. It
 * covers policy settings keyed by SecurityPolicy, the full lifecycle and lookup of each entity,
 * group hierarchy queries, and password checks and changes.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.sl.interfaces.ForgeService;
import com.raldaro.nitro.service.sl.interfaces.security.entity.Role;
import com.raldaro.nitro.service.sl.interfaces.security.entity.SecurityGroup;
import com.raldaro.nitro.service.sl.interfaces.security.entity.User;

import java.util.Collection;

@ForgeService(name = "UserManagementService")
public interface UserManagementService {
  /**
   * The value is a string, matching the String defaults held by SecurityPolicy.
   */
  void setSecPolicyValue(SecurityPolicy policy, final String policyValue);

  String getSecPolicyValue(SecurityPolicy policy);

  /**
   * Policies with numeric text defaults, such as pwdMinLen, suit this integer form; defHashAlg's
   * default "MD5" does not.
   */
  int getSecPolicyIntValue(SecurityPolicy policy);

  /**
   * The password arrives as a char array here and in the change methods, while
   * validateUserPassword takes a String.
   */
  User createUser(final String userName, final char[] password);

  void storeUser(User user);

  void deleteUser(User user);

  User findUserById(final String id);

  User findUserByName(final String userName);

  Collection<? extends User> findAllUsers();

  Role createRole(final String roleName, final String roleDesc);

  void storeRole(Role role);

  void deleteRole(Role role);

  Role findRoleById(final String id);

  Role findRoleByName(final String roleName);

  Collection<? extends Role> findAllRoles();

  SecurityGroup createGroup(final String groupName, final String groupDesc);

  void storeGroup(SecurityGroup group);

  void deleteGroup(SecurityGroup group);

  SecurityGroup findGroupById(final String id);

  SecurityGroup findGroupByName(final String groupName);

  Collection<? extends SecurityGroup> findAllGroups();

  /**
   * Both hierarchy queries return group ids as strings rather than group objects.
   */
  Collection<String> getAncestorGroupIds(SecurityGroup group);

  Collection<String> getDescendentGroupIds(SecurityGroup group);

  /**
   * Relates one group to a collection of others, building the hierarchy that the ancestor and
   * descendant queries report.
   */
  void createGroupNesting(SecurityGroup group, Collection<? extends SecurityGroup> groups);

  Collection<? extends Role> getAllRolesForUser(User user);

  void validateUserPassword(final String userName, final String password);

  void changeUserPassword(final String userName, final char[] newPassword);

  /**
   * Takes the current password alongside the new one, unlike changeUserPassword, which takes only
   * the new one.
   */
  void changeOwnPassword(String userName, final char[] currPwd,
      final char[] newPwd);
}
