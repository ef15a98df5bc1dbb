// Stand-in for JBoss SX org.jboss.security.plugins.JaasSecurityManager (not served by any
// registry): validates a principal and credential by a JAAS login against its security domain,
// keeps the authenticated subject of the current thread and, as the authentication cache of the
// domain, the principals that logged in (each for the cache timeout).
package org.jboss.security.plugins;

import java.io.IOException;
import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JaasSecurityManager
{
    private static final ThreadLocal<Subject> ACTIVE_SUBJECT = new ThreadLocal<Subject>();

    private final String securityDomain;
    private final Map<Principal, Long> cache = new ConcurrentHashMap<Principal, Long>();
    private volatile long cacheTimeoutMillis = 1800 * 1000L;

    public JaasSecurityManager(String securityDomain)
    {
        this.securityDomain = securityDomain;
    }

    public String getSecurityDomain()
    {
        return securityDomain;
    }

    /**
     * Runs the login modules of the security domain for the principal and credential. On success
     * the principals and credentials of the authenticated subject are copied into activeSubject
     * (when given) and the subject becomes the active subject of this thread.
     */
    public boolean isValid(Principal principal, Object credential, Subject activeSubject)
    {
        Subject subject = new Subject();
        try
        {
            LoginContext lc = new LoginContext(securityDomain, subject, new Handler(principal, credential));
            lc.login();
        }
        catch (LoginException e)
        {
            return false;
        }
        if (activeSubject != null)
        {
            activeSubject.getPrincipals().addAll(subject.getPrincipals());
            activeSubject.getPublicCredentials().addAll(subject.getPublicCredentials());
            activeSubject.getPrivateCredentials().addAll(subject.getPrivateCredentials());
        }
        ACTIVE_SUBJECT.set(activeSubject != null ? activeSubject : subject);
        if (principal != null)
            cache.put(principal, Long.valueOf(System.currentTimeMillis() + cacheTimeoutMillis));
        return true;
    }

    public Subject getActiveSubject()
    {
        return ACTIVE_SUBJECT.get();
    }

    /**
     * True when the role is a member of the "Roles" group of the active subject (the principal
     * argument is not used: the check is made on the active subject, as callers pass null).
     */
    public boolean doesUserHaveRole(Principal principal, Principal role)
    {
        Subject subject = getActiveSubject();
        if (subject == null || role == null)
            return false;
        for (Iterator<Principal> it = subject.getPrincipals().iterator(); it.hasNext();)
        {
            Principal p = it.next();
            if (p instanceof Group && "Roles".equals(p.getName()) && ((Group) p).isMember(role))
                return true;
        }
        return false;
    }

    /** Empties the authentication cache and drops the active subject of the thread. */
    public void flushCache()
    {
        cache.clear();
        ACTIVE_SUBJECT.remove();
    }

    public void flushCache(Principal principal)
    {
        cache.remove(principal);
    }

    /** The principals in the authentication cache whose timeout has not run out. */
    public List<Principal> getCachePrincipals()
    {
        long now = System.currentTimeMillis();
        List<Principal> principals = new ArrayList<Principal>();
        for (Map.Entry<Principal, Long> e : cache.entrySet())
        {
            if (e.getValue().longValue() > now)
                principals.add(e.getKey());
            else
                cache.remove(e.getKey());
        }
        return principals;
    }

    public void setCacheTimeout(int timeoutInSecs)
    {
        cacheTimeoutMillis = timeoutInSecs * 1000L;
    }

    private static class Handler implements CallbackHandler
    {
        private final Principal principal;
        private final Object credential;

        Handler(Principal principal, Object credential)
        {
            this.principal = principal;
            this.credential = credential;
        }

        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
        {
            for (Callback c : callbacks)
            {
                if (c instanceof NameCallback)
                    ((NameCallback) c).setName(principal == null ? null : principal.getName());
                else if (c instanceof PasswordCallback)
                {
                    char[] pwd = null;
                    if (credential instanceof char[])
                        pwd = (char[]) credential;
                    else if (credential != null)
                        pwd = credential.toString().toCharArray();
                    ((PasswordCallback) c).setPassword(pwd);
                }
                else
                    throw new UnsupportedCallbackException(c);
            }
        }
    }
}
