/*
 * Implements SecurityIntegrationAdapter with no real security backend. The cache and
 * subject-context methods do nothing, every validity and role check returns true, and the cache
 * resolution is 0. getSubject and getActiveSubject each build a new Subject holding one fixed user
 * principal and a group named Roles that contains one SuperUser role.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;

import java.security.Principal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.jboss.security.auth.login.XMLLoginConfigMBean;

public class StandaloneSecurityIntegrationAdapterImpl implements
		SecurityIntegrationAdapter {
	
	public void flushAuthenticationCache(String domain, Principal p) {
	};
	
	public List<Principal> getAuthenticationCachePrincipals(String domain) {
		// Always returns the shared empty list, so callers iterate over nothing.
		return Collections.EMPTY_LIST;
	};
	
	public int getDefaultCacheResolution() {
		return 0;
		};
	
	public void setCacheTimeout(String domain, int timeout, int resolution) {};
	
	public XMLLoginConfigMBean getLoginConfig() {
		
		// No login configuration is available, so callers get null.
		return null;
	}
	
	/**
	 * Every principal, credential and subject is accepted.
	 */
	public boolean isValid(Principal p, Object o, Subject s) {
		return true ;
	
	};
	
	public void popSubjectContext() {
		};
		
    
	
	public void pushSubjectContext(Subject subject, Principal p, Object credentialsuser) {
		
	};
	
	// builds a fixed subject holding the default account and a SuperUser role
	public Subject getSubject() {
		// This is the UUID of SEC_USER_UUID_FGL_ACCOUNT.
		String userId = "c700c557-07cb-4a5b-b67b-1efa8a8bcc9e";
		String fullName = "foglight";
		String userName ="foglight";
		boolean useManaged = false;
		boolean status = false;
		String password = "ss";
		
		SecUser testUser = new SecUser(userId, fullName, userName, useManaged, status, password);
		// The primary group is the UUID of SEC_DEFAULT_USER_GROUP_ID.
		testUser.setPrimaryGroup("4f044b0b-adc7-464b-9ff5-f93590ec0792");
		Set<Principal> principles = new HashSet<Principal>(1);
		principles.add(testUser);
		
		// The role is added to the set returned by getSecUsers.
		SecGroup group = new SecGroup("Roles");
		group.setGroupName("Roles");
		Set users =group.getSecUsers();
		users.add( new SecRole( "aa", "SuperUser", "dd",true));
		
		principles.add(group);
		Set<String> credentials = new HashSet<String>(1);
		credentials.add("password");
		
		// The same credential set is passed as both the public and the private credentials, and
		// the subject is not read-only.
		Subject s = new Subject(false,principles,credentials,credentials);
		
		return s;
	};
	
	public Subject getActiveSubject() {
		// Each call builds a fresh Subject, so changes to one result do not carry over to the
		// next.
		return getSubject();
		};
	
	
	public boolean doesUserHaveRole(Principal role) {
		
		return true ;
		};
		
	public void flushCache() {
		
	};
	
	public boolean isValidService(Principal p, Object o, Subject s) {
		return true ;
		};
	
}
