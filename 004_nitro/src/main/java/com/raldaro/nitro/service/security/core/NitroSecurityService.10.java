package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.licensing.LicensingService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecWord;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.UntilityThreadPoolLocator;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.security.Principal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.RejectedExecutionException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;

public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised {
    private static final LogCategory CAT;
    public static class SecCacheChange {
        public final DataCategory mDataCat;
        public final String mId;
        public SecCacheChange (DataCategory dataCat, String id) {
            mDataCat = dataCat;
            mId = id;
        }
    }

    public enum DataCategory {
        USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL;
    }

    public enum ChangeAction {
        ADDED, REMOVED, MODIFIED;
    }

    @Override
    public int getMaxPasswordLength() {
        // The policy value is a lower bound, never a cap below 16. A missing key means 16, "12" is
        // raised to 16, "32" gives 32, and a non-number parses to nothing, stays 0 and becomes 16.
        String strLimit = mSecPolicy.get("maxPasswordLength");

        if (strLimit == null)
            strLimit = "16";

        int limit = 0;
        try {
            limit = Integer.parseInt(strLimit);
        } catch (NumberFormatException e) {
            CAT.ignoreException("Wrong format for MaxPasswordLength", e);
        }
        if (limit < 16)
            limit = 16;
        return limit;
    }

    @Override
    public int getMaxUsernameLength() {
        // Same rule as the password limit, with a floor of 15. A missing or unparseable value
        // gives 15, and "40" gives 40.
        String strLimit = mSecPolicy.get("maxUsernameLength");

        if (strLimit == null)
            strLimit = "15";

        int limit = 0;
        try {
            limit = Integer.parseInt(strLimit);
        } catch (NumberFormatException e) {
            CAT.ignoreException("Wrong format for MaxUsernameLength", e);
        }
        if (limit < 15)
            limit = 15;
        return limit;
    }

    @Override
    public int getMaxGroupNameLength() {
        return 200;
    }

    @Override
    public int getMaxRoleNameLength() {
        return 200;
    }

    /**
     * Fills the password dictionary table from the bundled word list, unless it already holds more
     * than 1000 rows. In unit-test mode it skips the database and loads the list straight into
     * mPwdDict as a read-only set.
     */
    public void loadPwdDictionary () {
        TreeSet<String> pwdDict = new TreeSet<String>();
        Session session = mSessionFactory.openSession();
        try {
            // The timeout is 900 seconds. A first load inserts the whole word list in this one
            // transaction, so it needs far more time than the usual default.
            session.getTransaction().setTimeout(900);
            session.getTransaction().begin();
            int numWords = ((Number)session.createQuery("select count(*) from SecWord").iterate().next()).intValue();
            // More than 1000 stored words counts as already loaded, so a restart only logs the
            // count. A table holding 1000 or fewer rows is topped up from the file.
            boolean populated = numWords > 1000;
            // Test mode holds only when the system property names the unit-test server class
            // exactly. A missing property means normal mode.
            boolean inTestMode = ((System.getProperty("jboss.server.type") != null) && (System.getProperty("jboss.server.type").equals("com.raldaro.nitro.util.UnitTestServer")));
            String resName =  "/com/raldaro/nitro/service/security/words.txt";
            if (!inTestMode) {
                if (!populated) {
                    List<SecWord> entries = session.createQuery("from SecWord u ").list();
                    // Stored words go into the set first, so the file loop inserts only words the
                    // table lacks. The same set also drops words repeated within the file.
                    for (SecWord w : entries) {
                        pwdDict.add(w.getId());
                    }
                    // load words from the resource
                    InputStream stream = NitroSecurityService.class.getResourceAsStream(resName);
                    if (stream != null) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
                        String word;
                        int numNewWords = 0;
                        while ((word = br.readLine()) != null) {
                            if (!pwdDict.contains(word)) {
                                numNewWords++;
                                SecWord sw = new SecWord(word);
                                session.save(sw);
                                pwdDict.add(word);
                                // Every 2000 new words, the pending inserts are flushed and the
                                // session cache is cleared, so memory stays bounded. For example,
                                // 5000 new words flush at 2000 and 4000, and the last 1000 are
                                // flushed after the loop.
                                if ((numNewWords % 2000) == 0) {
                                    // flush a batch of inserts and release memory:
                                    session.flush();
                                    session.clear();
                                }
                            }
                        }
                        // This flushes the final partial batch, which the modulo check inside the
                        // loop never reaches.
                        session.flush();
                        session.clear();
                        br.close();
                        CAT.log("WordsAddedToPwdDict", new Object[]{Integer.valueOf(numNewWords)});
                        CAT.log("TotalWordsInPwdDict", new Object[]{Integer.valueOf(pwdDict.size())});
                    }
                    else {
                        // A missing resource is only logged. The transaction still commits with no
                        // words added.
                        CAT.log("PwdDictNotFound");
                    }
                }
                else {
                    CAT.log("TotalWordsInPwdDict", new Object[]{Integer.valueOf(numWords)});
                }
            } else {
                InputStream stream = getClass().getResourceAsStream(resName);
                BufferedReader br = null;
                if (stream != null) {
                    br = new BufferedReader(new InputStreamReader(stream));
                    String word;
                    int lineCount = 0;
                    while ((word = br.readLine()) != null) {
                        lineCount++;
                        pwdDict.add(word);
                    }
                    br.close();
                }
                mPwdDict = Collections.unmodifiableSet(pwdDict);
            }
            session.getTransaction().commit();
        } catch (Exception e) {
            session.getTransaction().rollback();
            throw new RuntimeException(String.valueOf(e), e);
        } finally {
            // The session is closed only if it is still open, so cleanup after a failed open or
            // commit does not throw a second error.
            if (session.isOpen()) {
                session.close();
            }
        }
    }

    /*
     * This method should be used when something in the user data has changed and we need to
     * invalidate the user from the authentication cache.
     */
    @Override
    public void flushUserAuthCache (String userName) {
        SecUtils.flushUserAuthCache(userName);
    }

    @Override
    public String getBindKeyNameFromDN (String bindDN) {
        return SecUtils.getBindKeyNameFromDN(bindDN);
    }

    /**
     * @return the current transaction
     */
    protected Transaction currentTx() {
        Session session = null;
        try {
            session = mSessionFactory.getCurrentSession();
        } catch (HibernateException e) {
            // session is null and will be processed below
            CAT.ignoreException(String.valueOf(e), e);
        }
        Transaction tx = null;
        if (session != null) {
            tx = session.getTransaction();
        }
        return tx;
    }

    /**
     * Method to create an object used to notify other nodes that we've added a new SecureData object.
     * @param cat the category of the data added
     * @param id the id of the data added
     */
    protected void asyncNotifyDataAdded(DataCategory cat, String id) {
        Transaction tx = currentTx();
        if (tx != null) tx.registerSynchronization(new SynchEventGenerator(id, this, ChangeAction.ADDED, cat));
    }

    /**
     * Method to create an object used to notify other nodes that we've modified  a SecureData object.
     * @param cat   the category of the data modified
     * @param id the id of the data modified
     */
    protected void asyncNotifyDataModified(DataCategory cat, String id) {
        Transaction tx = currentTx();
        if (tx != null) tx.registerSynchronization(new SynchEventGenerator(id, this, ChangeAction.MODIFIED, cat));
    }

    /**
     * Method to create an object used to notify other nodes that we've deleted a SecureData object.
     * @param cat   the category of the data removed
     * @param id the id of the data removed
     */
    protected void asyncNotifyDataRemoved(DataCategory cat, String id) {
        Transaction tx = currentTx();
        if (tx != null) tx.registerSynchronization(new SynchEventGenerator(id, this, ChangeAction.REMOVED, cat));
    }

    // Creates a cartridge role or group; roles whose name already exists are skipped.
    protected void deploy(Object obj) {
        if (obj instanceof SecRole) {
            SecRole r = (SecRole) obj;
            if (findRoleByName(r.getName()) != null) {
                CAT.debug("Ignoring the cartridge role [" + r.getName() + "] with a duplicate name.");
                return;
            }
            // The role is stored and announced only after it has been marked as a cartridge role
            // and given its description, so the stored row and the notice describe the final
            // state.
            r = createRole(r.getId(), r.getRoleName(), r.getRoleDesc(), false);
            r.setCartridgeRole();
            r.setRoleDesc("Cartridge-Created");
            storeRole(r);
            asyncNotifyDataAdded(DataCategory.ROLE, r.getId());
        } else if (obj instanceof SecGroup) {
            SecGroup g = (SecGroup) obj;
            SecGroup g2 = createGroup(g.getId(), g.getGroupName(), g.getGroupDesc(), true);
            g2.setJassSourceId(g.getJassSourceId());
            storeGroup(g2);
            asyncNotifyDataAdded(DataCategory.GROUP, g2.getId());
        }
    }

    // Removes a cartridge group, looked up by id or else by name; cartridge roles are kept.
    protected void undeploy(Object obj) {
        if (obj instanceof SecRole) {
            CAT.debug("Will do nothing to undeploy a cartridge role.");
            return;
        }
        if (obj instanceof SecGroup) {
            SecGroup g = (SecGroup) obj;
            if (!SecUtils.isNullOrEmpty(g.getId())) {
                g = findGroupById(g.getId());
            } else {
                g = findGroupByName(g.getName());
            }
            deleteGroup(g);
            asyncNotifyDataRemoved(DataCategory.GROUP, g.getId());
        }
    }

    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException {
        deploy(object);
    }

    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException {
        deploy(object);
    }

    public void importObject(Object object, String username) throws DeploymentSupportException {
        deploy(object);
    }

    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username,
            boolean isForUpgrade) throws DeploymentSupportException {
        undeploy(object);
    }

    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
            throws DeploymentSupportException {
        undeploy(object);
    }

    /**
     * Turns a transaction outcome into a data-change notice. It acts only after a commit, so
     * rolled-back changes are never announced.
     */
    static class SynchEventGenerator implements Synchronization {
        private static final LogCategory CAT = LogCategory.getInstance(SynchEventGenerator.class);
        private NitroSecurityService mMbean;
        private ChangeAction mChangeAction;
        private DataCategory mDataCat;
        private String mId;
        public SynchEventGenerator(String id, NitroSecurityService mbean, ChangeAction change, DataCategory dataCat) {
            mMbean = mbean;
            mChangeAction = change;
            mDataCat = dataCat;
            mId = id;
        }

        public void beforeCompletion() {

        }

        /**
         * Any status other than committed, such as rolled back, sends nothing. The notice runs on
         * a pool thread, so it does not delay the thread that finished the transaction.
         */
        public void afterCompletion(int status) {
            if (status == Status.STATUS_COMMITTED) {
                try {
                    submitTask(new Runnable() {
                        public void run() {
                            if (mChangeAction == ChangeAction.ADDED) {
                                mMbean.notifyDataAdded(mDataCat, mId);
                            }
                            else if (mChangeAction == ChangeAction.MODIFIED) {
                                mMbean.notifyDataModified(mDataCat, mId);
                            }
                            else if (mChangeAction == ChangeAction.REMOVED) {
                                mMbean.notifyDataRemoved(mDataCat, mId);
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    CAT.errorUnexpected("Error submitting task", e);
                    throw e;
                }
            }
        }

        /**
         * Submit a task in background thread pool.
         * @param task the task to be submitted
         */
        protected void submitTask(Runnable task) {
            UtilityThreadPoolServiceMBean threadPool = UntilityThreadPoolLocator.getInstance().getThreadPool();
            try {
                threadPool.submit(task);
            } catch (RejectedExecutionException e) {
                CAT.ignoreException("Can not submit the task", e);
            }
        }
    }

    private static final boolean $assertionsOff;

    /**
     * Only wrapped config-change notifications whose source is this service are handled. Their
     * user data must be a SecCacheChange, and the matching cache entry is then invalidated with
     * false passed as the third argument.
     */
    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification)notification).getWrapNotification();

            // The notification is unwrapped first, so the type and source checks apply to the
            // inner notification rather than to the wrapper.
            if (notification instanceof ConfigChangeNotification && notification.getSource().equals(getServiceName())) {
                if (!$assertionsOff && !(notification.getUserData() instanceof SecCacheChange)) {
                    throw new AssertionError();
                }
                SecCacheChange cc = (SecCacheChange)notification.getUserData();
                invalidateCache(cc.mDataCat, cc.mId, false);
            }
        }
    }

    public int getAclCacheSize() {
        return mAclCacheSize;
    }

    /**
     * Sizes below 1000 are raised to 1000. For example, 200 becomes 1000 and 5000 stays 5000.
     */
    public void setAclCacheSize(int aclCacheSize) {
        if (aclCacheSize < 1000)
            aclCacheSize = 1000;
        mAclCacheSize = aclCacheSize;
    }

    /**
     * @return the mLicensingService
     */
    public LicensingService getLicensingService() {
        return mLicensingService;
    }

    /**
     * @param licensingService the mLicensingService to set
     */
    public void setLicensingService(LicensingService licensingService) {
        this.mLicensingService = licensingService;
    }

    public SessionFactory getSessionFactory() {
        return mSessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }

    public void setAuditingService(AuditingServiceMBean auditSservice) {
        SecUtils.setAuditingService(auditSservice);
    }

    public void setSecurityIntegrationAdapter (SecurityIntegrationAdapter adapter) {
        SecUtils.setSecurityIntegrationAdapter(adapter);
    }

    /**
     * The check is handed to the security integration adapter, which must already have been set
     * through setSecurityIntegrationAdapter.
     */
    @Override
    public boolean isValid(Principal p, Object credentials) {
        return SecUtils.getSecurityIntegrationAdapter().isValid(p, credentials, null);
    }

    public Advisor _getAdvisor() {
        return aop$classAdvisor$aop;
    }

    /**
     * Creates the instance advisor on first use, under the instance lock, so concurrent callers
     * share a single advisor.
     */
    public InstanceAdvisor _getInstanceAdvisor() {
        synchronized (this) {
            if (_instanceAdvisor == null) {
                _instanceAdvisor = new ClassInstanceAdvisor(this);
            }
            return _instanceAdvisor;
        }
    }

    public void _setInstanceAdvisor(InstanceAdvisor advisor) {
        synchronized (this) {
            _instanceAdvisor = (ClassInstanceAdvisor) advisor;
        }
    }

    // Advised entry points: call the implementation directly when no interceptors apply,
    // otherwise run it through the interceptor chain.
    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
    public void addGroupToUser(SecUser arg0, SecGroup arg1) {
        try {
            // The method info is read through a weak reference and cast to MethodInfo before use.
            MethodInfo info = (MethodInfo) aop$MethodInfo_addGroupToUser7189838547267249136.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            // The direct call is taken only when both conditions hold. A single instance aspect is
            // enough to force the interceptor chain.
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$addGroupToUser$aop(arg0, arg1);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                addGroupToUser_7189838547267249136 invocation = new addGroupToUser_7189838547267249136(info, interceptors);
                invocation.arg0 = arg0;
                invocation.arg1 = arg1;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
    public void addRoleToUser(SecUser arg0, SecRole arg1) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_addRoleToUser192431185160562529.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$addRoleToUser$aop(arg0, arg1);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                addRoleToUser_192431185160562529 invocation = new addRoleToUser_192431185160562529(info, interceptors);
                invocation.arg0 = arg0;
                invocation.arg1 = arg1;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageGroups")
    public void addRoleToGroup(SecGroup arg0, SecRole arg1) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_addRoleToGroup_N_8769692465747933291.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$addRoleToGroup$aop(arg0, arg1);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                addRoleToGroup_N8769692465747933291 invocation = new addRoleToGroup_N8769692465747933291(info, interceptors);
                invocation.arg0 = arg0;
                invocation.arg1 = arg1;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageRoles")
    public void storeRole(SecRole arg0) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_storeRole7524683394856675562.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$storeRole$aop(arg0);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                storeRole_7524683394856675562 invocation = new storeRole_7524683394856675562(info, interceptors);
                invocation.arg0 = arg0;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageGroups")
    public void storeGroup(SecGroup arg0) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_storeGroup_N_2974197638079238795.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$storeGroup$aop(arg0);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                storeGroup_N2974197638079238795 invocation = new storeGroup_N2974197638079238795(info, interceptors);
                invocation.arg0 = arg0;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private LicensingService mLicensingService;
    protected SessionFactory mSessionFactory;
    /**
     * Assigned only in the test-mode branch of loadPwdDictionary, and then it is read-only.
     */
    protected Set<String> mPwdDict;
    protected int mAclCacheSize;
    /**
     * Declared volatile, so a policy map replaced on another thread is seen by the next length
     * lookup without locking.
     */
    protected volatile Map<String, String> mSecPolicy;
    private static ClassAdvisor aop$classAdvisor$aop;
    protected transient ClassInstanceAdvisor _instanceAdvisor;
    private static WeakReference aop$MethodInfo_addGroupToUser7189838547267249136;
    private static WeakReference aop$MethodInfo_addRoleToUser192431185160562529;
    private static WeakReference aop$MethodInfo_addRoleToGroup_N_8769692465747933291;
    private static WeakReference aop$MethodInfo_storeRole7524683394856675562;
    private static WeakReference aop$MethodInfo_storeGroup_N_2974197638079238795;

}
