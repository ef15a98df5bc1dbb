/*
 * Adapts JBoss security services to SecurityIntegrationAdapter by plain delegation. Cache
 * management goes to the injected JaasSecurityManagerServiceMBean. Account checks, role queries
 * and cache flushing go to the default manager obtained from SecUtils. Service credential checks
 * go to a separately injected manager, and subject context handling goes to the static
 * SecurityAssociation. The setters must run before the delegating methods that read those fields;
 * otherwise those calls fail with a NullPointerException.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.util.SecUtils;

import java.security.Principal;
import java.util.List;

import javax.security.auth.Subject;

import org.jboss.security.SecurityAssociation;
import org.jboss.security.auth.login.XMLLoginConfigMBean;
import org.jboss.security.plugins.JaasSecurityManager;
import org.jboss.security.plugins.JaasSecurityManagerServiceMBean;

public class JBossSecurityIntegrationAdapterImpl implements
        SecurityIntegrationAdapter
{
    /**
     * Set through setSecurityManager; backs all four authentication-cache methods.
     */
    private JaasSecurityManagerServiceMBean securityManager;
    private XMLLoginConfigMBean loginConfig;
    private JaasSecurityManager serviceSecurityManager;

    public JaasSecurityManager getServiceSecurityManager()
    {
        return serviceSecurityManager;
    }
    public void setServiceSecurityManager(
            JaasSecurityManager serviceSecurityManager)
    {
        this.serviceSecurityManager = serviceSecurityManager;
    }
    /**
     * Fetched from SecUtils on each call rather than stored, so it always reflects the manager
     * SecUtils currently returns.
     */
    public JaasSecurityManager getAccountSecurityManager()
    {
        return SecUtils.getDefSecurityManager();
    }
    public XMLLoginConfigMBean getLoginConfig()
    {
        return loginConfig;
    }

    public void setLoginConfig(XMLLoginConfigMBean loginConfig)
    {
        this.loginConfig = loginConfig;
    }

    public void setSecurityManager(JaasSecurityManagerServiceMBean saSecurityManager)
    {
        securityManager = saSecurityManager;
    }

    public void flushAuthenticationCache(String domain, Principal principal)
    {
        securityManager.flushAuthenticationCache(domain, principal);
    }
    
    public List<Principal> getAuthenticationCachePrincipals(String domain)
    {
        return securityManager.getAuthenticationCachePrincipals(domain);
    }

    public int getDefaultCacheResolution()
    {
        return securityManager.getDefaultCacheResolution();
    }

    public void setCacheTimeout(String domain, int timeout, int resolution)
    {
        securityManager.setCacheTimeout(domain, timeout, resolution);
    }

    public boolean isValid(Principal principal, Object credential, Subject s)
    {
        return getAccountSecurityManager().isValid(principal, credential, s);
    }
    
    /**
     * Unlike isValid, this checks against the manager given to setServiceSecurityManager, which
     * must be set first.
     */
    public boolean isValidService(Principal principal, Object credential, Subject s)
    {
        return getServiceSecurityManager().isValid(principal, credential, s);
    }
    
    public void popSubjectContext()
    {
        SecurityAssociation.popSubjectContext();
    }

    /**
     * SecurityAssociation keeps subject contexts per thread, so each push is meant to be balanced
     * by popSubjectContext on the same thread.
     */
    public void pushSubjectContext(Subject subject, Principal user, Object credentials)
    {
        SecurityAssociation.pushSubjectContext(subject, user, credentials);
    }

    public Subject getSubject()
    {
        return SecurityAssociation.getSubject();
    }

    public Subject getActiveSubject()
    {
        return getAccountSecurityManager().getActiveSubject();
    }

    public boolean doesUserHaveRole(Principal role)
    {
        return getAccountSecurityManager().doesUserHaveRole(null, role);
    }

    public void flushCache()
    {
        getAccountSecurityManager().flushCache();
    }
}
