// Stand-in for the security realm of JBoss's web container (the JBoss integration of the servlet
// container with its security domains, not served by any registry): the logins of a web
// application are checked by the security manager of its security domain (java:/jaas/<domain>),
// and each request of a signed-in user runs with that user's subject, principal and credential
// as the caller identity (SecurityAssociation), as JBoss's web container sets them.
package org.jboss.jetty.security;

import java.security.Principal;
import java.security.acl.Group;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.jboss.security.SecurityAssociation;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.plugins.JaasSecurityManager;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.security.UserRealm;
import org.mortbay.log.Log;

public class JBossUserRealm implements UserRealm
{
    private final String mSecurityDomain;

    /** The realm of the security domain of that name (the realm-name of web.xml). */
    public JBossUserRealm(String securityDomain)
    {
        mSecurityDomain = securityDomain;
    }

    public String getName()
    {
        return mSecurityDomain;
    }

    /** Users are known only once they sign in. */
    public Principal getPrincipal(String username)
    {
        return null;
    }

    public Principal authenticate(String username, Object credentials, Request request)
    {
        if (username == null)
            return null;
        JaasSecurityManager manager;
        try
        {
            manager = (JaasSecurityManager) new InitialContext().lookup("java:/jaas/" + mSecurityDomain);
        }
        catch (NamingException e)
        {
            Log.warn("No security manager for " + mSecurityDomain + ": " + e);
            return null;
        }
        SignedInUser user = new SignedInUser(new SimplePrincipal(username), credentials);
        if (!manager.isValid(user.mPrincipal, credentials, user.mSubject))
            return null;
        associate(user);
        return user;
    }

    public boolean reauthenticate(Principal user)
    {
        if (!(user instanceof SignedInUser))
            return false;
        associate((SignedInUser) user);
        return true;
    }

    /** True when the role is a member of a "Roles" group of the user's subject. */
    public boolean isUserInRole(Principal user, String role)
    {
        if (!(user instanceof SignedInUser))
            return false;
        for (Group roles : ((SignedInUser) user).mSubject.getPrincipals(Group.class))
        {
            if ("Roles".equals(roles.getName()) && roles.isMember(new SimplePrincipal(role)))
                return true;
        }
        return false;
    }

    /** Ends the caller identity that authenticate or reauthenticate set for the request. */
    public void disassociate(Principal user)
    {
        if (user instanceof SignedInUser)
            SecurityAssociation.popSubjectContext();
    }

    public Principal pushRole(Principal user, String role)
    {
        return user;
    }

    public Principal popRole(Principal user)
    {
        return user;
    }

    public void logout(Principal user)
    {
    }

    private static void associate(SignedInUser user)
    {
        SecurityAssociation.pushSubjectContext(user.mSubject, user.mPrincipal, user.mCredential);
    }

    /** A signed-in user: the principal the container knows it by, with the subject of its login. */
    private static class SignedInUser implements Principal
    {
        private final Principal mPrincipal;
        private final Object mCredential;
        private final Subject mSubject = new Subject();

        SignedInUser(Principal principal, Object credential)
        {
            mPrincipal = principal;
            mCredential = credential;
        }

        public String getName()
        {
            return mPrincipal.getName();
        }

        @Override
        public String toString()
        {
            return getName();
        }
    }
}
