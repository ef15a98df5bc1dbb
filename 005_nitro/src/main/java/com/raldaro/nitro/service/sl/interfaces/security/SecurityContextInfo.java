/*
 * Exposes the current security context, namely the caller's principal, roles and groups, plus user
 * counts, the default domain name and a last-updated time held as a long.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;

import java.util.Set;

public interface SecurityContextInfo {

	public abstract Set<SecRole> getCurrentRoles();

	public abstract Set<SecGroup> getCurrentGroups();
	
	public abstract SecUser getCurrentPrincipal();
	
	public abstract String getDefaultDomainName();
		
	public abstract long getLastUpdatedTime();
	
	public abstract int getActiveUserCount();
	
	public abstract int getNumberOfUsers();
	
	
}
