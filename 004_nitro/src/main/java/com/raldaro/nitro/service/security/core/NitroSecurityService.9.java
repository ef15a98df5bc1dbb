package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecPolicy;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.integ.SecToken;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.security.auth.login.AppConfigurationEntry;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.security.auth.login.XMLLoginConfigMBean;

/**
 * The "one stop shop" for the Nitrogen security framework.
 *
 * This class provides a simple set of APIs for providing security to all
 * aspects of the application.
 */
@SuppressWarnings("unchecked")
public class NitroSecurityService
        extends AbstractNitrogenService
        implements NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised
{
    public class NitroLdapModuleConfig
    {
        public String secDomainName;
        public AppConfigurationEntry appConfig;
    }
    private static final LogCategory CAT;

    public interface IDbUpdateWorkItem
    {
        public void execute(Session session, Transaction tx);
    };

    public interface IDbQueryWorkItem<T>
    {
        public List<T> execute(Session session, Transaction tx);
    };

    public interface IDbFindWorkItem<T>
    {
        public T execute(Session session, Transaction tx);
    };

    protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

    protected SessionFactory mSessionFactory;
    protected Set<String> mPwdDict;
    protected long mPwdExpRemindMillis;
    protected volatile Map<String, String> mSecPolicy;
    protected volatile PasswordPolicy mPwdPolicy;
    protected AtomicLong mLastUpdatedSeqNum = new AtomicLong();

    // use this to synchronize access to our caches of security tokens
    // and role membership information.
    protected ReadWriteLock mCacheRWLock = new ReentrantReadWriteLock();

    private static final ThreadLocal<Boolean> sChangingOwnPwd;

    private static final ObjectName JBOSS_REGISTRY_SERVICE;

    /**
     * Adds the login module configurations to the login config service.
     */
    protected void addLoginModuleConfig()
    {
        // add LDAP specific module configuration first
        NitroLdapModuleConfig ldapConfig = getDefaultLdapConfig();
        XMLLoginConfigMBean lcMBean = getLoginConfigService();
        if(lcMBean != null)
        {
            if(ldapConfig != null)
            {
                lcMBean.addAppConfig(ldapConfig.secDomainName,
                        new AppConfigurationEntry[]{ldapConfig.appConfig});
                CAT.log("LdapLoginConfigAddedOK");
            }

            // add any service user authentication module configuration we might need
            NitroLdapModuleConfig svcAcctConfig = getDefaultServiceModuleConfig();
            if (svcAcctConfig != null)
            {
                lcMBean.addAppConfig(svcAcctConfig.secDomainName,
                        new AppConfigurationEntry[]{svcAcctConfig.appConfig});
                CAT.log("SvcLoginConfigAddedOK");
            }
        }
        else
        {
            CAT.log("FailedToAddLoginModule");
        }

        // lastly, check and see if the LDAP authentication feature is licensed
        if (isLdapAuthLicensed())
        {
            CAT.log("LdapAuthLicensed");
        }
        else
        {
            CAT.log("LdapAuthNotLicensed");
        }
    }

    /**
     * Returns whether or not the password of the specified user is expiring soon.
     * @param user the user to check for soon to expire.
     * @return true if the password of the user is expiring within 15 days
     * (unless a different "soon to expire" time interval has been specified with
     * the policyName "expRemindBefore"), else false
     */
    public boolean isUserPwdExpiringSoon(SecUser user)
    {
        boolean expiring = false;

        if (user == null)
        {
            // they are asking about the currently logged in user then..
            user = getCurrentPrincipal();
        }

        if (user.isPwdNotExpiring() || user.isExternal())
        {
            // user doesn't ever need to worry about their
            // password
            return false;
        }

        // look and see if the password will expire soon, from now
        // get the interval for how long in advance should we remind
        long remindBefore = (long)mPwdExpRemindMillis;

        // when does the current password expire?
        long pwdExpiry = user.getPwdExpiryTS().getTime();

        // is the pwd expiry within <remindBefore> days?
        if((pwdExpiry - System.currentTimeMillis()) < remindBefore)
        {
            expiring = true;
        }

        return expiring;
    }

    /**
     * Convenience method to return the default hash algorithm.
     * This method can be used to make sure that when creating passwords for users
     * the default algorithm is used.
     * @return the default hashing algorithm
     */
    public String getDefHashAlg()
    {
        return mSecPolicy.get("defHashAlg");
    }

    public short getPwdHistSize()
    {
        return mPwdPolicy.getPwdHistSize();
    }

    public short getMaxBadLogons()
    {
        String strLimit = mSecPolicy.get("maxBadLogons");
        if(strLimit == null)
        {
            strLimit = "5";
        }

        return Short.parseShort(strLimit);
    }

    public int getLockoutDuration()
    {
        String strLimit = mSecPolicy.get("lockoutDuration");
        if(strLimit == null)
        {
            strLimit = "900";
        }

        return Integer.parseInt(strLimit);
    }

    public void setLockoutDuration(int seconds)
    {
        mSecPolicy.put("lockoutDuration", String.valueOf(seconds));
    }

    public long getPwdRemindBeforeMillis()
    {
        return mPwdExpRemindMillis;
    }

    public void setUserCacheTimeout(int minutes)
    {
        SecurityIntegrationAdapter smsb = SecUtils.getSecurityIntegrationAdapter();
        int cacheRes = smsb.getDefaultCacheResolution();
        if (minutes < 15)
        {
            minutes = 15;
        }
        int maxMinutes = 10080;
        if (minutes > maxMinutes)
        {
            minutes = maxMinutes;
        }

        // set the new cache timeout value
        smsb.setCacheTimeout(getDefaultDomainName(),
                minutes * 60, cacheRes);

        CAT.log("AuthCacheTimeoutSetTo", new Object[]{minutes});
    }

    public void execDbUpdate(IDbUpdateWorkItem dbwork)
    {
        Session session = null;

        // if this happens to be invoked within another transaction
        // then use that one
        try
        {
            session = mSessionFactory.getCurrentSession();
        }
        catch (HibernateException e)
        {
            CAT.ignoreException(String.valueOf(e), e);
        }

        if (session == null)
        {
            // no current session, so open our own and retry on failure
            int MAX_RETRIES = 3;
            int RETRY_DELAY = 800;
            int nTimes = 0;
            Transaction tx = null;
            Throwable lastEx = null;
            while (nTimes <= MAX_RETRIES)
            {
                try
                {
                    session = mSessionFactory.openSession();
                    tx = session.beginTransaction();
                    dbwork.execute(session, tx);
                    tx.commit();
                    break;
                }
                catch(Throwable e)
                {
                    if (tx != null)
                    {
                        tx.rollback();
                        tx = null;
                    }
                    nTimes++;
                    try
                    {
                        Thread.sleep((long)((nTimes + Math.random()) * RETRY_DELAY));
                    }
                    catch(InterruptedException iex)
                    {
                        CAT.ignoreException(String.valueOf(iex), iex);
                    }
                    CAT.debug(String.valueOf(e));
                    CAT.debug("Security Service transaction retrying: " + nTimes);
                    lastEx = e;
                }
                finally
                {
                    if (session != null && session.isOpen())
                    {
                        session.close();
                    }
                    session = null;
                }
            }

            if (nTimes > MAX_RETRIES)
            {
                throw new RuntimeException(String.valueOf(lastEx), lastEx);
            }

        }
        else
        {
            Transaction tx = null;
            tx = session.getTransaction();  // just use this one
            dbwork.execute(session, tx);
        }
    }

    public <T> List<T> execDbQuery(IDbQueryWorkItem<T> dbwork)
    {
        Session session = null;

        // if this happens to be invoked within another transaction
        // then use that one
        try
        {
            session = mSessionFactory.getCurrentSession();
        }
        catch (HibernateException e)
        {
            CAT.ignoreException(String.valueOf(e), e);
        }

        if (session != null)
        {
            Transaction tx = null;
            tx = session.getTransaction();  // just use this one
            return dbwork.execute(session, tx);
        }
        else
        {
            // no, open a session and tx specific to this method only
            session = mSessionFactory.openSession();
            Transaction tx = null;
            try
            {
                tx = session.beginTransaction();
                List<T> result = dbwork.execute(session, tx);
                tx.commit();
                tx = null;
                return result;
            }
            catch (Throwable e)
            {
                throw new RuntimeException(String.valueOf(e), e);
            }
            finally
            {
                if (tx != null)
                {
                    tx.rollback();
                }

                if (session.isOpen())
                {
                    session.close();
                }
            }
        }
    }

    public <T> T execDbFind(IDbFindWorkItem<T> dbwork)
    {
        Session session = null;

        // if this happens to be invoked within another transaction
        // then use that one
        try
        {
            session = mSessionFactory.getCurrentSession();
        }
        catch (HibernateException e)
        {
            CAT.ignoreException(String.valueOf(e), e);
        }

        if (session != null)
        {
            Transaction tx = null;
            tx = session.getTransaction();  // just use this one
            return dbwork.execute(session, tx);
        }
        else
        {
            // no, open a session and tx specific to this method only
            session = mSessionFactory.openSession();
            Transaction tx = null;
            try
            {
                tx = session.beginTransaction();
                T result = dbwork.execute(session, tx);
                tx.commit();
                tx = null;
                return result;
            }
            catch (Exception e)
            {
                throw new RuntimeException(String.valueOf(e), e);
            }
            finally
            {
                if (tx != null)
                {
                    tx.rollback();
                }

                if (session.isOpen())
                {
                    session.close();
                }
            }
        }
    }

    /**
     * Sets the value of the specified security policy.
     *
     * @param key
     * @param value
     * @param persist whether the value is also stored in the database
     */
    @ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161",
            actionMask=1,
            errMsg="NitroSecurityService.NoPermToManageSecPolicy")
    public void com$quest$nitro$service$security$core$NitroSecurityService$internalSetSecPolicyValue$aop(String key, String value, boolean persist)
    {
        if (SecUtils.isNullOrEmpty(key))
        {
            throw new IllegalArgumentException(i18n.getString(
                    "NitroSecurityService.NoNullOrEmptySecPolicyKey"));
        }
        if (SecUtils.isNullOrEmpty(value))
        {
            throw new IllegalArgumentException(i18n.getString(
                    "NitroSecurityService.NoNullOrEmptySecPolicyValue"));
        }

        if (persist == true)
        {
            execDbUpdate(new IDbUpdateWorkItem(){
                public void execute(Session session, Transaction tx)
                {
                    // look to see if we have to create or update a SecPolicy record
                    SecPolicy secPolicy = (SecPolicy)
                    session.get(SecPolicy.class, key);
                    if (secPolicy != null)
                    {
                        // yes, update the policy information...
                        secPolicy.setPolicyValue(value);
                        session.update(secPolicy);
                    }
                    else
                    {
                        // no, create it...
                        secPolicy = SecPolicy.newInstance(key);
                        secPolicy.setPolicyValue(value);
                        session.persist(secPolicy);
                    }
                }
            });
        }
        mSecPolicy.put(key, value);
    }

    @ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161",
            actionMask=1,
            errMsg="NitroSecurityService.NoPermToManageSecPolicy")
    public void com$quest$nitro$service$security$core$NitroSecurityService$setSecPolicyValue$aop(String key, String value)
    {
        internalSetSecPolicyValue(key, value, true);
    }

    /**
     * Gets the value of the specified security policy or if no
     * such policy has been set, it returns null.
     *
     * @param key
     * @return the value of the specified policy or null if no such
     * policy is configured
     */
    public String getSecPolicyValue(String key)
    {
        return mSecPolicy.get(key);
    }

    /**
     * Gets the default value of the specified security policy or, if the
     * policy has no default, null.  The default security policies
     * that are missing can be added to the database with their default
     * values.
     *
     * @param key
     * @return the default value of the specified policy or null if the
     * policy has no default
     */
    public String getSecPolicyDefaultValue(String key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException(
                    "Security Policy Key cannot be null");
        }
        if (key.equals("admPwdComplexLevel"))
        {
            return "3";
        }
        if (key.equals("admPwdExpireAfter"))
        {
            return "45";
        }
        if (key.equals("defHashAlg"))
        {
            return "MD5";
        }
        if (key.equals("expRemindBefore"))
        {
            return "15";
        }
        if (key.equals("lockoutDuration"))
        {
            return "900";
        }
        if (key.equals("maxBadLogons"))
        {
            return "5";
        }
        if (key.equals("maxPasswordLength"))
        {
            return "16";
        }
        if (key.equals("maxUsernameLength"))
        {
            return "15";
        }
        if (key.equals("pwdHistSize"))
        {
            return "12";
        }
        if (key.equals("pwdMinLen"))
        {
            return "7";
        }
        if (key.equals("userCacheTimeout"))
        {
            return "600";
        }
        if (key.equals("usrPwdComplexLevel"))
        {
            return "2";
        }
        if (key.equals("usrPwdExpireAfter"))
        {
            return "90";
        }
        return null;    // this key isn't defined
    }

    public void loadSecurityPolicy()
    {
        // read them all in from the database
        Map<String, String> secPolicy = new HashMap<String, String>(4);

        Session session = mSessionFactory.openSession();

        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();

            List<SecPolicy> entries = session.
            createQuery("from SecPolicy u ").list();
            for (SecPolicy p : entries)
            {
                secPolicy.put(p.getId(), p.getPolicyValue());
            }

            tx.commit();
            tx = null;

            // make sure the default hash algorithm is okay
            String hashAlg = secPolicy.get("defHashAlg");
            if (hashAlg == null || !SecUtils.isHashAlgSupported(hashAlg))
            {
                secPolicy.put("defHashAlg",
                        "MD5");
            }

            mSecPolicy = secPolicy;
            mPwdPolicy = PasswordPolicy.getPasswordPolicy(mSessionFactory,
                    mSecPolicy, this);
            // days to milliseconds
            mPwdExpRemindMillis = (long)mPwdPolicy.getPwdRemindBeforeDays()*
                    86400000L;

            // we also read the user cache timeout value from the configuration
            // repository and set it locally
            String timeout = mSecPolicy.get("userCacheTimeout");
            if (!SecUtils.isNullOrEmpty(timeout))
            {
                int cacheTimeoutMinutes = -1;
                try
                {
                    cacheTimeoutMinutes = Integer.parseInt(timeout);
                }
                catch (NumberFormatException ex)
                {
                    CAT.log("InvalidAuthCacheTimeout",
                            new Object[]{timeout}, ex);
                }
                if (cacheTimeoutMinutes > 0)
                {
                    this.setUserCacheTimeout(cacheTimeoutMinutes);
                }
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(String.valueOf(e), e);
        }
        finally
        {
            if (tx != null)
            {
                tx.rollback();
            }

            if (session.isOpen())
            {
                session.close();
            }
        }
    }

    public boolean isPwdInDict(final String pwd)
    {
        final boolean inTestMode = System.getProperty("jboss.server.type") != null &&
        System.getProperty(
                "jboss.server.type").equals(
        "com.raldaro.nitro.util.UnitTestServer");

        if(inTestMode)
        {
            return mPwdDict.contains(pwd);
        }

        int num = execDbFind(
                new IDbFindWorkItem<Integer>(){
                    public Integer execute(Session session, Transaction tx)
                    {
                        Query query = session.
                        createQuery("select count(*) from SecWord where id = :pwdstr ");

                        query.setString("pwdstr", pwd);

                        int numWords = ((Number)query.iterate().next()).intValue();
                        return numWords;
                    }
                }
        ).intValue();

        return num > 0;
    }

    /**
     * Stores the tokens by username.
     */
    private HashMap<String, SecToken> mTokenMap =
        new HashMap<String, SecToken>(4);

    /**
     * Stores the tokens by "id" - a random UUID created
     * through UUID.randomUUID().
     */
    private HashMap<String, SecToken> mTokenByIdMap =
        new HashMap<String, SecToken>(4);

    /**
     * Stores user role membership lists.
     */
    private HashMap<String, HashSet<SecRole> > mRolesByUserMap =
        new HashMap<String, HashSet<SecRole> >(4);

    private static final boolean $assertionsOff;

    static private ClassAdvisor aop$classAdvisor$aop;

    protected transient ClassInstanceAdvisor _instanceAdvisor;

    static private WeakReference aop$MethodInfo_addGroupToUser7189838547267249136;
    static private WeakReference aop$MethodInfo_addRoleToUser192431185160562529;
    static private WeakReference aop$MethodInfo_addRoleToGroup_N_8769692465747933291;
    static private WeakReference aop$MethodInfo_storeRole7524683394856675562;
    static private WeakReference aop$MethodInfo_storeGroup_N_2974197638079238795;
    static private WeakReference aop$MethodInfo_storeUser_N_6879655514124520865;
    static private WeakReference aop$MethodInfo_storeUserFast6508008605078731614;
    static private WeakReference aop$MethodInfo_createUser5723043485958157541;
    static private WeakReference aop$MethodInfo_createGroup5946023712923846195;
    static private WeakReference aop$MethodInfo_createRole7187947474444675012;
    static private WeakReference aop$MethodInfo_deleteUser6749034362100667992;
    static private WeakReference aop$MethodInfo_disableUser4428880323967307457;
    static private WeakReference aop$MethodInfo_askUserToChangePwdAtNextLogon_N_4823522945347404526;
    static private WeakReference aop$MethodInfo_unlockUser_N_6656414612705889783;
    static private WeakReference aop$MethodInfo_unlockUserByName_N_2756062388700132160;
    static private WeakReference aop$MethodInfo_deleteGroup_N_8240351495649487342;
    static private WeakReference aop$MethodInfo_deleteRole423329992119219506;
    static private WeakReference aop$MethodInfo_storeLdapSource_N_5423046153735095703;
    static private WeakReference aop$MethodInfo_storeLdapConfig2300318384748483208;
    static private WeakReference aop$MethodInfo_importLdapConfig_N_1041549880928986975;
    static private WeakReference aop$MethodInfo_exportLdapConfig_N_4485529250385353783;
    static private WeakReference aop$MethodInfo_setSecPolicyValue2985977195326387939;
    static private WeakReference aop$MethodInfo_internalSetSecPolicyValue8639824628606927885;

    static
    {
        try
        {
            aop$classAdvisor$aop = AspectManager.instance().getAdvisor(
                    Class.forName("com.raldaro.nitro.service.security.core.NitroSecurityService"));
            $assertionsOff = !NitroSecurityService.class.desiredAssertionStatus();
            CAT = LogCategory.getInstance(
                    NitroSecurityService.class);
            sChangingOwnPwd = new ThreadLocal<Boolean>()
            {
                @Override
                protected Boolean initialValue()
                {
                    return false;
                }
            };
            JBOSS_REGISTRY_SERVICE = ObjectNameFactory.create("JMImplementation:type=MBeanRegistry");
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    /**
     * Invalidates the cached collection of user role membership.
     */
    public void invalidateRolesbyUserCache()
    {
        mCacheRWLock.writeLock().lock();
        try
        {
            mRolesByUserMap.clear();
        }
        finally
        {
            mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * Removes the security integration token of the specified user.
     */
    public void removeSecIntegToken(String username)
    {
        mCacheRWLock.writeLock().lock();
        try
        {
            SecToken token = mTokenMap.get(username);
            if (token != null)
            {
                mTokenMap.remove(username);
                mTokenByIdMap.remove(token.getId());
            }
        }
        finally
        {
            mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * Returns the security integration token object that matches the string.
     * @param tokenStr the token string to match
     * @return the token or null if no matching token is found.
     */
    public SecToken strToSecIntegToken(String tokenStr)
    {
        int pos = tokenStr.indexOf('!');
        String id = tokenStr.substring(0,pos);
        tokenStr.substring(pos+1);
        mCacheRWLock.readLock().lock();
        try
        {
            SecToken token = mTokenByIdMap.get(id);
            return token;
        }
        finally
        {
            mCacheRWLock.readLock().unlock();
        }
    }

    /**
     * Returns the signature portion of a security integration token string,
     * that is everything after the first '!'.
     */
    public static String extractSigFromSecIntegTokenStr(String tokenStr)
    {
        return tokenStr.substring(tokenStr.indexOf('!')+1);
    }

    /**
     * Creates a string version of the token.  The code does not check
     * the validity of the token at all before returning the string.
     */
    public static String secIntegTokenToStr(SecToken token)
    {
        return token.getId() + "!" + token.getSignature();
    }

    /**
     * Returns whether or not the specified user is in the specified role.
     * This specialized convenience method can be used for something other than
     * the current principal.
     * @param userName the username
     * @param roleName the role to check
     * @return true if the user is in the role, else false
     */
    public boolean userInRole(String userName, String roleName)
    {
        final SecUser user = findUserByName(userName);
        final SecRole role = findRoleByName(roleName);
        if (user == null || role == null)
        {
            return false;
        }

        HashSet<SecRole> roles = null;
        mCacheRWLock.readLock().lock();
        try
        {
            roles = mRolesByUserMap.get(userName);
            if (roles != null)
            {
                return roles.contains(role);
            }
        }
        finally
        {
            mCacheRWLock.readLock().unlock();
        }
        mCacheRWLock.writeLock().lock();
        try
        {
            roles = new HashSet<SecRole>(4);
            roles.addAll(getAllRolesForUser(userName));
            mRolesByUserMap.put(userName, roles);
            return roles.contains(role);
        }
        finally
        {
            mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * Returns whether or not the security integration token as a string implies
     * the specified role.   In other words this is checking if the principal of the
     * token is in the role.
     * @param tokenStr the token string
     * @param roleName the role to check
     * @return the username of the token if the token string implies the role, else null
     */
    public String doesSecIntegTokenImplyRole(String tokenStr, String roleName)
    {
        SecToken token = checkSecIntegToken(tokenStr);
        if(token != null)
        {
            boolean implying = userInRole(token.getUsername(), roleName);
            return implying ? token.getUsername() : null;
        }
        return null;
    }

    /**
     * A client must call this method to retrieve the security integration
     * token to persist until the user
     * logs off.  Once the user has a valid token then they can authenticate
     * themselves to the application server through that token up until
     * that time that the user logs off.
     *
     * @return a cryptographic token which can be used
     * as a proxy for the authenticated user.
     */
    public SecToken retrieveSecIntegToken()
    {
        SecUser user = this.getCurrentPrincipal();
        String currUsername = user.getUsername();
        SecToken token = null;
        mCacheRWLock.readLock().lock();
        try
        {
            token = mTokenMap.get(currUsername);
            if (token != null)
                return token;
        }
        finally
        {
            mCacheRWLock.readLock().unlock();
        }
        mCacheRWLock.writeLock().lock();
        try
        {
            if (token == null)
            {
                token = new SecToken();
                token.setNonce(System.currentTimeMillis());
                token.setUsername(currUsername);
                token.setVersion("1.0");
                token.setExpired(false);
                token.setId(UUID.randomUUID().toString());
                String sig = SecUtils.sha1base64(
                        currUsername + token.getNonce() +
                        user.getPassword());
                token.setSignature(sig);
                mTokenMap.put(currUsername, token);
                mTokenByIdMap.put(token.getId(), token);
            }
            return token;
        }
        finally
        {
            mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * A client must call this method to retrieve the security integration
     * token to persist until the user
     * logs off.  Once the user has a valid token then they can authenticate
     * themselves to the application server through that token up until
     * that time that the user logs off.
     *
     * @return a string that contains a cryptographic token which can be used
     * as a proxy for the authenticated user.
     */
    public String retrieveSecIntegTokenStr()
    {
        SecToken token = retrieveSecIntegToken();
        return secIntegTokenToStr(token);
    }

    public String validateSecIntegToken(String tokenStr)
    {
        boolean valid = false;
        SecToken token = null;
        mCacheRWLock.readLock().lock();
        try
        {
            try
            {
                token = this.strToSecIntegToken(tokenStr);
            }
            catch(Exception e)
            {
                CAT.ignoreException("Error parsing sec integ token.", e);
            }
            if (token == null)
            {
                CAT.debug("Token not found by: " + tokenStr);
                return null;
            }
            String sig = NitroSecurityService.extractSigFromSecIntegTokenStr(
                    tokenStr);
            token.setLastValidated(System.currentTimeMillis());
            valid = !token.isExpired() && sig.equals(token.getSignature());
            return valid ? token.getUsername() : null;
        }
        finally
        {
            mCacheRWLock.readLock().unlock();
        }
    }

    public SecToken checkSecIntegToken(String tokenStr)
    {
        boolean valid = false;
        SecToken token = null;
        mCacheRWLock.readLock().lock();
        try
        {
            try
            {
                token = this.strToSecIntegToken(tokenStr);
            }
            catch(Exception e)
            {
                CAT.ignoreException("Error parsing sec integ token.", e);
            }
            if (token == null)
            {
                CAT.debug("Token not found by: " + tokenStr);
                return null;
            }
            String sig = NitroSecurityService.extractSigFromSecIntegTokenStr(
                    tokenStr);
            token.setLastValidated(System.currentTimeMillis());
            valid = !token.isExpired() && sig.equals(token.getSignature());
            if (valid == false)
            {
                return null;
            }
            return token;
        }
        finally
        {
            mCacheRWLock.readLock().unlock();
        }
    }

    public long getLastUsn()
    {
        return this.mLastUpdatedSeqNum.get();
    }

    public void setLastUsn(long usn)
    {
        this.mLastUpdatedSeqNum.set(usn);
    }

    public void flagRolesUpdated()
    {
        mLastUpdatedSeqNum.getAndIncrement();
        invalidateRolesbyUserCache();
    }

    public Integer getNumberOfUsers()
    {
        return execDbFind(
                new IDbFindWorkItem<Integer>(){
                    public Integer execute(Session session, Transaction tx)
                    {
                        int numUsers = ((Number)session.
                                createQuery("select count(*) from SecUser u where u.Service = :issvc "
                                        + "  and u.Username not like '!_!_%!_!_' escape '!' ")
                                .setString("issvc", "F")
                                .iterate().next()).intValue();
                        return numUsers;
                    }
                });
    }
}
