package com.raldaro.nitro.service.security.auth.spi;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.keyman.NitroKeyManager;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecGroupRoleMatch;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.core.AutoRefreshedGroup;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.security.core.NitroSecurityServiceMBean;
import com.raldaro.nitro.service.security.core.SecurityConsts;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;

import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.jboss.mx.server.registry.MBeanEntry;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.security.SimpleGroup;
import org.jboss.security.auth.spi.LdapLoginModule;

/**
 * JAAS login module: local users are checked against their stored password and all others by
 * binding to LDAP. LDAP groups are imported as groups, and roles come from the groups mapped to
 * the user.
 */
public class NitroExtendedLdapLoginModule extends LdapLoginModule implements
		LoginModule {
	private static final LogCategory CAT = 
		LogCategory.getInstance(NitroExtendedLdapLoginModule.class);
	
	/** i18n messages */
	protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");
	
	/** Role info */
	private SimpleGroup mUserRoles = new SimpleGroup("Roles");
	
	/** Group info */
	private Set<SecGroup> mUserGroups	= new TreeSet<SecGroup>();
	
	/** Reference to Nitro Security Service MBean.  */
	protected transient NitroSecurityServiceMBean mSecSvcMBean;
	
	/** Name of Nitro Secutiry Service MBean.  */
	protected ObjectName mSecSvcName;

	/** Nitro User Alias map.  */
	protected Map<String, String> mUserAliasMap;
	
    /** Timestamp of last logon */
    protected Date mLastLogonTS;
	
	/** A reference to the auditing service mbean. */
	protected AuditingServiceMBean mAuditSvcMBean;
	
	/** I flag to signify if we should use user alias */
	protected boolean mUseAlias;
	
	// Ldap related fields --------------------------------
	/** The attribute represents role, either DN or group name */
	protected boolean mRoleAttributeIsDN;

	/** This attribute represents name of groups (roles), which should be
	 * found using the DN in the roleAttributeID attribute */
	protected String mRoleNameAttributeID;
	
	/** This attribute holds the roles (groups) */
	protected String mRoleAttrName;
	
	/** This attribute represents user id */
	protected String mUidAttrName;

	/** This attribute represents group id */
	protected String mGidAttrName;
	
	/** Prepend string to the user principal */
	protected String mPrincipalDNPrefix;
	
	/** Appended string to the user principal */
	protected String mPrincipalDNSuffix;
	
	/** Prefix of the bind password */
	protected String mBindPwdPrefix;

	/** LDAP search time limit */
	protected int mSearchTimeLimit;

	
	/**
	 * Abort a login.
	 * 
	 * @see javax.security.auth.spi.LoginModule#abort()
	 */
	@Override
    public boolean abort() throws LoginException
	{
		try
		{
			// Abort records the attempt with the first flag false; commit passes true.
			SecUtils.addAuditEntry(mAuditSvcMBean, getUsername(), false, true);
		}
		catch (Exception eEx) 
		{
			// Just record a log, don't throw
			CAT.log("ErrorWritingAuditLog", eEx);
		}

		return super.abort();
	}
	
    /**
     * Complete the login and set our instance variables
     * 
     * @return true if the login committed, false otherwise
     * @throws LoginException thrown if the commit fails
     * @see javax.security.auth.spi.LoginModule#commit()
     */
	@Override
    public boolean commit() throws LoginException
	{
		try
		{
			SecUtils.addAuditEntry(mAuditSvcMBean, getUsername(), true, true);
		}
		catch (Exception eEx) 
		{
			// Just record a log, don't throw
			CAT.log("ErrorWritingAuditLog", eEx);
		}

		// Add a self-refreshing roles group to the subject
		AutoRefreshedGroup roles = new AutoRefreshedGroup("Roles");
        // The "Roles" group is added before super.commit(), so it is already in the subject when
        // the base class adds the role sets from getRoleSets.
        subject.getPrincipals().add(roles);

		return super.commit();
	}

	/**
     * This is an override of AbstractServerLoginModule.getRoleSets and
     * is returning the mUserRoles field this class has built in the
     * call to assignAllRolesToUser
     * 
     * @return array of roles
     * @throws LoginException thrown if there is an issue retrieving the roles
     */
	@Override
    protected Group[] getRoleSets() throws LoginException
	{
		// This is the single group that assignAllRolesToUser fills. It stays empty when validation
		// did not reach that call.
		Group[] roleSets = 
		{
				mUserRoles
		};
		
		return roleSets;
	}
	
	/**
	 * This method retrieves the password for the specified
	 * username, which will be used to authenticate the user.
	 * 
	 * Only local users that are neither external nor service
	 * users have a stored password; for all others a blank
	 * string is returned.
	 * 
	 * @return The password of the user
	 * @throws LoginException Thrown on login error
	 */
	@Override
    protected String getUsersPassword() throws LoginException
	{
		// Get the user's name
		String username = getUsername();
		
		// First query Nitro user
		SecUser user = null;
		// An empty string here sends validatePassword to the LDAP branch.
		if ( (username == null) || (mSecSvcMBean == null) )
		{
			// Must have a username and security service MBean
			return "";
		}
		else
		{
			// Only local users with a stored password reach the return below. External and service
			// users are sent to LDAP.
			user = mSecSvcMBean.findUserByNameIgnoreCase(username, false, false);
			if (user == null || user.isExternal() || user.isService())
			{
				// Not Nitro user, external or service user
				return "";
			}
		}

		CAT.debug("Found existing user: " + user.getName());
		
		// Return what we have as password
		return user.getPassword();
	}
	
	/**
	 * This method simply checks wether a username
	 * and password is correct.  We override to ensure
	 * that the password we have is a salted+encrypted 
	 * version of the input password.
	 * 
	 * @return true if the password is valid, false otherwise.
	 */
	@Override
    protected boolean validatePassword(String inputPassword, String expectedPassword)
	{
		// This is checked before the service context is acquired, so the exception does not need
		// the release in the finally block.
		if (!mSecSvcMBean.isServiceReady()) 
		{
			throw new SecurityException(
						i18n.getString("NitroSecurityService.SecSvcNotAvail"));
		}
	
		// We are now in service security context
		SecUtils.acquireServiceSecCtx("__service__",
									  null);
		
		// Every return below, including the early ones, passes through the finally block that
		// releases the service context acquired above.
		try
		{
			// Assume password invalid.
			boolean isValid = false;
			
			// Null and empty input are rejected before any lookup, so they never change the
			// bad-password count or the lock state.
			if (inputPassword == null)
			{
				// Need some form of password.
				return isValid;
			}
			else if (inputPassword.length() == 0)
			{
				// Must have some input
				CAT.debug("Empty password not allowed");
				return false;
			}
			
			// A non-empty expected password is the local-user path. getUsersPassword returns ""
			// for unknown, external and service users, and also for a local user whose stored
			// password is empty. All of these fall through to the LDAP branch below.
			if ( (expectedPassword != null) && (expectedPassword.length() > 0) )
			{
				/**
				 * This is JASS authentication.  The password will be
				 * in encrypted / salted form
				 */
				 	
				// Retrieve the user object from DB
				SecUser user = mSecSvcMBean.findUserByNameIgnoreCase(getUsername(),
						                                             false, false);
				
				/**
				 * Check if account is locked.
				 */
				if (user.getStatus().equals("L") && 
					(((NitroSecurityService)mSecSvcMBean).getLockoutDuration() > 0) )
				{
					long now = System.currentTimeMillis();
					long lockoutTS = user.getLockoutTS().getTime();
					long lockoutMillis = ((NitroSecurityService)mSecSvcMBean).
											getLockoutDuration() * 1000;
					
					// getLockoutDuration is in seconds and is multiplied to milliseconds. For
					// example, 900 s gives 900000 ms. The lock is lifted only once strictly more
					// than that has elapsed since getLockoutTS. With a duration of 0 or less this
					// block is skipped and a locked user stays locked.
					if ( (now - lockoutTS)  > lockoutMillis )
					{
						// Unlock the user
						mSecSvcMBean.unlockUser(user);

						CAT.debug("User unlocked " + user.getName());
					}
					
				}
				
				/**
				 * If user status is not enabled and not in change password 
				 * mode, then disallow logon
				 */
				if (!user.allowedToLogon() && (!mSecSvcMBean.isChangingOwnPassword() || !user.getStatus().equals("E")) )
				{
					// Logon is refused unless the user is allowed to log on. The only exception is
					// a user in status "E" while the service reports a change of their own
					// password.
					return false;
				}
				
				/**
				 * Check if password has expired.
				 */
				if (user.hasPwdExpired() && !user.getStatus().equals("E"))
				{
					// The expiry check runs before the password is verified. An expired account is
					// refused even with the right password, and a wrong password here does not
					// raise the bad count. The status becomes "E" so the change-password exception
					// in the check above can apply on the next try.
					user.setStatus("E");

					mSecSvcMBean.storeUserFast(user);
					mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());
					
					CAT.log("SetPwdExpiredFor", new Object[] {user.getName()});

					return false;
				}

				/**
				 * Determine the algorithm and the hashed output
				 */
				if (!SecUtils.isPwdHashed(expectedPassword))
				{
					/**
					 * If password stored is not hashed (i.e. plain text),
					 * we will simply do a case-sensitive comparison
					 */
					isValid = inputPassword.equals(expectedPassword);
				}
				else {
					String[] pwdAlgData = SecUtils.getPwdHashAlgAndData(expectedPassword);
		
					/**
					 * Fail if the hash algorithm is not supported
					 */
					if ( pwdAlgData == null || 
						 !SecUtils.isHashAlgSupported(pwdAlgData[0]))
					{
						return false;
					}
					
					/**
					 * We now have the hashing algorithm.  Generate the combined
					 * hashed input output
					 */
					String hashAlg = pwdAlgData[0];
					String algAndHashedInput = SecUtils.genAlgAndHashedPwd(hashAlg,
							inputPassword);
			
					// A stored value of exactly 9 + 3 + 1 + 16 = 29 characters ("<![HDATA[" is 9,
					// "MD5" is 3, "$" is 1) takes the legacy branch. The length alone decides
					// this, whatever algorithm name the value carries.
					int f4PwdLen = "<![HDATA[".length() +
								   "MD5".length() +
								   "$".length() +							   
								   16;

					if (expectedPassword.length() == f4PwdLen) {
						/**
						 * Shorter legacy password format
						 */
						isValid = algAndHashedInput.substring(0, algAndHashedInput.length() - 16).equals(expectedPassword);

						if (isValid)		
						{
							/**
							 * Migrate the local users password to new
							 * hash
							 */
							user.setPassword(algAndHashedInput);
							
							// After a legacy match the full new-format value replaces the stored
							// one. Later logons then compare on the other branch, so this
							// migration happens once per user.
							mSecSvcMBean.storeUserFast(user);
							mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());
						}
					}
					else {
						/**
						 * Current password format
						 */
						isValid = algAndHashedInput.equals(expectedPassword);
					}
				}

				// On success mUserGroups gets all of the user's stored groups first. Because of
				// that, assignAllRolesToUser removes no external group on this local path.
				if (isValid)
				{
					/**
					 * Good password, assign roles and audit
					 */
				 
					/**
					 * Map nitro user to its sec groups
					 */
					mUserGroups.addAll(user.getSecGroups());					
	
					/**
					 * Map nitro groups to nitro roles
					 */
					assignAllRolesToUser();
			
				}
				else {
					
					/**
					 * Bad password, reset user status and db
					 */
					user.setBadPwdCount((short)(user.getBadPwdCount() + 1));
					// The lock triggers when the count reaches the maximum. With a maximum of 3,
					// the third bad attempt in a row sets status "L" and stamps the lockout time
					// used by the unlock check above.
					if (user.getBadPwdCount() >= ((NitroSecurityService)mSecSvcMBean).getMaxBadLogons()) {
						user.setStatus("L");
						user.setLockoutTS(new Date());
				
						CAT.debug("User locked: " + user.getName());
					}
					user.setBadPwdTime(new Date()); // Last bad logon TS
					mSecSvcMBean.storeUserFast(user);
					mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());		   
				}

				
				return isValid;
			}

			/**
			 * External authentication go here.
			 */
			boolean ldapEnabled = (Boolean) options.get("ldapEnabled");
			// The "ldapEnabled" option is unboxed from Boolean, so it must be present. A missing
			// entry throws NullPointerException here.
			if (!ldapEnabled)
			{
				/**
				 * LDAP auth not turned on.
				 */
				CAT.debug("LDAP authentication not enabled");
				return false;
			}

			/**
			 * Check if Ldap authentication is licensed
			 */
			boolean ldapLicensed = mSecSvcMBean.isLdapAuthLicensed();
			if (!ldapLicensed)
			{
				/**
				 * LDAP auth not supported.
				 */
				CAT.debug("LDAP authentication not licensed");
				return false;
			}

			try
			{
				String username = getUsername();
				// Any exception from binding, searching or importing groups, including the
				// IllegalArgumentException for an empty name or password, makes the result false.
				// It is logged only at debug level.
				createLdapInitContext(username, inputPassword);
			
				return (isValid = true);
			}
			catch (Exception eEx)
			{
				CAT.debug("Failed to validate password", eEx);
				
				/**
				 * Validation failed
				 */
				return isValid;
			}
		}
		finally
		{
			// Make sure the security context is released no matter what.
			SecUtils.releaseSecurityContext();
		}
	}
	
	/**
	 * Returns a reference to an MBean if it is registered and local
	 * to the current server.
	 * 
	 * @param srv The current MBean server.
	 * @param objectName The ObjectName of the MBean to get a reference to.
	 * @return A reference to the MBean if its local.
	 * @throws IllegalStateException Thrown if the MBean does not exist as a local one.
	 */
	private static final ObjectName JBOSS_REGISTRY_SERVICE = ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");
	private Object getMBeanImpl(MBeanServer srv, ObjectName objectName)
	{
		try
		{
			if((JBOSS_REGISTRY_SERVICE != null) && (srv.isRegistered(JBOSS_REGISTRY_SERVICE)) )
			{
				MBeanEntry entry = (MBeanEntry)srv.invoke(JBOSS_REGISTRY_SERVICE,
							"get",
							new Object[] { objectName },
							new String[] { objectName.getClass().getName() });
	
				return entry.getResourceInstance();
			}
		}
		catch (Exception eEx)
		{
			CAT.log("getMBeanImpl", eEx);
		}
		
		throw new IllegalStateException(
									String.format(Locale.getDefault(), 
												  i18n.getString("NitroSecurityService.MBeanNotLocal"),
												  objectName));
	}
	
	/**
	 * Perform initialization of the JASS login module.
	 */
	@SuppressWarnings("unchecked")
    @Override
    public void initialize(
			Subject 		 		subject, 
			CallbackHandler 		callbackHandler, 
			Map 					sharedState, 
			Map 					options) 
	{
		// Call base class
		super.initialize(subject, callbackHandler, sharedState, options);
		
		// Get reference to Nitro Security Service MBean if not
		// already specified.
		if (mSecSvcMBean == null)
		{
			mSecSvcMBean = SecUtils.getSecSvcMBean();
		}

		// Get the trusted internal view of all user aliases
		mUserAliasMap = mSecSvcMBean.findAllUserAliases();

		// The following 2 options are not provided, use Active Directory simple algorithm
		if (SecUtils.isNullOrEmpty((String) options.get("bindUserDN")) || SecUtils.isNullOrEmpty((String) options.get("bindCredential"))) {
			// mUseAlias is set only here and never cleared, so it follows the bind options seen at
			// initialization.
			mUseAlias = true;
		}
		
		/**
		 * Get a reference to the auditing service MBean
		 */
		mAuditSvcMBean = SecUtils.getAuditingSvcMBean();
	}

	/**
	 * Method for building an initial ldap context given an
	 * authentication user and credential.
	 * 
	 * @param userDN User to use in authentication
	 * @param credential Credential to use in authentication
	 * @return The authenticated context.
	 * @throws Exception Thrown on any failure.
	 */
	protected InitialLdapContext buildInitialLdapContext(String userDN, Object credential)
	throws Exception
	{
		Properties connParams = new Properties();

		// Null option values are skipped because Properties, being a Hashtable, throws on a null
		// value.
		Iterator iter = options.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();

        
			if (entry.getValue() != null) 
			{
				connParams.put(entry.getKey(), entry.getValue());
        	}
		}
		
		// Set defaults for the environment settings that have not been applied yet.
		String factoryName = connParams.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		if( factoryName == null)
		{
			factoryName = "com.sun.jndi.ldap.LdapCtxFactory";
			connParams.setProperty(Context.INITIAL_CONTEXT_FACTORY, factoryName);
		}

		String authType = connParams.getProperty(Context.SECURITY_AUTHENTICATION);
		if (authType == null) 
		{
			connParams.setProperty(Context.SECURITY_AUTHENTICATION, "simple");
		}
        // An anonymous bind uses no authentication
        if (userDN.equals("__anonymous__")) 
        {
            // The "__anonymous__" bind DN overrides any configured authentication type, including
            // one already set to "simple".
            connParams.setProperty(Context.SECURITY_AUTHENTICATION, "none");
        } 
        
        String protocol = connParams.getProperty(Context.SECURITY_PROTOCOL);
        String providerURL = (String) options.get("java.naming.provider.url");
        if (providerURL == null || providerURL.length() == 0) {
        	// With no provider URL the default is the local host, on port 636 when the security
        	// protocol is "ssl" and on 389 otherwise.
        	providerURL = "ldap://localhost:" + ((protocol != null && protocol.equals("ssl")) ? "636" : "389");
        }

        
        connParams.setProperty("java.naming.provider.url", providerURL);
        connParams.setProperty(Context.SECURITY_PRINCIPAL, userDN);
        connParams.put(Context.SECURITY_CREDENTIALS, credential);
        InitialLdapContext ctx = null;
        try {
        	// Mask the credential while logging the parameters
        	connParams.put(Context.SECURITY_CREDENTIALS, "XXXXXXXX");
        	CAT.debug("Authenticating to LDAP server, params = " + connParams);
        	// The real credential must be put back before the context is built. The mask only
        	// keeps it out of the debug line, and binding with the mask would fail.
        	connParams.put(Context.SECURITY_CREDENTIALS, credential);
        	ctx = new InitialLdapContext(connParams, null);        
        }
        catch (CommunicationException ex) {
        	// Only CommunicationException leads to the second server. An authentication failure on
        	// the first URL propagates at once.
        	CAT.logOnce("LdapServerCommError", new Object[] {connParams.getProperty("java.naming.provider.url")}, ex);
    	}
        
        // First time try failed, now try for second LDAP url
        if (ctx == null) {

            // The retry reads "ldapSvrUrl2" directly. Properties, as a Hashtable, rejects a null
            // value, so an absent option throws NullPointerException here instead of trying a
            // second bind.
            connParams.setProperty("java.naming.provider.url", (String) options.get("ldapSvrUrl2"));

        	connParams.put(Context.SECURITY_CREDENTIALS, "XXXXXXXX");
        	CAT.debug("Authenticating to LDAP server, params = " + connParams);
        	connParams.put(Context.SECURITY_CREDENTIALS, credential);
        	// Any failure of the second attempt propagates to the caller, so one unreachable
        	// server and one bad bind both end the login.
        	ctx = new InitialLdapContext(connParams, null);        
        }

        CAT.debug("Authenticated to LDAP server, " + ctx);
        
        return ctx;
    }


	/**
	 * Searches for the user below userCtxDN and binds as the found
	 * entry with the given credential.
	 *
	 * @param ctx LDAP context to carry the lookup
	 * @param user User to search for
	 * @param credential Credential of the user
	 * @param userCtxDN Base DN of the search
	 * @param filter Search filter
	 * @return The DN of the found user
	 * @throws Exception Thrown if the search or the bind fails
	 */
	protected String searchForUserAndBind(InitialLdapContext ctx, String user, Object credential,
			String userCtxDN, String filter)
	throws Exception
    {
        final SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
    	// An empty attribute list returns no attributes; only the entry name is needed.
    	constraints.setReturningAttributes(new String[0]);
    	constraints.setTimeLimit(mSearchTimeLimit);
    	
    	NamingEnumeration answer = null;

    	// The user name goes in as a filter argument, not into the filter text. JNDI escapes it,
    	// so characters such as "*" or "(" in a name cannot widen the search.
    	Object[] filterArgs = { user };
    	answer = ctx.search(userCtxDN, filter, filterArgs, constraints);
            	
    	if (answer.hasMore() == false)
    	{
			throw new NamingException(
					String.format(Locale.getDefault(), 
						  i18n.getString("NitroExtendedLdapLoginModule.NoMatchedUser"),
						  userCtxDN));
		}

        // Only the first match is used; further entries with the same alias are ignored.
        SearchResult sr = (SearchResult) answer.next();
        final String name = sr.getName();
        String userDN = null;
        // A relative name is joined to the search base to form the full DN. For example, "cn=Jo"
        // under "ou=Users,dc=x" becomes "cn=Jo,ou=Users,dc=x". A non-relative result, such as a
        // referral, is rejected.
        if (sr.isRelative()) {
            // Bind as the found user to confirm the password
            userDN = name + "," + userCtxDN;
            answer = null;
            // Binding as the found entry is what checks the password. The context is closed at
            // once because only its success matters.
            InitialLdapContext userCtx = buildInitialLdapContext(userDN, credential);
            userCtx.close();
        }
        else {
            throw new NamingException(
            		String.format(Locale.getDefault(),
            				  i18n.getString("NitroExtendedLdapLoginModule.CannotFollowLdapReferal"),
            				  name));
        }
        
        return userDN;
    }
     

    /**
     * Return the value of the given attribute of the entry dn, or null. 
     */
    protected String getLdapAttrValue(InitialLdapContext ctx, String dn, String attrName)
    {
    	// Only the first value of the attribute is returned. Null means the attribute was absent
    	// or could not be read.
    	String attrValue = null;

    	try
    	{
            Attributes attrs = ctx.getAttributes(dn, new String[] { attrName });
            if (attrs.get(attrName) != null) {
                attrValue = attrs.get(attrName).get().toString();
            }
    	}
    	catch (NamingException eEx)
    	{
    		CAT.debug("Failed to get ldap attribute", eEx);
    	}
    	
    	return attrValue;
    }

    
	/**
	 * Method to decode the bind password with the default key.
	 * 
	 * @param credential The password to be decoded
	 * @return The decoded password
	 */
	protected String decodeCredential(String dn, String credential) 
	throws Exception
	{
		String ksDir = System.getProperty("jboss.home.dir") + "/config";
    	NitroKeyManager keyMan = NitroKeyManager.getInstance(ksDir);
    	
        String decrypted = null;
        decrypted = keyMan.decryptPwdWithDefaultKey(credential);

        CAT.debug("Decoded crendential: ********");
        
        return decrypted;
	}
	

	/**
	 * Create init context 
	 * @param username 
	 */
	private void createLdapInitContext(String username, Object credential)
	throws Exception
	
    {
		
		if (SecUtils.isNullOrEmpty(username) || SecUtils.isNullOrEmpty((String) credential)) {
			throw new IllegalArgumentException(i18n.getString("NitroExtendedLdapLoginModule.NoEmptyUsernameOrPwd"));
		}
        
	    String bindUserDN = (String) options.get("bindUserDN");
        String bindCredential = (String) options.get("bindCredential");
        InitialLdapContext ctx = null;

        // Without both a bind DN and a bind credential, the user is bound directly by a DN built
        // from the name. initialize sets mUseAlias on the same condition.
        if (SecUtils.isNullOrEmpty(bindUserDN) || SecUtils.isNullOrEmpty(bindCredential)) {
			createLdapInitContext2(username, credential);
			return;
        }

        // The default limit is 10000 ms, the same as in createLdapInitContext2.
        mSearchTimeLimit = 10000;
		Integer timeLimit = (Integer) options.get("searchTimeLimit");
		if (timeLimit != null) {
		    mSearchTimeLimit = timeLimit;
		}
 		
        mBindPwdPrefix = (String) options.get("bindPwdPrefix");
		if (mBindPwdPrefix == null) {
	        mBindPwdPrefix = "bindpwd.";
	    }
        
	    mPrincipalDNPrefix = (String) options.get("principalDNPrefix");
		if (mPrincipalDNPrefix == null) {
	        mPrincipalDNPrefix = "";
	    }
	    
	    mPrincipalDNSuffix = (String) options.get("principalDNSuffix");
		if (mPrincipalDNSuffix == null) {
	        mPrincipalDNSuffix = "";
	    }
     
        // The "__anonymous__" bind DN skips decoding and binds with authentication "none". Any
        // other bind credential is stored encrypted and must decode to non-null.
        if (!bindUserDN.equals("__anonymous__")) {
       		// First decode the bind credential
       		bindCredential = decodeCredential(bindUserDN, bindCredential);
       		if (bindCredential == null) {
       			throw new ConfigurationException(i18n.getString("NitroExtendedLdapLoginModule.NoBindCredential"));
       		}
        }
        else {
            bindCredential = "__anonymous__";
        }
        
        try {
            ctx = buildInitialLdapContext(bindUserDN, bindCredential);
        }
        catch (NamingException ex) {
        	// Username and/or password not good
        	CAT.log("UnableToPreBind");
        	throw ex;
        }

        // The try makes sure the bind context is closed on every path after a successful pre-bind.
        try {

        
	    /**
	     * Below is Phase #2
	     */
        String ualiasAttrName = (String) options.get("ualiasAttributeID");
		
        if (ualiasAttrName == null) {
        	// For Active Directory, it defaults to sAMAccountName if not specified, rather than defaulted to uid
        	ualiasAttrName = "sAMAccountName";
        }
        	
        String userCtxDN = (String) options.get("userCtxDN");
        
	    // With the default attribute the filter is "(sAMAccountName={0})", and the user name fills
	    // {0} as an escaped argument.
	    StringBuffer filter = new StringBuffer("(");
	    filter.append(ualiasAttrName);
	    filter.append("={0})");

		// userDN is the output, which will be used for searchForRoles call later
	    String userDN = searchForUserAndBind(ctx, username, credential, userCtxDN, filter.toString());

	    // normUserAlias may be different from the input username due to LDAP normalization (case insensitive search)
	    // We will use normUserAlias to be the to-be-created username
	    String normUserAlias = getLdapAttrValue(ctx, userDN, ualiasAttrName);
	    
        // The identity's name becomes the directory's own spelling of the alias. The user is
        // stored only when no user of that name exists, so a returning user is not overwritten.
        if ((mSecSvcMBean != null) && (getIdentity() instanceof SecUser)) {
            // Create a SecUser from the AD principal
            SecUser user = (SecUser) getIdentity();
            user.setUsername(normUserAlias);
            
            if (mSecSvcMBean.findUserByName(user.getUsername()) == null) {
            	mSecSvcMBean.storeUserFast(user);
				mSecSvcMBean.notifyDataAdded(NitroSecurityService.DataCategory.USER, user.getId());
			}
        }
		else {
		    CAT.log("UnableToCreateUser", new Object[] {getIdentity()});
		}
            
		// Up to three role bases, trimmed, in this order. Blank or missing entries are left out,
		// and an empty list makes every role search below do nothing.
		List<String> rolesCtxDNList = new ArrayList<String>();
		String rolesCtxDN1 = (String) options.get("rolesCtxDN");
		String rolesCtxDN2 = (String) options.get("rolesCtxDN2");
		String rolesCtxDN3 = (String) options.get("rolesCtxDN3");
		if (rolesCtxDN1 != null && !rolesCtxDN1.trim().equals("")) {
			rolesCtxDNList.add(rolesCtxDN1.trim());
		}
		if (rolesCtxDN2 != null && !rolesCtxDN2.trim().equals("")) {
			rolesCtxDNList.add(rolesCtxDN2.trim());
		}
		if (rolesCtxDN3 != null && !rolesCtxDN3.trim().equals("")) {
			rolesCtxDNList.add(rolesCtxDN3.trim());
		}

		/**
		 * Get attributes related to LDAP groups
		 */
	    mUidAttrName = (String) options.get("uidAttributeID");
	    if (mUidAttrName == null) {
	    	mUidAttrName = "uid";
	    }

	    mGidAttrName = (String) options.get("gidAttributeID");
	    
	    mRoleAttrName = (String) options.get("roleAttributeID");
	    if (mRoleAttrName == null) {
	    	mRoleAttrName = "roles";
	    }
		 
	    // The recursion stops once the level exceeds the maximum. The default of 20 therefore
	    // allows levels 0 through 20.
	    Integer maxRecDepth = (Integer) options.get("maxRecDepth");
	    if (maxRecDepth == null) {
	    	maxRecDepth = 20;
	    }

	    // The default algorithm for getting groups doesn't require this attribute
	    // at all
	    String roleAttributeIsDNOption = (String) options.get("roleAttributeIsDN");
	    // Boolean.valueOf gives false for a missing or unrecognised value, so DN-valued role
	    // attributes must be turned on explicitly.
	    mRoleAttributeIsDN = Boolean.valueOf(roleAttributeIsDNOption);

	    mRoleNameAttributeID = (String) options.get("roleNameAttributeID");
	    if (mRoleNameAttributeID == null) {
	    	mRoleNameAttributeID = "name";
	    }
	    StringBuffer roleFilter = new StringBuffer("(");
	    roleFilter.append(mUidAttrName);
	    roleFilter.append("={0})");

	    StringBuffer roleFilter2 = new StringBuffer("(");
	    // This filter matches superior groups by mGidAttrName, which has no default. Without
	    // gidAttributeID the text reads "(null={0})".
	    roleFilter2.append(mGidAttrName);
	    roleFilter2.append("={0})");

	    String[] roleAttr = new String[] { mRoleAttrName };	

		// An unrecognised or missing scope value keeps the subtree scope.
		int searchScope = SearchControls.SUBTREE_SCOPE;
		String scope = (String) options.get("searchScope");
		if ("OBJECT_SCOPE".equalsIgnoreCase(scope)) {
			searchScope = SearchControls.OBJECT_SCOPE;
		}
		else if ("ONELEVEL_SCOPE".equalsIgnoreCase(scope)) {
			searchScope = SearchControls.ONELEVEL_SCOPE;
		}
		else if ("SUBTREE_SCOPE".equalsIgnoreCase(scope)) {
			searchScope = SearchControls.SUBTREE_SCOPE;
		}
		
		SearchControls controls = new SearchControls();
		controls.setSearchScope(searchScope);
		controls.setReturningAttributes(roleAttr);
		controls.setTimeLimit(mSearchTimeLimit);

		String roleSearchMode = (String) options.get("roleSearchMode");
		if (roleSearchMode == null) {
			roleSearchMode = "direct";
		}
		
		// Any mode other than these three strings, compared without case, imports no groups. Roles
		// then come only from existing associations.
		if (roleSearchMode.equalsIgnoreCase("direct")) {
			searchForRoles2(ctx, userDN, rolesCtxDNList, username, true, searchScope, 
					  		maxRecDepth, mUidAttrName, mRoleAttrName);
		}
		else if (roleSearchMode.equalsIgnoreCase("indirect")) {
			searchForRoles(ctx, userDN, rolesCtxDNList, roleFilter.toString(), roleFilter2.toString(), controls, 0, maxRecDepth, null);
		}
		else if (roleSearchMode.equalsIgnoreCase("disabled")) {
			CAT.debug("External LDAP group importing disabled.");
		}

		/**
		 *  Create user alias after group search.
		 */
		createSingleUserAlias(ctx, userDN, ualiasAttrName, mPrincipalDNPrefix.replace("=", ""));
		   
		// This runs after group import and alias creation, so external groups missing from this
		// sync are dropped before roles are collected.
		assignAllRolesToUser();
        }
        finally {
		    // The bind context is closed even when the role search or user creation throws.
		    ctx.close();
        }
    }
    
    
	/**
	 * Search for roles using the parent group attribute, starting
	 * with the direct groups of the user.
	 */
	private void searchForRoles3(InitialLdapContext ctx,
								 String userDN,
								 List<String> rolesCtxDNList,
								 String roleFilter, 
								 String superGroupFilter, 
								 SearchControls controls, 
								 int nestedLevel, 
								 int maxNested,
								 SecGroup childGroup,
								 String parentGroupAttrName)
    {
		if ( nestedLevel > maxNested ) {
			return;
		}
        NamingEnumeration answer = null;
        try
        {
        	Object[] filterArgs = { userDN };
			for (String rolesCtxDN : rolesCtxDNList) {
				
				// The level-0 branch reads the groups from the user entry and does not use
				// rolesCtxDN. It therefore runs once for each configured base.
				if (nestedLevel == 0)
				{
					/**
					 * Read the direct groups from the user entry
					 */
					Attributes attrs = ctx.getAttributes(userDN, new String[]{parentGroupAttrName});
					Attribute directGrps = attrs.get(parentGroupAttrName);
					if (directGrps != null)
					{
						// Attribute could be null if the bind has insufficient access rights
						for( int r = 0; r< directGrps.size(); r++)
			            {
							Object value = directGrps.get(r);
							String grpName = null;
							String roleDN = value.toString();
		
							String[] returnAttribute = new String[] { mRoleAttrName };
							CAT.debug("Using roleDN: " + roleDN);
							try {
								Attributes result = ctx.getAttributes(roleDN, returnAttribute);
								if (result.get(mRoleAttrName) != null)
								{
									grpName = result.get(mRoleAttrName).get().toString();
								}
							}
							catch (NamingException eEx) {
								CAT.debug("Failed to query roleNameAttrName", eEx);
							}
							SecGroup g = null;
							String parentGroupDN = null;
							
							parentGroupDN = roleDN;
							
							CAT.debug("ParentGroupDN: " + parentGroupDN);
			
							if (grpName != null)
							{
								try {
									g = createGroup(grpName, false);
									mUserGroups.add(g);
									
									CAT.debug("Assign user to Group: " + grpName);
									assocRoleToGroup(grpName);
								}
								catch (Exception eEx) {
									CAT.debug("Failed to create group: " + grpName, eEx);
								}
							}
							// g is the group found, but we will not do group-to-group mapping at this step
							searchForRoles3(ctx, parentGroupDN, rolesCtxDNList, superGroupFilter, superGroupFilter,
									    	controls, nestedLevel + 1, maxNested, g, parentGroupAttrName);
			            } // end for loop
					}
					else {
						continue;
					}
				}
				else
				{
		    		// Below level 0, userDN holds the DN of the group found one level down. The
		    		// filter looks for entries that name it.
		    		answer = ctx.search(rolesCtxDN, roleFilter, filterArgs, controls);
		            
		            while (answer.hasMore()) {
		                SearchResult sr = (SearchResult)answer.next();
		                Attributes attrs = sr.getAttributes();
						Attribute roles = attrs.get(mRoleAttrName);
						if (roles == null) {
							continue;
						}

						// By now we have found the group name (leaf group or superior group)
						boolean doNesting = true;
						// Only the first value of the role attribute is taken at each entry.
						Object value = roles.get( 0 );
						String grpName = null;
						if (mRoleAttributeIsDN)
		                {
							String roleDN = value.toString();
		
							String[] returnAttribute = new String[] { mRoleNameAttributeID };
							CAT.debug("Using roleDN: " + roleDN);
							try {
								Attributes result = ctx.getAttributes(roleDN, returnAttribute);
								if (result.get(mRoleNameAttributeID) != null)
								{
									grpName = result.get(mRoleNameAttributeID).get().toString();
								}
							}
							catch (NamingException eEx) {
								CAT.debug("Failed to query roleNameAttrName", eEx);
							}
		                }
		                else
		                {
		                    grpName = value.toString();
		                }
						
						SecGroup g = null;
						String parentGroupDN = null;
						
						// sr name is relative to rolesCtxDN
						parentGroupDN = sr.getName() + "," + rolesCtxDN;
						
						CAT.debug("ParentGroupDN: " + parentGroupDN);

		                if (nestedLevel == 0) {
			                if (grpName != null) {
			                    try {
									g = createGroup(grpName, false);
									mUserGroups.add(g);
									
									CAT.debug("Assign user to Group: " + grpName);
									assocRoleToGroup(grpName);
								}
			                    catch (Exception eEx) {
									CAT.debug("Failed to create group: " + grpName, eEx);
								}
			                }
		                }
		                else {
		                	// We are searching for superior group
		                	
		                    String superGroupName = grpName;
		                    
		                    if (superGroupName != null) {
			                    try {
			                    	CAT.debug("Found parent group: " + superGroupName);
			                    	g = createGroup(superGroupName, true);
			
									// If group name is same as child group name, don't do nesting, or else recursive
			                    	// e.g., "Domain Users" group nests into itself, if don't check here, a group nesting
			                    	// record with both columns IDs equal to each other is persisted in database
			                    	if ( !childGroup.getGroupName().equals(superGroupName) ) {
										// Check if group nested relationship exists
										if (mSecSvcMBean.findGroupNestingById(childGroup.getId(), g.getId()) == null)
										{
											// The lookup takes the child id first and the new
											// nesting takes the superior group's id first. Keep
											// both orders as they are when changing either call.
											SecGroupNesting sgn = new SecGroupNesting (g.getId(), childGroup.getId());
												
											mSecSvcMBean.storeGroupNesting(sgn);
											CAT.debug("Added group nesting: sg = [" + superGroupName + "]"
														+ ", childgrp = [" + childGroup.getGroupName() + "]");
											CAT.debug("Nesting Level: " + nestedLevel);
										}
										else {
											// An existing nesting stops the climb at this branch.
											// This also ends cycles once their links have been
											// stored.
											doNesting = false;
											CAT.debug("Found existing group nesting: sg = [" + superGroupName + "]"
														+ ", childgrp = [" + childGroup.getGroupName() + "]");
										}
			                    	}
			                    	else {
			                    		// A group whose superior has the same name is not nested
			                    		// into itself, and the climb stops there.
			                    		doNesting = false;
										CAT.log("AbnormalGroupNesting", 
												new Object[] {superGroupName, childGroup.getGroupName()});
			                    	}
			                    }
			                    catch (Exception eEx) {
									CAT.debug("Failed to create parent group: " + superGroupName, eEx);
								}
		                    }
		                } // nestedLevel > 0 ends

		            	if ( doNesting ) {
		        			searchForRoles3(ctx, parentGroupDN, rolesCtxDNList, superGroupFilter, superGroupFilter,
											controls, nestedLevel + 1, maxNested, g, parentGroupAttrName);
						} // End if doNesting
	
		                
		            }// end while
					
				}// end else
					
			} // end for loop

        }
        catch (NamingException eEx) {
        	CAT.debug("Failed to locate roles", eEx);
        }
    }
    

	/**
	 * Search for roles we will do a subtree search
	 * based on the filter:
	 * 
	 * (uid=userDN)
	 *         
	 * @param ctx 
	 */
	private void searchForRoles(InitialLdapContext ctx,
								String userDN,
								List<String> rolesCtxDNList,
								String roleFilter, 
								String superGroupFilter, 
								SearchControls controls, 
								int nestedLevel, 
								int maxNested,
								SecGroup childGroup)
    {
		// If parentGroupAttrID is valid, call new function
		String parentGroupAttrName = (String) options.get("parentGroupAttrID");
		// With parentGroupAttrID set, the attribute-based search runs first and the filter-based
		// search below still runs. Each recursive call repeats both at the next level.
		if (parentGroupAttrName != null && !parentGroupAttrName.trim().equals("")) {
			searchForRoles3(ctx, userDN, rolesCtxDNList, roleFilter,  superGroupFilter, controls, 
							nestedLevel, maxNested, childGroup, parentGroupAttrName);
		}

		// The depth guard sits after the delegation, so searchForRoles3 applies the same limit on
		// its own.
		if ( nestedLevel > maxNested ) {
			return;
		}
        NamingEnumeration answer = null;
        try
        {
        	Object[] filterArgs = { userDN };
			for (String rolesCtxDN : rolesCtxDNList) {
		    	answer = ctx.search(rolesCtxDN, roleFilter, filterArgs, controls);
		            
		        while (answer.hasMore()) {
		        	SearchResult sr = (SearchResult)answer.next();
		            Attributes attrs = sr.getAttributes();
					Attribute roles = attrs.get(mRoleAttrName);
					if (roles == null) {
						continue;
					}
	
					// By now we have found the group name (leaf group or superior group)
					boolean doNesting = true;
					Object value = roles.get( 0 );
					
					String grpName = null;
					if (mRoleAttributeIsDN)
		            {
						String roleDN = value.toString();
		
						String[] returnAttribute = new String[] { mRoleNameAttributeID };
						CAT.debug("Using roleDN: " + roleDN);
						try {
							Attributes result = ctx.getAttributes(roleDN, returnAttribute);
							if (result.get(mRoleNameAttributeID) != null)
							{
								grpName = result.get(mRoleNameAttributeID).get().toString();
							}
						}
						catch (NamingException eEx) {
							CAT.debug("Failed to query roleNameAttrName", eEx);
						}
		            }
		            else	{
		                grpName = value.toString();
		            }
					
					SecGroup g = null;
					String parentGroupDN = null;

					// sr name is relative to rolesCtxDN
					parentGroupDN = sr.getName() + "," + rolesCtxDN;
					
					CAT.debug("ParentGroupDN: " + parentGroupDN);

	                if (nestedLevel == 0) {
		                if (grpName != null) {
		                    try {
								g = createGroup(grpName, false);
								mUserGroups.add(g);
								
								CAT.debug("Assign user to Group: " + grpName);
								assocRoleToGroup(grpName);
							}
		                    catch (Exception eEx) {
								CAT.debug("Failed to create group: " + grpName, eEx);
							}
		                }
	                }
	                else {
	                	// We are searching for superior group
	                	
	                    String superGroupName = grpName;
	                    
	                    if (superGroupName != null) {
		                    try {
		                    	CAT.debug("Found parent group: " + superGroupName);
		                    	g = createGroup(superGroupName, true);
		
								// If group name is same as child group name, don't do nesting, or else recursive
		                    	// e.g., "Domain Users" group nests into itself, if don't check here, a group nesting
		                    	// record with both columns IDs equal to each other is persisted in database
		                    	if ( !childGroup.getGroupName().equals(superGroupName) ) {
									// Check if group nested relationship exists
									if (mSecSvcMBean.findGroupNestingById(childGroup.getId(), g.getId()) == null)
									{
										SecGroupNesting sgn = new SecGroupNesting (g.getId(), childGroup.getId());
											
										mSecSvcMBean.storeGroupNesting(sgn);
										CAT.debug("Added group nesting: sg = [" + superGroupName + "]"
													+ ", childgrp = [" + childGroup.getGroupName() + "]");
										CAT.debug("Nesting Level: " + nestedLevel);
									}
									else {
										doNesting = false;
										CAT.debug("Found existing group nesting: sg = [" + superGroupName + "]"
													+ ", childgrp = [" + childGroup.getGroupName() + "]");
									}
		                    	}
		                    	else {
		                    		doNesting = false;
									CAT.log("AbnormalGroupNesting", 
											new Object[] {superGroupName, childGroup.getGroupName()});
		                    	}
		                    }
		                    catch (Exception eEx) {
								CAT.debug("Failed to create parent group: " + superGroupName, eEx);
							}
	                    }
	                } // nestedLevel > 0 ends

	            	if ( doNesting ) {
						searchForRoles(ctx, parentGroupDN, rolesCtxDNList, superGroupFilter, superGroupFilter,
										controls, nestedLevel + 1, maxNested, g);
					} // End if doNesting

	                
	            }// end while
	        } // end for
        }
        catch (NamingException eEx) {
        	CAT.debug("Failed to locate roles", eEx);
        }
    }
    

	/**
	 * Create init context 
	 * @param username 
	 */
	private void createLdapInitContext2(String username, Object credential) throws Exception
    {
	    String principalDNPrefix = (String) options.get("principalDNPrefix");
		if (principalDNPrefix == null) {
	        principalDNPrefix = "";
	    }
	    
	    String principalDNSuffix = (String) options.get("principalDNSuffix");
		if (principalDNSuffix == null) {
	        principalDNSuffix = "";
	    }
		
	    // The name is escaped as an RDN value. With prefix "uid=" and suffix ",ou=People,dc=x",
	    // the name "a,b" gives "uid=a\,b,ou=People,dc=x".
	    String userDN = principalDNPrefix + Rdn.escapeValue(username) + principalDNSuffix;
	    
        // This bind is the password check on this path. A failure throws and the login is refused.
        InitialLdapContext ctx = buildInitialLdapContext(userDN, credential);	    

        // normUserName may be different from the input username due to LDAP normalization (case insensitive search)
	    // We will use normUserName to be the to-be-created username
	    String normUserName = getLdapAttrValue(ctx, userDN, principalDNPrefix.replace("=", ""));
	    
        if ((mSecSvcMBean != null) && (getIdentity() instanceof SecUser)) {
            // Create a SecUser from the AD principal
            SecUser user = (SecUser) getIdentity();
            if (normUserName != null) {
                user.setUsername(normUserName);
            }
            
            if (mSecSvcMBean.findUserByName(user.getUsername()) == null) {
            	mSecSvcMBean.storeUserFast(user);
				mSecSvcMBean.notifyDataAdded(NitroSecurityService.DataCategory.USER, user.getId());
			}
        }
		else {
		    CAT.log("UnableToCreateUser", new Object[] {getIdentity()});
		}
        
        
	    /**
	     * Pre-authentication success, set actual user account preferences
	     */
        String ualiasAttrName = (String) options.get("ualiasAttributeID");
		if (ualiasAttrName == null) {
        	// For active directory, the Phase#1 search attribute is sAMAccountName, not uid.
        	ualiasAttrName = "sAMAccountName";
		}

		String matchType = (String) options.get("matchOnUserDN");
		boolean matchOnUserDN = Boolean.valueOf(matchType).booleanValue();

		List<String> rolesCtxDNList = new ArrayList<String>();
		String rolesCtxDN1 = (String) options.get("rolesCtxDN");
		String rolesCtxDN2 = (String) options.get("rolesCtxDN2");
		String rolesCtxDN3 = (String) options.get("rolesCtxDN3");
		if (rolesCtxDN1 != null && !rolesCtxDN1.trim().equals("")) {
			rolesCtxDNList.add(rolesCtxDN1.trim());
		}
		if (rolesCtxDN2 != null && !rolesCtxDN2.trim().equals("")) {
			rolesCtxDNList.add(rolesCtxDN2.trim());
		}
		if (rolesCtxDN3 != null && !rolesCtxDN3.trim().equals("")) {
			rolesCtxDNList.add(rolesCtxDN3.trim());
		}

        mSearchTimeLimit = 10000;
		Integer timeLimit = (Integer) options.get("searchTimeLimit");
		if (timeLimit != null) {
		    mSearchTimeLimit = timeLimit;
		}
 		
	    mUidAttrName = (String) options.get("uidAttributeID");
	    if (mUidAttrName == null) {
	    	mUidAttrName = "uid";
	    }

	    mGidAttrName = (String) options.get("gidAttributeID");
	    
	    mRoleAttrName = (String) options.get("roleAttributeID");
	    if (mRoleAttrName == null) {
	    	mRoleAttrName = "roles";
	    }
		 
	    // The default algorithm for getting groups doesn't require this attribute
	    // at all
	    String roleAttributeIsDNOption = (String) options.get("roleAttributeIsDN");
	    mRoleAttributeIsDN = Boolean.valueOf(roleAttributeIsDNOption);

	    mRoleNameAttributeID = (String) options.get("roleNameAttributeID");
	    if (mRoleNameAttributeID == null) {
	    	mRoleNameAttributeID = "name";
	    }
	    StringBuffer roleFilter = new StringBuffer("(");
	    roleFilter.append(mUidAttrName);
	    roleFilter.append("={0})");

	    StringBuffer roleFilter2 = new StringBuffer("(");
	    roleFilter2.append(mGidAttrName);
	    roleFilter2.append("={0})");

	    String[] roleAttr = new String[] { mRoleAttrName };	

		int searchScope = SearchControls.SUBTREE_SCOPE;
		String scope = (String) options.get("searchScope");
		if ("OBJECT_SCOPE".equalsIgnoreCase(scope)) {
			searchScope = SearchControls.OBJECT_SCOPE;
		}
		else if ("ONELEVEL_SCOPE".equalsIgnoreCase(scope)) {
			searchScope = SearchControls.ONELEVEL_SCOPE;
		}
		else if ("SUBTREE_SCOPE".equalsIgnoreCase(scope)) {
			searchScope = SearchControls.SUBTREE_SCOPE;
		}

		Integer maxRecDepth = (Integer) options.get("maxRecDepth");
	    if (maxRecDepth == null) {
	    	maxRecDepth = 20;
	    }

		SearchControls controls = new SearchControls();
		controls.setSearchScope(searchScope);
		controls.setReturningAttributes(roleAttr);
		controls.setTimeLimit(mSearchTimeLimit);
	    
		String roleSearchMode = (String) options.get("roleSearchMode");
		if (roleSearchMode == null) {
			roleSearchMode = "direct";
		}
		
		if (roleSearchMode.equalsIgnoreCase("direct")) {
			searchForRoles2(ctx, userDN, rolesCtxDNList, username, true, searchScope, 
					  		maxRecDepth, mUidAttrName, mRoleAttrName);
		}
		else if (roleSearchMode.equalsIgnoreCase("indirect")) {
			searchForRoles(ctx, userDN, rolesCtxDNList, roleFilter.toString(), roleFilter2.toString(), controls, 0, maxRecDepth, null);
		}
		else if (roleSearchMode.equalsIgnoreCase("disabled")) {
			CAT.debug("External LDAP group importing disabled.");
		}

		/**
		 *  Create user alias after group search.
		 */
		// The uid attribute name is the prefix before "=", derived from principalDNPrefix
		createSingleUserAlias2(ctx, username, principalDNSuffix, ualiasAttrName, principalDNPrefix.replace("=", ""));
		   
		assignAllRolesToUser();

		ctx.close();
    }

    
	/**
	 * Search for roles starting with the direct groups read from the
	 * user entry. The parentGroupAttrID option holds the parent group
	 * attribute and the direct group attribute, separated by ';'.
	 *
	 * @param ctx LDAP context to carry the lookup
	 * @param username User to do the role fetch for
	 * @param matchOnUserDN True if we should search for user 
	 *        matching userDN or the user argument
	 * @param searchScope Scope of search (0, 1, 2) used in SearchControl
	 */
	private void searchForRoles4(InitialLdapContext ctx, 
			 					 String userDN,
			 					 List<String> rolesCtxDNList,
			 					 String username,
			 					 boolean matchOnUserDN, 
			 					 int searchScope,
			 					 Integer maxRecDepth,
			 					 String uidAttrName,
			 					 String roleAttrName) 
    {
		if (rolesCtxDNList.size() > 0) {
			boolean supportNestedGroup = true;

	    	String parentGroupAttrName = (String) options.get("parentGroupAttrID");
	    	// The caller only comes here when the option contains ";". The part before it names
	    	// the parent-group attribute and the part after it names the attribute listing the
	    	// user's direct groups. For example, "memberOf ; groupMembership" gives "memberOf" and
	    	// "groupMembership".
	    	if (parentGroupAttrName.trim().equals("")) {
	    		supportNestedGroup = false;
	    	}
	    	int pos1 = parentGroupAttrName.indexOf(';');
	    	String directGroupAttrName = parentGroupAttrName.substring(pos1 + 1).trim();
	    	parentGroupAttrName = parentGroupAttrName.substring(0, pos1).trim();

	    	CAT.debug("directGroupAttrName = " + directGroupAttrName);
	    	CAT.debug("parentGroupAttrName = " + parentGroupAttrName);
	    	
		    StringBuffer roleFilter = new StringBuffer("(");
		    roleFilter.append(uidAttrName);
		    roleFilter.append("={0})");

    		String userToMatch = username;
            if (matchOnUserDN) {
                userToMatch = userDN;
            }
            
            String[] roleAttr;
            if (supportNestedGroup)	{
            	roleAttr = new String[] { roleAttrName };
            }
            else {
            	roleAttr = new String[] { roleAttrName };
            }

    		String roleAttributeIsDNOption = (String) options.get("roleAttributeIsDN");
    	    boolean roleAttributeIsDN = Boolean.valueOf(roleAttributeIsDNOption);

    	    String roleNameAttributeID = (String) options.get("roleNameAttributeID");
    	    if (roleNameAttributeID == null) {
    	    	roleNameAttributeID = "name";
    	    }

    	    try
            {
    	    	SearchControls controls = new SearchControls();
        		controls.setSearchScope(searchScope);
    	    	controls.setReturningAttributes(roleAttr);
    	    	controls.setTimeLimit(mSearchTimeLimit);
    	    	
    	    	Object[] filterArgs = { userToMatch };
    			// Each direct group is named by mRoleAttrName read from the group entry itself,
    			// not by roleNameAttributeID.
    			Attributes attrs = ctx.getAttributes(userDN, new String[]{directGroupAttrName});
    			Attribute directGrps = attrs.get(directGroupAttrName);
    			if (directGrps != null)
    			{
    				// Attribute could be null if the bind has insufficient access rights
    				for( int r = 0; r< directGrps.size(); r++)
    	            {
    					Object value = directGrps.get(r);
    					String grpName = null;
    					String roleDN = value.toString();

    					String[] returnAttribute = new String[] { mRoleAttrName };
    					CAT.debug("Using roleDN: " + roleDN);
    					try {
    						Attributes result = ctx.getAttributes(roleDN, returnAttribute);
    						if (result.get(mRoleAttrName) != null)
    						{
    							grpName = result.get(mRoleAttrName).get().toString();
    						}
    					}
    					catch (NamingException eEx) {
    						CAT.debug("Failed to query roleNameAttrName", eEx);
    					}
    					SecGroup g = null;
    					String parentGroupDN = null;
    					
    					parentGroupDN = roleDN;
    					
    					CAT.debug("ParentGroupDN: " + parentGroupDN);

    					if (grpName != null)
    					{
    						try {
    							g = createGroup(grpName, false);
    							mUserGroups.add(g);
    							
    							CAT.debug("Assign user to Group: " + grpName);
    							assocRoleToGroup(grpName);
    						}
    						catch (Exception eEx) {
    							CAT.debug("Failed to create group: " + grpName, eEx);
    						}
    					}
    					// g is the group found, but we will not do group-to-group mapping at this step
    					String childGroupDN = null;

    					childGroupDN = parentGroupDN;
    					CAT.debug("ChildGroupDN: " + childGroupDN);

    					createNestedGroups(ctx, roleNameAttributeID, parentGroupAttrName, 0, g, childGroupDN, maxRecDepth);
    	            } // end for loop
    			}
    	    }
    	    catch (NamingException eEx) {
    	    	CAT.debug("Failed to search for roles", eEx);
    	    }
    		
		}
    }
    

	/**
	 * Search for roles we will do a subtree search
	 * based on the filter:
	 * 
	 * (uid=userDN)
	 *         
	 *
	 * @param ctx LDAP context to carry the lookup
	 * @param username User to do the role fetch for
	 * @param matchOnUserDN True if we should search for user 
	 *        matching userDN or the user argument
	 * @param searchScope Scope of search (0, 1, 2) used in SearchControl
	 */
	private void searchForRoles2(InitialLdapContext ctx, 
			 					 String userDN,
			 					 List<String> rolesCtxDNList,
			 					 String username,
			 					 boolean matchOnUserDN, 
			 					 int searchScope,
			 					 Integer maxRecDepth,
			 					 String uidAttrName,
			 					 String roleAttrName) 
    {
		// If parentGroupAttrID holds two attributes, search the direct groups as well
		String parentGroupAttrName = (String) options.get("parentGroupAttrID");
		// A ";" in parentGroupAttrID adds the direct-group pass. The filter search below still
		// runs afterwards.
		if ((parentGroupAttrName != null) && (parentGroupAttrName.indexOf(';') != -1)) {
			searchForRoles4(ctx, userDN, rolesCtxDNList, username, matchOnUserDN, searchScope,
	 				 		maxRecDepth, uidAttrName, roleAttrName);
		}

		if (rolesCtxDNList.size() > 0) {
			boolean supportNestedGroup = true;
			if (parentGroupAttrName == null || parentGroupAttrName.trim().equals("")) {
				supportNestedGroup = false;
			}
			
		    StringBuffer roleFilter = new StringBuffer("(");
		    roleFilter.append(uidAttrName);
		    roleFilter.append("={0})");

    		String userToMatch = username;
            if (matchOnUserDN) {
                userToMatch = userDN;
            }
            
            String[] roleAttr;
            if (supportNestedGroup)	{
            	roleAttr = new String[] { roleAttrName };
            }
            else {
            	roleAttr = new String[] { roleAttrName };
            }

    		String roleAttributeIsDNOption = (String) options.get("roleAttributeIsDN");
    	    boolean roleAttributeIsDN = Boolean.valueOf(roleAttributeIsDNOption);

    	    String roleNameAttributeID = (String) options.get("roleNameAttributeID");
    	    if (roleNameAttributeID == null) {
    	    	roleNameAttributeID = "name";
    	    }

    	    try
            {
    	    	SearchControls controls = new SearchControls();
        		controls.setSearchScope(searchScope);
    	    	controls.setReturningAttributes(roleAttr);
    	    	controls.setTimeLimit(mSearchTimeLimit);
    	    	
    	    	Object[] filterArgs = { userToMatch };
    	    	for (String rolesCtxDN : rolesCtxDNList) {
    		    	// Both callers pass matchOnUserDN as true, so {0} is the full user DN.
    		    	NamingEnumeration answer = ctx.search(rolesCtxDN, roleFilter.toString(), filterArgs, controls);
    	            
    	            while( answer.hasMore() )
    	            {
    		            SearchResult sr = (SearchResult)answer.next();
    		            Attributes attrs = sr.getAttributes();
        	            Attribute roles = attrs.get(roleAttrName);
        	            if (roles == null) {
        	            	continue;
        	            }
    		            SecGroup g = null;
    			        // Every value becomes a group. g ends as the last group created and is the
    			        // one passed on as the child for nesting.
    			        for( int r = 0; r< roles.size(); r++)
    			        {
    			            Object value = roles.get( r );
    			            String grpName = null;
    			            if (roleAttributeIsDN)
    			            {
    			                String roleDN = value.toString();
    		
    			                String[] returnAttribute = new String[] { roleNameAttributeID };

    			                CAT.debug("Using roleDN: " + roleDN);
    			                
    			                try {
        			            	Attributes result = ctx.getAttributes(roleDN, returnAttribute);
        			            	if (result.get(roleNameAttributeID) != null)
        			            	{
        			            		grpName = result.get(roleNameAttributeID).get().toString();
        			            	}
    			                }
    			                catch (NamingException eEx) {
        			            	CAT.debug("Failed to query roleNameAttrName", eEx);
        			            }
    			            }
    			            else
    			            {
    			                grpName = value.toString();
    			            }
        			        if (grpName != null) {
    		                    try {
        			            	g = createGroup(grpName, false);
        			            	mUserGroups.add(g);

        			            	CAT.debug("Assign user to Group: " + grpName);
        			            	assocRoleToGroup(grpName);
        			            }
    	                    	catch (Exception eEx) {
    			                	CAT.debug("Failed to create principal: " + grpName, eEx);
    			                }
        			        }
    			        }
    			        // g is the group found, but we will not do group-to-group mapping at this step
    			        String childGroupDN = null;

    	            	// Nesting starts from the DN of the entry that matched the filter.
    	            	childGroupDN = sr.getName() + "," + rolesCtxDN;
    					CAT.debug("ChildGroupDN: " + childGroupDN);

    					if (supportNestedGroup) {
    						createNestedGroups(ctx, roleNameAttributeID, parentGroupAttrName, 0, g, childGroupDN, maxRecDepth);
    					}
    	            }
	            } 	// end for    	    	
    	    }
    	    catch (NamingException eEx) {
    	    	CAT.debug("Failed to search for roles", eEx);
    	    }
		}
    }

    private void createNestedGroups(InitialLdapContext ctx, 
    								String roleNameAttributeID,	// cn 
    								String parentGroupAttrName, // memberOf
    								int nestingLevel, 			// 0
    								SecGroup childGroup,		// Salaries Group
    								String childGroupDN,		// Salaries Group DN
    								int maxNested)				// 20
    {
    	/**
    	 * Prevent potentially infinite nesting
    	 */
    	if ( nestingLevel > maxNested ) {
    		// Levels 0 through maxNested are walked. With 20 that is up to 21 levels of superior
    		// groups.
    		return;
    	}

    	String[] childGroupAttrs = {roleNameAttributeID, parentGroupAttrName};
		CAT.debug("Using childGroupDN: " + childGroupDN);
		try {
			Attributes result = ctx.getAttributes(childGroupDN, childGroupAttrs);
			Attribute superGrps = result.get(parentGroupAttrName);
			if (superGrps != null)
			{
				// Attribute could be null if the bind has insufficient access rights
				for( int r = 0; r< superGrps.size(); r++)
	            {
					// Reset the objects within for loop
					Object value = superGrps.get(r);
					String superGroupName = null;
					String superGroupDN = null;

					superGroupDN = value.toString();

					String[] parentGroupAttrs = {roleNameAttributeID};
					CAT.debug("Using superGroupDN: " + superGroupDN);

					superGroupName = getLdapGroupAttrValue(ctx, superGroupDN, parentGroupAttrs, roleNameAttributeID);

	            	boolean doNesting = true;
					SecGroup sg = null;

					if (superGroupName != null) {
	                    try {
	                    	CAT.debug("Found super group: " + superGroupName);
	                    	sg = createGroup(superGroupName, true);
	                    	
	                    	// Self-nesting and already stored nestings both end the climb for that
	                    	// superior group.
	                    	if ( !childGroup.getGroupName().equals(superGroupName) ) {
								// Check if group nested relationship exists
								if (mSecSvcMBean.findGroupNestingById(childGroup.getId(), sg.getId()) == null)
								{
									SecGroupNesting sgn = new SecGroupNesting (sg.getId(), childGroup.getId());
										
									mSecSvcMBean.storeGroupNesting(sgn);
									CAT.debug("Added group nesting: sg = [" + superGroupName + "]"
												+ ", childgrp = [" + childGroup.getGroupName() + "]");
									CAT.debug("Nesting Level: " + nestingLevel);
								}
								else {
									doNesting = false;
									CAT.debug("Found existing group nesting: sg = [" + superGroupName + "]"
												+ ", childgrp = [" + childGroup.getGroupName() + "]");
								}
	                    	}
	                    	else {
	                    		doNesting = false;
	                    		CAT.debug("Found abnormal group nesting: sg = [" + superGroupName + "]"
										+ ", childgrp = [" + childGroup.getGroupName() + "]");
	                    	}
	                    }
	                    catch (Exception eEx) {
							CAT.debug("Failed to create parent group: " + superGroupName, eEx);
						}
	                    // The climb continues only from superior groups whose name could be read.
	                    if ( doNesting ) {
	    					createNestedGroups(ctx, roleNameAttributeID, parentGroupAttrName, nestingLevel + 1, sg, superGroupDN, maxNested);
	    				}
					}
			       
				}// for

			} // if (superGrps != null)
		}
		catch (NamingException eEx) {
			CAT.debug("Failed to create nested groups", eEx);
		}
    }

    
    private String getLdapGroupAttrValue(InitialLdapContext ctx, String nextGroupDN, String[] returnAttrs, String roleNameAttributeID)
    {
    	String nextGroupName = null;
		try {
			Attributes nextResult = ctx.getAttributes(nextGroupDN, returnAttrs);
			if (nextResult.get(roleNameAttributeID) != null)
			{
				nextGroupName = nextResult.get(roleNameAttributeID).get().toString();
			}
		}
		catch (NamingException eEx) {
			CAT.debug("Failed to get ldap group attribute", eEx);
		}
    	return nextGroupName;
    }
    

	protected void createUserAliases(InitialLdapContext ctx,
									 String groupName,
			 						 String roleFilter,
			 						 String rolesCtxDN,
			 						 String uidAttrName,
			 						 String ualiasAttrName,
			 						 String uidDNPrefixName)
	{
		// Aliases are off when no alias attribute name is given.
		if (ualiasAttrName == null || ualiasAttrName.equals("")) {
			return;
		}
		
		// Constraints for search
		int searchScope = SearchControls.SUBTREE_SCOPE;
		// Ten seconds, fixed here rather than taken from searchTimeLimit.
		int searchTimeLimit = 10 * 1000;
	    String[] memberAttr = new String[] { uidAttrName };
	
	    try
	    {
	    	SearchControls controls = new SearchControls();
	    	controls.setSearchScope(searchScope);
	    	controls.setReturningAttributes(memberAttr);
	    	controls.setTimeLimit(searchTimeLimit);
	    	
	    	Object[] filterArgs = { groupName };
	    	
	    	NamingEnumeration answer = ctx.search(rolesCtxDN, roleFilter.toString(), filterArgs, controls);
	            
	        while( answer.hasMore() )
	        {
	            SearchResult sr = (SearchResult) answer.next();
	            Attributes attrs = sr.getAttributes();
	            Attribute members = attrs.get( uidAttrName );
	            
		        for( int r = 0; r< members.size(); r++)
		        {
		            Object value = members.get( r );
		            
	                String memberDN = value.toString();
	                String userAlias = null;
	                String userName = null;

	                CAT.debug("Using memberDN: " + memberDN);
	                
	                String[] returnAttribute = new String[] { ualiasAttrName, uidDNPrefixName };
	                
	                try {
		            	Attributes result = ctx.getAttributes(memberDN, returnAttribute);
		            	if (result.get(ualiasAttrName) != null)
		            	{
		            		userAlias = result.get(ualiasAttrName).get().toString();
		            	}

	                    if (result.get(uidDNPrefixName) != null)
	                    {
	                    	userName = result.get(uidDNPrefixName).get().toString();
	                    }

	                    CAT.debug("User:Alias [" + userName + ":" + userAlias + "]");
	                    
	                    if (userAlias != null && !mUserAliasMap.containsKey(userAlias.toLowerCase(Locale.getDefault())))
		            	{
	                    	createUserAlias(userName, userAlias);
		            	}
	                }
	                catch (NamingException eEx) {
		            	CAT.debug("Failed to query roleNameAttrName", eEx);
		            }
		        }
	        }
	    }
	    catch (NamingException eEx) {
	    	CAT.debug("Failed to create user aliases", eEx);
	    }
	}


	/**
	 * Create single user alias
	 *
	 * userDN: with LDAP-search enhancement, userDN can be prefix+suffix or prefix+username+suffix, agnostic
	 */
	protected void createSingleUserAlias(InitialLdapContext ctx,
			 						     String userDN,
			 						     String ualiasAttrName,
			 						     String uidDNPrefixName)
	{
		if (ualiasAttrName == null || ualiasAttrName.equals("")) {
			return;
		}
		
        String userAlias = null;

        CAT.debug("Using memberDN: " + userDN);
        
        String[] returnAttribute = new String[] { ualiasAttrName, uidDNPrefixName };
        
        try {
        	Attributes result = ctx.getAttributes(userDN, returnAttribute);
        	if (result.get(ualiasAttrName) != null)
        	{
        		userAlias = result.get(ualiasAttrName).get().toString();
        	}
        	
        	String userName = null;
            if (result.get(uidDNPrefixName) != null)
            {
            	userName = result.get(uidDNPrefixName).get().toString();
            }
            
            CAT.debug("User:Alias [" + userName + ":" + userAlias + "]");
            
            // The alias map is keyed in lower case with the default locale, matching how
            // createUserAlias stores aliases. The map is the one loaded in initialize and is not
            // refreshed here.
            if (userAlias != null && !mUserAliasMap.containsKey(userAlias.toLowerCase(Locale.getDefault())))
        	{
            	createUserAlias(userName, userAlias);
        	}
        }
        catch (NamingException eEx) {
        	CAT.debug("Failed to create single user alias", eEx);
        }
	}

	/**
	 * Create single user alias
	 *
	 */
	protected void createSingleUserAlias2(InitialLdapContext ctx,
			 							  String userName,
			 							  String principalDNSuffix,
			 							  String ualiasAttrName,
			 							  String uidDNPrefixName)
	{
		if (ualiasAttrName == null || ualiasAttrName.equals("")) {
			return;
		}
		
        String memberDN = uidDNPrefixName + "=" + Rdn.escapeValue(userName) + principalDNSuffix;
        String userAlias = null;

        CAT.debug("Using memberDN: " + memberDN);
        
        String[] returnAttribute = new String[] { ualiasAttrName, uidDNPrefixName };
        
        try {
        	Attributes result = ctx.getAttributes(memberDN, returnAttribute);
        	if (result.get(ualiasAttrName) != null)
        	{
        		userAlias = result.get(ualiasAttrName).get().toString();
        	}
        	
            if (result.get(uidDNPrefixName) != null)
            {
            	userName = result.get(uidDNPrefixName).get().toString();
            }

            CAT.debug("User:Alias [" + userName + ":" + userAlias + "]");
            
            if (userAlias != null && !mUserAliasMap.containsKey(userAlias.toLowerCase(Locale.getDefault())))
        	{
            	createUserAlias(userName, userAlias);
        	}
        }
        catch (NamingException eEx) {
        	CAT.debug("Failed to create single user alias", eEx);
        }
	}
	
	/**
	 * Map all roles to the identity user in preparation
	 * for creating a role group.  This function is called
	 * after all the groups a user belongs to have been
	 * created, which could potentially have :
	 * 1. Groups with no roles.
	 * 2. Roles for which group members are yet to be created.
	 * 
	 * NOTE: LDAP Groups and NitroGroups are completely different
	 *       w.r.t correspondance.
	 *
	 */
	protected void assignAllRolesToUser()
	{
		if (mSecSvcMBean != null) {
			// The user is fetched by the identity's name, which was set before this call, and made
			// updatable for the changes below.
			SecUser user = mSecSvcMBean.forUpdate(mSecSvcMBean.findUserByName(getIdentity().getName()));
			// Remove external groups of the user that were not found in the current sync
			Set<SecGroup> grps = new TreeSet<SecGroup>(user.getSecGroups());
			boolean grpRemoved = false;
			for (SecGroup g : grps) {
				// Only external groups are dropped when missing from this sync. Locally assigned
				// groups always stay.
				if ( !mUserGroups.contains(g) && g.isExternal() ) { // Group not in current sync
					user.getSecGroups().remove(g);
					grpRemoved = true;
					CAT.debug("Group " + g.getGroupName() + " disassociated with user");
				}
			}
			// Update the changed association
			if (grpRemoved) {
				mSecSvcMBean.storeUser(user);
				CAT.debug("User's association with groups changed and persisted");
			}
			
			// Roles are collected after group removals are stored, so dropped groups contribute no
			// roles.
			List<SecRole> roles = mSecSvcMBean.getAllRolesForUser(getIdentity().getName());
			for (SecRole r : roles)	{
				CAT.debug("Assign user to role: " + r.getName());
				mUserRoles.addMember (r);
			}

			// Update user logon count
			if ( !user.isExternal() ) { // Don't reset external user bad password count
				// External users keep their bad-password count. Local users are reset on success.
				user.setBadPwdCount((short)0);
			}
			if (mSecSvcMBean.isUserPwdExpiringSoon(user)) {
				user.setStatus("S");
			}
			// The logon count rises on every successful login. The timestamp is kept in memory and
			// written on logout.
			user.setLogonCount(user.getLogonCount() + 1L);
			mLastLogonTS = new Date();
			// lastLogonTS of the user is set on logout
			mSecSvcMBean.storeUserFast(user);
			mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());
		}
	}
	

	/**
	 * Create a group.
	 * 
	 * @param groupname Name of the group the user belongs to.
	 * @param isParentGroup True if the group is a parent group, which
	 *        is not added to the user.
	 * 
	 * @return New or existing group if created.
	 */
	protected SecGroup createGroup(String groupname, boolean isParentGroup) {
		SecGroup group = null;
		
		if (mSecSvcMBean != null) {
			// The group is found by name first, so repeated logins reuse one group record instead
			// of creating duplicates.
			group = mSecSvcMBean.findGroupByName(groupname);
			
			if (group != null) {
				CAT.debug("Group already exists: " + group.getGroupName());
				CAT.debug("UUID [" + group.getId() + "] => Desc [" + group.getGroupDesc() + "]");
			}
			else
			{
	            group = new com.raldaro.nitro.service.security.auth.SecGroup(
	            		UUID.randomUUID().toString(),
	            		groupname,
	            		groupname,
	            		"3544adcb-9b5a-4f81-a347-8536d05c71ad", 
	            		false);
				mSecSvcMBean.storeGroup(group);
				mSecSvcMBean.notifyDataAdded(NitroSecurityService.DataCategory.GROUP, group.getId());
			}
			
			/**
			 * Ensure user belongs to group.  We use the username field
			 * from the super class to find the user.
			 */
			SecUser user = mSecSvcMBean.findUserByName(super.getUsername());
			// Superior groups from nesting are stored but not added to the user. Membership is
			// added only if not already present.
			if ((user != null) && !isParentGroup)
			{
				Set<SecGroup> grps = user.getSecGroups();
				if ( !grps.contains(group) ) {
					user = mSecSvcMBean.forUpdate(user);
					group = mSecSvcMBean.forUpdate(group);
					mSecSvcMBean.addGroupToUser(user, group);
					mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());
					mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.GROUP, group.getId());
				}
			}
		}
		return group;
	}

	/**
	 * Create a user alias map.
	 * 
	 * @param username Name of the user
	 * @param useralias Alias of the user
	 */
	protected void createUserAlias(String username, String useralias) {
		if (mSecSvcMBean != null) {
			CAT.debug("Creating User:Alias [" + username + ":" + useralias + "]");
			// Aliases are stored lower-cased so the map lookups before this call find them.
			mSecSvcMBean.storeUserAlias(username, useralias.toLowerCase(Locale.getDefault()));
		}
	}

	/**
	 * @return The array of groups holding the roles
	 */
	protected Group[] getUserGroups() {
		return mUserGroups.toArray(new SecGroup[0]);
	}

	
	/**
	 * Method to map a (LDAP) group name to a role name.
	 * @param groupname 
	 */
	protected List<String> mapGroupToRole(String groupname) {
		List<String> roleNames = new ArrayList<String>();
		if (mSecSvcMBean != null) {
			List<SecGroupRoleMatch> roles = mSecSvcMBean.matchRoleByGroup(groupname);
			CAT.debug("Count of Roles: " + roles.size());
			for (SecGroupRoleMatch grm : roles)
            {
            	// Each pattern is later used as a literal role name by assocRoleToGroup.
            	roleNames.add (grm.getRoleNamePat());
            }
		}
		return roleNames;
	}
	
	
	/**
	 * Associate a group to role, creating a role if none exist.
	 * @param groupname 
	 */
	protected void assocRoleToGroup(String groupname) {
		List<String> roleNames = null;
		roleNames = mapGroupToRole (groupname);
		if ( roleNames == null || roleNames.size() == 0 ) {
			return;
		}
		for (String roleName : roleNames) {
			SecRole role = null;
            if (mSecSvcMBean != null)
            {			
        		role = mSecSvcMBean.findRoleByName(roleName);
            }

			if (role == null)
			{
				// A role named by a mapping but missing is created with that name as its
				// description.
				role = mSecSvcMBean.createRole(null, roleName, roleName, false);
				mSecSvcMBean.notifyDataAdded(NitroSecurityService.DataCategory.ROLE, role.getId());
			}
	        
	        /**
	         * Map Role to Group
	         */
			SecGroup g = null;
	    	if (mSecSvcMBean != null && role != null)
            {
    			g = mSecSvcMBean.findGroupByName(groupname);

    			if (g != null)
                {
	    			CAT.debug("Creating Group-Role mapping for ["
	    					  + groupname
	    					  + "] => "
	    					  + "Role [" + roleName + "]");

	    			g = mSecSvcMBean.forUpdate(g);
	    			role = mSecSvcMBean.forUpdate(role);
	    			// The role is attached to the group record found by name, which createGroup
	    			// has already stored.
	    			g.addToSecRoles(role);
					mSecSvcMBean.storeGroup(g);
					mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.GROUP, g.getId());
					mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.ROLE, role.getId());
    			}
            }
		}
	}
	
	
	
	/**
	 * Create the Nitro identity from a username
	 * 
	 * @param username Name of the user to retrieve the roles for.
	 * @return The Principal of the user.
	 * @throws Exception Thrown on error.
	 */
	protected Principal createIdentity(String username)
            throws Exception
    {
		SecUser user = null;

        if (username != null && mSecSvcMBean != null) 
        {
        	// Aliases are resolved only in the direct-bind mode, where initialize sets mUseAlias.
        	if (mUseAlias) {
	        	SecUserAlias ua = null;
	        	ua = mSecSvcMBean.findUserAlias(username);
	        	if (ua != null) {
	        		username = ua.getUserName();
	        		CAT.debug("User common name: " + username);
	        	}
        	}
        	
        	// The lookup ignores case, so differently cased logons resolve to the same user.
        	user = mSecSvcMBean.findUserByNameIgnoreCase(username);
            if (user != null) {
				CAT.debug("Found existing user: " + user.getName());
            }
        }

        // A new external user is built here but not stored. The LDAP path stores it when no user
        // of that name exists yet.
        if (user == null)
		{
            // Create a new user 
        	user = new com.raldaro.nitro.service.security.auth.SecUser(
        		UUID.randomUUID().toString(),
        		username, 
        		"__external__", 
        		true, // external 
        		false, //no anon
        		"A");

        	user.setJassSourceId("3544adcb-9b5a-4f81-a347-8536d05c71ad");
            user.setPrimaryGroup("4f044b0b-adc7-464b-9ff5-f93590ec0792"); 
            user.setCreatedTS(new Date());
            user.setModifiedTS(SecurityConsts.SEC_NULL_TS);
            user.setDeletedTS(SecurityConsts.SEC_NULL_TS);
        	user.setBadPwdCount((short) 0);
        	user.setLogonCount(0L);
        	user.setPrivileged(false);
        	user.setPwdNotExpiring(false);
        	user.setPwdFixed(false);

        	user.setBadPwdTime(SecurityConsts.SEC_NULL_TS);
        	user.setLastLogonTS(SecurityConsts.SEC_NULL_TS);
        	user.setLockoutTS(SecurityConsts.SEC_NULL_TS);
        	user.setPwdExpiryTS(SecurityConsts.SEC_NULL_TS);
        	user.setPwdLastSetTS(SecurityConsts.SEC_NULL_TS);
			user.setSecGroups(new HashSet<SecGroup>(4));
		    user.setSecRoles(new HashSet<SecRole>(4));
		    user.setSecObjects(new HashSet<>(4));
        }
    
		return user;
    }   

   
	/**
	 * Override for logout method.
	 */
	@Override
    public boolean logout() throws LoginException 
	{
		// Updates on logout need the service context. The finally block below releases it on every
		// path.
		SecUtils.acquireServiceSecCtx("__service__", null);
		try
		{
			// Find the user and update logout status
			if (mSecSvcMBean != null) 
			{
				SecUser user = mSecSvcMBean.findUserByName(getIdentity().getName());
            	if (mLastLogonTS != null) {
            		// The last logon time comes from the successful login in this instance.
            		// Without one, the stored value is written back unchanged.
            		user.setLastLogonTS(mLastLogonTS);
            	}
				mSecSvcMBean.storeUserFast(user);
				mSecSvcMBean.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());

				// Delete the user session key from server
				mSecSvcMBean.removeSecIntegToken(user.getUsername());
			}
			
			try
			{
				// Audit failures are only logged, so logout, commit and abort never fail because
				// of auditing.
				SecUtils.addAuditEntry(mAuditSvcMBean, getUsername(), true, false);
			}
			catch (Exception eEx) 
			{
				// Just record a log, don't throw
				CAT.log("ErrorWritingAuditLog", eEx);
			}
			
			return super.logout();
		}
		finally
		{
			// Make sure the security context is released no matter what.
			SecUtils.releaseSecurityContext();
		}
	}
	
}
