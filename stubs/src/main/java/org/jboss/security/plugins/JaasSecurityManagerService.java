// Stand-in for JBoss SX org.jboss.security.plugins.JaasSecurityManagerService (not served by any
// registry): the security manager service. It hands out one JaasSecurityManager per security
// domain, which JBoss binds under java:/jaas/<domain> (see org.jnp.interfaces.java), and manages
// the authentication caches of those domains.
package org.jboss.security.plugins;

import java.security.Principal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JaasSecurityManagerService implements JaasSecurityManagerServiceMBean
{
    private static volatile JaasSecurityManagerService started;

    private final Map<String, JaasSecurityManager> managers = new ConcurrentHashMap<String, JaasSecurityManager>();
    private int defaultCacheTimeout = 1800;
    private int defaultCacheResolution = 60;

    /** Makes the security domains of this service the ones bound under java:/jaas. */
    public void start()
    {
        started = this;
    }

    public void stop()
    {
        if (started == this)
            started = null;
    }

    /** The security manager of the domain, as java:/jaas/<domain> resolves; null when not started. */
    public static JaasSecurityManager lookupSecurityManager(String securityDomain)
    {
        JaasSecurityManagerService service = started;
        return service == null ? null : service.getSecurityManager(securityDomain);
    }

    public synchronized JaasSecurityManager getSecurityManager(String securityDomain)
    {
        JaasSecurityManager manager = managers.get(securityDomain);
        if (manager == null)
        {
            manager = new JaasSecurityManager(securityDomain);
            manager.setCacheTimeout(defaultCacheTimeout);
            managers.put(securityDomain, manager);
        }
        return manager;
    }

    public void setDefaultCacheTimeout(int timeoutInSecs)
    {
        defaultCacheTimeout = timeoutInSecs;
    }

    public void setDefaultCacheResolution(int resInSecs)
    {
        defaultCacheResolution = resInSecs;
    }

    public void flushAuthenticationCache(String securityDomain)
    {
        getSecurityManager(securityDomain).flushCache();
    }

    public void flushAuthenticationCache(String securityDomain, Principal user)
    {
        getSecurityManager(securityDomain).flushCache(user);
    }

    public List getAuthenticationCachePrincipals(String securityDomain)
    {
        return getSecurityManager(securityDomain).getCachePrincipals();
    }

    public int getDefaultCacheResolution()
    {
        return defaultCacheResolution;
    }

    /** The resolution is how often JBoss sweeps the cache; here expired entries drop when read. */
    public void setCacheTimeout(String securityDomain, int timeoutInSecs, int resInSecs)
    {
        getSecurityManager(securityDomain).setCacheTimeout(timeoutInSecs);
    }
}
