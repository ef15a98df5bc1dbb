/*
 * Declares the bridge to the container's security layer: authentication caches keyed by JNDI name,
 * the JBoss XMLLoginConfigMBean login configuration, and a subject context that is pushed and
 * popped. It also validates a principal and credential against a Subject and checks roles. Cache
 * entries can be flushed per principal or all at once.
 */
package com.raldaro.nitro.service.security.core;

import java.security.Principal;
import java.util.List;

import javax.security.auth.Subject;

import org.jboss.security.auth.login.XMLLoginConfigMBean;

public interface SecurityIntegrationAdapter {

	public void setCacheTimeout(String jndiName, int cacheTimeout, int cleanupInterval);
	
	public int getDefaultCacheResolution();

	public void flushAuthenticationCache(String jndiName, Principal p);

	public void flushCache();
	
	public List<Principal> getAuthenticationCachePrincipals(String jndiName);

	public XMLLoginConfigMBean getLoginConfig();

	public void pushSubjectContext(Subject subject, Principal principal, Object credential);

	public void popSubjectContext();

	public boolean isValid(Principal p, Object credential, Subject subject);
	
	public boolean isValidService(Principal p, Object credential, Subject subject);

	public Subject getSubject();

	public Subject getActiveSubject();

	public boolean doesUserHaveRole(Principal role);
}
