/*
 * Declares write operations on security entities: creating, storing and deleting users, groups,
 * roles and group nestings, linking users to groups and roles, and managing passwords and account
 * state. Create methods return the new entity, while store methods take an entity already built.
 * createGroupSearchCriteria starts a group search: the returned criteria object is filled in and
 * then passed to LdapIntegrationManager.findExternalGroups.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;

public interface SecurityEntityManager {
	
	public abstract void storeUserAlias(String alias, String userName);
	
	public abstract void addGroupToUser(SecUser user, SecGroup group);
	
	public abstract void addRoleToUser(SecUser user, SecRole role);
	
	public abstract void addRoleToGroup(SecGroup group, SecRole role);
	
	public abstract void storeRole(SecRole role);
	
	/**
	 * Takes no arguments, so it cannot single out which role changed.
	 */
	public abstract void flagRolesUpdated();

	public abstract boolean isUserPwdExpiringSoon(SecUser user);
	
	public abstract void storeGroup(SecGroup group);

	public abstract void storeGroupNesting(SecGroupNesting groupNesting);

	public abstract void storeUser(SecUser user);

	public abstract SecUser createUser(String userName, String password, String fullName, String description, boolean enabled, 
			boolean changeAtLogon, boolean neverExpires);

	public abstract SecGroup createGroup(String groupName, String description, String ctxDN, boolean visible);

	/**
	 * Returns a String and takes the password length as a long, unlike the int length limits in
	 * SecurityPolicyManager.
	 */
	public abstract String resetPassword(String username, long pwdLength);

	/**
	 * changeUserPassword, validateUserPassword and changeOwnPassword take the current password
	 * alongside the user name, while validatePassword checks a candidate on its own and flags
	 * whether it is for a new account.
	 */
	public abstract void changeUserPassword(String activeUser, String oldPassword, String newPassword);

	public abstract void validateUserPassword(String username, String currPassword);

	public abstract void validatePassword(String password, boolean newAccount);

	public abstract void changeOwnPassword(String username, String currPassword, String newPassword);

	public abstract SecGroupNesting createGroupNesting(SecGroup parentGrp, SecGroup childGrp);

	public abstract SecRole createRole(String roleName, String description, String ctxDN, boolean temporaryRole);

	public abstract void deleteUser(SecUser user);

	public abstract void disableUser(SecUser user);

	public abstract void askUserToChangePwdAtNextLogon(SecUser user);

	public abstract void unlockUser(SecUser user);

	public abstract void deleteGroup(SecGroup group);
	   
	public abstract void deleteGroupNesting(SecGroupNesting groupNest);

	public abstract void deleteRole(SecRole role);
	
	public abstract void hideGroup(SecGroup group);
	   
	public abstract void showGroup(SecGroup group);
	
	public abstract IGroupSearchCriteria createGroupSearchCriteria(String searchCtxDN);
	
	/**
	 * Copies data from new to result if the latest status is enabled and isUpdated().  Result should be the managed entity
	 * @param <T>
	 * @param proxy
	 * @return
	 */
	public abstract <T> T forUpdate(T proxy);

	public abstract void storeUserFast(SecUser user);
}
