/*
 * Backs the inherited LDAP login module's password and identity hooks with data from the security
 * service MBean, which initialize looks up after the parent setup. createIdentity maps an alias to
 * a stored user name. getUsersPassword returns the stored password only for internal service
 * users. validatePassword compares the input with that password, as plain text or as a hash. A
 * successful validation collects the user's groups into mUserGroups and adds the user's roles to
 * mUserRoles. assignAllRolesToUser reads getIdentity(), so it depends on the identity having been
 * created before validation.
 */
package com.raldaro.nitro.service.security.auth.spi;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.security.Principal;
import java.security.acl.Group;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.security.SimpleGroup;
import org.jboss.security.auth.spi.LdapLoginModule;

/**
 *  This module authenticates service accounts against the Principal found in Nitro security data (SecUser)
 *  and assigns the user's groups/roles from the security service.
 */
public class NitroServiceAccountLoginModule extends LdapLoginModule implements LoginModule
{
    private static final LogCategory CAT = LogCategory.getInstance(NitroServiceAccountLoginModule.class);
    private static final String SECURITY_SERVICE_NAME = "secSvcName";
    /**
     * The only role group this module reports; code here only adds to it, so roles accumulate for
     * the life of the instance.
     */
    private SimpleGroup mUserRoles = new SimpleGroup("Roles");
    /**
     * A TreeSet keeps one entry per SecGroup under SecGroup's natural ordering.
     */
    private Set<SecGroup> mUserGroups = new TreeSet<SecGroup>();
    /**
     * Not serialized; assigned in initialize and checked for null by most callers here.
     */
    protected transient NitroSecurityServiceMBean mSecSvcMBean;
    protected Map<String, String> mUserAliasMap;

    /**
     * Returns the same group instance on every call, so roles added after this call are still
     * visible through the returned array.
     */
    protected Group[] getRoleSets() throws LoginException
    {
        return new Group[]{mUserRoles};
    }

    /**
     * Any other case yields "", and validatePassword treats an empty expected password as a failed
     * login; for example, an external user gets "" here and then false there.
     */
    protected String getUsersPassword() throws LoginException
    {
        String username = getUsername();
        if(username != null && mSecSvcMBean != null)
        {
            SecUser user = mSecSvcMBean.findUserByName(username);
            if (user != null &&
                    !user.isExternal() &&
                    user.isService())
            {
                CAT.debug2("Found existing user: " + user.getName());
                return user.getPassword();
            }
        }
        return "";
    }

    /**
     * <p>Will check user's password via hash if password is hashed; null password check; input password length check etc</p>
     * 
     * <p>'Empty' password is disallowed.</p> 
     */
    protected boolean validatePassword(String inputPassword, String expectedPassword)
    {
        // Throws rather than returning false, so an unavailable service aborts the login instead
        // of looking like a wrong password.
        if (!mSecSvcMBean.isServiceReady())
            throw new SecurityException("Security Service is not available");          
        boolean userValid = false;
        // Empty input password is not allowed
        if (inputPassword != null)
        {
            // Empty input is rejected before any lookup; null input skips this block and ends with
            // the final false.
            if (inputPassword.length() == 0)
            {
                CAT.debug2("Empty password not allowed");
                return false;
            }
            // A missing or empty stored password, as returned for non-service users, leads
            // straight to the final false.
            if (expectedPassword != null && expectedPassword.length()>0)
            {
                SecUser user = mSecSvcMBean.findUserByName(getUsername());
                if (user.getStatus().equals("D")) // Deleted
                    return false;
                // A stored value that is not in hashed form is compared as plain text.
                if (!SecUtils.isPwdHashed(expectedPassword))
                {
                        userValid = inputPassword.equals(expectedPassword);
                }
                else
                {
                    // Element 0 is the algorithm name. The input is hashed with that algorithm
                    // into the same combined form, and the whole strings are compared.
                    String pwdAlgData[] = SecUtils.getPwdHashAlgAndData(expectedPassword);
                    if (pwdAlgData == null || !SecUtils.isHashAlgSupported(pwdAlgData[0]))
                        return false;
                    String hashAlg = pwdAlgData[0];
                    String algAndHashedInput = SecUtils.genAlgAndHashedPwd(hashAlg, inputPassword);
                    userValid = algAndHashedInput.equals(expectedPassword);
                }
                // Now that user is valid, fill in his groups and roles
                if (userValid)
                {
                    // Groups are merged into the set, so repeated validations add to it rather
                    // than replace it.
                    mUserGroups.addAll(user.getSecGroups()); 
                    assignAllRolesToUser();
                }
                return userValid;
            }
        }
        return userValid;
    }
    
    private static final ObjectName JBOSS_REGISTRY_SERVICE = ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");
    
    /**
     * Asks the JBoss MBean registry's "get" operation for the entry and returns the object behind
     * it; any failure is logged, and then an IllegalStateException is thrown.
     */
    private static Object getMBeanImpl(MBeanServer srv, ObjectName objectName)
    {
      try
      {
        if (JBOSS_REGISTRY_SERVICE != null && srv.isRegistered(JBOSS_REGISTRY_SERVICE))
        {
          MBeanEntry entry = (MBeanEntry)srv.invoke(JBOSS_REGISTRY_SERVICE, "get", new Object[] { objectName },
            new String[]{ objectName.getClass().getName() });

          return entry.getResourceInstance();
        }
      }
      catch (Exception ex)
      {
          CAT.errorUnexpected("getMBeanImpl: " + ex, ex);
      }
      throw new IllegalStateException("MBean is not local: " + objectName);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initialize(final Subject subject, final CallbackHandler callbackHandler, final Map sharedState,
            final Map options)
    {
        // The parent is initialized first, so its options and callback handler are set before the
        // service lookup.
        super.initialize(subject, callbackHandler, sharedState, options);
        mSecSvcMBean = SecUtils.getSecSvcMBean();
    }
    
    protected void assignAllRolesToUser()
    {
        if (mSecSvcMBean != null)
        {
            // Roles are looked up by the identity's name, which is the resolved stored user name
            // from createIdentity, not an alias.
            List<SecRole> roles = mSecSvcMBean.getAllRolesForUser(getIdentity().getName());
            for (SecRole r : roles)
            {
                CAT.debug2("Assign user to role: " + r.getName());
                mUserRoles.addMember(r);
            }
        }
    }
    
    /**
     * Returns a snapshot array; later additions to mUserGroups do not appear in it.
     */
    protected Group[] getUserGroups()
    {
        return mUserGroups.toArray(new SecGroup[0]);
    }

    /**
     * An alias is replaced by its user name before the lookup; the result is null when the service
     * is missing or no user matches.
     */
    protected Principal createIdentity(String username) throws Exception
    {
        SecUser user = null;
        if(username != null && mSecSvcMBean != null)
        {
            SecUserAlias ua = mSecSvcMBean.findUserAlias(username);
            if (ua != null)
            {
                username = ua.getUserName(); 
                CAT.debug2("User common name: " + username);
            }
            user = mSecSvcMBean.findUserByName(username);  
            if (user != null)
                CAT.debug2("Found existing user: " + user.getName());
        }
        return user;
    }
}
