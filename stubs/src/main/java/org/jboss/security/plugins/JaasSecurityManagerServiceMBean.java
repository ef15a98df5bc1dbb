// Stand-in for JBoss SX org.jboss.security.plugins.JaasSecurityManagerServiceMBean (not served by
// any registry): the management interface of the security manager service.
package org.jboss.security.plugins;

import java.security.Principal;
import java.util.List;

public interface JaasSecurityManagerServiceMBean
{
    void flushAuthenticationCache(String securityDomain);

    void flushAuthenticationCache(String securityDomain, Principal user);

    List getAuthenticationCachePrincipals(String securityDomain);

    int getDefaultCacheResolution();

    void setCacheTimeout(String securityDomain, int timeoutInSecs, int resInSecs);
}
