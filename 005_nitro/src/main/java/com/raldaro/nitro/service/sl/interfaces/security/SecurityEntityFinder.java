/*
 * Declares read-only lookups for roles, groups, group nestings, users and user aliases, by name,
 * by case-insensitive name or by id. User lookups come in deprecated forms that return SecUser and
 * newer forms that return the User entity type, so new callers should use getUserByName,
 * getUserByNameIgnoreCase and getAllUsers.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecGroupRoleMatch;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.sl.interfaces.security.entity.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SecurityEntityFinder {
	
	public abstract List<SecGroupRoleMatch> matchRoleByGroup(String groupName);

	public abstract SecRole findRoleByName(String roleName);

	public abstract SecRole findRoleById(String roleId);

	public abstract SecUserAlias findUserAlias(String alias);

	public abstract SecGroup findGroupByName(String name);

	public abstract SecGroup findGroupByNameIgnoreCase(String name);

	public abstract SecGroup findGroupById(String groupId);

	/**
	 * A nesting is identified by both the parent group id and the child group id, in that argument
	 * order.
	 */
	public abstract SecGroupNesting findGroupNestingById(String parentId, String childId);

	@Deprecated
	public abstract SecUser findUserByName(String name);
	
	public abstract User getUserByName(String name);

	@Deprecated
	public abstract SecUser findUserByNameIgnoreCase(String name);

	public abstract User getUserByNameIgnoreCase(String name);

	public abstract Set<String> getAllParentGroupIds(Set<SecGroup> groups);

	/**
	 * The overloads with maxLevel bound how many levels of nesting are followed; the
	 * single-argument forms take no bound, so the implementation decides their depth.
	 */
	public abstract Set<String> getAllParentGroupIds(Set<SecGroup> groups, int maxLevel);

	public abstract Set<String> getAllChildGroupIds(Set<SecGroup> group);
			
	public abstract Set<String> getAllChildGroupIds(Set<SecGroup> group, int maxLevel);

	public abstract List<SecRole> getAllRolesForUser(String userName);

	public abstract SecUser findUserById(String userId);

	public abstract List<SecGroup> findAllGroups();
	
	@Deprecated
	public abstract List<SecUser> findAllUsers();
	
	public abstract List<? extends User> getAllUsers();

	public abstract List<SecRole> findAllRoles();

	public abstract Map<String, String> findAllUserAliases();
}
