// Stand-in for JBoss SX org.jboss.security.auth.spi.LdapLoginModule (not served by any registry),
// together with what it inherits from the username/password server login module: the JAAS
// login asks the callback handler for name and password, compares them through
// getUsersPassword/validatePassword (by default a simple LDAP bind as the user), and commit puts
// the identity and the role groups of getRoleSets into the subject.
package org.jboss.security.auth.spi;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;

public class LdapLoginModule implements LoginModule
{
    protected Subject subject;
    protected CallbackHandler callbackHandler;
    protected Map sharedState;
    protected Map options;
    protected boolean loginOk;

    private Principal identity;
    private char[] credential;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options)
    {
        this.subject = subject;
        this.callbackHandler = callbackHandler;
        this.sharedState = sharedState;
        this.options = options;
    }

    public boolean login() throws LoginException
    {
        loginOk = false;
        String[] info = getUsernameAndPassword();
        String username = info[0];
        String password = info[1];
        if (username == null)
            throw new FailedLoginException("No user name given");
        try
        {
            identity = createIdentity(username);
        }
        catch (Exception e)
        {
            LoginException le = new LoginException("Failed to create principal: " + e.getMessage());
            le.initCause(e);
            throw le;
        }
        String expectedPassword = getUsersPassword();
        if (!validatePassword(password, expectedPassword))
            throw new FailedLoginException("Password Incorrect/Password Required");
        if (sharedState != null)
        {
            sharedState.put("javax.security.auth.login.name", username);
            sharedState.put("javax.security.auth.login.password", credential);
        }
        loginOk = true;
        return true;
    }

    public boolean commit() throws LoginException
    {
        if (!loginOk)
            return false;
        subject.getPrincipals().add(getIdentity());
        Group[] roleSets = getRoleSets();
        for (int g = 0; roleSets != null && g < roleSets.length; g++)
        {
            Group group = roleSets[g];
            Group subjectGroup = findGroup(group.getName());
            if (subjectGroup == null)
            {
                subject.getPrincipals().add(group);
                continue;
            }
            if (subjectGroup == group)
                continue;
            for (Enumeration<? extends Principal> members = group.members(); members.hasMoreElements();)
                subjectGroup.addMember(members.nextElement());
        }
        return true;
    }

    public boolean abort() throws LoginException
    {
        return true;
    }

    public boolean logout() throws LoginException
    {
        if (subject != null && identity != null)
            subject.getPrincipals().remove(identity);
        return true;
    }

    protected Principal getIdentity()
    {
        return identity;
    }

    protected String getUsername()
    {
        return identity == null ? null : identity.getName();
    }

    protected Object getCredentials()
    {
        return credential;
    }

    protected Principal createIdentity(String username) throws Exception
    {
        return new SimplePrincipal(username);
    }

    /** The LDAP module has no stored password: the check is the bind in validatePassword. */
    protected String getUsersPassword() throws LoginException
    {
        return "";
    }

    /** Binds to the directory as the user; an empty password is refused. */
    protected boolean validatePassword(String inputPassword, String expectedPassword)
    {
        if (inputPassword == null || inputPassword.length() == 0)
            return false;
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        for (Iterator it = options.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getKey() instanceof String && entry.getValue() != null)
                env.put((String) entry.getKey(), entry.getValue());
        }
        if (!env.containsKey(Context.INITIAL_CONTEXT_FACTORY))
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        if (!env.containsKey(Context.SECURITY_AUTHENTICATION))
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
        String prefix = (String) options.get("principalDNPrefix");
        String suffix = (String) options.get("principalDNSuffix");
        env.put(Context.SECURITY_PRINCIPAL, (prefix == null ? "" : prefix) + getUsername() + (suffix == null ? "" : suffix));
        env.put(Context.SECURITY_CREDENTIALS, inputPassword);
        try
        {
            new InitialLdapContext(env, null).close();
            return true;
        }
        catch (NamingException e)
        {
            return false;
        }
    }

    /** The role groups put into the subject by commit: one empty "Roles" group by default. */
    protected Group[] getRoleSets() throws LoginException
    {
        return new Group[]{new SimpleGroup("Roles")};
    }

    protected String[] getUsernameAndPassword() throws LoginException
    {
        if (callbackHandler == null)
            throw new LoginException("No CallbackHandler available to collect authentication information");
        NameCallback nc = new NameCallback("User name: ", "guest");
        PasswordCallback pc = new PasswordCallback("Password: ", false);
        try
        {
            callbackHandler.handle(new Callback[]{nc, pc});
        }
        catch (Exception e)
        {
            LoginException le = new LoginException("Failed to get name and password: " + e.getMessage());
            le.initCause(e);
            throw le;
        }
        credential = pc.getPassword();
        pc.clearPassword();
        return new String[]{nc.getName(), credential == null ? null : new String(credential)};
    }

    private Group findGroup(String name)
    {
        for (Iterator<Principal> it = subject.getPrincipals().iterator(); it.hasNext();)
        {
            Principal p = it.next();
            if (p instanceof Group && p.getName().equals(name))
                return (Group) p;
        }
        return null;
    }
}
