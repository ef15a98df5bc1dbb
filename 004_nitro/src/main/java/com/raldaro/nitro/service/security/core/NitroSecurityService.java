package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.licensing.LicensingService;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecGroupRoleMatch;
import com.raldaro.nitro.service.security.auth.SecJaasLdapConfig;
import com.raldaro.nitro.service.security.auth.SecJaasSource;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;
import org.jboss.mx.server.registry.MBeanEntry;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.auditing.AuditingServiceMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.service.security.auth.SecPolicy;
import com.raldaro.nitro.service.security.auth.SecPwdHistory;
import com.raldaro.nitro.service.security.auth.SecPwdHistoryPK;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.service.security.auth.SecWord;
import com.raldaro.nitro.service.security.auth.SecXAttributeValue;
import com.raldaro.nitro.service.security.integ.SecToken;
import com.raldaro.nitro.service.security.util.LdapSearcher;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;
import com.raldaro.nitro.service.util.UntilityThreadPoolLocator;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.Principal;
import java.security.acl.Group;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import net.sf.ehcache.Element;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.jboss.aop.Advisor;
import org.jboss.aop.AspectManager;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.JoinPointInfo;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.InvocationBase;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.mx.util.ObjectNameFactory;
import org.jboss.security.auth.login.XMLLoginConfigMBean;
import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * Implementation of the Security Service.
 */
public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised  {
    /**
	 * Enumeration representing categories of security data items
	 */
    public static enum DataCategory {
        USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL
    }
    /**
     * Interface of find db query work item
     */
    public static interface IDbFindWorkItem<T> {

        T execute(Session session, Transaction tx);
    }
    /**
     * Interface of query db work item
     */
    public static interface IDbQueryWorkItem<T> {

        List<T> execute(Session session, Transaction tx);
    }
    /**
     * Interface of update db work item
     */
    public static interface IDbUpdateWorkItem {

        void execute(Session session, Transaction tx);
    }
    private static final String CACHE_NAME_ACL = "ACL";

    private static final LogCategory CAT;
    /**
     * i18n converter
     */
    protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");
    /**
     * Reference to Hibernate SessionFactory
     */
    protected SessionFactory mSessionFactory;
    /**
     * reference to LicensingService
     */
    private LicensingService mLicensingService;
    /**
     * Default LDAP domain name
     */
    protected String mDefDomainName;
    /**
     * default password dictionary
     */
    protected Set<String> mPwdDict;
    /**
     * time in milliseconds before password expiration to send reminder
     */
    protected long mPwdExpRemindMillis;
    /**
     * ACL Cache Size
     */
    protected int mAclCacheSize;

    /**
     * current active security policy in name value pairs
     */
    protected volatile Map<String, String> mSecPolicy;
    /**
     * current password policy
     */
    protected volatile PasswordPolicy mPwdPolicy;
    /**
     * flag to indicate if security service instance is ready
     */
    protected AtomicBoolean mSecSvcReady = new AtomicBoolean();
    /**
     * sequence number of the last security data update
     */
    protected AtomicLong mLastUpdatedSeqNum = new AtomicLong();
    /**
     * Notification Sequence
     */
    private AtomicLong mNotificationSeq = new AtomicLong(0);
    /**
     * read/write lock for the caches
     */
    protected ReadWriteLock mCacheRWLock = new ReentrantReadWriteLock();
    /**
     * ACL caching
     */
    private volatile CacheManager mCacheMan;
    private static final ThreadLocal<Boolean> sChangingOwnPwd;
    private static final ObjectName JBOSS_REGISTRY_SERVICE;

    /**
     * Property specify whether cluster mode is enabled
     */
    private static final String FOGLIGHT_CLUSTER_MODE_PROPERTY = "foglight.cluster.mode";

    /**
     * Utility method to test if Nitro is running in cluster mode
     *
     * @return is cluster mode enabled
     */
    private static boolean isClusterMode() {
        // Only the text "true", in any letter case, turns cluster mode on; a missing property or
        // any other value means false.
        return Boolean.valueOf(System.getProperty(FOGLIGHT_CLUSTER_MODE_PROPERTY, "false"));
    }

    // {{{getMBeanImpl
    private Object getMBeanImpl(MBeanServer srv, ObjectName objectName) {
        try {
            if ((JBOSS_REGISTRY_SERVICE != null) && srv.isRegistered(JBOSS_REGISTRY_SERVICE)) {
                // The registry's "get" takes the ObjectName, so the signature is that class's
                // name.
                MBeanEntry entry = (MBeanEntry) srv.invoke(JBOSS_REGISTRY_SERVICE, "get", new Object[]{objectName},
                        new String[]{
                            objectName.getClass().getName()
                        });

                return entry.getResourceInstance();
            }
        } catch (Exception ex) {
            CAT.log("getMBeanImpl", ex);
        }
        throw new IllegalStateException(String.format(Locale.getDefault(), i18n.getString("NitroSecurityService.MBeanNotLocal"), objectName));
    }
    // }}}

    // {{{getDisplayName

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        return "Security";
    }
    // }}}

    // {{{diagnosticSnapshot

    /**
     * {@inheritDoc}
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        // Writes security policy, LDAP config, users, groups, roles and the nesting and role-match
        // tables to the stream. Each section has a dashed footer, so the output can be read even
        // when a section is empty.
        os.print("==================== Security Service ========================\n");
        os.print("--------------- Security Policy --------------------\n");
        // Copied into a TreeSet so the policy keys print in sorted order and the output is stable
        // between runs.
        TreeSet<String> secKeySet = new TreeSet<String>(this.mSecPolicy.keySet());
        for (String key : secKeySet) {
            os.print(key + ": " + this.mSecPolicy.get(key) + "\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("--------------- LDAP configuration -----------------\n");
        SecJaasSource ldapSrc = this.findDefaultLdapSource();
        SecJaasLdapConfig jaasCfg = null;
        CAT.debug("jaas ldap source: " + ldapSrc);
        if (ldapSrc != null) {
            String srcId = ldapSrc.getId();
            CAT.debug("jaas ldap source id: " + ldapSrc.getId());
            jaasCfg = findLdapConfigById(srcId);
            CAT.debug("jaas ldap config: " + jaasCfg);
        }
        if (jaasCfg != null) {
            os.print(jaasCfg.toString().replace(',', '\n') + "\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("---------------------- Users -----------------------\n");
        List<SecUser> allUsers = this.findAllUsers();
        for (SecUser u : allUsers) {
            // Each entry is fetched again by id because the find-by-id methods initialize the
            // collections walked below. In the output, +++ marks direct groups, --- direct roles
            // and *** every role the user holds.
            SecUser u2 = this.findUserById(u.getId());
            os.print(u2.toString() + "\n");
            Set<SecGroup> groups = u2.getSecGroups();
            for (SecGroup g : groups) {
                os.print("    +++ " + g.toString() + "\n");
            }
            Set<SecRole> roles = u2.getSecRoles();
            for (SecRole r : roles) {
                os.print("    --- " + r.toString() + "\n");
            }
            List<SecRole> allRoles = this.getAllRolesForUser(u2.getName());
            for (SecRole r : allRoles) {
                os.print("    *** " + r.toString() + "\n");
            }
            os.print("\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("---------------------- Groups ----------------------\n");
        List<SecGroup> allGroups = this.findAllGroups();
        for (SecGroup g : allGroups) {
            SecGroup g2 = this.findGroupById(g.getId());
            os.print(g2.toString() + "\n");
            Set<SecUser> users = g2.getSecUsers();
            for (SecUser u : users) {
                os.print("    +++ " + u.toString() + "\n");
            }
            Set<SecRole> roles = g2.getSecRoles();
            for (SecRole r : roles) {
                os.print("    --- " + r.toString() + "\n");
            }
            os.print("\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("---------------------- Roles -----------------------\n");
        List<SecRole> allRoles = this.findAllRoles();
        for (SecRole r : allRoles) {
            SecRole r2 = this.findRoleById(r.getId());
            os.print(r2.toString() + "\n");
            Set<SecUser> users = r2.getSecUsers();
            for (SecUser u : users) {
                os.print("    +++ " + u.toString() + "\n");
            }
            Set<SecGroup> groups = r2.getSecGroups();
            for (SecGroup g : groups) {
                os.print("    --- " + g.toString() + "\n");
            }
            os.print("\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("------------------- Group Nesting ------------------\n");
        @SuppressWarnings("unchecked")
        List<SecGroupNesting> grpnestings = (List<SecGroupNesting>) this.runFinder("from SecGroupNesting");
        for (SecGroupNesting gn : grpnestings) {
            os.print(gn.toString() + "\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("------------------ Group Role Match ----------------\n");
        @SuppressWarnings("unchecked")
        List<SecGroupRoleMatch> grmatches = (List<SecGroupRoleMatch>) this.runFinder("from SecGroupRoleMatch");
        for (SecGroupRoleMatch gr : grmatches) {
            os.print(gr.toString() + "\n");
        }
        os.print("----------------------------------------------------\n\n");
        os.print("==============================================================\n");
    }
    // }}}

    // {{{startService

    /**
     * {@inheritDoc}
     */
    @Override
    protected void startService() throws Exception {
        // A second start is a no-op, so startup steps are not repeated while the service is ready.
        if (this.isServiceReady()) {
            return;
        }
        super.startService();
        // Registered with SecUtils before the policy and caches load, so code reached from these
        // steps can already find this service.
        SecUtils.setSecurityService(this);
        addLoginModuleConfig();
        loadSecurityPolicy();
        loadPwdDictionary();
        initCacheMap();
        // set ready flag
        this.mSecSvcReady.set(true);
        // A service security context is pushed and then released right away.
        SecUtils.pushServiceSecurityContext();
        SecUtils.releaseSecurityContext();
    }
    // }}}

    // {{{caching

    /**
     * Cache change event control blocks
     */
    public static class SecCacheChange {
        /**
         * Data Category name
         */
        public final DataCategory mDataCat;
        /**
         * Object Item id
         */
        public final String mId;

        public SecCacheChange(DataCategory dataCat, String id) {
            this.mDataCat = dataCat;
            this.mId = id;
        }
    }
    /**
     * Cache change notification type
     */
    public static final String SEC_CACHE_NTFY_TYPE = "secsvc.cache.flush";

    /**
     * utility method to notify cache change
     *
     * @param dataCat
     *                 DataCategory of the cache item
     * @param id
     *                 id of the cache item
     */
    protected void notifyCacheChange(DataCategory dataCat, String id) {
        // Each notification takes the next sequence number, starting at 0, so listeners can order
        // cache-flush events.
        Notification notification =
                new ConfigChangeNotification(SEC_CACHE_NTFY_TYPE, this, this.mNotificationSeq.getAndIncrement());
        SecCacheChange cacheChange = new SecCacheChange(dataCat, id);
        notification.setUserData(cacheChange);
        this.sendNotification(notification);
    }
    /**
     * cache hash map by object Id
     */
    protected HashMap<String, HashMap<String, Object>> mCacheMapById = new HashMap<String, HashMap<String, Object>>(4);
    /**
     * cache hash map by object name
     */
    protected HashMap<String, HashMap<String, Object>> mCacheMapByName = new HashMap<String, HashMap<String, Object>>(4);

    /**
     * cache initialization
     */
    protected void initCacheMap() {
        // The maps are filled for every DataCategory, including ROLEACL and USERACL, so later
        // get(dc.name()) lookups never return null while the service is running.
        this.mCacheRWLock.writeLock().lock();
        try {
            for (DataCategory dc : DataCategory.values()) {
                this.mCacheMapById.put(dc.name(), new HashMap<String, Object>(4));
            }
            for (DataCategory dc : DataCategory.values()) {
                this.mCacheMapByName.put(dc.name(), new HashMap<String, Object>(4));
            }
            this.mCacheMan = CacheManager.create();
            // The ACL cache holds at most mAclCacheSize entries and evicts by LFU. With eternal
            // set to true, Ehcache ignores the 300-second time-to-live and idle values, so entries
            // leave only by eviction or explicit removal.
            Cache aclCache = new Cache(CACHE_NAME_ACL, this.mAclCacheSize, MemoryStoreEvictionPolicy.LFU, false, null, true, 300l, 300l, false, 300l,
                    null);
            this.mCacheMan.addCache(aclCache);
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * cache disposer
     */
    protected void disposeCacheMap() {
        // After this mCacheMan is null. ACL cache access is only valid between initCacheMap and
        // disposeCacheMap.
        this.mCacheRWLock.writeLock().lock();
        try {
            this.mCacheMan.shutdown();
            this.mCacheMan = null;
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    public boolean isServiceReady() {
        return this.mSecSvcReady.get();
    }
    // }}}

    // {{{stopService

    /**
     * {@inheritDoc}
     */
    @Override
    protected void stopService() throws Exception {
        // The service is marked not ready before caches are torn down, so isServiceReady() turns
        // false before the cache manager goes away.
        this.mSecSvcReady.set(false);
        disposeCacheMap();
        SecUtils.getSecurityIntegrationAdapter().flushCache();
        super.stopService();
    }
    // }}}

    public List<SecGroupRoleMatch> matchRoleByGroup(final String groupname) {
        final String grpName = groupname;
        return this.execDbQuery(new IDbQueryWorkItem<SecGroupRoleMatch>() {

            @Override
            public List<SecGroupRoleMatch> execute(Session session, Transaction tx) {
                List<SecGroupRoleMatch> entries =
                        session.createQuery("from SecGroupRoleMatch grm where grm.GroupNamePat = :grpName ").setString("grpName", grpName).list();
                return entries;
            }
        });
    }

    public void storeUserAlias(final String username, final String useralias) {
        this.execDbUpdate(new IDbUpdateWorkItem() {

            public void execute(Session session, Transaction tx) {
                // The alias is saved by saveOrUpdate, so an existing row with the same key is
                // overwritten rather than duplicated.
                SecUserAlias sua = new SecUserAlias(useralias, username, false);
                session.saveOrUpdate(sua);
            }
        });
    }

	/**
	 * Requires action bit 1 on the user-management resource. The caches are cleared only after
	 * execDbUpdate returns, so they are not refilled from data older than the update.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
	public void com$quest$nitro$service$security$core$NitroSecurityService$addGroupToUser$aop(final SecUser user, final SecGroup group)
	{
		this.execDbUpdate(new IDbUpdateWorkItem() {

			public void execute(Session session, Transaction tx) {
				// Both entities are reloaded in this session. Both sides write the link table, so
				// the link is added on the saved side only; adding it to both would write it twice.
				SecUser su = (SecUser) session.get(SecUser.class, user.getId());
				SecGroup sg = (SecGroup) session.get(SecGroup.class, group.getId());
				su.getSecGroups().add(sg);
				session.saveOrUpdate(su);
			}
		});
		this.invalidateCache(DataCategory.USER, user.getId(), true);
		this.invalidateCache(DataCategory.GROUP, group.getId(), true);
	}

	/**
	 * Same pattern as adding a group: the permission check, an update of the user's side, then
	 * cache invalidation with cluster sync.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
	public void com$quest$nitro$service$security$core$NitroSecurityService$addRoleToUser$aop(final SecUser user, final SecRole role)
	{
		this.execDbUpdate(new IDbUpdateWorkItem() {

			public void execute(Session session, Transaction tx) {
				SecUser su = (SecUser) session.get(SecUser.class, user.getId());
				SecRole sr = (SecRole) session.get(SecRole.class, role.getId());
				su.getSecRoles().add(sr);
				session.saveOrUpdate(su);
			}
		});
		this.invalidateCache(DataCategory.USER, user.getId(), true);
		this.invalidateCache(DataCategory.ROLE, role.getId(), true);
	}

	/**
	 * Requires the group-management message on denial. Group and role caches are flushed
	 * afterwards and peers are notified.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageGroups")
	public void com$quest$nitro$service$security$core$NitroSecurityService$addRoleToGroup$aop(final SecGroup group, final SecRole role)
	{
		this.execDbUpdate(new IDbUpdateWorkItem() {

			public void execute(Session session, Transaction tx) {
				SecGroup sg = (SecGroup) session.get(SecGroup.class, group.getId());
				SecRole sr = (SecRole) session.get(SecRole.class, role.getId());
				sg.getSecRoles().add(sr);
				session.saveOrUpdate(sg);
			}
		});
		this.invalidateCache(DataCategory.GROUP, group.getId(), true);
		this.invalidateCache(DataCategory.ROLE, role.getId(), true);
	}

    public SecRole findRoleByName(final String roleName) {
        // On a miss, the cache is keyed by the exact roleName given. Role names are not
        // lower-cased, unlike user and group names.
        SecRole item = (SecRole) cachedSecItemByName(DataCategory.ROLE, roleName);
        if (item != null) {
            return item;
        }
        return this.execDbFind(new IDbFindWorkItem<SecRole>() {

            public SecRole execute(Session session, Transaction tx) {
                SecRole su = null;
                @SuppressWarnings("unchecked")
                List<SecRole> entries =
                        session.createQuery("from SecRole r where r.RoleName = :rolename ").setString("rolename", roleName).list();
                if (entries.size() > 0) {
                    su = entries.get(0);
                    // force init of collection
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecUsers());
                    Hibernate.initialize(su.getSecResources());
                    cacheSecItemByName(DataCategory.ROLE, roleName, su);
                }
                return su;
            }
        });
    }

    /**
     * Never reads or writes the caches, so it always reflects the database at call time.
     */
    public SecRole findRoleByNameNoCache(final String roleName) {
        return this.execDbFind(new IDbFindWorkItem<SecRole>() {

            public SecRole execute(Session session, Transaction tx) {
                SecRole su = null;
                @SuppressWarnings("unchecked")
                List<SecRole> entries =
                        session.createQuery("from SecRole r where r.RoleName = :rolename ").setString("rolename", roleName).list();
                if (entries.size() > 0) {
                    su = entries.get(0);
                    // force init of collection
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecUsers());
                    Hibernate.initialize(su.getSecResources());
                }
                return su;
            }
        });
    }

    /**
     * cache secitem by id
     *
     * @param id
     *                primary key id
     * @param object
     *                cached object instance
     * @return the old object when the new object is being replaced
     */
    protected Object cacheSecItemById(DataCategory dataCat, String id, Object object) {

        // Every write updates both the id map and the name map under one write lock, so lookups by
        // id and by name see the same object.
        this.mCacheRWLock.writeLock().lock();
        try {
            HashMap<String, Object> namemap = this.mCacheMapByName.get(dataCat.name());
            // For ROLEACL and USERACL, itemName returns null, so such items would sit under a null
            // name key.
            namemap.put(itemName(dataCat, object), object);
            HashMap<String, Object> idmap = this.mCacheMapById.get(dataCat.name());
            return idmap.put(id, object);
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    protected Object cachedSecItemById(DataCategory dataCat, String id) {
        this.mCacheRWLock.readLock().lock();
        try {
            HashMap<String, Object> idmap = this.mCacheMapById.get(dataCat.name());
            return idmap.get(id);
        } finally {
            this.mCacheRWLock.readLock().unlock();
        }
    }

    protected void uncacheSecItemById(DataCategory dataCat, String id) {
        this.mCacheRWLock.writeLock().lock();
        try {
            HashMap<String, Object> idmap = this.mCacheMapById.get(dataCat.name());
            // The cached object is needed to work out its name key, so the name map entry is
            // removed with the id entry.
            Object obj = idmap.get(id);
            if (obj != null) {
                idmap.remove(id);
                HashMap<String, Object> namemap = this.mCacheMapByName.get(dataCat.name());
                namemap.remove(itemName(dataCat, obj));
            }
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * cache secitem by name
     *
     * @param name
     *                name of the sec item
     * @param object
     *                cached object instance
     * @return the old object when the new object is being replaced
     */
    protected Object cacheSecItemByName(DataCategory dataCat, String name, Object object) {
        this.mCacheRWLock.writeLock().lock();
        try {
            HashMap<String, Object> idmap = this.mCacheMapById.get(dataCat.name());
            idmap.put(itemId(dataCat, object), object);
            HashMap<String, Object> namemap = this.mCacheMapByName.get(dataCat.name());
            return namemap.put(name, object);
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    protected Object cachedSecItemByName(DataCategory dataCat, String name) {
        this.mCacheRWLock.readLock().lock();
        try {
            HashMap<String, Object> namemap = this.mCacheMapByName.get(dataCat.name());
            return namemap.get(name);
        } finally {
            this.mCacheRWLock.readLock().unlock();
        }
    }

    /**
     * Get the cache name of an item of the given data category
     */
    protected String itemName(DataCategory dataCat, Object obj) {
        // User and group names are lower-cased with the default locale, so lookups by name must
        // pass lower-cased names. Role, object and resource names are used as stored. Returns null
        // for a null object or an ACL category.
        if (obj != null) {
            switch (dataCat) {
                case USER:
                    SecUser u = (SecUser) obj;
                    return u.getName().toLowerCase(Locale.getDefault());
                case GROUP:
                    SecGroup g = (SecGroup) obj;
                    return g.getName().toLowerCase(Locale.getDefault());
                case ROLE:
                    SecRole r = (SecRole) obj;
                    return r.getName();
                case OBJECT:
                    SecObject o = (SecObject) obj;
                    return o.getObjName();
                case RESOURCE:
                    SecResource res = (SecResource) obj;
                    return res.getResName();
            }
        }
        return null;
    }

    /**
     * Returns null for a null object or for ROLEACL and USERACL.
     */
    protected String itemId(DataCategory dataCat, Object obj) {
        if (obj != null) {
            switch (dataCat) {
                case USER:
                    SecUser u = (SecUser) obj;
                    return u.getId();
                case GROUP:
                    SecGroup g = (SecGroup) obj;
                    return g.getId();
                case ROLE:
                    SecRole r = (SecRole) obj;
                    return r.getId();
                case OBJECT:
                    SecObject o = (SecObject) obj;
                    return o.getId();
                case RESOURCE:
                    SecResource res = (SecResource) obj;
                    return res.getId();
            }
        }
        return null;
    }

    protected void uncacheSecItemByName(DataCategory dataCat, String name) {
        this.mCacheRWLock.writeLock().lock();
        try {
            HashMap<String, Object> namemap = this.mCacheMapByName.get(dataCat.name());
            // The mirror of uncacheSecItemById: removes the entry from both maps through the
            // cached object's id.
            Object obj = namemap.get(name);
            if (obj != null) {
                namemap.remove(name);
                HashMap<String, Object> idmap = this.mCacheMapById.get(dataCat.name());
                idmap.remove(itemId(dataCat, obj));
            }
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * Empties every category map and the whole ACL cache. No notification is sent, so other nodes
     * are not told.
     */
    public void invalidateCache() {
        this.mCacheRWLock.writeLock().lock();
        try {
            for (DataCategory dc : DataCategory.values()) {
                this.mCacheMapById.get(dc.name()).clear();
                this.mCacheMapByName.get(dc.name()).clear();
            }
            this.mCacheMan.getCache(CACHE_NAME_ACL).removeAll(false);
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
    }

    /**
     * utility method to clear dynamically assignable items
     */
    protected void clearDynItems() {
        // Takes no lock itself. Callers must hold the write lock, as invalidateCache does; the
        // reentrant lock allows nested calls.
        this.mCacheMapById.get(DataCategory.GROUP.name()).clear();
        this.mCacheMapById.get(DataCategory.USER.name()).clear();
        this.mCacheMapById.get(DataCategory.ROLE.name()).clear();
        this.mCacheMapById.get(DataCategory.OBJECT.name()).clear();
        this.mCacheMapByName.get(DataCategory.GROUP.name()).clear();
        this.mCacheMapByName.get(DataCategory.USER.name()).clear();
        this.mCacheMapByName.get(DataCategory.ROLE.name()).clear();
        this.mCacheMapByName.get(DataCategory.OBJECT.name()).clear();
        invalidateRolesbyUserCache();
    }

    /**
     * utility method to clear static items
     */
    protected void clearStaticItems() {
        // Same locking rule as clearDynItems: the caller must hold the write lock.
        this.mCacheMapById.get(DataCategory.RESOURCE.name()).clear();
        this.mCacheMapByName.get(DataCategory.RESOURCE.name()).clear();
    }

    /**
     * When needSync is true and an id is given, only that user is dropped locally and a change
     * notification is sent. When needSync is false, or the id is null, all dynamic items are
     * dropped. Any group or role change clears all dynamic items, since memberships link across
     * categories. Every user, group or role change empties the whole ACL cache.
     */
    public void invalidateCache(DataCategory dataCat, String id, boolean needSync) {
        this.mCacheRWLock.writeLock().lock();
        try {
            switch (dataCat) {
                case USER:
                    // A null user id means no single entry can be targeted, so everything dynamic
                    // is cleared.
                    if (id == null) {
                        this.clearDynItems();
                    } else {
                        if (needSync) {
                            uncacheSecItemById(DataCategory.USER, id);
                        } else {
                            this.clearDynItems();
                        }
                    }
                    this.mCacheMan.getCache(CACHE_NAME_ACL).removeAll(false);
                    break;
                case GROUP:
                    this.clearDynItems();
                    this.mCacheMan.getCache(CACHE_NAME_ACL).removeAll(false);
                    break;
                case ROLE:
                    this.clearDynItems();
                    this.mCacheMan.getCache(CACHE_NAME_ACL).removeAll(false);
                    break;
                case OBJECT:
                    // Objects and resources remove only their own ACL entry, keyed by the same id.
                    uncacheSecItemById(DataCategory.OBJECT, id);
                    this.mCacheMan.getCache(CACHE_NAME_ACL).remove(id, false);
                    break;
                case RESOURCE:
                    // flush resource caches and the ACL entry of the resource
                    this.clearStaticItems();
                    this.mCacheMan.getCache(CACHE_NAME_ACL).remove(id, false);
                    break;
                case ROLEACL:
                    // flush the ACL entry
                    this.mCacheMan.getCache(CACHE_NAME_ACL).remove(id, false);
                    break;
                case USERACL:
                    // flush the ACL entry
                    this.mCacheMan.getCache(CACHE_NAME_ACL).remove(id, false);
                    break;
                default:
                    for (DataCategory dc : DataCategory.values()) {
                        this.mCacheMapById.get(dc.name()).clear();
                        this.mCacheMapByName.get(dc.name()).clear();
                    }
                    break;
            }
        } finally {
            this.mCacheRWLock.writeLock().unlock();
        }
        // The notification is sent after the lock is released, so listeners that invalidate in
        // turn do not run inside this write lock.
        if (needSync) {
            this.notifyCacheChange(dataCat, id);
        }
    }

    public SecRole findRoleById(final String roleId) {
        // A cache hit returns the shared cached instance; callers must not modify it.
        SecRole item = (SecRole) cachedSecItemById(DataCategory.ROLE, roleId);
        if (item != null) {
            return item;
        }

        return this.execDbFind(new IDbFindWorkItem<SecRole>() {

            public SecRole execute(Session session, Transaction tx) {
                SecRole su = null;
                su = (SecRole) session.get(SecRole.class, roleId);

                if (su != null) {
                    // force init of collection
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecUsers());
                    Hibernate.initialize(su.getSecResources());
                    // Cached under roleId and under the role's name from itemName, so a later
                    // findRoleByName also hits.
                    cacheSecItemById(DataCategory.ROLE, roleId, su);
                }
                return su;
            }
        });
    }
    // }}}



    /**
     * Reads straight from the database without using or filling the cache, so the result reflects
     * committed state even when a cached copy exists.
     */
    public SecRole findRoleByIdNoCache(final String roleId)
    {
        SecRole role = execDbFind(new IDbFindWorkItem<SecRole>()
        {
            @Override
            public SecRole execute(Session session, Transaction tx)
            {
                SecRole su = null;
                su = (SecRole)session.get(SecRole.class, roleId);
                if (su != null)
                {
                    // The collections are loaded while the session is still open, so callers can
                    // walk them after the session closes without lazy-loading errors.
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecUsers());
                    Hibernate.initialize(su.getSecResources());
                }
                
                return su;
            }
        });
        
        return role;
    }


    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageRoles")
    public void storeRole(SecRole role) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_storeRole7524683394856675562.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$storeRole$aop(role);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                storeRole_7524683394856675562 invocation = new storeRole_7524683394856675562(info, interceptors);
                invocation.arg0 = role;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    public SecUserAlias findUserAlias(final String useralias)
    {
        SecUserAlias user = execDbFind(new IDbFindWorkItem<SecUserAlias>()
        {
            @Override
            public SecUserAlias execute(Session session, Transaction tx)
            {
                SecUserAlias sua = null;
                // Aliases are matched against the lowercased input, so the stored alias ids are
                // expected to be lowercase for a match.
                List<?> entries = session.createQuery("from SecUserAlias ua where ua.Id = :useralias ").setString("useralias", useralias.toLowerCase(Locale.getDefault())).list();
                // More than one match is tolerated; the first row returned is used.
                if (entries.size() > 0)
                {
                    sua = (SecUserAlias)entries.get(0);
                }
                
                return sua;
            }
        });
        
        return user;
    }


    public SecGroup findGroupByName(final String groupName)
    {
        // The cache key is the name lowercased with the default locale, so "Admins" and "admins"
        // map to the same cache entry.
        SecGroup item = (SecGroup)cachedSecItemByName(DataCategory.GROUP, groupName.toLowerCase(Locale.getDefault()));
        if (item != null)
        {
            return item;
        }
        
        SecGroup group = execDbFind(new IDbFindWorkItem<SecGroup>()
        {
            @Override
            public SecGroup execute(Session session, Transaction tx)
            {
                SecGroup sg = null;
                List<?> entries = session.createQuery("from SecGroup g where g.GroupName = :groupname ").setString("groupname", groupName).list();
                if (entries.size() > 0)
                {
                    sg = (SecGroup)entries.get(0);
                    Hibernate.initialize(sg.getSecUsers());
                    Hibernate.initialize(sg.getSecRoles());
                    cacheSecItemByName(DataCategory.GROUP, groupName.toLowerCase(Locale.getDefault()), sg);
                }
                
                return sg;
            }
        });

        return group;
    }


    public SecGroup findGroupByNameIgnoreCase(final String groupName)
    {
        SecGroup item = (SecGroup)cachedSecItemByName(DataCategory.GROUP, groupName.toLowerCase(Locale.getDefault()));
        if (item != null)
        {
            return item;
        }

        SecGroup group = execDbFind(new IDbFindWorkItem<SecGroup>()
        {
            @Override
            public SecGroup execute(Session session, Transaction tx)
            {
                SecGroup sg = null;
                // Both sides are lowercased, so the database comparison ignores case the same way
                // as the cache key.
                List<?> entries = session.createQuery("from SecGroup g where lower(g.GroupName) = :groupname ").setString("groupname", groupName.toLowerCase(Locale.getDefault())).list();
                if (entries.size() > 0)
                {
                    sg = (SecGroup)entries.get(0);
                    Hibernate.initialize(sg.getSecUsers());
                    Hibernate.initialize(sg.getSecRoles());
                    cacheSecItemByName(DataCategory.GROUP, groupName.toLowerCase(Locale.getDefault()), sg);
                }
                
                return sg;
            }
        });

        return group;
    }


    /**
     * A cached copy is returned first; only a cache miss goes to the database, and the loaded
     * group is cached under the id exactly as given.
     */
    public SecGroup findGroupById(final String groupId)
    {
        SecGroup item = (SecGroup)cachedSecItemById(DataCategory.GROUP, groupId);
        if (item != null)
        {
            return item;
        }
        
        SecGroup group = execDbFind(new IDbFindWorkItem<SecGroup>()
        {
            @Override
            public SecGroup execute(Session session, Transaction tx)
            {
                SecGroup sg = null;
                sg = (SecGroup)session.get(SecGroup.class, groupId);
                if (sg != null)
                {
                    Hibernate.initialize(sg.getSecUsers());
                    Hibernate.initialize(sg.getSecRoles());
                    cacheSecItemById(DataCategory.GROUP, groupId, sg);
                }
                
                return sg;
            }
        });

        return group;
    }


    public SecGroup findGroupByIdNoCache(final String groupId)
    {
        SecGroup group = execDbFind(new IDbFindWorkItem<SecGroup>()
        {
            @Override
            public SecGroup execute(Session session, Transaction tx)
            {
                SecGroup sg = null;
                sg = (SecGroup)session.get(SecGroup.class, groupId);
                if (sg != null)
                {
                    Hibernate.initialize(sg.getSecUsers());
                    Hibernate.initialize(sg.getSecRoles());
                }
                
                return sg;
            }
        });

        return group;
    }


    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageGroups")
    public void storeGroup(SecGroup group) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_storeGroup_N_2974197638079238795.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$storeGroup$aop(group);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                storeGroup_N2974197638079238795 invocation = new storeGroup_N2974197638079238795(info, interceptors);
                invocation.arg0 = group;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * groupId is the child and superGroupId the parent of the nesting; at most the first match is
     * returned, or null.
     */
    public SecGroupNesting findGroupNestingById(final String groupId, final String superGroupId)
    {
        SecGroupNesting nesting = execDbFind(new IDbFindWorkItem<SecGroupNesting>()
        {

            @Override
            public SecGroupNesting execute(Session session, Transaction tx)
            {
                SecGroupNesting sgn = null;
                List<?> entries = session.createQuery("from SecGroupNesting g where g.childGroupUuid = :childgroupid "
                                                      + "  and g.groupUuid = :groupid ").setString("childgroupid", groupId)
                                                                                         .setString("groupid", superGroupId).list();
                if (entries.size() > 0)
                {
                    sgn = (SecGroupNesting)entries.get(0);
                }
                
                return sgn;
            }
            
        });
        
        return nesting;
    }


    /**
     * The cache is not invalidated here, so cached groups keep their previous nesting view until
     * the cache is cleared another way.
     */
    public void storeGroupNesting(final SecGroupNesting groupNesting)
    {
        execDbUpdate(new IDbUpdateWorkItem()
        {
            @Override
            public void execute(Session session, Transaction tx)
            {
                session.saveOrUpdate(groupNesting);
            }
        });
    }


    public SecUser findUserByName(final String userName)
    {
        SecUser item = (SecUser)cachedSecItemByName(DataCategory.USER, userName.toLowerCase(Locale.getDefault()));
        if (item != null)
        {
            return item;
        }
        
        SecUser user = execDbFind(new IDbFindWorkItem<SecUser>()
        {
            @Override
            public SecUser execute(Session session, Transaction tx)
            {
                SecUser su = null;
                List<?> entries = session.createQuery("from SecUser u where u.Username = :username ").setString("username", userName).list();
                if (entries.size() > 0)
                {
                    su = (SecUser)entries.get(0);
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecRoles());
                    cacheSecItemByName(DataCategory.USER, userName.toLowerCase(Locale.getDefault()), su);
                }
                
                return su;
            }
        });
        
        return user;
    }

    
    public SecUser findUserByNameIgnoreCase(final String userName)
    {
        SecUser item = (SecUser)cachedSecItemByName(DataCategory.USER, userName.toLowerCase(Locale.getDefault()));
        if (item != null)
        {
            return item;
        }

        SecUser user = execDbFind(new IDbFindWorkItem<SecUser>()
        {
            @Override
            public SecUser execute(Session session, Transaction tx)
            {
                SecUser su = null;
                List<?> entries = session.createQuery("from SecUser u where lower(u.Username) = :username ").setString("username", userName.toLowerCase(Locale.getDefault())).list();
                if (entries.size() > 0)
                {
                    su = (SecUser)entries.get(0);
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecRoles());
                    cacheSecItemByName(DataCategory.USER, userName.toLowerCase(Locale.getDefault()), su);
                }
                
                return su;
            }
        });

        return user;
    }


    public SecUser findUserByNameIgnoreCase(final String userName, final boolean isExternal, final boolean isService)
    {
        SecUser item = (SecUser)cachedSecItemByName(DataCategory.USER, userName.toLowerCase(Locale.getDefault()));
        if (item != null)
        {
            return item;
        }
        
        SecUser user = execDbFind(new IDbFindWorkItem<SecUser>()
        {
            @Override
            public SecUser execute(Session session, Transaction tx)
            {
                SecUser su = null;
                // External and Service are stored as "T" or "F" strings, so the booleans are
                // turned into those letters before binding.
                List<?> entries = session.createQuery("from SecUser u where lower(u.Username) = :username "
                                                      + "  and u.External = :isext "
                                                      + "  and u.Service = :issvc ")
                                         .setString("username", userName.toLowerCase(Locale.getDefault()))
                                         .setString("isext", isExternal ? "T" : "F")
                                         .setString("issvc", isService ? "T" : "F").list();
                if (entries.size() > 0)
                {
                    su = (SecUser)entries.get(0);
                    Hibernate.initialize(su.getSecGroups());
                    Hibernate.initialize(su.getSecRoles());
                    cacheSecItemByName(DataCategory.USER, userName.toLowerCase(Locale.getDefault()), su);
                }
                
                return su;
            }
        });

        return user;
    }

    
    public SecUser findServiceAccountByName(final String userName)
    {
        SecUser user = execDbFind(new IDbFindWorkItem<SecUser>()
        {
            @Override
            public SecUser execute(Session session, Transaction tx)
            {
                SecUser su = null;
                // uniqueResult throws when more than one row matches, so two accounts with the
                // same exact name make this call fail instead of picking one.
                su = (SecUser)session.createQuery("from SecUser u where u.Username = :username ").setString("username", userName).uniqueResult();
                return su;
            }
        });

        return user;
    }

    
    public SecUser findServiceAccountById(final String userId)
    {
        SecUser user = execDbFind(new IDbFindWorkItem<SecUser>()
        {
            @Override
            public SecUser execute(Session session, Transaction tx)
            {
                SecUser su = null;
                su = (SecUser)session.get(SecUser.class, userId);
                return su;
            }
        });

        return user;
    }


    /**
     * Uses the default depth of 15 levels.
     */
    public Set<String> getAllParentGroupIds(Set<SecGroup> groups)
    {
        Set<String> grpSet;
        grpSet = getAllParentGroupIds(groups, 15);
        return grpSet;
    }

    
    public Set<String> getAllParentGroupIds(final Set<SecGroup> groups, int maxLevels)
    {
        final Set<String> grpSet = new HashSet<String>(4);
        
        // The depth is capped at 15. For example, maxLevels 20 becomes 15. A value of 0 or less
        // runs no loop pass, so the set stays empty.
        final int maxRecLevel = maxLevels > 15 ? 15 : maxLevels;                            // no more than 15 levels
        
        // Only queries run here; the update wrapper is used so the session and transaction are
        // supplied.
        execDbUpdate(new IDbUpdateWorkItem()
        {
            @Override
            public void execute(Session session, Transaction tx)
            {
                StringBuilder sb;
                String[] grpIds;
                int i;
                
                // get a list of all the parent groups recursively
                Query q;
                // The first query finds the nesting rows whose child is one of the given groups,
                // which means their direct parents.
                grpIds = new String[groups.size()];
                i = 0;
                for (SecGroup g : groups)
                {
                    grpIds[i++] = g.getId();
                }
                q = session.createQuery((new StringBuilder("from SecGroupNesting g where g.childGroupUuid IN (" + SecUtils.sqlStrJoin(grpIds) + ")")).toString());
                List<?> entries = q.list();
                
                int nestedLevels = 0;
                // Each pass records the parents found and then asks for their own parents. The
                // level cap also ends the walk when nestings form a cycle, which would otherwise
                // never run out of rows.
                while (entries.size() > 0 && nestedLevels < maxRecLevel)
                {
                    nestedLevels++;
                    // A copy of the rows is taken, so the loop can replace entries with the next
                    // level's result while the current level is read.
                    List<SecGroupNesting> lvlGrps = new ArrayList<SecGroupNesting>((List<SecGroupNesting>)entries);
                    grpIds = new String[lvlGrps.size()];
                    i = 0;
                    for (SecGroupNesting g : lvlGrps)
                    {
                        grpIds[i++] = g.getGroupUuid();
                        // Ids go into a set, so a parent reached through several paths is recorded
                        // once; the starting groups are never added.
                        grpSet.add(g.getGroupUuid());
                    }
                    sb = new StringBuilder("from SecGroupNesting g where g.childGroupUuid IN (" + SecUtils.sqlStrJoin(grpIds) + ")");
                    q = session.createQuery(sb.toString());
                    entries = q.list();
                }
            }
        });

        return grpSet;
    }


    public Set<String> getAllChildGroupIds(Set<SecGroup> groups)
    {
        Set<String> grpSet;
        grpSet = getAllChildGroupIds(groups, 15);
        return grpSet;
    }

    
    /**
     * Mirrors getAllParentGroupIds but follows nesting downward, from parent groupUuid to
     * childGroupUuid, with the same 15-level cap.
     */
    public Set<String> getAllChildGroupIds(final Set<SecGroup> groups, int maxLevels)
    {
        final Set<String> grpSet = new HashSet<String>(4);
        
        final int maxRecLevel = maxLevels > 15 ? 15 : maxLevels;                            // no more than 15 levels
        
        execDbUpdate(new IDbUpdateWorkItem()
        {
            @Override
            public void execute(Session session, Transaction tx)
            {
                StringBuilder sb;
                String[] grpIds;
                int i;
                
                // get a list of all the child groups recursively
                Query q;
                grpIds = new String[groups.size()];
                i = 0;
                for (SecGroup g : groups)
                {
                    grpIds[i++] = g.getId();
                }
                q = session.createQuery((new StringBuilder("from SecGroupNesting g where g.groupUuid IN (" + SecUtils.sqlStrJoin(grpIds) + ")")).toString());
                List<?> entries = q.list();
                
                int nestedLevels = 0;
                while (entries.size() > 0 && nestedLevels < maxRecLevel)
                {
                    nestedLevels++;
                    List<SecGroupNesting> lvlGrps = new ArrayList<SecGroupNesting>((List<SecGroupNesting>)entries);
                    grpIds = new String[lvlGrps.size()];
                    i = 0;
                    for (SecGroupNesting g : lvlGrps)
                    {
                        grpIds[i++] = g.getChildGroupUuid();
                        grpSet.add(g.getChildGroupUuid());
                    }
                    sb = new StringBuilder("from SecGroupNesting g where g.groupUuid IN (" + SecUtils.sqlStrJoin(grpIds) + ")");
                    q = session.createQuery(sb.toString());
                    entries = q.list();
                }
            }
        });

        return grpSet;
    }


    /**
     * Roles are merged from three sources in this order: the user's groups (including the primary
     * group), every ancestor of those groups, and roles assigned to the user directly. For an
     * unknown user an IllegalArgumentException is thrown.
     */
    public List<SecRole> getAllRolesForUser(String username)
    {
        String primaryGroupId;
        SecGroup primaryGroup = null;
        Set<SecRole> roles;
        Map<String,SecRole> roleMap = new HashMap<String,SecRole>(4);
        
        // get a list of groups that the user belongs to
        SecUser user = findUserByNameIgnoreCase(username);
        if (user == null)
        {
            CAT.debug("Can not find user: [" + username + "]");
            throw new IllegalArgumentException("Unknown user: " + username);
        }
        Set<SecGroup> groups = user.getSecGroups();
        primaryGroupId = user.getPrimaryGroup();
        // An empty primary group id is treated like null and skipped.
        if (primaryGroupId != null && !primaryGroupId.equals(""))
        {
            primaryGroup = findGroupById(primaryGroupId);
            if (primaryGroup != null)
            {
                // The primary group joins the user's own group set, so its roles and its parent
                // groups are counted below.
                groups.add(primaryGroup);
            }
        }
        
        // now iterate through the groups and get the roles that belong to all the groups
        for (SecGroup g : groups)
        {
            // Each group is reloaded through findGroupById, which loads its roles before the
            // session closes or returns the cached copy.
            SecGroup tg = findGroupById(g.getId());
            roles = tg.getSecRoles();
            for (SecRole r : roles)
            {
                // Roles are keyed by id, so a role reached through several groups appears once;
                // the first instance found is kept.
                if (!roleMap.containsKey(r.getId()))
                {
                    roleMap.put(r.getId(), r);
                }
            }
        }
        
        // now get any groups that the user is indirectly a member of via group nesting
        Set<String> parentGrpIds = getAllParentGroupIds(groups);
        for (String s : parentGrpIds)
        {
            SecGroup tg = findGroupById(s);
            CAT.debug("Parent group Id: [" + s +"]");
            CAT.debug("Parent group:    [" + tg + "]");
            roles = tg.getSecRoles();
            for (SecRole r : roles)
            {
                if (!roleMap.containsKey(r.getId()))
                {
                    roleMap.put(r.getId(), r);
                }
            }
        }
        
        // add any roles that the user is directly a member of
        for (SecRole r : user.getSecRoles())
        {
            if (!roleMap.containsKey(r.getId()))
            {
                roleMap.put(r.getId(), r);
            }
        }

        // The result is a new list built from the map values; role order is not defined.
        return (Collections.list(Collections.enumeration(roleMap.values())));
    }


	@Override
	public SecUser findUserById(final String userId) {
		SecUser item = (SecUser)cachedSecItemById(DataCategory.USER, userId);
		if (item != null){
			return item;
		}
		
		SecUser user = execDbFind(new IDbFindWorkItem<SecUser>(){
			@Override
			public SecUser execute(Session session, Transaction tx) {
				SecUser su = null;
				su = (SecUser)session.get(SecUser.class, userId);
				if (su != null){
					Hibernate.initialize(su.getSecGroups());
					Hibernate.initialize(su.getSecRoles());
					cacheSecItemById(DataCategory.USER, userId.toLowerCase(Locale.getDefault()), su);
				}

				return su;
			}
		});

		return user;
	}


	public SecUser findUserByIdNoCache(final String userId) {
		SecUser user = execDbFind(new IDbFindWorkItem<SecUser>(){
			@Override
			public SecUser execute(Session session, Transaction tx) {
				SecUser su = null;
				su = (SecUser)session.get(SecUser.class, userId);
				if (su != null){
					Hibernate.initialize(su.getSecGroups());
					Hibernate.initialize(su.getSecRoles());
				}

				return su;
			}
		});

		return user;
	}


	/**
	 * The permission annotation names one resource id, with action mask 1, on every operation in
	 * this class. Only the error message key varies with the kind of object managed.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void storeUser(SecUser user) {
	   try {
	      // The join point info comes from a WeakReference. If it has been cleared, get() returns
	      // null and the next line throws. That exception lands in the catch block and is rethrown
	      // like any other.
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_storeUser_N_6879655514124520865.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      // Interceptors run on this branch if the class-level chain exists or this instance
	      // carries its own aspects. Otherwise the call goes straight to the body and skips every
	      // interceptor. The same test is repeated in every public method below, so a change to
	      // this rule has to be made in all of them.
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         // The instance advisor merges the class-level chain with its own aspects. This has to
	         // happen before the invocation object is built, because the invocation keeps the
	         // array it was given.
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         // The invocation object carries the arguments, the target and the advisor through the
	         // chain. Every one of these has to be set before invokeNext(), or the interceptors
	         // and the final call will see nulls.
	         storeUser_N6879655514124520865 _invocation = new storeUser_N6879655514124520865(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         // Both the untyped and the typed target are set. The first serves generic
	         // interceptors, and the second lets the invocation reach this instance's body method
	         // directly.
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         // Direct path with no interceptors. The body method does the actual work, and any
	         // logic kept only in interceptors does not run here.
	         com$quest$nitro$service$security$core$NitroSecurityService$storeUser$aop(user);
	      }
      } catch (Throwable _t) {
         // Throwable is caught so that checked exceptions from interceptors or the body can leave
         // a method that declares none. The "throw" keyword only tells the compiler that this path
         // does not return normally.
         throw rethrow$(_t);
   	  }
    }

        
	/**
	 * Same dispatch as storeUser, with its own join point info and invocation class. The two must
	 * not share these, or the interceptors would see the wrong method.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void storeUserFast(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_storeUserFast6508008605078731614.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         storeUserFast_6508008605078731614 _invocation = new storeUserFast_6508008605078731614(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$storeUserFast$aop(user);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
	}


	/**
	 * The write lock is held for all updates, so readers never see some references refreshed and
	 * others still stale.
	 */
	protected void cacheStoredUser(SecUser user) {
		// pre-populate the caches with the stored user and refresh cached objects, groups and roles that refer to it
		mCacheRWLock.writeLock().lock();
		try {
			cacheSecItemById(DataCategory.USER, user.getId(), user);

			for (SecObject obj : user.getSecObjects()) {
				SecObject item = (SecObject)cachedSecItemById(DataCategory.OBJECT, obj.getId());
				if (item!=null){
					// Cached objects owned by this user get the stored instance as their owner.
					item.setOwnerUuid(user);
				}
			}
			
			for (SecGroup grp : user.getSecGroups()) {
				SecGroup item = (SecGroup)cachedSecItemById(DataCategory.GROUP, grp.getId());
				if (item!=null){
					if (item.getSecUsers().contains(user)){
						// The set is copied, and the equal element is removed before the add.
						// HashSet.add leaves an existing equal element in place, so skipping the
						// remove would keep the stale instance.
						Set<SecUser> users = new HashSet<SecUser>(item.getSecUsers());
						users.remove(user);
						users.add(user);   // replace the stale entry with the stored user
						item.setSecUsers(users);
					}
				}
			}
			
			for (SecRole r : user.getSecRoles()){
				SecRole item = (SecRole)cachedSecItemById(DataCategory.ROLE, r.getId());
				if (item!=null){
					if (item.getSecUsers().contains(user)){
						Set<SecUser> users = new HashSet<SecUser>(item.getSecUsers());
						users.remove(user);
						users.add(user);   // replace the stale entry with the stored user
						item.setSecUsers(users);
					}
				}
			}

		}finally{
			mCacheRWLock.writeLock().unlock();
		}

	}


	/**
	 * Resource names are cached as given, not lowercased, so lookups here match case exactly.
	 */
	public SecResource findResourceByName(final String resName) {
		SecResource item = (SecResource) cachedSecItemByName(
				DataCategory.RESOURCE, resName);
		if (item != null) {
			return item;
		}

		SecResource res = execDbFind(new IDbFindWorkItem<SecResource>() {
			@Override
			public SecResource execute(Session session, Transaction tx) {
				SecResource su = null;
				List<?> entries = session.createQuery(
						"from SecResource u where u.ResName = :resname ")
						.setString("resname", resName).list();
				if (entries.size() > 0) {
					su = (SecResource) entries.get(0);
					Hibernate.initialize(su.getSecRoles());
					cacheSecItemByName(DataCategory.RESOURCE, resName, su);
				}

				return su;
			}
		});

		return res;
	}


    // ////////////////////////////////////////////////
    // Object Type Management
    // ////////////////////////////////////////////////

    public SecResource findResourceById(final String resId) {
        SecResource item = (SecResource) cachedSecItemById(DataCategory.RESOURCE, resId);
        if (item != null) {
            return item;
        }

        return execDbFind(new IDbFindWorkItem<SecResource>() {
            @Override
            public SecResource execute(Session session, Transaction tx) {
                SecResource su = null;
                su = (SecResource) session.get(SecResource.class, resId);
                if (su != null) {
                    // Touch to initialize collection
                    Hibernate.initialize(su.getSecRoles());
                    NitroSecurityService.this.cacheSecItemById(DataCategory.RESOURCE,
                            resId, su);
                }
                return su;
            }
        });
    }


    /**
     * This always reads from the database and never fills the cache. Roles are still initialized
     * so the result is usable outside the session.
     */
    public SecResource findResourceByIdNoCache(final String resId) {
        return execDbFind(new IDbFindWorkItem<SecResource>() {
            @Override
            public SecResource execute(Session session, Transaction tx) {
                SecResource su = null;
                su = (SecResource) session.get(SecResource.class, resId);
                if (su != null) {
                    Hibernate.initialize(su.getSecRoles());
                }
                return su;
            }
        });
    }


    
    public void storeResource(final SecResource res) {
        execDbUpdate(new IDbUpdateWorkItem() {
            @Override
            public void execute(Session session, Transaction tx) {
                session.saveOrUpdate(res);
            }
        });
        // This runs only after the update work has completed. It clears every cached resource
        // rather than just this one.
        invalidateCache(DataCategory.RESOURCE, null, true);

    }


    /**
     * Unlike storeResource, this leaves the cache untouched.
     */
    public void storeObjectType(final SecObjectType objType) {
        execDbUpdate(new IDbUpdateWorkItem() {
            @Override
            public void execute(Session session, Transaction tx) {
                session.saveOrUpdate(objType);
            }
        });
    }


  

    // ////////////////////////////////////////////////
    // Permissions and ACL
    // ////////////////////////////////////////////////

    public List<NitroResourcePermission> getAllResPermsForRoles(final Set<SecRole> roles) {
        // When no roles are given the method returns null, not an empty list, so callers must
        // check for null.
        if (roles == null || roles.size() == 0) {
            return null;
        }
        return execDbQuery(new IDbQueryWorkItem<NitroResourcePermission>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<NitroResourcePermission> execute(Session session, Transaction tx) {
                List<NitroResourcePermission> result = new ArrayList<NitroResourcePermission>();

                StringBuilder allRoles = new StringBuilder("(");
                for (SecRole r : roles) {
                    allRoles.append("'").append(r.getId()).append("',");
                }
                // This drops the trailing comma after the last quoted id. For example, roles a and
                // b give ('a','b'). The earlier empty check guarantees at least one id, so the
                // opening parenthesis is never removed.
                allRoles.deleteCharAt(allRoles.length() - 1);
                allRoles.append(")");
                List<SecPermission> entries = session.createQuery(
                        "from SecPermission p where p.Id.RoleUuid in " + allRoles.toString()).list();
                for(SecPermission p : entries) {
                    // The "rid:" prefix marks this name as a resource, separating it from object
                    // permissions, which use "oid:".
                    String resName = "rid:" + p.getId().getResUuid().getId();
                    String actions = SecUtils.maskToActions(p.getAccessPerm());
                    result.add(new NitroResourcePermission(resName, actions));
                }
                return result;
            }
        });
    }


    @SuppressWarnings("unchecked")
    public List<NitroResourcePermission> getResPermissions(final Set<SecRole> roles, final String resId) {
        // A null or empty role set returns null before any cache or database access.
        if (roles == null || roles.size() == 0) {
            return null;
        }
        
        // A null cache manager means caching is off, and every call goes straight to the database.
        if(mCacheMan != null) {
            ensureResAclsCachedById(resId);
            List<SecPermission> entries = (List<SecPermission>) cachedSecAclById(DataCategory.ROLEACL, resId);
            List<SecUserResPermission> usrPerms = new ArrayList<SecUserResPermission>();
            
            SecUser user = getCurrentPrincipal();
            // arr[0] is this user's entry and arr[1] says whether a lookup for it is cached. A
            // null entry with a cached flag means the user has no direct grant, which still allows
            // the cache to answer.
            Object[] arr = cachedSecAceByIds(DataCategory.USERACL, user.getId(), resId);
            SecUserResPermission usrPerm = (SecUserResPermission)arr[0];
            boolean cached = (Boolean)arr[1];
            // The method answers from the cache only when the role list is cached and the user's
            // entry is either present or known to be absent. Otherwise it falls through to the
            // database query.
            if(entries != null && (usrPerm != null || cached)) {
                if(usrPerm != null) {
                    usrPerms.add(usrPerm);
                }
                List<SecPermission> rolePerms = new ArrayList<SecPermission>();
                for(SecPermission p : entries) {
                    // Cached entries cover every role on the resource, so they are narrowed to the
                    // caller's roles. This check relies on the equality of the SecRole objects
                    // returned by getRoleUuid.
                    if(roles.contains(p.getId().getRoleUuid())) {
                        rolePerms.add(p);
                    }
                }
                List<NitroResourcePermission> result = mergeResPermissions(rolePerms, usrPerms);
                CAT.debug("ResPerms: " + result);
                return result;
                
            }
        }

        
        return execDbQuery(new IDbQueryWorkItem<NitroResourcePermission>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<NitroResourcePermission> execute(Session session, Transaction tx) {
 
                StringBuilder allRoles = new StringBuilder("(");
                for (SecRole r : roles) {
                    allRoles.append("'").append(r.getId()).append("',");
                }
                // This trims the trailing comma as in getAllResPermsForRoles. For example, one
                // role x gives ('x').
                allRoles.deleteCharAt(allRoles.length() - 1);
                allRoles.append(")");
                List<SecPermission> entries = session
                        .createQuery(
                                "from SecPermission p where p.Id.RoleUuid in " + allRoles.toString()
                                        + "  and p.Id.ResUuid = :resId ").setString("resId", resId)
                        .list();
                
                SecUser user = getCurrentPrincipal();
               
                // Only the current user's direct grant on this resource is fetched, and it is
                // merged with the role grants below.
                List<SecUserResPermission> usrPerms = session.createQuery("from SecUserResPermission p where p.Id.ResUuid = :resId "
                        + "  and p.Id.UserUuid = :usrId ").setString("usrId", user.getId()).setString("resId", resId).list();
                                        
                List<NitroResourcePermission> result = mergeResPermissions(entries, usrPerms);

                CAT.debug("ResPerms: " + result);
                return result;
            }

        });
    }

    
    @SuppressWarnings("unchecked")
    public List<NitroResourcePermission> getResPermissionsById (final String resId) {
 
        if (mCacheMan != null) {
             
            ensureResAclsCachedById(resId);
            
            // The read lock is released in finally before any database fallback. The fallback
            // takes the write lock, and a ReentrantReadWriteLock cannot upgrade a held read lock
            // to a write lock.
            mCacheRWLock.readLock().lock();
            try {
                List<SecPermission> entries = (List<SecPermission>) cachedSecAclById(DataCategory.ROLEACL, resId);
                List<SecUserResPermission> usrPerms = (List<SecUserResPermission>) cachedSecAclById(DataCategory.USERACL, resId);
                // Both lists must be cached to answer from the cache. If either is missing, the
                // database is queried and both lists are cached again.
                if (entries != null && usrPerms != null) {
                    List<NitroResourcePermission> result = mergeResPermissions(entries, usrPerms);
                    CAT.debug("ResPerms: " + result);
                    return result;
                }
            } finally {
                mCacheRWLock.readLock().unlock();
            }
        }

        return execDbQuery(new IDbQueryWorkItem<NitroResourcePermission>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<NitroResourcePermission> execute(Session session, Transaction tx) {
 
                List<SecPermission> entries =  session.createQuery("from SecPermission p where p.Id.ResUuid = :resId ").setString("resId", resId).list();
                List<SecUserResPermission> usrPerms = session.createQuery("from SecUserResPermission p where p.Id.ResUuid = :resId ").setString("resId", resId).list();
  
                // The write lock is taken only after both queries have run, so it is never held
                // during database work. Both lists are stored even when empty, so a later call can
                // find them in the cache instead of querying again.
                mCacheRWLock.writeLock().lock();
                try {
                    List<String> roleIds = new ArrayList<String>();
                    for(SecPermission p : entries) {
                        roleIds.add(p.getId().getRoleUuid().getId());
                    }
                    cacheSecAclByObjId(DataCategory.ROLEACL, roleIds, resId, entries);
                    
                    List<String> userIds = new ArrayList<String>();
                    for(SecUserResPermission p : usrPerms) {
                        userIds.add(p.getId().getUserUuid().getId());
                    }
                    cacheSecAclByObjId(DataCategory.USERACL, userIds, resId, usrPerms);

                } finally {
                    
                    mCacheRWLock.writeLock().unlock();
                }
                List<NitroResourcePermission> result = mergeResPermissions(entries, usrPerms);
                CAT.debug("ResPerms: " + result);
                return result;
            }

        });
    }

    
    @SuppressWarnings("unchecked")
    public List<SecUser> getUsersWithAccessToRes(final String resId) {
        if (mCacheMan != null) {
            ensureResAclsCachedById(resId);
            mCacheRWLock.readLock().lock();
            
            List<SecUserResPermission> usrPerms = null;
            List<SecUser> result = new ArrayList<SecUser>();
            
            // Only the cache read happens under the lock. Users are looked up by id after the lock
            // is released, since that lookup may itself go to the cache or the database.
            try {
                usrPerms = (List<SecUserResPermission>) cachedSecAclById(DataCategory.USERACL, resId);
            } finally {
                mCacheRWLock.readLock().unlock();
            }
            
            if (usrPerms != null) {
                for (SecUserResPermission p : usrPerms) {
                    // Each user in the cached ACL is looked up again by id. In the database path
                    // the user comes straight from the permission row instead.
                    result.add(findUserById(p.getId().getUserUuid().getId()));
                }
            }
            // An empty list comes back when no cached ACL exists for the resource.
            return result;
        }
        
        return execDbQuery(new IDbQueryWorkItem<SecUser>() {
            
            @SuppressWarnings("unchecked")
            @Override
            public List<SecUser> execute(Session session, Transaction tx) {
                List<SecUser> result = new ArrayList<SecUser>();
                List<SecUserResPermission> usrPerms = session.createQuery("from SecUserResPermission p where p.Id.ResUuid = :resId ")
                        .setString("resId", resId).list();
                for (SecUserResPermission p : usrPerms) {
                    result.add(p.getId().getUserUuid());
                }
                
                CAT.debug("Users by res: " + result);
                return result;
            }
            
        });
    }


    
    @SuppressWarnings("unchecked")
    public List<SecRole> getRolesWithAccessToRes(final String resId) {
        if (mCacheMan != null) {
            ensureResAclsCachedById(resId);
            mCacheRWLock.readLock().lock();
            
            List<SecRole> result = new ArrayList<SecRole>();
            List<SecPermission> entries = null;
            
            try {
                // The read lock covers only fetching the cached list, and the roles are looked up
                // after it is released.
                entries = (List<SecPermission>) cachedSecAclById(DataCategory.ROLEACL, resId);
            } finally {
                mCacheRWLock.readLock().unlock();
            }
            
            if (entries != null) {
                for (SecPermission p : entries) {
                    result.add(findRoleById(p.getId().getRoleUuid().getId()));
                }
            }
            return result;
        }
        
        return execDbQuery(new IDbQueryWorkItem<SecRole>() {
            
            @SuppressWarnings("unchecked")
            @Override
            public List<SecRole> execute(Session session, Transaction tx) {
                List<SecRole> result = new ArrayList<SecRole>();
                List<SecPermission> entries = session.createQuery("from SecPermission p where p.Id.ResUuid = :resId ")
                        .setString("resId", resId).list();
                for (SecPermission p : entries) {
                    result.add(p.getId().getRoleUuid());
                }
                
                CAT.debug("Roles by res: " + result);
                return result;
            }
            
        });
    }


    public List<NitroResourcePermission> getAllObjPermsForRoles(final Set<SecRole> roles) {
        if (roles == null || roles.size() == 0) {
            return null;
        }

        return execDbQuery(new IDbQueryWorkItem<NitroResourcePermission>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<NitroResourcePermission> execute(Session session, Transaction tx) {
                List<NitroResourcePermission> result = new ArrayList<NitroResourcePermission>();

                StringBuilder allRoles = new StringBuilder("(");
                for (SecRole r : roles) {
                    allRoles.append("'").append(r.getId()).append("',");
                }
                // This trims the trailing comma left by the loop. The list is never empty here
                // because of the check at the top of the method.
                allRoles.deleteCharAt(allRoles.length() - 1);
                allRoles.append(")");
                List<SecObjectPermission> entries = session.createQuery(
                        "from SecObjectPermission p where p.id.roleUuid in " + allRoles.toString())
                        .list();
                for (SecObjectPermission p : entries) {
                    // The "oid:" prefix names this as an object permission.
                    String resName = "oid:" + p.getId().getObjUuid().getId();
                    String actions = SecUtils.maskToActions(p.getAccessPerm());
                    result.add(new NitroResourcePermission(resName, actions));
                }
                return result;
            }
        });

    }

    
    /**
     * Folds role grants and direct user grants into one entry per resource id by OR-ing their
     * access masks, so a permission from any source is kept. For example, masks 1 and 4 on the
     * same resource give 5, which SecUtils.maskToActions then turns into action names. Entries
     * come out in HashMap order, so callers must not depend on their order. Either list may be
     * empty, but neither may be null.
     */
    protected List<NitroResourcePermission>  mergeResPermissions(List<SecPermission> resPerms, List<SecUserResPermission> usrResPerms)
    {
        List<NitroResourcePermission> result = new ArrayList<NitroResourcePermission>();
        Map<String, Integer> resMap = new HashMap<String, Integer>(4);
        
        // Several roles can grant the same resource, so masks already collected for that id are
        // combined with this one rather than replaced.
        for (SecPermission p : resPerms) {
            String resId = p.getId().getResUuid().getId();
            int mask = p.getAccessPerm();
            if (resMap.containsKey(resId)) {
                mask |= resMap.get(resId);
            }
            resMap.put(resId, mask);
        }
        
        
        // User grants are OR-ed into the role totals. They can only add actions, never take any
        // away.
        for (SecUserResPermission p : usrResPerms) {
            String resId = p.getId().getResUuid().getId();
            int mask = p.getAccessPerm();
            if (resMap.containsKey(resId)) {
                mask |= resMap.get(resId);
            }
            resMap.put(resId, mask);
        }
        
        for(Map.Entry<String, Integer> e : resMap.entrySet()) {
            String resName = "rid:" + e.getKey();
            String actions = SecUtils.maskToActions(e.getValue());
            result.add(new NitroResourcePermission(resName, actions));
        }
        
        return result;
    }


    /**
     * This works the same way as mergeResPermissions but keys on object ids and names each result
     * with the "oid:" prefix. For example, role mask 2 and user mask 2 on one object still give 2.
     */
    protected List<NitroResourcePermission>  mergeObjPermissions(List<SecObjectPermission> objPerms, List<SecUserObjPermission> usrObjPerms)
    {
        List<NitroResourcePermission> result = new ArrayList<NitroResourcePermission>();
        Map<String, Integer> objMap = new HashMap<String, Integer>(4);
        
        for (SecObjectPermission p : objPerms) {
            String objId = p.getId().getObjUuid().getId();
            int mask = p.getAccessPerm();
            if (objMap.containsKey(objId)) {
                mask |= objMap.get(objId);
            }
            objMap.put(objId, mask);
        }
        
        for (SecUserObjPermission p : usrObjPerms) {
            String objId = p.getId().getObjUuid().getId();
            int mask = p.getAccessPerm();
            if (objMap.containsKey(objId)) {
                mask |= objMap.get(objId);
            }
            objMap.put(objId, mask);
        }
        
        for(Map.Entry<String, Integer> e : objMap.entrySet()) {
            String resName = "oid:" + e.getKey();
            String actions = SecUtils.maskToActions(e.getValue());
            result.add(new NitroResourcePermission(resName, actions));
        }
        
        return result;
    }


    @SuppressWarnings("unchecked")
    public List<NitroResourcePermission> getObjPermissions(final Set<SecRole> roles, final String objId) {
        // This returns null for missing roles and also for a null or empty object id.
        if (roles == null || roles.size() == 0 || objId == null || objId.length() == 0) {
            return null;
        }
        
        if(mCacheMan != null) {
            ensureObjAclsCachedById(objId);
            List<SecObjectPermission> entries = (List<SecObjectPermission>) cachedSecAclById(DataCategory.ROLEACL, objId);
            List<SecUserObjPermission> usrPerms = new ArrayList<SecUserObjPermission>();
            
            SecUser user = getCurrentPrincipal();
            Object[] arr = cachedSecAceByIds(DataCategory.USERACL, user.getId(), objId);
            SecUserObjPermission usrPerm = (SecUserObjPermission)arr[0];
            boolean cached = (Boolean)arr[1];
            // The rule is the same as for resources: answer from the cache only when the role list
            // is cached and the user's direct grant is present or known to be absent.
            if(entries != null && (usrPerm != null || cached)) {
                if(usrPerm != null) {
                    usrPerms.add(usrPerm);
                }
                List<SecObjectPermission> rolePerms = new ArrayList<SecObjectPermission>();
                for(SecObjectPermission p : entries) {
                    if(roles.contains(p.getId().getRoleUuid())) {
                        rolePerms.add(p);
                    }
                }
                List<NitroResourcePermission> result = mergeObjPermissions(rolePerms, usrPerms);
                CAT.debug("ObjPerms: " + result);
                return result;
                
            }
        }

        
        return execDbQuery(new IDbQueryWorkItem<NitroResourcePermission>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<NitroResourcePermission> execute(Session session, Transaction tx) {
                List<NitroResourcePermission> result = new ArrayList<NitroResourcePermission>();

                StringBuilder allRoles = new StringBuilder("(");
                for (SecRole r : roles) {
                    allRoles.append("'").append(r.getId()).append("',");
                }
                // This trims the trailing comma, and at least one role is guaranteed by the
                // argument check.
                allRoles.deleteCharAt(allRoles.length() - 1);
                allRoles.append(")");
                List<SecObjectPermission> entries = session
                        .createQuery(
                                "from SecObjectPermission p where p.id.roleUuid in " + allRoles.toString()
                                        + "  and p.id.objUuid = :objId ").setString("objId", objId)
                        .list();
                
                SecUser user = getCurrentPrincipal();
               
                List<SecUserObjPermission> usrPerms = session.createQuery("from SecUserObjPermission p where p.id.userUuid = :usrId "
                        + "  and p.id.objUuid = :objId ").setString("usrId", user.getId()).setString("objId", objId).list();
                                        
                 result = mergeObjPermissions(entries, usrPerms);
                 
                CAT.debug("ObjPerms: " + result);
                return result;
            }

        });
    }

    
    
    @SuppressWarnings("unchecked")
    public List<SecUser> getUsersWithAccessToObject(final String objId) {
        if (mCacheMan != null) {
            ensureObjAclsCachedById(objId);
            mCacheRWLock.readLock().lock();
            
            List<SecUserObjPermission> usrPerms = null;
            List<SecUser> result = new ArrayList<SecUser>();
            
            try {
                usrPerms = (List<SecUserObjPermission>) cachedSecAclById(DataCategory.USERACL, objId);
            } finally {
                mCacheRWLock.readLock().unlock();
            }
            
            if (usrPerms != null) {
                for (SecUserObjPermission p : usrPerms) {
                    result.add(findUserById(p.getId().getUserUuid().getId()));
                }
            }
            return result;
        }
        
        return execDbQuery(new IDbQueryWorkItem<SecUser>() {
            
            @SuppressWarnings("unchecked")
            @Override
            public List<SecUser> execute(Session session, Transaction tx) {
                List<SecUser> result = new ArrayList<SecUser>();
                List<SecUserObjPermission> usrPerms = session.createQuery("from SecUserObjPermission p where p.id.objUuid = :objId ")
                        .setString("objId", objId).list();
                for (SecUserObjPermission p : usrPerms) {
                    result.add(p.getId().getUserUuid());
                }
                
                CAT.debug("Users by object: " + result);
                return result;
            }
            
        });
    }


    
    @SuppressWarnings("unchecked")
    public List<SecRole> getRolesWithAccessToObject(final String objId) {
        if (mCacheMan != null) {
            ensureObjAclsCachedById(objId);
            mCacheRWLock.readLock().lock();
            
            List<SecRole> result = new ArrayList<SecRole>();
            List<SecObjectPermission> entries = null;
            
            try {
                entries = (List<SecObjectPermission>) cachedSecAclById(DataCategory.ROLEACL, objId);
            } finally {
                mCacheRWLock.readLock().unlock();
            }
            
            if (entries != null) {
                for (SecObjectPermission p : entries) {
                    result.add(findRoleById(p.getId().getRoleUuid().getId()));
                }
            }
            return result;
        }
        
        return execDbQuery(new IDbQueryWorkItem<SecRole>() {
            
            @SuppressWarnings("unchecked")
            @Override
            public List<SecRole> execute(Session session, Transaction tx) {
                List<SecRole> result = new ArrayList<SecRole>();
                List<SecObjectPermission> entries = session.createQuery("from SecObjectPermission p where p.id.objUuid = :objId ")
                        .setString("objId", objId).list();
                for (SecObjectPermission p : entries) {
                    result.add(p.getId().getRoleUuid());
                }
                
                CAT.debug("Roles by object: " + result);
                return result;
            }
            
        });
    }



    @SuppressWarnings("unchecked")
    public List<NitroResourcePermission> getObjPermissionsById(final String objId) {
        if (mCacheMan != null) {
            ensureObjAclsCachedById(objId);
            mCacheRWLock.readLock().lock();
            try {
                List<SecObjectPermission> entries = (List<SecObjectPermission>) cachedSecAclById(DataCategory.ROLEACL, objId);
                List<SecUserObjPermission> usrPerms = (List<SecUserObjPermission>) cachedSecAclById(DataCategory.USERACL, objId);
                if (entries != null && usrPerms != null) {
                    List<NitroResourcePermission> result = mergeObjPermissions(entries, usrPerms);
                    CAT.debug("ObjPerms: " + result);
                    return result;
                }
            } finally {
                mCacheRWLock.readLock().unlock();
            }
        }

        return execDbQuery(new IDbQueryWorkItem<NitroResourcePermission>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<NitroResourcePermission> execute(Session session, Transaction tx) {
 
                List<SecObjectPermission> entries =  session.createQuery("from SecObjectPermission p where p.id.objUuid = :objId ").setString("objId", objId).list();
                List<SecUserObjPermission> usrPerms = session.createQuery("from SecUserObjPermission p where p.id.objUuid = :objId ").setString("objId", objId).list();
  
                // This follows the same rule as getResPermissionsById: both lists are read first,
                // then both are cached under the write lock, including empty results.
                mCacheRWLock.writeLock().lock();
                try {
                    List<String> roleIds = new ArrayList<String>();
                    for(SecObjectPermission p : entries) {
                        roleIds.add(p.getId().getRoleUuid().getId());
                    }
                    cacheSecAclByObjId(DataCategory.ROLEACL, roleIds, objId, entries);
                    
                    List<String> userIds = new ArrayList<String>();
                    for(SecUserObjPermission p : usrPerms) {
                        userIds.add(p.getId().getUserUuid().getId());
                    }
                    cacheSecAclByObjId(DataCategory.USERACL, userIds, objId, usrPerms);

                } finally {
                    
                    mCacheRWLock.writeLock().unlock();
                }
                List<NitroResourcePermission> result = mergeObjPermissions(entries, usrPerms);
                CAT.debug("ObjPerms: " + result);
                return result;
            }

        });
    }


	/**
	 * Value stored in the ACL cache for one object or resource. It maps role or user uuids to
	 * their ACE. The complete flags record whether a map holds the whole ACL, so that a missing
	 * key can be read as no permission.
	 */
	class AclMapEntry {
		private Map<String, Object> mAclRoleMap = new HashMap<String, Object>(4);
		private Map<String, Object> mAclUserMap = new HashMap<String, Object>(4);
		private boolean mRoleAclComplete = false;
		private boolean mUserAclComplete = false;

		public AclMapEntry() {

		}

		public Map<String, Object> getAclRoleMap() {
			return mAclRoleMap;
		}

		public Map<String, Object> getAclUserMap() {
			return mAclUserMap;
		}

		public boolean isRoleAclComplete() {
			return mRoleAclComplete;
		}

		public void setRoleAclComplete(boolean roleAclComplete) {
			this.mRoleAclComplete = roleAclComplete;
		}

		public boolean isUserAclComplete() {
			return mUserAclComplete;
		}

		public void setUserAclComplete(boolean userAclComplete) {
			this.mUserAclComplete = userAclComplete;
		}

	}


	/*
	 * Ensure the ACLs for a given object uuid are cached
	 */
	protected void ensureObjAclsCachedById(final String objId) {
		// The isAclCached check and the load are not atomic. Two callers can both load the same
		// ACL, and the second simply writes the same entries over the first.
		if (isAclCached(objId) == false) {
			execDbUpdate(new IDbUpdateWorkItem() {

				public void execute(Session session, Transaction tx) {
					// load the role permissions of the object
					List<SecObjectPermission> entries = session
							.createQuery(
									"from SecObjectPermission p "
											+ "  left join fetch p.id.objUuid "
											+ "  left join fetch p.id.roleUuid "
											+ "where p.id.objUuid = :objId ")
											.setString("objId", objId).list();
					
					// load the user permissions of the object
					List<SecUserObjPermission> usrPerms = session
							.createQuery(
									"from SecUserObjPermission p "
											+ "  left join fetch p.id.objUuid "
											+ "  left join fetch p.id.userUuid "
											+ "where p.id.objUuid = :objId ")
											.setString("objId", objId).list();
					// Both queries finish before the write lock is taken, so no other cache reader
					// is blocked while the database is read. cacheSecAclByObjId takes the same
					// lock again; the reentrant lock allows this, and both categories become
					// visible together.
					mCacheRWLock.writeLock().lock();
					try {
						List<String> roleIds = new ArrayList<String>();
						for(SecObjectPermission p : entries) {
							// The id list is built in the same order as entries, which keeps the
							// index pairing required by cacheSecAclByObjId.
							roleIds.add(p.getId().getRoleUuid().getId());
						}
						cacheSecAclByObjId(DataCategory.ROLEACL, roleIds, objId, entries);
						List<String> userIds = new ArrayList<String>();
						for(SecUserObjPermission p : usrPerms) {
							userIds.add(p.getId().getUserUuid().getId());
						}
						cacheSecAclByObjId(DataCategory.USERACL, userIds, objId, usrPerms);
					} finally {
						mCacheRWLock.writeLock().unlock();
					}
				}
			});
		}
	}

	
	/**
	 * Resource counterpart of ensureObjAclsCachedById. Its ACEs go into the same ACL cache keyed
	 * by the resource uuid.
	 */
	protected void ensureResAclsCachedById(final String resId) {
		if (isAclCached(resId) == false) {
			execDbUpdate(new IDbUpdateWorkItem() {
				public void execute(Session session, Transaction tx) {
					// load the role permissions of the resource
					List<SecPermission> entries = session
							.createQuery(
										"from SecPermission p "
											+ "  left join fetch p.Id.ResUuid "
											+ "  left join fetch p.Id.RoleUuid "
											+ "where p.Id.ResUuid = :resId ")
											.setString("resId", resId).list();
					
					// load the user permissions of the resource
					List<SecUserResPermission> usrPerms = session
							.createQuery(
									"from SecUserResPermission p "
											+ "  left join fetch p.Id.ResUuid "
											+ "  left join fetch p.Id.UserUuid "
											+ "where p.Id.ResUuid = :resId ")
											.setString("resId", resId).list();
					mCacheRWLock.writeLock().lock();
					try {
						List<String> roleIds = new ArrayList<String>();
						for(SecPermission p : entries) {
							roleIds.add(p.getId().getRoleUuid().getId());
						}
						cacheSecAclByObjId(DataCategory.ROLEACL, roleIds, resId, entries);
						List<String> userIds = new ArrayList<String>();
						for(SecUserResPermission p : usrPerms) {
							userIds.add(p.getId().getUserUuid().getId());
						}
						cacheSecAclByObjId(DataCategory.USERACL, userIds, resId, usrPerms);
					} finally {
						mCacheRWLock.writeLock().unlock();
					}
				}
			});
		}
	}

	
	public List<SecXAttributeValue> getXAttributes(final String uuid) {
		return execDbQuery(new IDbQueryWorkItem<SecXAttributeValue>() {
			public List<SecXAttributeValue> execute(Session session, Transaction tx) {
				return session.createQuery(
							"from SecXAttributeValue u "
									+ "where u.id.uniqueId = :uuid ")
									.setString("uuid", uuid).list();
			}
		});
	}

	
	/**
	 * When no row matches the uuid and attribute index, null is returned. If several rows match,
	 * only the first one is used.
	 */
	public SecXAttributeValue getXAttribute(final String uuid, final int attrIndex) {
		return execDbFind(new IDbFindWorkItem<SecXAttributeValue>() {
			public SecXAttributeValue execute(Session session, Transaction tx) {
				SecXAttributeValue su = null;

				List<SecXAttributeValue> entries = session.createQuery(
							"from SecXAttributeValue u "
									+ "where u.id.uniqueId = :uuid "
									+ "  and u.id.attrIndex = :attrIndex ")
									.setString("uuid", uuid).setInteger("attrIndex", attrIndex).list();
				
				if (entries.size() > 0) {
					su = entries.get(0);
				}
				return su;
			}
		});
	}

	
	public List<SecGroup> findAllGroups() {
		return execDbQuery(new IDbQueryWorkItem<SecGroup>() {
			public List<SecGroup> execute(Session session, Transaction tx) {
				return session.createQuery("from SecGroup")
						.list();
			}
		});
	}


	/**
	 * The query text is run as given, with no parameters bound.
	 */
	public List<?> runFinder(final String query) {
		return execDbQuery(new IDbQueryWorkItem<Object>() {
			public List<Object> execute(Session session, Transaction tx) {
				return session.createQuery(query).list();
			}
		});
	}


	public List<SecUser> findAllUsers() {
		return execDbQuery(new IDbQueryWorkItem<SecUser>() {
			public List<SecUser> execute(Session session, Transaction tx) {
				return session.createQuery("from SecUser")
						.list();
			}
		});
	}


	public List<SecRole> findAllRoles() {
		return execDbQuery(new IDbQueryWorkItem<SecRole>() {
			public List<SecRole> execute(Session session, Transaction tx) {
				return session.createQuery("from SecRole")
						.list();
			}
		});
	}


	public List<SecResource> findAllResources() {
		return execDbQuery(new IDbQueryWorkItem<SecResource>() {
			public List<SecResource> execute(Session session, Transaction tx) {
				return session.createQuery(
						"from SecResource").list();
			}
		});
	}


	public List<SecObject> findAllObjects() {
		return execDbQuery(new IDbQueryWorkItem<SecObject>() {
			public List<SecObject> execute(Session session, Transaction tx) {
				// load the list of all objects
				List<SecObject> entries = session.createQuery("from SecObject")
						.list();
				return entries;
			}
		});
	}


	/*
	 * Retrieve a map of all user aliases to their user names
	 */
	public Map<String, String> findAllUserAliases() {
		List<SecUserAlias> entries = execDbQuery(new IDbQueryWorkItem<SecUserAlias>() {
			public List<SecUserAlias> execute(Session session, Transaction tx) {
				return session.createQuery(
						"from SecUserAlias").list();
			}
		});
		// If two aliases have the same id, the last one read replaces the earlier one in the map.
		Map<String, String> aliasMap = new HashMap<String, String>(4);
		for (SecUserAlias sg : entries) {
			aliasMap.put(sg.getId(), sg.getUserName());
		}
		return aliasMap;
	}


	// ==============================
	// ===== dynamic data finders ===
	// ==============================
	public SecObjectType findObjectTypeById(final String objTypeId) {
		return execDbFind(new IDbFindWorkItem<SecObjectType>() {
			public SecObjectType execute(Session session, Transaction tx) {
				SecObjectType su = null;

				su = (SecObjectType) session.get(SecObjectType.class,
						objTypeId);

				return su;
			}
		});
	}


	/**
	 * Returns null when no type has this name, and the first row when several do.
	 */
	public SecObjectType findObjectTypeByName(final String objTypeName) {
		return execDbFind(new IDbFindWorkItem<SecObjectType>() {

			public SecObjectType execute(Session session, Transaction tx) {
				SecObjectType su = null;

				List<SecObjectType> entries = session.createQuery(
							"from SecObjectType u "
									+ "where u.ObjTypeName = :name ")
									.setString("name", objTypeName).list();
				if (entries.size() > 0) {
					su = entries.get(0);
				}

				return su;
			}
		});
	}


	/**
	 * Cache first. On a miss the object's lazy references are initialized before it is cached, so
	 * callers can use them after the session closes. A null result is not cached and is looked up
	 * again each time.
	 */
	public SecObject findObjectById(final String objId) {
		SecObject item = (SecObject) cachedSecItemById(DataCategory.OBJECT, objId);
		if (item != null) {
			// return values...
			return item;
		}
		return execDbFind(new IDbFindWorkItem<SecObject>() {
			public SecObject execute(Session session, Transaction tx) {
				SecObject su = null;

				su = (SecObject) session.get(SecObject.class,
						objId);
				if (su != null) {
					// initialize the lazy references
					Hibernate.initialize(su.getOwnerUuid());
					Hibernate.initialize(su.getGroupUuid());
					Hibernate.initialize(su.getObjTypeUuid());
					cacheSecItemById(DataCategory.OBJECT, objId, su);
				}
				return su;
			}
		});
	}


	/**
	 * Always goes to the database and never writes to the cache. Use it when the cached copy may
	 * be stale.
	 */
	public SecObject findObjectByIdNoCache(final String objId) {
		return execDbFind(new IDbFindWorkItem<SecObject>() {
			public SecObject execute(Session session, Transaction tx) {
				SecObject su = null;
				su = (SecObject) session.get(SecObject.class,
						objId);
				if (su != null) {
					// initialize the lazy references
					Hibernate.initialize(su.getOwnerUuid());
					Hibernate.initialize(su.getGroupUuid());
					Hibernate.initialize(su.getObjTypeUuid());
				}
				return su;
			}
		});
	}


	/**
	 * Cached by name, separately from the id cache. If several objects share a name, the first row
	 * returned wins.
	 */
	public SecObject findObjectByName(final String objName) {
		SecObject item = (SecObject) cachedSecItemByName(DataCategory.OBJECT, objName);
		if (item != null) {
			// return values...
			return item;
		}
		return execDbFind(new IDbFindWorkItem<SecObject>() {
			public SecObject execute(Session session, Transaction tx) {
				SecObject su = null;
				List<SecObject> entries = session.createQuery(
							"from SecObject u "
									+ "where u.ObjName = :name ")
									.setString("name", objName).list();
				if (entries.size() > 0) {
					su = entries.get(0);
					Hibernate.initialize(su.getOwnerUuid());
					Hibernate.initialize(su.getGroupUuid());
					Hibernate.initialize(su.getObjTypeUuid());
					cacheSecItemByName(DataCategory.OBJECT, objName, su);
				}

				return su;
			}
		});
	}


	public SecPermission findPermissionByPK(final SecPermissionPK pk){
		// cache the ACLs of the resource
		ensureResAclsCachedById(pk.getResUuid().getId());
		// now get the items and null checks...
		Object[] arr = cachedSecAceByIds(DataCategory.ROLEACL, pk.getRoleUuid().getId(), pk.getResUuid().getId());
		final SecPermission item = (SecPermission) arr[0];
		boolean cached = (Boolean) arr[1];
		if(item == null && cached == false){
			return execDbFind(new IDbFindWorkItem<SecPermission>() {
				public SecPermission execute(Session session, Transaction tx) {
					SecPermission su = null;
					List<SecPermission> entries = session.createQuery(
							"from SecPermission u "
									+ "where u.Id.RoleUuid = :roleid "
									+ "  and u.Id.ResUuid = :resid").setString("roleid", pk.getRoleUuid().getId())
									.setString("resid", pk.getResUuid().getId()).list();
					if (entries.size() > 0) {
						su = entries.get(0);
						Hibernate.initialize(su.getId().getResUuid());
						Hibernate.initialize(su.getId().getRoleUuid());
					}
					return su;
				}
			});
		} else {
			return item;
		}
	}


	public SecPermission findPermissionByPKNoCache(final SecPermissionPK pk) {
		return execDbFind(new IDbFindWorkItem<SecPermission>() {
			public SecPermission execute(Session session, Transaction tx) {
				SecPermission su = null;

				List<SecPermission> entries = session.createQuery(
						"from SecPermission u "
								+ "where u.Id.RoleUuid = :roleid "
								+ "  and u.Id.ResUuid = :resid").setString("roleid", pk.getRoleUuid().getId()).setString("resid", pk.getResUuid().getId()).list();
				if (entries.size() > 0) {
					su = entries.get(0);
					Hibernate.initialize(su.getId().getResUuid());
					Hibernate.initialize(su.getId().getRoleUuid());
				}
				return su;
			}
		});
	}

	public SecUserResPermission findUserResPermissionByPK(final SecUserResPermissionPK pk) {
		// cache the ACLs of the resource
		ensureResAclsCachedById(pk.getResUuid().getId());
		// now get the items and null checks...
		Object[] arr = cachedSecAceByIds(DataCategory.USERACL, pk.getUserUuid().getId(), pk.getResUuid().getId());
		final SecUserResPermission item = (SecUserResPermission) arr[0];
		boolean cached = (Boolean) arr[1];
		if(item == null && cached == false ){
			return execDbFind(new IDbFindWorkItem<SecUserResPermission>() {
				public SecUserResPermission execute(Session session, Transaction tx) {
					SecUserResPermission su = null;
					List<SecUserResPermission> entries = session.createQuery(
							"from SecUserResPermission u "
									+ "where u.Id.UserUuid = :userid "
									+ "  and u.Id.ResUuid = :resid").setString("userid", pk.getUserUuid().getId())
									.setString("resid", pk.getResUuid().getId()).list();
					if (entries.size() > 0) {
						su = entries.get(0);
						Hibernate.initialize(su.getId().getResUuid());
						Hibernate.initialize(su.getId().getUserUuid());
					}
					return su;
				}
			});
		} else {
			return item;
		}
	}


	public SecUserResPermission findUserResPermissionByPKNoCache(final SecUserResPermissionPK pk) {
		return execDbFind(new IDbFindWorkItem<SecUserResPermission>() {
			public SecUserResPermission execute(Session session, Transaction tx) {
				SecUserResPermission su = null;
				List<SecUserResPermission> entries = session.createQuery(
						"from SecUserResPermission u "
								+ "where u.Id.UserUuid = :userid "
								+ "  and u.Id.ResUuid = :resid").setString("userid", pk.getUserUuid().getId())
								.setString("resid", pk.getResUuid().getId()).list();
				if (entries.size() > 0) {
					su = entries.get(0);
					Hibernate.initialize(su.getId().getResUuid());
					Hibernate.initialize(su.getId().getUserUuid());
				}
				return su;
			}
		});
	}


	public SecObjectPermission findObjectPermissionByPK(final SecObjectPermissionPK pk) {
		// cache the ACLs of the object
		ensureObjAclsCachedById(pk.getObjUuid().getId());
		// now get the items and null checks...
		Object[] arr = cachedSecAceByIds(DataCategory.ROLEACL, pk.getRoleUuid().getId(), pk.getObjUuid().getId());
		final SecObjectPermission item = (SecObjectPermission) arr[0];
		boolean cached = (Boolean) arr[1];
		if(item == null && cached == false ){
			return execDbFind(new IDbFindWorkItem<SecObjectPermission>() {
				public SecObjectPermission execute(Session session, Transaction tx) {
					SecObjectPermission su = null;
					List<SecObjectPermission> entries = session.createQuery(
							"from SecObjectPermission u "
									+ "where u.id.roleUuid = :roleid "
									+ "  and u.id.objUuid = :objid ").setString("roleid", pk.getRoleUuid().getId())
									.setString("objid", pk.getObjUuid().getId()).list();
					if (entries.size() > 0) {
						su = entries.get(0);
						Hibernate.initialize(su.getId().getObjUuid());
						Hibernate.initialize(su.getId().getRoleUuid());
					}
					return su;
				}
			});
		} else {
			return item;
		}
	}


	public SecObjectPermission findObjectPermissionByPKNoCache(final SecObjectPermissionPK pk) {
		return execDbFind(new IDbFindWorkItem<SecObjectPermission>() {
			public SecObjectPermission execute(Session session, Transaction tx) {
				SecObjectPermission su = null;
				List<SecObjectPermission> entries = session.createQuery(
						"from SecObjectPermission u "
								+ "where u.id.roleUuid = :roleid "
								+ "  and u.id.objUuid = :objid ").setString("roleid", pk.getRoleUuid().getId())
								.setString("objid", pk.getObjUuid().getId()).list();
				if (entries.size() > 0) {
					su = entries.get(0);
					Hibernate.initialize(su.getId().getObjUuid());
					Hibernate.initialize(su.getId().getRoleUuid());
				}
				return su;
			}
		});
	}


	/*
	 * cache a single ACE of an object or resource
	 */
	protected void cacheSecAceByIds(DataCategory dataCat, String id, String objId, Object ace) {
		mCacheRWLock.writeLock().lock();
		try {
			Cache cache = mCacheMan.getCache("ACL");
			// The check for an existing entry and the put that creates one both happen under the
			// write lock. Without it, two threads could each create an AclMapEntry and one
			// thread's ACEs would be lost.
			Element entry = cache.get(objId);
			AclMapEntry aclMapEntry = null;
			if(entry == null) {
				aclMapEntry = new AclMapEntry();
				entry =  new Element(objId, aclMapEntry );
				cache.put(entry);
			} else {
				aclMapEntry = (AclMapEntry) entry.getObjectValue();
			}
			if(dataCat.equals(DataCategory.ROLEACL)) {
				aclMapEntry.getAclRoleMap().put(id, ace);
			} else if(dataCat.equals(DataCategory.USERACL)) {
				aclMapEntry.getAclUserMap().put(id, ace);
			}
		} finally  {
			mCacheRWLock.writeLock().unlock();
		}
	}


	/*
	 * cache a list of aces... caller is responsible for aligning the id and ace lists..
	 */
	protected void cacheSecAclByObjId(DataCategory dataCat, List<String> ids, String objId, List<?> aces) {
		mCacheRWLock.writeLock().lock();
		try {
			Cache cache = mCacheMan.getCache("ACL");
			Element entry = cache.get(objId);
			AclMapEntry aclMapEntry = null;
			if(entry == null) {
				aclMapEntry = new AclMapEntry();
				entry =  new Element(objId, aclMapEntry );
				cache.put(entry);
			} else {
				aclMapEntry = (AclMapEntry) entry.getObjectValue();
			}
			if(dataCat.equals(DataCategory.ROLEACL)) {
				for(int i = 0; i < ids.size(); i++) {
					aclMapEntry.getAclRoleMap().put(ids.get(i), aces.get(i));
				}
				// mark the roleAces complete... since we've just loaded it all...
				aclMapEntry.setRoleAclComplete(true);
			} else if(dataCat.equals(DataCategory.USERACL)) {
				for(int i = 0; i < ids.size(); i++) {
					aclMapEntry.getAclUserMap().put(ids.get(i), aces.get(i));
				}
				// mark the userAces complete... since we've just loaded it all...
				aclMapEntry.setUserAclComplete(true);
			}
		} finally  {
			mCacheRWLock.writeLock().unlock();
		}
	}


	/**
	 * attempt to retrieve a cached ACE for a role or user uuid of an object or resource...
	 * @param dataCat ROLEACL or USERACL
	 * @param id the role or user uuid
	 * @param objId the object or resource uuid
	 * @return the cached ACE (or null) and whether the ACL of that category is completely cached
	 */
	protected Object[] cachedSecAceByIds(DataCategory dataCat, String id, String objId ) {
		mCacheRWLock.readLock().lock();
		try {	
			Cache cache = mCacheMan.getCache("ACL");
			Element entry = cache.get(objId);
			if(entry == null) {
				return new Object[] {null, false };
			}
			if(dataCat.equals(DataCategory.ROLEACL)) {
				AclMapEntry aclMapEntry = null;
				aclMapEntry = (AclMapEntry) entry.getObjectValue();
				Map<String, Object> roleAclMap = aclMapEntry.getAclRoleMap();
				return new Object[] { roleAclMap.get(id), aclMapEntry.isRoleAclComplete() };
			} else if(dataCat.equals(DataCategory.USERACL)) {
				AclMapEntry aclMapEntry = null;
				aclMapEntry = (AclMapEntry) entry.getObjectValue();
				Map<String, Object> userAclMap = aclMapEntry.getAclUserMap();
				return new Object[] { userAclMap.get(id), aclMapEntry.isUserAclComplete() };
			}
			return new Object[] {null, true };
		} finally  {
			mCacheRWLock.readLock().unlock();
		}
	}

	
	/*
	 * attempt to get the list of all the ace values 
	 */
	protected List<?> cachedSecAclById(DataCategory dataCat, String objId ) {
		mCacheRWLock.readLock().lock();
		try {
			Cache cache = mCacheMan.getCache("ACL");
			Element entry = cache.get(objId);
			if(entry == null) {
				return null;
			}
			if(dataCat.equals(DataCategory.ROLEACL)) {
				AclMapEntry aclMapEntry = null;
				aclMapEntry = (AclMapEntry) entry.getObjectValue();
				Map<String, Object> roleAclMap = aclMapEntry.getAclRoleMap();
				if(aclMapEntry.isRoleAclComplete() == false) {
					return null;
				} else {
					// The values are copied into a new list, so the caller can iterate it after
					// the read lock is released without seeing later writes to the map.
					return Collections.list(Collections.enumeration(roleAclMap.values()));
				}
			} else if(dataCat.equals(DataCategory.USERACL)) {
				AclMapEntry aclMapEntry = null;
				aclMapEntry = (AclMapEntry) entry.getObjectValue();
				Map<String, Object> userAclMap = aclMapEntry.getAclUserMap();
				if(aclMapEntry.isUserAclComplete() == false) {
					return null;
				} else {
					return Collections.list(Collections.enumeration(userAclMap.values()));
				}
			}
			return null;
		} finally  {
			mCacheRWLock.readLock().unlock();
		}
	}


    protected boolean isAclCached(String objOrResId) {
        mCacheRWLock.readLock().lock();
        try {
            Cache cache = mCacheMan.getCache("ACL");
            Element entry = cache.get(objOrResId);

            if (entry == null)
                return false;

            AclMapEntry aclMapEntry = null;
            aclMapEntry = (AclMapEntry) entry.getObjectValue();

            if (!aclMapEntry.isRoleAclComplete() || !aclMapEntry.isUserAclComplete())
                return false;

            return true;
        } finally {
            mCacheRWLock.readLock().unlock();
        }
    }


    public SecUserObjPermission findUserObjPermissionByPK(final SecUserObjPermissionPK pk) {
        ensureObjAclsCachedById(pk.getObjUuid().getId());
        Object[] arr = cachedSecAceByIds(DataCategory.USERACL, pk.getUserUuid().getId(), pk.getObjUuid().getId());
        SecUserObjPermission item = (SecUserObjPermission) arr[0];
        boolean cached = (Boolean) arr[1];

        if ((item == null) && !cached) {
            return execDbFind(new IDbFindWorkItem<SecUserObjPermission>() {

                public SecUserObjPermission execute(Session session, Transaction tx) {
                    SecUserObjPermission su = null;
                    List<SecUserObjPermission> entries = session
                            .createQuery("from SecUserObjPermission u where u.id.userUuid = :userid "
                                    + "  and u.id.objUuid = :objid ")
                            .setString("userid", pk.getUserUuid().getId())
                            .setString("objid", pk.getObjUuid().getId()).list();

                    if (entries.size() > 0) {
                        su = entries.get(0);
                        // Hibernate.initialize touches the proxies of two
                        // attached fields
                        Hibernate.initialize(su.getId().getObjUuid());
                        Hibernate.initialize(su.getId().getUserUuid());
                    }

                    return su;
                }
            });
        } else
            return item;
    }


    public SecUserObjPermission findUserObjPermissionByPKNoCache(final SecUserObjPermissionPK pk) {
        return execDbFind(new IDbFindWorkItem<SecUserObjPermission>() {

            public SecUserObjPermission execute(Session session, Transaction tx) {
                SecUserObjPermission su = null;
                List<SecUserObjPermission> entries = session
                        .createQuery("from SecUserObjPermission u where u.id.userUuid = :userid "
                                + "  and u.id.objUuid = :objid ")
                        .setString("userid", pk.getUserUuid().getId()).setString("objid", pk.getObjUuid().getId())
                        .list();

                if (entries.size() > 0) {
                    su = entries.get(0);
                    // Hibernate.initialize touches the proxies of two attached
                    // fields
                    Hibernate.initialize(su.getId().getObjUuid());
                    Hibernate.initialize(su.getId().getUserUuid());
                }

                return su;
            }
        });
    }


    public void storeObject(final SecObject obj) {
        execDbUpdate(new IDbUpdateWorkItem() {

            public void execute(Session session, Transaction tx) {
                obj.setModifiedBy(getCurrentPrincipal().getId());
                obj.setModifiedTS(new Date());
                session.saveOrUpdate(obj);
            }
        });

        invalidateCache(DataCategory.OBJECT, obj.getId(), true);
    }


    public void saveObject(final SecObject obj) {
        execDbUpdate(new IDbUpdateWorkItem() {

            public void execute(Session session, Transaction tx) {
                obj.setModifiedBy(getCurrentPrincipal().getId());
                obj.setModifiedTS(new Date());
                session.save(obj);

                // touch these objects to get rid of lazy init
                obj.getOwnerUuid().toString();
                obj.getGroupUuid().toString();
                obj.getObjTypeUuid().toString();
            }
        });

        invalidateCache(DataCategory.OBJECT, obj.getId(), true);
    }


    public SecObject createObject(String id, String objName, String objDesc, String objTypeId) {
        if (SecUtils.isNullOrEmpty(objName))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

        if (SecUtils.isNullOrEmpty(objTypeId))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjType"));

        if (SecUtils.isNullOrEmpty(id))
            id = UUID.randomUUID().toString();

        if (SecUtils.isNullOrEmpty(objDesc))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjDesc"));

        SecUser owner = getCurrentPrincipal();
        SecGroup group = findGroupById(owner.getPrimaryGroup());

        SecObjectType objType = findObjectTypeById(objTypeId);

        // Default access masks for the new object
        SecObject obj = new SecObject(id, group, objType, owner, objName, // objName
                owner.getId(), // CreatedBy
                new Date(), // CreatedTS
                Integer.valueOf(127),
                Integer.valueOf(95),
                Integer.valueOf(95), false);
        obj.setObjDesc(objDesc);

        saveObject(obj);

        return obj;
    }


    public SecObjectType createObjectType(String id, String objTypeName) {
        if (SecUtils.isNullOrEmpty(objTypeName))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjTypeName"));

        if (SecUtils.isNullOrEmpty(id))
            id = UUID.randomUUID().toString();

        SecObjectType objType = new SecObjectType(id, objTypeName);
        storeObjectType(objType);

        return objType;
    }


    public SecResource createResource(String id, String resName, String resDesc, int resTypeId) {
        if (SecUtils.isNullOrEmpty(resName))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

        if (SecUtils.isNullOrEmpty(id))
            id = UUID.randomUUID().toString();
        else {
            // Make sure resId is not dup'd
            if (findResourceById(id) != null)
                throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupResId"));
        }

        // Make sure resName is not dup'd
        if (findResourceByName(resName) != null)
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupResName"));

        // Res desc must not be empty
        if (SecUtils.isNullOrEmpty(resDesc))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResDesc"));

        SecResource res = new SecResource(id, resName, resDesc, Integer.valueOf(resTypeId));
        storeResource(res);

        // For this resource type, also create an obj type with the same id
        if (resTypeId == 210) {
            SecObjectType objType = new SecObjectType(id, resName);
            objType.setObjTypeDesc(resDesc);
            storeObjectType(objType);
        }

        // load again to get rid of lazy init
        res = findResourceByIdNoCache(res.getId());

        return res;
    }


    //
    //
    // User Methods
    //
    //

    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
    public SecUser com$quest$nitro$service$security$core$NitroSecurityService$createUser$aop(String id,
            String username, // case-insensitive
            String hashAlg, String password, boolean isExternal, boolean isService, boolean isPrivileged) {

        if (SecUtils.isNullOrEmpty(username))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
        else {
            if (username.length() > getMaxUsernameLength()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                        i18n.getString("NitroSecurityService.UsernameTooLong"), getMaxUsernameLength()));
            }
        }

        // External users do not need password
        if (isExternal && SecUtils.isNullOrEmpty(password))
            password = "__external__";

        if (SecUtils.isNullOrEmpty(password))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPwd"));
        else {
            if (password.length() > getMaxPasswordLength()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                        i18n.getString("NitroSecurityService.PasswordTooLong"), getMaxPasswordLength()));
            }
        }

        if (SecUtils.isNullOrEmpty(id)) {
            id = UUID.randomUUID().toString();
        } else {
            // Make sure user id is not dup'd
            if (findUserById(id) != null)
                throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupUserId"));
        }

        // Use ignoreCase call to make sure username is not dup'd
        if (findUserByNameIgnoreCase(username) != null)
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupUserName"));

        if (SecUtils.isNullOrEmpty(hashAlg))
            hashAlg = "";
        else {
            if (!SecUtils.isHashAlgSupported(hashAlg))
                throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NotSupportedHashAlg"));
        }

        // For newly created user, we don't compare new pwd with old ones
        if (!isExternal) {
            mPwdPolicy.checkPassword(username, password, isPrivileged, hashAlg);
        }

        String algAndPwd;
        if (!hashAlg.equals(""))
            algAndPwd = SecUtils.genAlgAndHashedPwd(hashAlg, password);
        else
            algAndPwd = password;

        SecUser u = new SecUser(id, username, algAndPwd, isExternal, isService, "A");
        u.setCreatedTS(new Date());
        u.setModifiedTS(SecurityConsts.SEC_NULL_TS);
        u.setDeletedTS(SecurityConsts.SEC_NULL_TS);

        // Associate user with a jasssource
        if (!isExternal)
            u.setJassSourceId("68a76cfa-ba4e-44fa-9de3-77d415efbe7c");
        else
            u.setJassSourceId("3544adcb-9b5a-4f81-a347-8536d05c71ad");

        // Set user's primary group
        u.setPrimaryGroup("4f044b0b-adc7-464b-9ff5-f93590ec0792");

        // Initialize user-specific security properties
        u.setBadPwdCount((short) 0);
        u.setLogonCount(0L);
        u.setPrivileged(isPrivileged);
        u.setPwdNotExpiring(false); // use default policy
        u.setPwdFixed(false);
        u.setBadPwdTime(SecurityConsts.SEC_NULL_TS);
        u.setLastLogonTS(SecurityConsts.SEC_NULL_TS);
        u.setLockoutTS(SecurityConsts.SEC_NULL_TS);
        u.setPwdLastSetTS(new Date());
        mPwdPolicy.setPwdExpiryTime(u);

        storeUser(u);

        // Load again to get rid of lazy init
        u = findUserByIdNoCache(u.getId());

        return u;
    }


    public List<SecPwdHistory> getPasswordHistory(final String userid) {
        return execDbQuery(new IDbQueryWorkItem<SecPwdHistory>() {

            public List<SecPwdHistory> execute(Session session, Transaction tx) {
                List<SecPwdHistory> entries = null;
                entries = session
                        .createQuery("from SecPwdHistory h where h.id.userUuid = :uid " + "order by h.insertedTS ")
                        .setString("uid", userid).list();

                return entries;
            }
        });
    }


    public void addToPasswordHistory(final String userid, final String password) {
        execDbUpdate(new IDbUpdateWorkItem() {

            public void execute(Session session, Transaction tx) {
                SecPwdHistory ph = new SecPwdHistory(new SecPwdHistoryPK(password, userid));
                ph.setInsertedTS(new Date());
                session.saveOrUpdate(ph);
            }
        });
    }


    public void deletePwdHistory(final SecPwdHistory pwdHist) {
        if (pwdHist == null)
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullPwdHistRef"));

        execDbUpdate(new IDbUpdateWorkItem() {

            public void execute(Session session, Transaction tx) {
                session.delete(pwdHist);
            }
        });
    }


    public void clearPwdHistory(final String userid) {
        if (SecUtils.isNullOrEmpty(userid))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));

        execDbUpdate(new IDbUpdateWorkItem() {

            public void execute(Session session, Transaction tx) {
                session.createQuery("delete from SecPwdHistory h where h.id.userUuid = :uid ")
                        .setString("uid", userid).executeUpdate();
            }
        });
    }


    // Only self or those who have MANAGE_USERS permission can change pwd
    public void changeUserPassword(String username, String hashAlg, String password) {
        if (SecUtils.isNullOrEmpty(username))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));

        if (SecUtils.isNullOrEmpty(password))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPwd"));
        else {
            if (password.length() > getMaxPasswordLength()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                        i18n.getString("NitroSecurityService.PasswordTooLong"), getMaxPasswordLength()));
            }
        }

        SecUser u = findUserByNameIgnoreCase(username);
        if (u == null)
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));

        // Can't change password for external users
        if (u.isExternal())
            throw new SecurityException(i18n.getString("NitroSecurityService.NoChangePwdForExtUser"));

        if (SecUtils.isNullOrEmpty(hashAlg))
            hashAlg = "";
        else {
            if (!SecUtils.isHashAlgSupported(hashAlg))
                throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NotSupportedHashAlg"));
        }

        if (u.isPwdFixed())
            throw new SecurityException(i18n.getString("NitroSecurityService.NoChangePwdByUser"));

        mPwdPolicy.checkPassword(username, password, u.isPrivileged(), hashAlg);

        // Check secAdmin's change to others' pwd
        boolean canChange = false;
        // Self can change it's own pwd
        if (this.getCurrentPrincipal().getUsername().equals(username))
            canChange = true;
        else {
            // Make sure caller can change other's pwd
            if (checkResourceAccess("c11aa55c-cb7a-4e94-9069-02d17ee20161", 1))
                canChange = true;
        }
        if (!canChange)
            throw new SecurityException(i18n.getString("NitroSecurityService.NoPermToChangePwd"));

        String algAndPwd;
        if (!hashAlg.equals(""))
            algAndPwd = SecUtils.genAlgAndHashedPwd(hashAlg, password);
        else
            algAndPwd = password;

        String oldPwd = u.getPassword();

        if (oldPwd.equals(algAndPwd))
            throw new SecurityException(i18n.getString("NitroSecurityService.NoSamePwd"));

        if (getPwdHistSize() > 0)
            mPwdPolicy.checkPasswordHistory(u.getId(), algAndPwd, oldPwd, true);

        u.setPassword(algAndPwd);
        u.setModifiedTS(new Date());
        u.setPwdLastSetTS(new Date());
        // We also need reset pwdExpiry time
        mPwdPolicy.setPwdExpiryTime(u);

        if (u.getStatus().equals("S")
                || u.getStatus().equals("E")
                || u.getStatus().equals("C"))
            u.setStatus("A");

        // Do the actual pwd update in an elevated security context (as
        // service security)
        SecUtils.pushServiceSecurityContext();
        try {
            // fast store
            storeUserFast(u);
        } finally {
            SecUtils.releaseSecurityContext();
        }
    }


    // Check give password against the user's current setting to avoid
    // repetition, e.g., password
    // setting at first logon or the 'forgot' operation
    public void validateUserPassword(String username, String password) {
        if (SecUtils.isNullOrEmpty(username))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));

        if (SecUtils.isNullOrEmpty(password))
            return;

        SecUser u = findUserByName(username);
        if (u == null)
            throw new SecurityException(i18n.getString("NitroSecurityService.NoSuchUser"));

        // Get default hash algo, which could be ""
        String hashAlg = getDefHashAlg();

        mPwdPolicy.checkPassword(username, password, u.isPrivileged(), hashAlg);

        String algAndPwd;
        if (!hashAlg.equals(""))
            algAndPwd = SecUtils.genAlgAndHashedPwd(hashAlg, password);
        else
            algAndPwd = password;

        String oldPwd = u.getPassword();

        if (oldPwd.equals(algAndPwd))
            throw new SecurityException(i18n.getString("NitroSecurityService.NoSamePwd"));

        if (getPwdHistSize() > 0)
            mPwdPolicy.checkPasswordHistory(u.getId(), algAndPwd, oldPwd, false);
    }


    // Check give password against password policy (not against the user's
    // current setting), e.g., password setting whilst log on
    public void validatePassword(String password, boolean isPrivileged) {
        if (SecUtils.isNullOrEmpty(password))
            return;

        // Get default hash algo, which could be ""
        String hashAlg = getDefHashAlg();
        mPwdPolicy.checkPassword("", password, isPrivileged, hashAlg);
    }


    public boolean isChangingOwnPassword() {
        return sChangingOwnPwd.get();
    }


    // Caller needs know the old password of itself
    public void changeOwnPassword(String username, String oldPwd,
            String newPwd) {
        if (SecUtils.isNullOrEmpty(username))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));

        if (SecUtils.isNullOrEmpty(oldPwd))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyOldPwd"));

        if (SecUtils.isNullOrEmpty(newPwd))
            throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyNewPwd"));
        else {
            if (newPwd.length() > getMaxPasswordLength()) {
                throw new IllegalArgumentException(String.format(Locale.getDefault(),
                        i18n.getString("NitroSecurityService.PasswordTooLong"), getMaxPasswordLength()));
            }
        }

        // Login with user-passed credentials
        sChangingOwnPwd.set(true);
        try {
            SecUtils.acquireSecurityContext(username, oldPwd);
        } finally {
            sChangingOwnPwd.set(false);
        }

        try {
            String hashAlg = getDefHashAlg();
            changeUserPassword(username, hashAlg, newPwd);

            // Flush the user's authentication cache so the next logon uses
            // the new credentials
            SecUtils.flushUserAuthCache(username);
        } finally {
            SecUtils.releaseSecurityContext();
        }
    }


    //
    // Used for DataListener of User and Group data changes
    //
    public enum ChangeAction {
        ADDED, REMOVED, MODIFIED
    }


    public class SecDataChangeEvent {

        // Here we don't care about the sequence of the listeners, so just use
        // the Set interface
        private Set<ISecDataListener> listeners;

        public synchronized void addListener(ISecDataListener l) {
            if (listeners == null)
                listeners = new HashSet<ISecDataListener>(4);

            if (listeners.contains(l))
                return;

            listeners.add(l);
        }

        public synchronized void removeListener(ISecDataListener l) {
            if (listeners != null) {
                if (listeners.contains(l))
                    listeners.remove(l);

                return;
            }
        }

        public synchronized void fireDataAddedEvent(String id) {
            if (listeners == null)
                return;

            for (ISecDataListener l : listeners) {
                l.recordAdded(id);
            }
        }

        public synchronized void fireDataRemovedEvent(String id) {
            if (listeners == null)
                return;

            for (ISecDataListener l : listeners) {
                l.recordDeleted(id);
            }
        }

        public synchronized void fireDataChangedEvent(String id) {
            if (listeners == null)
                return;

            for (ISecDataListener l : listeners) {
                l.invalidate(id);
            }
        }
    }


    private SecDataChangeEvent evUserChanged = new SecDataChangeEvent();


    private SecDataChangeEvent evGroupChanged = new SecDataChangeEvent();


    private SecDataChangeEvent evRoleChanged = new SecDataChangeEvent();


    private SecDataChangeEvent evResChanged = new SecDataChangeEvent();


    private SecDataChangeEvent evObjChanged = new SecDataChangeEvent();


	/* Data Change Related */
	public void addDataChangeListerner(DataCategory dct, ISecDataListener listener){
		// Categories other than the five with event fields, such as ROLEACL and USERACL, fall
		// through every branch, so the listener is silently not registered.
		if(dct.equals(DataCategory.USER))
			evUserChanged.addListener(listener);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.addListener(listener);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.addListener(listener);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.addListener(listener);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.addListener(listener);
	}

	
	/**
	 * Removal follows the same mapping; an unmatched category, or a listener never added, leads to
	 * no call.
	 */
	public void removeDataChangeListerner(DataCategory dct, ISecDataListener listener){
		if(dct.equals(DataCategory.USER))
			evUserChanged.removeListener(listener);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.removeListener(listener);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.removeListener(listener);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.removeListener(listener);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.removeListener(listener);
	}

	
	/**
	 * Listeners only hear about a change when the code changing the data calls this. The matching
	 * event object is chosen by category, and unmatched categories fire nothing.
	 */
	public void notifyDataAdded(DataCategory dct, String id){
		if(dct.equals(DataCategory.USER))
			evUserChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.fireDataAddedEvent(id);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.fireDataAddedEvent(id);
	}

	
	/**
	 * Same category mapping as notifyDataAdded, firing the removed event.
	 */
	public void notifyDataRemoved(DataCategory dct, String id){
		if(dct.equals(DataCategory.USER))
			evUserChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.fireDataRemovedEvent(id);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.fireDataRemovedEvent(id);
	}

	
	/**
	 * Same category mapping as notifyDataAdded, firing the changed event.
	 */
	public void notifyDataModified(DataCategory dct, String id){
		if(dct.equals(DataCategory.USER))
			evUserChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.GROUP))
			evGroupChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.ROLE))
			evRoleChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.OBJECT))
			evObjChanged.fireDataChangedEvent(id);
		else if(dct.equals(DataCategory.RESOURCE))
			evResChanged.fireDataChangedEvent(id);
	}

	
	/**
	 * Group creation is checked against the same resource id as user management, but it reports
	 * the NoPermToManageGroups message key.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageGroups")
	public com.raldaro.nitro.service.security.auth.SecGroup createGroup(java.lang.String groupId, java.lang.String description, java.lang.String name, boolean enabled) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_createGroup5946023712923846195.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         createGroup_5946023712923846195 _invocation = new createGroup_5946023712923846195(_info, _interceptors);
	         _invocation.arg0 = groupId;
	         _invocation.arg1 = description;
	         _invocation.arg2 = name;
	         _invocation.arg3 = enabled;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         // The result of the chain is cast to SecGroup. A null result passes the cast and is
	         // returned as is.
	         return (SecGroup) _invocation.invokeNext();
	      } else {
	         return com$quest$nitro$service$security$core$NitroSecurityService$createGroup$aop(groupId,description,name,enabled);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	 }
	}

	
	/**
	 * Both groups must be non-null. Only their ids are used, so they need not be freshly loaded.
	 */
	public SecGroupNesting createGroupNesting(SecGroup childGroup, SecGroup parentGroup){
		if(childGroup == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullChildGroup"));

		if(parentGroup == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullParentGroup"));
		
		// The lookup takes (child, parent) while the SecGroupNesting constructor below takes
		// (parent, child). Keep both orders as they are when editing either call.
		if(this.findGroupNestingById(childGroup.getId(), parentGroup.getId()) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupNesting"));
		
		SecGroupNesting gn = new SecGroupNesting(parentGroup.getId(), childGroup.getId());
		this.storeGroupNesting(gn);
		return gn;
	}


	/**
	 * Role creation reports the NoPermToManageRoles message key. Otherwise its dispatch is the
	 * same as createGroup.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageRoles")
	public com.raldaro.nitro.service.security.auth.SecRole createRole(java.lang.String roleId, java.lang.String description, java.lang.String name, boolean enabled) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_createRole7187947474444675012.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         createRole_7187947474444675012 _invocation = new createRole_7187947474444675012(_info, _interceptors);
	         _invocation.arg0 = roleId;
	         _invocation.arg1 = description;
	         _invocation.arg2 = name;
	         _invocation.arg3 = enabled;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         // The result of the chain is cast to SecRole. A null result passes the cast
	         // unchanged.
	         return (SecRole) _invocation.invokeNext();
	      } else {
	         return com$quest$nitro$service$security$core$NitroSecurityService$createRole$aop(roleId,description,name,enabled);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	 }
	}

	
	/* Permission Related */
	public void setResAceByNames(String resName, String roleName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceByName(resName);
		SecRole role = this.findRoleByName(roleName);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));
		
		// Bit 32 on the target resource is required to change its entries; a failure raises
		// SecurityException rather than IllegalArgumentException.
		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecPermissionPK pk = new SecPermissionPK(role, res);
		
		// Only the low seven bits of the mask are stored; for example 200 & 127 = 72 and -1 & 127
		// = 127. The allow or deny flag is persisted as the string "T" or "F".
		SecPermission sp = new SecPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeResPermission(sp);
	}

	
	/**
	 * Same as setResAceByNames, but the resource and role are looked up by id.
	 */
	public void setResAceByIds(String resId, String roleId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));

		if(SecUtils.isNullOrEmpty(roleId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceById(resId);
		SecRole role = this.findRoleById(roleId);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));

		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecPermissionPK pk = new SecPermissionPK(role, res);
		
		SecPermission sp = new SecPermission(pk, permDesc, 
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeResPermission(sp);
	}

	
	/**
	 * Sets a role's entry on an object, with the same validation order. The permission check here
	 * is against the object, via checkObjectAccess.
	 */
	public void setObjAceByNames(String objName, String roleName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectByName(objName);
		SecRole role = this.findRoleByName(roleName);
		
		if(obj == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
		
		// Bit 32 is checked on the object id, not on any resource.
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecObjectPermissionPK pk = new SecObjectPermissionPK(role, obj);
		
		// As with resource entries, the mask is cut to its low seven bits and the flag is stored
		// as "T" or "F".
		SecObjectPermission sp = new SecObjectPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeObjPermission(sp);
	}


	/**
	 * Id-based variant of setObjAceByNames, with identical checks and storage.
	 */
	public void setObjAceByIds(String objId, String roleId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));

		if(SecUtils.isNullOrEmpty(roleId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectById(objId);
		SecRole role = this.findRoleById(roleId);
		
		if(obj == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
				
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecObjectPermissionPK pk = new SecObjectPermissionPK(role, obj);
		
		SecObjectPermission sp = new SecObjectPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeObjPermission(sp);
	}


	/**
	 * Grants to a single user instead of a role. The user is found by name, and the entry is
	 * stored through storeUserResPermission.
	 */
	public void setUserResAceByNames(String resName, String userName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

		if(SecUtils.isNullOrEmpty(userName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceByName(resName);
		SecUser user = this.findUserByName(userName);
		
		if(res == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));
		
		// Even for user entries, the caller must hold bit 32 on the resource itself.
		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserResPermissionPK pk = new SecUserResPermissionPK(user, res);
		
		// Masking and the "T"/"F" encoding match the role-based setters, so both kinds of entry
		// hold values from 0 to 127.
		SecUserResPermission sp = new SecUserResPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserResPermission(sp);
	}

	
	/**
	 * Id-based variant of setUserResAceByNames.
	 */
	public void setUserResAceByIds(String resId, String userId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(resId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));

		if(SecUtils.isNullOrEmpty(userId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecResource res = this.findResourceById(resId);
		SecUser user = this.findUserById(userId);
		
		if(res == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));

		if(!checkResourceAccess(res.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserResPermissionPK pk = new SecUserResPermissionPK(user, res);
		
		SecUserResPermission sp = new SecUserResPermission(pk, permDesc, 
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserResPermission(sp);
	}

	
	/**
	 * Per-user entry on an object, looked up by name. Access is checked on the object with bit 32.
	 */
	public void setUserObjAceByNames(String objName, String userName, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

		if(SecUtils.isNullOrEmpty(userName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectByName(objName);
		SecUser user = this.findUserByName(userName);
		
		if(obj == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
		
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user, obj);
		
		SecUserObjPermission sp = new SecUserObjPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserObjPermission(sp);
	}

	
	/**
	 * Id-based variant of setUserObjAceByNames.
	 */
	public void setUserObjAceByIds(String objId, String userId, int accessMask, boolean accessType, String permDesc){
		
		if(SecUtils.isNullOrEmpty(objId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));

		if(SecUtils.isNullOrEmpty(userId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
		
		if(SecUtils.isNullOrEmpty(permDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyPermDesc"));
		
		SecObject obj = this.findObjectById(objId);
		SecUser user = this.findUserById(userId);
		
		if(obj == null || user == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
				
		if(!checkObjectAccess(obj.getId(),32))
			throw  new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
		
		SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user, obj);
		
		SecUserObjPermission sp = new SecUserObjPermission(pk, permDesc,
				Integer.valueOf(accessMask & 127), accessType ? "T" : "F");
		
		this.storeUserObjPermission(sp);
	}

	
	
	/**
	 * Reads a role's entry on a resource. Unlike the setters, no bit 32 check is made before
	 * reading. An unknown resource or role raises IllegalArgumentException, while a missing entry
	 * returns whatever findPermissionByPK gives.
	 */
	public SecPermission getResAceByNames(String resName, String roleName){
		
		if(SecUtils.isNullOrEmpty(resName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		SecResource res = this.findResourceByName(resName);
		SecRole role = this.findRoleByName(roleName);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));
		
		// The key is built from the loaded role and resource, not the raw names, so it matches the
		// key used by the setters.
		SecPermissionPK pk = new SecPermissionPK(role, res);
		SecPermission sp = null;
		
		sp = this.findPermissionByPK(pk);
		
		return sp;
	}

	
	/**
	 * Id-based variant of getResAceByNames, with the same checks.
	 */
	public SecPermission getResAceByIds(String resId, String roleId){
		
		if(SecUtils.isNullOrEmpty(resId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));

		if(SecUtils.isNullOrEmpty(roleId))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
		
		SecResource res = this.findResourceById(resId);
		SecRole role = this.findRoleById(roleId);
		
		if(res == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrRole"));
		
		SecPermissionPK pk = new SecPermissionPK(role, res);
		SecPermission sp = null;
		
		sp = this.findPermissionByPK(pk);
		
		return sp;
	}

	
	/**
	 * Reads a role's entry on an object. Unknown object or role names raise
	 * IllegalArgumentException before the key lookup.
	 */
	public SecObjectPermission getObjAceByNames(String objName, String roleName){
		
		if(SecUtils.isNullOrEmpty(objName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));

		if(SecUtils.isNullOrEmpty(roleName))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		
		SecObject obj = this.findObjectByName(objName);
		SecRole role = this.findRoleByName(roleName);
		
		if(obj == null || role == null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
		
		SecObjectPermissionPK pk = new SecObjectPermissionPK(role, obj);
		SecObjectPermission sp = null;
		
		sp = this.findObjectPermissionByPK(pk);
		
		return sp;
	}



   /**
    * The object and the role must both exist; otherwise IllegalArgumentException is thrown. When
    * both exist but no entry is found, the method returns null.
    */
   public SecObjectPermission getObjAceByIds(String objId,String roleId)
   {
      if (SecUtils.isNullOrEmpty(objId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));
      if (SecUtils.isNullOrEmpty(roleId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleId"));
      SecObject obj = findObjectById(objId);
      SecRole role = findRoleById(roleId);
      if (obj == null || role == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrRole"));
      SecObjectPermissionPK pk = new SecObjectPermissionPK(role,obj);
      SecObjectPermission sp = null;
      sp = findObjectPermissionByPK(pk);
      return sp;
   }


   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param resName - resource name.
    * @param userName - user logon name.
    * @return - SecUserResPermission object or null if not found.
    */
   public SecUserResPermission getUserResAceByNames(String resName,String userName)
   {
      if (SecUtils.isNullOrEmpty(resName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResName"));
      if (SecUtils.isNullOrEmpty(userName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
      SecResource res = findResourceByName(resName);
      SecUser user = findUserByName(userName);
      if (res == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));
      SecUserResPermissionPK pk = new SecUserResPermissionPK(user,res);
      SecUserResPermission sp = null;
      sp = findUserResPermissionByPK(pk);
      return sp;
   }



   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param resId - resource Id.
    * @param userId - user Id.
    * @return - SecUserResPermission object or null if not found.
    */
   public SecUserResPermission getUserResAceByIds(String resId,String userId)
   {
      if (SecUtils.isNullOrEmpty(resId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));
      if (SecUtils.isNullOrEmpty(userId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
      SecResource res = findResourceById(resId);
      SecUser user = findUserById(userId);
      if (res == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchResOrUser"));
      SecUserResPermissionPK pk = new SecUserResPermissionPK(user,res);
      SecUserResPermission sp = null;
      sp = findUserResPermissionByPK(pk);
      return sp;
   }



   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param objName - object name.
    * @param userName - user logon name.
    * @return - SecUserObjPermission object or null if not found.
    */
   public SecUserObjPermission getUserObjAceByNames(String objName,String userName)
   {
      if (SecUtils.isNullOrEmpty(objName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjName"));
      if (SecUtils.isNullOrEmpty(userName))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
      SecObject obj = findObjectByName(objName);
      SecUser user = findUserByName(userName);
      if (obj == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
      SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user,obj);
      SecUserObjPermission sp = null;
      sp = findUserObjPermissionByPK(pk);
      return sp;
   }



   /**
    * Returns access control entry object matching the parameters.
    * 
    * @param objId - object Id.
    * @param userId - user Id.
    * @return - SecUserObjPermission object or null if not found.
    */
   public SecUserObjPermission getUserObjAceByIds(String objId,String userId)
   {
      if (SecUtils.isNullOrEmpty(objId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));
      if (SecUtils.isNullOrEmpty(userId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
      SecObject obj = findObjectById(objId);
      SecUser user = findUserById(userId);
      if (obj == null || user == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObjOrUser"));
      SecUserObjPermissionPK pk = new SecUserObjPermissionPK(user,obj);
      SecUserObjPermission sp = null;
      sp = findUserObjPermissionByPK(pk);
      return sp;
   }



   /**
    * Makes the current user the owner of the object.
    * 
    * @param objId - object Id.
    * @throws Exception - on some runtime problems.
    */
   public void setObjectOwner(String objId) throws Exception
   {
      if (SecUtils.isNullOrEmpty(objId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyObjId"));
      SecObject obj = findObjectById(objId);
      if (obj == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));
      SecUser u = obj.getOwnerUuid();
      SecUser newowner = getCurrentPrincipal();
      // If the current user already owns the object, the method returns before the access check,
      // so no right is needed in that case.
      if (u.equals(newowner)) // already owner
         return;
      boolean canAccess = false;
      // The ownership change needs this access mask on the object. The object row is then
      // rewritten through storeObject.
      canAccess = checkObjectAccess(objId,32);
      if (!canAccess)            
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      obj.setOwnerUuid(newowner);
      storeObject(obj);
   }


   
   
   /**
    * Delete access control object and all its access control entries.
    * 
    * @param secObj - object to delete.
    */
   public void deleteObject(final SecObject secObj)
   {
      if (secObj == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullObjRef"));
      boolean canAccess = false;
      // Either of the two masks is enough to allow the delete.
      canAccess = checkObjectAccess(secObj.getId(),2)
                  || checkObjectAccess(secObj.getId(),8);
      if (!canAccess)            
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermToDelObj"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // The user and role entries for the object are removed before the object row. Deleting
            // the object first would leave rows that still point at it.
            session.createQuery("delete from SecUserObjPermission uop where uop.id.objUuid.Id = :objId")
                   .setString("objId",secObj.getId())
                   .executeUpdate();
            session.createQuery("delete from SecObjectPermission p where p.id.objUuid.Id = :objId")
                   .setString("objId",secObj.getId())
                   .executeUpdate();
            session.delete(secObj);
         }
      });
      // The cache is invalidated only after execDbUpdate returns. If the work item throws, this
      // line is not reached and the cache keeps the old entry.
      invalidateCache(DataCategory.OBJECT,secObj.getId(),true);
   }

   
   
   public void deleteResource(final SecResource secRes)
   {
      if (secRes == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullResRef"));
      boolean canAccess = false;
      // Either of the two masks on the resource is enough to allow the delete.
      canAccess = checkResourceAccess(secRes.getId(),32)
                  || checkResourceAccess(secRes.getId(),8);
      if (!canAccess)            
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermToDelRes"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // If it is object type then we need to delete related objects elements
            if (secRes.getResTypeId().intValue() == 210)
            {
               session.createQuery("delete from SecObject o where o.ObjTypeUuid = :resId")
                      .setString("resId",secRes.getId())
                      .executeUpdate();
               // The object type is looked up by the resource id, so the two rows are keyed by the
               // same value.
               SecObjectType objType = findObjectTypeById(secRes.getId()); 
               if (objType != null)
                  session.delete(objType);
            }
            // Remove user and role permissions on the resource before the resource itself
            session.createQuery("delete from SecUserResPermission urp where urp.Id.ResUuid.Id = :resId")
                   .setString("resId",secRes.getId())
                   .executeUpdate();
            session.createQuery("delete from SecPermission p where p.Id.ResUuid.Id = :resId")
                   .setString("resId",secRes.getId())
                   .executeUpdate();
            session.delete(secRes);
         }
      });
      invalidateCache(DataCategory.RESOURCE,secRes.getId(),true);
   }

   
   
   /**
    * Delete user and its dependent entries.
    * 
    * @param secUser - user object to delete.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1, 
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$deleteUser$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Collect the dependent rows of the user
            List<SecUserObjPermission> userObjPerms = session.createQuery("select uop from SecUserObjPermission uop where uop.id.userUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            List<SecUserResPermission> userResPerms = session.createQuery("select urp from SecUserResPermission urp where urp.Id.UserUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            List<?> userSecCreds = session.createQuery("select sc from SecUsersSecondaryCredential sc where sc.UserUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            List<?> userGroups = session.createQuery("select ug from SecUserGroup ug where ug.Id.userUuid.Id = :userid")
                         .setString("userid",secUser.getId())
                         .list();
            // Delete the dependent rows first
            if (userObjPerms != null && userObjPerms.size() > 0)
            {
               for (SecUserObjPermission uop : userObjPerms)
               {
                  session.delete(uop);
               }   
            }
            if (userResPerms != null && userResPerms.size() > 0)
            {            
                for (SecUserResPermission urp : userResPerms)
                {
                   session.delete(urp);
                }   
            }
            if (userSecCreds != null && userSecCreds.size() > 0)
            {
               for (Object sc : userSecCreds)
               {
                  session.delete(sc);
               }   
            }
            if (userGroups != null && userGroups.size() > 0)
            {
               for (Object ug : userGroups)
               {
                  session.delete(ug);
               }   
            }
            // Delete user itself: the rows loaded above bring the user into this session, so
            // the session's copy is the one deleted
            session.delete(session.get(SecUser.class,secUser.getId()));
         }
      });
      // A null id is passed here, unlike the other deletes, which pass the id of the deleted row.
      invalidateCache(DataCategory.USER,null,true);
   }

   

   /**
    * Disable the user.
    * 
    * @param secUser - user object to disable.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$disableUser$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // First get copy of user to disable
            SecUser u = (SecUser)session.createQuery("select u from SecUser u where u.id = :userid")
                         .setString("userid",secUser.getId())
                         .uniqueResult();
            if (u == null)
               throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
            u.setStatus("D");
            session.saveOrUpdate(u);
         }
      });
   }



   /**
    * Ask a user to change password at next logon.
    * 
    * @param secUser - user object to set this property.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$askUserToChangePwdAtNextLogon$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // First get copy of user to update
            SecUser u = (SecUser)session.createQuery("select u from SecUser u where u.id = :userid")
                         .setString("userid",secUser.getId())
                         .uniqueResult();
            if (u == null)
               throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
            // This method writes the same status as unlockUser.
            u.setStatus("A");
            session.saveOrUpdate(u);
         }
      });
   }



   /**
    * Locks out the user and records the lockout time.
    * 
    * @param secUser - user object to lock out.
    */
   public void lockoutUser(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Unlike the methods around it, this one changes the caller's instance directly and
            // saves it, with no reload. It also carries no @ResourcePermissions annotation.
            secUser.setStatus("L");
            secUser.setLockoutTS(new Date());
            session.saveOrUpdate(secUser);
         }
      });
   }



   /**
    * Unlock previously locked out user.
    * 
    * @param secUser - user object to unlock.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$unlockUser$aop(final SecUser secUser)
   {
      if (secUser == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullUserRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // First get copy of user to unlock
            SecUser u = (SecUser)session.createQuery("select u from SecUser u where u.id = :userid")
                         .setString("userid",secUser.getId())
                         .uniqueResult();
            if (u == null)
               throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
            u.setStatus("A");
            session.saveOrUpdate(u);
         }
      });
   }



   /**
    * This method will unlock user identified by username specified.
    * 
    * @param username - user name. 
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1, 
                        errMsg = "NitroSecurityService.NoPermToManageUsers")
   public void com$quest$nitro$service$security$core$NitroSecurityService$unlockUserByName$aop(String username)
   {
      if (SecUtils.isNullOrEmpty(username))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserName"));
      // The name lookup ignores case. Its result is passed straight to unlockUser, which throws
      // IllegalArgumentException when the lookup returns null.
      SecUser secUser = findUserByNameIgnoreCase(username,false,false);
      unlockUser(secUser);
   }




   /**
    * Delete group.
    * 
    * @param secGroup - group to delete.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageGroups")
   public void com$quest$nitro$service$security$core$NitroSecurityService$deleteGroup$aop(final SecGroup secGroup)
   {
      if (secGroup == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullGroupRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // Group memberships and nesting entries are removed before the group row itself.
            session.createQuery("delete from SecUserGroup g where g.Id.groupUuid.Id = :groupId")
                   .setString("groupId",secGroup.getId())
                   .executeUpdate();
            // Remove the nesting entries of the group
            List<SecGroupNesting> groupNesting = session.createQuery("select gn from SecGroupNesting gn where gn.id.groupUuid = :groupId")
                         .setString("groupId",secGroup.getId())
                         .list();
            // Only a null list is guarded here; an empty list simply makes the loop do nothing.
            if (groupNesting != null)
            {
               for (SecGroupNesting g : groupNesting)
               {
                  session.delete(g);   
               }
            }
            session.delete(secGroup);
         }
      });
      invalidateCache(DataCategory.GROUP,secGroup.getId(),true);
   }



   /**
    * Delete specified group nesting instance.
    * 
    * @param secGroupNesting - group nesting instance to delete.
    */
   public void deleteGroupNesting(final SecGroupNesting secGroupNesting)
   {
      if (secGroupNesting == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullGroupNestingRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            session.delete(secGroupNesting);
         }
      });
   }


   
   /**
    * Delete role.
    * 
    * @param secRole - role to delete.
    */
   @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161",
                        actionMask = 1,
                        errMsg = "NitroSecurityService.NoPermToManageRoles")
   public void com$quest$nitro$service$security$core$NitroSecurityService$deleteRole$aop(final SecRole secRole)
   {
      if (secRole == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullRoleRef"));
      execDbUpdate(new IDbUpdateWorkItem()
      {
         public void execute(Session session,Transaction tx)
         {
            // The resource and object permissions granted to the role are removed before the role;
            // its user and group links go with the role's own sets when it is deleted.
            session.createQuery("delete from SecPermission p where p.Id.RoleUuid.id = :roleId")
                   .setString("roleId",secRole.getId())
                   .executeUpdate();
            session.createQuery("delete from SecObjectPermission p where p.id.roleUuid.id = :roleId")
                   .setString("roleId",secRole.getId())
                   .executeUpdate();
            session.delete(secRole);
         }
      });
      invalidateCache(DataCategory.ROLE,secRole.getId(),true);
   }



   /**
    * Store resource permission in persistent memory.
    * 
    * @param perm - object to set or update in persistent memory.
    */
   public void storeResPermission(final SecPermission perm)
   {
      // The check uses the resource named by the permission's key, so perm and its id must not be
      // null; a null there throws NullPointerException before the check runs.
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      // Role ACL caching is keyed by the resource id, and object permissions use the same category
      // keyed by the object id.
      invalidateCache(DataCategory.ROLEACL,perm.getId().getResUuid().getId(),true);
   }


   
   /**
    * Delete resource ACE.
    * 
    * @param perm - object to delete from persistent memory.
    */
   public void deleteResPermission(final SecPermission perm)
   {
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.ROLEACL,perm.getId().getResUuid().getId(),true);
   }



   /**
    * Store user resource permission in persistent memory. Fails if the current user
    * does not hold the required right on the resource.
    * 
    * @param perm - object to set or update in persistent memory.
    */
   public void storeUserResPermission(final SecUserResPermission perm)
   {
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getResUuid().getId(),true);
   }


   
   /**
    * Delete user resource ACE.
    * 
    * @param perm - object to delete from persistent memory.
    */
   public void deleteUserResPermission(final SecUserResPermission perm)
   {
      if (!checkResourceAccess(perm.getId().getResUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getResUuid().getId(),true);
   }



   /**
    * Store object permission in persistent memory. Fails if the current user
    * does not hold the required right on the object.
    * 
    * @param perm - access control object to set or update in persistent memory.
    */
   public void storeObjPermission(final SecObjectPermission perm)
   {
      // The right is checked on the object the permission refers to, not on any resource.
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      invalidateCache(DataCategory.ROLEACL,perm.getId().getObjUuid().getId(),true);
   }



   /**
    * Delete security object ACE.
    * 
    * @param perm - perm object to delete from persistent memory.
    */
   public void deleteObjPermission(final SecObjectPermission perm)
   {
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.ROLEACL,perm.getId().getObjUuid().getId(),true);
   }



   /**
    * Store user object permission in persistent memory. Fails if the current user
    * does not hold the required right on the object.
    * 
    * @param perm - access control object to set or update in persistent memory.
    */
   public void storeUserObjPermission(final SecUserObjPermission perm)
   {
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.saveOrUpdate(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getObjUuid().getId(),true);
   }



   /**
    * Delete user object ACE.
    * 
    * @param perm - perm object to delete from persistent memory.
    */
   public void deleteUserObjPermission(final SecUserObjPermission perm)
   {
      if (!checkObjectAccess(perm.getId().getObjUuid().getId(),32))
         throw new SecurityException(i18n.getString("NitroSecurityService.NoPermForUser"));
      execDbUpdate(new IDbUpdateWorkItem(){
         public void execute(Session session,Transaction tx)
         {
            session.delete(perm);
      }});
      invalidateCache(DataCategory.USERACL,perm.getId().getObjUuid().getId(),true);
   }



   /**
    * Returns a fresh, uncached copy of the given security object for update.
    * 
    * @param obj - security object to prepare for updating.
    * @return - copy of the object loaded without the cache.
    */
   @SuppressWarnings("unchecked")
   public <T> T forUpdate(T obj)
   {
      T result = null;
      if (obj instanceof SecUser)
      {
         SecUser usr = (SecUser)obj;
         result = (T)findUserByIdNoCache(usr.getId());
      }
      else if (obj instanceof SecGroup)
      {
         SecGroup grp = (SecGroup)obj;
         result = (T)findGroupByIdNoCache(grp.getId());
      }
      else if (obj instanceof SecRole)
      {
         SecRole role = (SecRole)obj;
         result = (T)findRoleByIdNoCache(role.getId());
      }
      else if (obj instanceof SecObject)
      {
         SecObject so = (SecObject)obj;
         result = (T)findObjectByIdNoCache(so.getId());
      }
      else if (obj instanceof SecResource)
      {
         SecResource res = (SecResource)obj;
         result = (T)findResourceByIdNoCache(res.getId());
      }
      else if (obj instanceof SecObjectPermission)
      {
         SecObjectPermission perm = (SecObjectPermission)obj;
         result = (T)findObjectPermissionByPKNoCache(perm.getId());
      }
      else if (obj instanceof SecUserObjPermission)
      {
         SecUserObjPermission perm = (SecUserObjPermission)obj;
         result = (T)findUserObjPermissionByPKNoCache(perm.getId());
      }
      else if (obj instanceof SecPermission)
      {
         SecPermission perm = (SecPermission)obj;
         result = (T)findPermissionByPKNoCache(perm.getId());
      }
      else if (obj instanceof SecUserResPermission)
      {
         SecUserResPermission perm = (SecUserResPermission)obj;
         result = (T)findUserResPermissionByPKNoCache(perm.getId());
      }
      else
      {
         throw new SecurityException("Unknown security artifact type: " + obj.getClass().getName());
      }
      return result;
   }

   
   
   /**
    * Returns the roles of the current subject, taken from the members of its "Roles" group principal.
    * 
    * @return - set of SecRole objects (could be empty but not null) from the current active subject of this thread.
    * @exception SecurityException - if there is no active subject.
    */
   public Set<SecRole> getCurrentRoles()
   {
      // A new set is built on every call and holds only the SecRole members of the group named
      // "Roles". If no such group exists, the result is an empty set.
      Set<SecRole> roleSet = new HashSet<SecRole>(4);
      Subject sub = SecUtils.getSecurityIntegrationAdapter().getSubject();
      if (sub == null)
         throw new SecurityException(i18n.getString("NitroSecurityService.NoActiveSubject"));
      Set<Group> grps = sub.getPrincipals(Group.class);        
      Group roles = null;
      for(Group g:grps)
      {
        // If several groups are named "Roles", the last one seen wins.
        if (g.getName().equals("Roles"))
           roles = g;  
      }
      if (roles != null)
      {
         Enumeration e = roles.members();
         Object o;
         while (e.hasMoreElements())
         {
            o = e.nextElement();
            if (o instanceof SecRole)
               roleSet.add((SecRole)o);
         }
      }
      return roleSet;
   }



   /**
    * Gets current subject's active user.
    * 
    * @return
    *    SecUser principal of the current subject, or null if no such is present. 
    * @exception SecurityException - if there is no active subject.
    * @see #getCurrentRoles()
    */
   public SecUser getCurrentPrincipal()
   {
     Subject sub = SecUtils.getSecurityIntegrationAdapter().getSubject();
     if (sub == null)
         throw new SecurityException(i18n.getString("NitroSecurityService.NoActiveSubject"));     
     Set<SecUser> principals = sub.getPrincipals(SecUser.class);
     SecUser user = null;
     // Only the first SecUser principal is used. Set iteration order decides which one that is
     // when the subject holds more than one.
     for(SecUser u:principals)
     {
        if (user == null)
        {
           user = u; // take the first user principal
           break;
        }
     }
     return user;
   }



   /**
    * Check whether user can perform action on resource represented by given action to check.
    * 
    * @param resId - resource Id to check permission for.
    * @param actions - actions to check, e.g. "read,write,control".
    * @return
    *    true if any permission granted to the current user's roles implies the requested actions.
    */
   public boolean checkResourceAccess(String resId,String actions)
   {
      if (SecUtils.isNullOrEmpty(resId))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyResId"));
      if (findResourceById(resId) == null)
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchRes"));
      if (SecUtils.isNullOrEmpty(actions))
         throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyActions"));
      Set<SecRole> roles = getCurrentRoles();
      SecRole secAdminRole = findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d");
      
      // The role with this fixed id passes every check, whatever resource or action string is
      // asked for. It is tested before the per-resource permissions are loaded, so those are never
      // read for that role.
      if (roles.contains(secAdminRole))
         return true; // this role is granted every action
      SecRole secSuperAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
      // The second fixed role id only bypasses the check when the action string is exactly
      // "control". A combined string such as "read,control" does not match and falls through to
      // the normal permission walk.
      if (actions.equals("control") && roles.contains(secSuperAdminRole))
         return true; // this role is granted "control" on every resource
      // A null list from getResPermissions is treated as no grant, so the call is denied rather
      // than failing; an empty list reaches the same result through the loop below.
      List<NitroResourcePermission> resPerms = getResPermissions(roles,resId);
      if (resPerms == null)
         return false;
      boolean canAccess = false;
      // The requested permission is named "rid:" plus the resource id, so any stored permission
      // must use the same prefix for implies() to match.
      NitroResourcePermission perm = new NitroResourcePermission("rid:" + resId, actions);
      for(NitroResourcePermission p:resPerms)
      {
         if (p.implies(perm))
         {
            canAccess = true;
            break;
         }
      }
      if (!canAccess)            
      {
         return false;
      }
      return true;
   }



   /**
    * Check whether user can perform action on resource represented by given mask to check.
    * 
    * @param resId - resource Id to check permission for.
    * @param accessMask - mask for actions.
    * @return
    *    true if any permission granted to the current user's roles implies the requested actions.
    * @see SecUtils
    */
   public boolean checkResourceAccess(String resId,int accessMask)
   {
      // The mask is turned into an action string by SecUtils.maskToActions, so every mask-based
      // check goes through the string overload above. A mask that maps to an empty string is
      // rejected there with IllegalArgumentException, not denied.
      boolean canAccess = checkResourceAccess(resId,SecUtils.maskToActions(accessMask));
      return canAccess;
   }


    /**
     * {@inheritDoc}
     */
    public boolean checkResAccessForUser(String userId, String resId, int accessMask)
    {
	// Delegates to the string form, so the argument checks and rules of that method apply to the
	// converted mask.
	boolean canAccess = checkResAccessForUser(userId, resId,
		SecUtils.maskToActions(accessMask));
	return canAccess;
    }


    /**
     * {@inheritDoc}
     */
    public boolean checkResAccessForUser(String userId, String resId, String actions)
    {
	if (SecUtils.isNullOrEmpty(resId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyResId"));
	if (findResourceById(resId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchRes"));
	SecUser user = null;
	if (SecUtils.isNullOrEmpty(userId))
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
	else if ((user = findUserById(userId)) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
	
	if (SecUtils.isNullOrEmpty(actions))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyActions"));
	// Copied into a HashSet so the contains checks below do not depend on the returned collection
	// type.
	Set<SecRole> roles = new HashSet<SecRole>( getAllRolesForUser(user.getUsername()) );
	// Membership in this fixed role returns true before any permission lookup, so it overrides
	// every explicit resource permission.
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return true; // SysAdmin role is always allowed
	List<NitroResourcePermission> allPerms = getResPermissionsById(resId);
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
	// With no permissions defined on the resource, every action is allowed except those carrying
	// bit 0x20, which only SecurityAdmin members get.
	if (allPerms.size() == 0) // default permission mask is accessible.
	{
	    // Only SecurityAdmin role members can access SecurityMgt
	    int accessMask = SecUtils.actionsToMask(actions);
	    if (( accessMask & 0x20) == 0)
		return true;
	    else
		return (roles.contains(secAdminRole));
	}
	// SecurityAdmin role is always allowed to "control"
	if (actions.equals("control") && roles.contains(secAdminRole))
	    return true;
	
	// A null result and a list with no implying entry both deny access.
	List<NitroResourcePermission> resPerms = getResPermissions(roles, resId);
	if (resPerms == null)
	    return false;
	
	boolean canAccess = false;
	// The requested permission is named "rid:" plus the id, so only granted permissions built with
	// the same prefix can imply it.
	NitroResourcePermission perm = new NitroResourcePermission("rid:" + resId, actions);
	for (NitroResourcePermission p : resPerms)
	{
	    if (p.implies(perm))
	    {
		canAccess = true;
		break;
	    }
	}
	return canAccess;
    }




    /**
     * {@inheritDoc}
     */
    public boolean checkObjectAccess(String objId, String actions)
    {
	if (SecUtils.isNullOrEmpty(objId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyObjId"));
	if (findObjectById(objId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));

	if (SecUtils.isNullOrEmpty(actions))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyActions"));
	// Uses the roles of the calling principal, not of a named user.
	Set<SecRole> roles = getCurrentRoles();
	
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return true; // SysAdmin role is always allowed
	
	List<NitroResourcePermission> allPerms = getObjPermissionsById(objId);
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
	// get target object owner to match users objects
	SecUser usr = getCurrentPrincipal();
	SecObject obj = findObjectById(objId);
	// With no permissions defined on the object, every action is allowed except those with bit
	// 0x20, which need the owner or a SecurityAdmin member.
	if (allPerms.size() == 0) // default object permission mask is accessible.
	{
	    // Only SecurityAdmin role members or object owner can access SecurityMgt
	    int accessMask = SecUtils.actionsToMask(actions);
	    if (( accessMask & 0x20) == 0)
		return true;
	    else
		return (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole));
	}

	// SecurityAdmin role and object owner allowed to "control"
	if (actions.equals("control")
		&& (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole)))
	    return true;

	List<NitroResourcePermission> objPerms = getObjPermissions(roles, objId);
	if (objPerms == null)
	    return false;

	boolean canAccess = false;
	// Object permissions use the "oid:" prefix, kept apart from resource permissions that use
	// "rid:".
	NitroResourcePermission perm = new NitroResourcePermission(
		"oid:" + objId, actions);
	for (NitroResourcePermission p : objPerms)
	{
	    if (p.implies(perm))
	    {
		canAccess = true;
		break;
	    }
	}
	return canAccess;
    }

 
    // SysAdmin gets full access. Without explicit permissions, the owner and
    // SecurityAdmins get full access and others all but security management.
    /**
     * {@inheritDoc}
     */
    public int getObjectAccessMask(String objId, int accessMask)
    {
	if (SecUtils.isNullOrEmpty(objId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyObjId"));
	if (findObjectById(objId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));
	
	Set<SecRole> roles = getCurrentRoles();
	// 127 is all seven mask bits set; the SysAdmin role receives every action.
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return 127; // SysAdmin role is always allowed
	
	List<NitroResourcePermission> allPerms = getObjPermissionsById(objId);
	
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");

	// get target object owner to match users objects
	SecUser usr = getCurrentPrincipal();
	SecObject obj = findObjectById(objId);
	
	if (allPerms.size() == 0) // default object permission mask is accessible.
	{
	    // Without explicit permissions the owner and SecurityAdmin members get 127, and everyone
	    // else gets 95, which is 127 with bit 0x20 cleared.
	    if (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole))
		return 127;
	    // Others cannot access security information by default.
	    return 95;
	}

	// SecurityAdmin role and object owner may always manage security
	int result = 0;
	// Bit 0x20 is added before the permission lookup, so the owner and SecurityAdmin members keep
	// it even when no role permission matches.
	if (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole))
	     result |=  0x20;
	
	
	List<NitroResourcePermission> objPerms = getObjPermissions(roles, objId);
	if (objPerms == null)
	    return result;

	// Only the first matching permission's actions are merged; actions granted by any further
	// entries are not reflected in the mask.
	if (objPerms.size() >= 1) // grab the first permission only
	{
	    NitroResourcePermission perm = objPerms.get(0);
	    result |= SecUtils.actionsToMask(perm.getActions());
	}
	return result;
    }



    /**
     * {@inheritDoc}
     */
    public boolean checkObjectAccess(String objId, int accessMask)
    {
	return checkObjectAccess(objId, SecUtils.maskToActions(accessMask));
    }


    /**
     * {@inheritDoc}
     */
    public boolean checkObjAccessForUser(String userId, String objId, int accessMask)
    {
	return checkObjAccessForUser(userId, objId, SecUtils.
			maskToActions(accessMask));
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkObjAccessForUser(String userId, String objId, String actions)
    {
	if (SecUtils.isNullOrEmpty(objId))
	    throw new IllegalArgumentException(i18n
		    .getString("NitroSecurityService.NoNullOrEmptyObjId"));
	if (findObjectById(objId) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchObj"));
	SecUser user = null;
	if (SecUtils.isNullOrEmpty(userId))
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyUserId"));
	else if ((user = findUserById(userId)) == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoSuchUser"));
	if (SecUtils.isNullOrEmpty(actions))
	    throw new IllegalArgumentException(i18n
	    	    .getString("NitroSecurityService.NoNullOrEmptyActions"));
	// The roles come from the named user, but the ownership checks below use the current principal
	// from getCurrentPrincipal, not that user.
	Set<SecRole> roles = new HashSet<SecRole>( getAllRolesForUser(user.getUsername()) );
	
	if (roles.contains(findRoleById("a353b250-e67b-47fd-b90a-dfa3aa87514d")))
	    return true; // SysAdmin role is always allowed
	
	List<NitroResourcePermission> allPerms = getObjPermissionsById(objId);
	SecRole secAdminRole = findRoleById("2f3bc80c-38ad-4eb6-acf8-413cd3ddd03f");
	// get target object owner to match users objects
	SecUser usr = getCurrentPrincipal();
	SecObject obj = findObjectById(objId);
	if (allPerms.size() == 0) // default object permission mask is accessible.
	{
	    // Only SecurityAdmin role members or object owner can access SecurityMgt
	    int accessMask = SecUtils.actionsToMask(actions);
	    if (( accessMask & 0x20) == 0)
		return true;
	    else
		return (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole));
	}

	// SecurityAdmin role and object owner allowed to "control"
	if (actions.equals("control")
		&& (usr.equals(obj.getOwnerUuid()) || roles.contains(secAdminRole)))
	    return true;

	List<NitroResourcePermission> objPerms = getObjPermissions(roles, objId);
	if (objPerms == null)
	    return false;

	boolean canAccess = false;
	NitroResourcePermission perm = new NitroResourcePermission(
		"oid:" + objId, actions);
	for (NitroResourcePermission p : objPerms)
	{
	    if (p.implies(perm))
	    {
		canAccess = true;
		break;
	    }
	}
	return canAccess;
    }


    
    /**
     * {@inheritDoc}
     */
    public synchronized String getDefaultDomainName()
    {
	// Once set, the name is cached for the life of the service; later LDAP configuration changes
	// do not update it. If no LDAP configuration exists it stays null and the lookup is retried on
	// the next call.
	if (mDefDomainName == null)
	{
	    // Lazy initialization;
	    NitroLdapModuleConfig ldapConfig = getDefaultLdapConfig();
	    
	    if (ldapConfig != null)
		mDefDomainName = ldapConfig.secDomainName;
	}
	return mDefDomainName;
    }

    
    /**
     * {@inheritDoc}
     */
    public XMLLoginConfigMBean getLoginConfigService()
    {
	return SecUtils
	    .getSecurityIntegrationAdapter()
	    .getLoginConfig();
    }

 
    /**
     * Simple data holders for JAAS login module configuration objects.
     */
    public class NitroLdapModuleConfig
    {
	public String secDomainName;
	public AppConfigurationEntry appConfig;
    }


    
    public SecJaasSource findDefaultLdapSource()
    {
	// Returns the first source flagged as non-service and default; when several rows match, the
	// one returned depends on query order.
	return execDbFind(new IDbFindWorkItem<SecJaasSource>()
	{
	    public SecJaasSource execute(Session session, Transaction tx)
	    {
		SecJaasSource su = null;
		List<SecJaasSource> entries = session.createQuery(
			"from SecJaasSource u " +
			"where u.ServiceSource = :svcSrc " +
			"  and u.DefaultExtSource = :defSrc ")
			.setString("svcSrc", "F")
			.setString("defSrc", "T")
			.list();
		if (entries.size() > 0)
		{
		    su = entries.get(0);
		}
		return su;
	    }
	});
    }

 
    /**
     * {@inheritDoc}
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$storeLdapSource$aop(final SecJaasSource ldapSrc)
    {
	// The null check runs before the database work item is built, so a null source never reaches
	// saveOrUpdate.
	if (ldapSrc == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullLdapSrcRef"));
	execDbUpdate(new IDbUpdateWorkItem()
	{
	    public void execute(Session session, Transaction tx)
	    {
		session.saveOrUpdate(ldapSrc);
	    }
	});
    }


    
    /**
     * {@inheritDoc}
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$storeLdapConfig$aop(final SecJaasLdapConfig ldapCfg)
    {
	if (ldapCfg == null)
	    throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullLdapCfgRef"));
	// delegate database update operation to utility method
	execDbUpdate(new IDbUpdateWorkItem()
	{
	    public void execute(Session session, Transaction tx)
	    {
		session.saveOrUpdate(ldapCfg);
	    }
	});
	// after storing the LDAP configurations, we need to reload them in the login configuration service
	// so that the new configurations can take effect.
	reloadLdapLoginModuleConfig();
    }

    
    /**
     * Search for users in external LDAP services.
     * 
     * @param partialUsername partial user name to search for
     * @param maxResults max number of results
     * @param containsFlag containment match flag passed to the LDAP searcher
     * @param aliasFlag alias flag passed to the LDAP searcher
     * 
     * @return list of matching external user names
     * 
     * @throws Exception any errors encountered while retrieving users 
     */
    public List<String> searchExternalUsers(String partialUsername,
	    int maxResults, boolean containsFlag, boolean aliasFlag)
		throws Exception
    {
	NitroLdapModuleConfig modCfg = getDefaultLdapConfig();
	// Throws NullPointerException when no default LDAP configuration exists, since
	// getDefaultLdapConfig returns null in that case.
	Map modOpts = modCfg.appConfig.getOptions();
	LdapSearcher searcher = new LdapSearcher(modOpts);
	return searcher.searchExternalUsers(partialUsername,
		maxResults, containsFlag, aliasFlag);
    }


    /**
     * Search for groups in external LDAP services.
     * 
     * @param partialGroupName partial group name
     * @param maxResults max number of results
     * @param containsFlag containment match flag passed to the LDAP searcher
     * 
     * @return list of matching external group names.
     * 
     * @throws Exception  any errors encountered while retrieving groups
     */
    public  List<String> searchExternalGroups(String partialGroupName,
	    int maxResults, boolean containsFlag) throws Exception
    {
	NitroLdapModuleConfig modCfg = getDefaultLdapConfig();
	// Same precondition as the user search: a default LDAP configuration must exist.
	Map modOpts = modCfg.appConfig.getOptions();
	LdapSearcher searcher = new LdapSearcher(modOpts);
	return searcher.searchExternalGroups(partialGroupName,
		maxResults, containsFlag);
    }

    

    public SecJaasLdapConfig findLdapConfigById(final String id)
    {
	return execDbFind(new IDbFindWorkItem<SecJaasLdapConfig>()
	{
	    public SecJaasLdapConfig execute(Session session, Transaction tx)
	    {
		SecJaasLdapConfig su = null;
		su = (SecJaasLdapConfig) session.get(SecJaasLdapConfig.class, id);
		return su;
	    }
	});
    }



    /**
     * Checks if LDAP authentication is licensed.
     * 
     * @return true if we have the "ldap_integration" component license key.
     */
    public boolean isLdapAuthLicensed()
    {
	// Requires the licensing service to have been set; the call is made without a null check.
	boolean result = mLicensingService.isLicensed("ldap_integration");
	return result;
    }


    /**
     * Import the LDAP configuration stored in the specified XML file
     * and associated it with the default LDAP source.
     * 
     * @param filename pathname to the XML file that contains the LDAP configuration.
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$importLdapConfig$aop(String filename)
    {
	try
	{
	    InputStream in = new FileInputStream(filename);
	    // NOTE: needs to unmarshall first into FoglightConfiguration; then extract
	    //   SecJaasLdapConfig instance.
	    IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
	    IUnmarshallingContext uctx =  bfact.createUnmarshallingContext();
	    // The file is read as a whole configuration document, and the LDAP entry is then picked
	    // out of its items.
	    FoglightConfiguration config = (FoglightConfiguration) uctx.unmarshalDocument(in, null);
	    Collection<?> configItemList = config.getConfigItems();
	    
	   
	    // At present, we assume only one item
	    SecJaasLdapConfig ldapCfg = null;
	    // Only the first SecJaasLdapConfig item is used; later ones are ignored, and a file
	    // without one only logs a debug message.
	    for (Object obj : configItemList)
	    {
		if (obj instanceof SecJaasLdapConfig)
		{
		    ldapCfg = (SecJaasLdapConfig)obj;
		    break;
		}
	    }
	    
	    if (ldapCfg != null)
	    {
		// This will reload configuration into memory as well.
		storeLdapConfig(ldapCfg);
	    }
	    else
	    {
		CAT.debug("No LDAP configuration found");
	    }
	}
	catch(JiBXException e)
	{
	    CAT.errorUnexpected(e.getMessage(), e);
	    throw new RuntimeException(e);
	}
	catch(FileNotFoundException e)
	{
	    // A missing file is rethrown unchecked, matching the handling of binding errors but
	    // without logging.
	    throw new RuntimeException(e);
	}	
    }

    
    
    
    /**
     * Export the LDAP configuration stored in the default LDAP source
     * to an XML file specified by the given pathname.
     * 
     * @param filename pathname to the export XML file.
     */
    @ResourcePermissions
    (
	resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", 
	actionMask = 1,
	errMsg = "NitroSecurityService.NoPermToManageSecConfig" 
    )
    public void com$quest$nitro$service$security$core$NitroSecurityService$exportLdapConfig$aop(String filename)
    {
	SecJaasSource ldapSrc = findDefaultLdapSource();
	
	SecJaasLdapConfig jaasCfg = null;
	CAT.debug("jaas ldap source: " + ldapSrc);
	if (ldapSrc != null)
	{
	    String srcId = ldapSrc.getId();
	    CAT.debug("jaas ldap source id: " + ldapSrc.getId());
	    jaasCfg = findLdapConfigById(srcId);
	    CAT.debug("jaas ldap config: " + jaasCfg);
	}

	// Export writes no file at all when there is no default source or it has no stored
	// configuration.
	if (jaasCfg == null )
	{
	    CAT.debug("LDAP config does not exist.");
	    return;
	}
	try
	{
	    OutputStream out = new FileOutputStream(filename);

	    IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
	    IMarshallingContext mctx = bfact.createMarshallingContext();

	    mctx.setIndent(4);
	    FoglightConfiguration config = new FoglightConfiguration();
	    // The exported document is stamped with a fixed version and holds a single item, the LDAP
	    // configuration, so import finds it as the first item.
	    config.setVersion("1.0.0");
	    @SuppressWarnings("rawtypes")
	    List configItemList = new ArrayList();
	    configItemList.add(jaasCfg);
	    config.setConfigItems(configItemList);
	    
	    mctx.marshalDocument(config, "UTF-8", null, out);
	}
	catch(JiBXException e)
	{
	    CAT.errorUnexpected(e.getMessage(), e);
	    throw new RuntimeException(e);
	}
	catch(FileNotFoundException e)
	{
	    throw new RuntimeException(e);
	}
    }


    /**
     * {@inheritDoc}
     */
    public  NitroLdapModuleConfig getDefaultLdapConfig()
    {
	// The holder is built before the lookup but discarded when no configuration is found; the
	// method then returns null.
	NitroLdapModuleConfig ldapConfig = new NitroLdapModuleConfig();
	// NOTE: we always load from the database!
	SecJaasSource ldapSrc = findDefaultLdapSource();
	
	SecJaasLdapConfig jaasCfg = null;
	CAT.debug("jaas ldap source: " + ldapSrc);
	if (ldapSrc != null)
	{
	    String srcId = ldapSrc.getId();
	    CAT.debug("jaas ldap source id: " + ldapSrc.getId());
	    jaasCfg = findLdapConfigById(srcId);
	    CAT.debug("jaas ldap config: " + jaasCfg);
	}
	
	// Every option is put even when its value is null, so the login module sees each key present.
	Map<String,Object> modOpts = new HashMap<String, Object>(4);
	AppConfigurationEntry ace = null;
	
	if (jaasCfg != null)
	{
	    CAT.debug("jaas ldap config: " + jaasCfg.getLdapSvrUrl());
	    modOpts.put("java.naming.factory.initial",
		    jaasCfg.getLdapInitialFactory());
	    modOpts.put("java.naming.provider.url",
		    jaasCfg.getLdapSvrUrl());
	    modOpts.put("java.naming.security.authentication",
		    jaasCfg.getLdapAuthType());
	    modOpts.put("principalDNPrefix",
		    jaasCfg.getPrincipalDNPrefix());
	    modOpts.put("principalDNSuffix",
		    jaasCfg.getPrincipalDNSuffix());
	    modOpts.put("rolesCtxDN",
		    jaasCfg.getRolesCtxDN());
	    modOpts.put("uidAttributeID",
		    jaasCfg.getUidAttributeID());
	    modOpts.put("matchOnUserDN",
			    jaasCfg.getMatchOnUserDN());
	    modOpts.put("roleAttributeID",
		    jaasCfg.getRoleAttributeID());
	    modOpts.put("roleAttributeIsDN",
		    jaasCfg.getRoleAttributeIsDN());
	    modOpts.put("secSvcName",
		    jaasCfg.getSecSvcName());
	    modOpts.put("ualiasAttributeID",
		    jaasCfg.getUaliasAttributeID());
	    modOpts.put("parentGroupAttrID",
		    jaasCfg.getParentGroupAttrID());
	    modOpts.put("gidAttributeID",
		    jaasCfg.getGidAttributeID());
	    modOpts.put("bindUserDN",
		    jaasCfg.getBindUserDN());
	    modOpts.put("bindCredential",
		    jaasCfg.getBindCredential());
	    modOpts.put("searchOrder",
		    jaasCfg.getSearchOrder());
	    modOpts.put("userCtxDN",
		    jaasCfg.getUserCtxDN());
	    modOpts.put("ldapSvrUrl2",
		    jaasCfg.getLdapSvrUrl2());
	    modOpts.put("rolesCtxDN2",
		    jaasCfg.getRolesCtxDN2());
	    modOpts.put("rolesCtxDN3",
		    jaasCfg.getRolesCtxDN3());
	    modOpts.put("maxRecDepth",
		    jaasCfg.getMaxRecDepth());
	    modOpts.put("searchTimeLimit",
		    jaasCfg.getSearchTimeLimit());
	    modOpts.put("roleSearchMode",
		    jaasCfg.getRoleSearchMode());
	    modOpts.put("bindPwdPrefix",
		    jaasCfg.getBindPwdPrefix());
	    modOpts.put("ldapEnabled",
		    jaasCfg.isLdapEnabled());
	    
	    // SUFFICIENT lets a successful LDAP login satisfy the domain without the other modules,
	    // while a failure does not end the login by itself.
	    ace = new AppConfigurationEntry(jaasCfg.getLoginModuleName(),
			    AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT,
			    modOpts);
	    ldapConfig.secDomainName = jaasCfg.getSecDomainName();
	    ldapConfig.appConfig = ace;
	    
	    return ldapConfig;
	}
	else
	    return null;
    }

    
    protected  NitroLdapModuleConfig getDefaultServiceModuleConfig()
    {
	NitroLdapModuleConfig ldapConfig = new NitroLdapModuleConfig();
	
	Map<String,String> modOpts = new HashMap<String,String>(4);
	
	AppConfigurationEntry ace = null;

	// The service account module uses REQUIRED with an empty option map, so this domain always
	// depends on that module's result.
	ace = new AppConfigurationEntry("com.raldaro.nitro.service.security.auth.spi.NitroServiceAccountLoginModule",
		    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
		    modOpts);

	ldapConfig.secDomainName = "__NitroServiceAccountDomain__";
	ldapConfig.appConfig = ace;
	    
	return ldapConfig;
    }


    /**
     * Reload the LDAP configuration to the JAAS container.
     */
    protected  void reloadLdapLoginModuleConfig()
    {
	NitroLdapModuleConfig ldapConfig = getDefaultLdapConfig();
	    
	XMLLoginConfigMBean lcMBean = getLoginConfigService();
	// With a login service but no LDAP configuration nothing is changed and nothing is logged; the
	// failure message is logged only when the service itself is missing.
	if (lcMBean != null)
	{
	    if (ldapConfig != null)
	    {
		// The old entry is removed before adding, so reloading replaces the domain's configuration
		// rather than failing on an existing name.
		lcMBean.removeAppConfig(ldapConfig.secDomainName);

		lcMBean.addAppConfig(ldapConfig.secDomainName,
			new AppConfigurationEntry[] {ldapConfig.appConfig});

		CAT.log("LdapLoginConfigAddedOK");
	    }
	}
	else
	{
	    CAT.log("FailedToAddLoginModule");
	}
	
	// The license state is only logged here; reloading the configuration does not depend on it.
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
        long remindBefore = mPwdExpRemindMillis;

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
                        secPolicy = new SecPolicy(key);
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

                        return ((Number)query.iterate().next()).intValue();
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
            return mTokenByIdMap.get(id);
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
    public void addGroupToUser(SecUser user, SecGroup group) {
        try {
            // The method info is read through a weak reference and cast to MethodInfo before use.
            MethodInfo info = (MethodInfo) aop$MethodInfo_addGroupToUser7189838547267249136.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            // The direct call is taken only when both conditions hold. A single instance aspect is
            // enough to force the interceptor chain.
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$addGroupToUser$aop(user, group);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                addGroupToUser_7189838547267249136 invocation = new addGroupToUser_7189838547267249136(info, interceptors);
                invocation.arg0 = user;
                invocation.arg1 = group;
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
    public void addRoleToUser(SecUser user, SecRole role) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_addRoleToUser192431185160562529.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$addRoleToUser$aop(user, role);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                addRoleToUser_192431185160562529 invocation = new addRoleToUser_192431185160562529(info, interceptors);
                invocation.arg0 = user;
                invocation.arg1 = role;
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
    public void addRoleToGroup(SecGroup group, SecRole role) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_addRoleToGroup_N_8769692465747933291.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = info.getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$addRoleToGroup$aop(group, role);
            } else {
                if (advisor != null) {
                    interceptors = advisor.getInterceptors(interceptors);
                }
                addRoleToGroup_N8769692465747933291 invocation = new addRoleToGroup_N8769692465747933291(info, interceptors);
                invocation.arg0 = group;
                invocation.arg1 = role;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * Callers need action bit 1 on the named resource; without it the given message key is used
     * for the error.
     */
    @ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageRoles")
    public void com$quest$nitro$service$security$core$NitroSecurityService$storeRole$aop(final SecRole role)
    {
        execDbUpdate(new IDbUpdateWorkItem()
        {
            @Override
            public void execute(Session session, Transaction tx)
            {
                session.saveOrUpdate(role);
            }
        });


        // role changed, so invalidate the cache
        invalidateCache(DataCategory.ROLE, null, true);
    }


    @ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageGroups")
    public void com$quest$nitro$service$security$core$NitroSecurityService$storeGroup$aop(final SecGroup group)
    {
        SecGroup oldGroup;
        
        // Names are compared case-insensitively, so "Sales" and "sales" count as the same group.
        // The only allowed match is the group itself, which is what lets an existing group be
        // updated.
        if ((oldGroup = findGroupByNameIgnoreCase(group.getGroupName())) != null)
        {
            if (!oldGroup.getId().equals(group.getId()))
            {
                throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupName"));
            }
        }
        
        execDbUpdate(new IDbUpdateWorkItem()
        {
            @Override
            public void execute(Session session, Transaction tx)
            {
                session.saveOrUpdate(group);
            }
        });


        // group modified, so invalidate the cache
        invalidateCache(DataCategory.GROUP, null, true);
    }


    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
	public void com$quest$nitro$service$security$core$NitroSecurityService$storeUser$aop(final SecUser user) {
		SecUser oldUser;

		// Names are unique regardless of case; the only allowed match is the same user by id,
		// which is what permits an update.
		if ((oldUser = findUserByNameIgnoreCase(user.getUsername())) != null){
			if (!oldUser.getId().equals(user.getId())){
				throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupUserName"));
			}
		}

		// reject user names longer than the configured maximum
		if (user.getName().length() > getMaxUsernameLength()) {
			String tooLong = i18n.getString("NitroSecurityService.UsernameTooLong");
			throw new IllegalArgumentException(
					String.format(Locale.getDefault(), tooLong, getMaxUsernameLength()));
		}

		// the password length is checked unless this is a service account, a reserved
		// "__name__" account, or the password carries the "<![HDATA[" prefix
		if ((!user.isService())&&(!user.getUsername().startsWith("__")||!user.getUsername().endsWith("__"))&&((!user.getPassword().startsWith("<![HDATA["))&&(user.getPassword().length() > getMaxPasswordLength()))) {
			String tooLong = i18n.getString("NitroSecurityService.PasswordTooLong");
			throw new IllegalArgumentException(
					String.format(Locale.getDefault(), tooLong, getMaxPasswordLength()));
		}
		
		execDbUpdate(new IDbUpdateWorkItem()
		{
            @Override
            public void execute(Session session, Transaction tx)
             {
                session.saveOrUpdate(user);
            }
        });

		// user modified, so invalidate the cache
		invalidateCache(DataCategory.USER, null, true);
	}


    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
	public void com$quest$nitro$service$security$core$NitroSecurityService$storeUserFast$aop(final SecUser user) {
		SecUser oldUser;

		if ((oldUser = findUserByNameIgnoreCase(user.getUsername())) != null){
			if (!oldUser.getId().equals(user.getId())){
				throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupUserName"));
			}
		}

		// reject user names longer than the configured maximum
		if (user.getName().length() > getMaxUsernameLength()) {
			String tooLong = i18n.getString("NitroSecurityService.UsernameTooLong");
			throw new IllegalArgumentException(
					String.format(Locale.getDefault(), tooLong, getMaxUsernameLength()));
		}

		// the password length is checked unless this is a service account, a reserved
		// "__name__" account, or the password carries the "<![HDATA[" prefix
		if ((!user.isService())&&(!user.getUsername().startsWith("__")||!user.getUsername().endsWith("__"))&&((!user.getPassword().startsWith("<![HDATA["))&&(user.getPassword().length() > getMaxPasswordLength()))) {
			String tooLong = i18n.getString("NitroSecurityService.PasswordTooLong");
			throw new IllegalArgumentException(
					String.format(Locale.getDefault(), tooLong, getMaxPasswordLength()));
		}
		
		execDbUpdate(new IDbUpdateWorkItem()
		{
            @Override
            public void execute(Session session, Transaction tx)
             {
                session.saveOrUpdate(user);
            }
        });

        // Unlike storeUser, only this user's entry is dropped; cacheStoredUser then puts the
        // stored instance back and patches the objects, groups and roles that point at it.
        invalidateCache(DataCategory.USER, user.getId(), true);
		cacheStoredUser(user);
	}


	/**
	 * Returns the user created by the body. On the intercepted path the result comes back as
	 * Object from invokeNext() and is cast to SecUser.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public com.raldaro.nitro.service.security.auth.SecUser createUser(java.lang.String firstName, java.lang.String lastName, java.lang.String description, java.lang.String pwd, boolean enabled, boolean changePwdAtNextLogon, boolean cannotChangePwd) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_createUser5723043485958157541.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         createUser_5723043485958157541 _invocation = new createUser_5723043485958157541(_info, _interceptors);
	         // Argument slots follow the parameter order, arg0 to arg6. The booleans are kept as
	         // primitives, so they are never null on either path.
	         _invocation.arg0 = firstName;
	         _invocation.arg1 = lastName;
	         _invocation.arg2 = description;
	         _invocation.arg3 = pwd;
	         _invocation.arg4 = enabled;
	         _invocation.arg5 = changePwdAtNextLogon;
	         _invocation.arg6 = cannotChangePwd;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         // An interceptor that returns something other than a SecUser causes a
	         // ClassCastException here. That exception is caught below and rethrown.
	         return (SecUser) _invocation.invokeNext();
	      } else {
	         return com$quest$nitro$service$security$core$NitroSecurityService$createUser$aop(firstName,lastName,description,pwd,enabled,changePwdAtNextLogon,cannotChangePwd);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
	}

	
	/**
	 * Creating a group needs bit 1 on this resource. The message key names groups, while
	 * createRole below uses the same resource and mask.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageGroups")
	public SecGroup com$quest$nitro$service$security$core$NitroSecurityService$createGroup$aop(String id, String groupname,String groupDesc, boolean isBuitInGroup){
		// the "__internal__" id marks a group of the internal source; a fresh id is generated for it
		boolean isExternal = true;
		// The "__internal__" marker is cleared here, so the id check below generates a fresh UUID,
		// and the group gets the internal source id even when it is not built-in.
		if(id != null && id.equals("__internal__")){
			isExternal = false;
			id = null;
		}
		
		// Name and description are both required; null or empty input is rejected before any
		// lookup or store.
		if(SecUtils.isNullOrEmpty(groupname))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyGroupName"));
		if(SecUtils.isNullOrEmpty(groupDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyGroupDesc"));
	
		// A caller-supplied id must not exist yet. The lookup bypasses the cache so a group stored
		// moments ago still counts as a duplicate.
		if(SecUtils.isNullOrEmpty(id))
			id = UUID.randomUUID().toString();
		else if(findGroupByIdNoCache(id) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupId"));
		
		// Group names are unique regardless of case, so "Admins" is refused if "admins" exists.
		if(findGroupByNameIgnoreCase(groupname) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupGroupName"));
		
		// source id: external source for non built-in external groups, internal source otherwise
		String srcId = null;
		// Only groups that are neither built-in nor marked internal get the first source id. Every
		// other combination falls to the second.
		if(isBuitInGroup == false && isExternal == true )
			srcId = "3544adcb-9b5a-4f81-a347-8536d05c71ad";
		else
			srcId = "68a76cfa-ba4e-44fa-9de3-77d415efbe7c";
		
		SecGroup g = new SecGroup(id, groupname, groupDesc, srcId, isBuitInGroup);
		// The group is read back without the cache, so the caller receives the stored state rather
		// than the instance built above.
		storeGroup(g);
		g = findGroupByIdNoCache(g.getId());
		return g;
	}

	
	/**
	 * Role creation is gated by the same resource id and action mask as createGroup.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageRoles")
	public SecRole com$quest$nitro$service$security$core$NitroSecurityService$createRole$aop(String id, String rolename, String roleDesc, boolean isBuitInRole){
		
		if(SecUtils.isNullOrEmpty(rolename))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleName"));
		if(SecUtils.isNullOrEmpty(roleDesc))
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoNullOrEmptyRoleDesc"));
		
		// An empty id gets a random UUID; a supplied id already present in the store is refused.
		if(SecUtils.isNullOrEmpty(id))
			id = UUID.randomUUID().toString();
		else if(this.findRoleByIdNoCache(id) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupRoleId"));
		
		// Unlike groups, role names are checked through findRoleByNameNoCache, so the case rule is
		// whatever that lookup applies.
		if(this.findRoleByNameNoCache(rolename) != null)
			throw new IllegalArgumentException(i18n.getString("NitroSecurityService.NoDupRoleName"));
		
		SecRole r = new SecRole(id, rolename, roleDesc, isBuitInRole);
		
		storeRole(r);

		// The role is re-read without the cache so the returned instance reflects what storeRole
		// persisted.
		r = this.findRoleByIdNoCache(r.getId());
		
		return r;
	}


	/**
	 * Deletes the given user through the same dispatch. Whatever deleteUser's body does with a
	 * null user applies on both paths.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void deleteUser(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_deleteUser6749034362100667992.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         deleteUser_6749034362100667992 _invocation = new deleteUser_6749034362100667992(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$deleteUser$aop(user);
	      }
      } catch (Throwable _t) {
          throw rethrow$(_t);
      }
    }


	/**
	 * Disables the given user. The dispatch and the permission annotation match deleteUser.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public void disableUser(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_disableUser4428880323967307457.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         disableUser_4428880323967307457 _invocation = new disableUser_4428880323967307457(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	    	 com$quest$nitro$service$security$core$NitroSecurityService$disableUser$aop(user);
	      }
	  } catch (Throwable _t) {
	      throw rethrow$(_t);
	  }
	}


	/**
	 * Marks the user to change the password at next logon. It uses the user-management permission
	 * message.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public void askUserToChangePwdAtNextLogon(SecUser user) {
      try {
         MethodInfo _info = (MethodInfo)aop$MethodInfo_askUserToChangePwdAtNextLogon_N_4823522945347404526.get();
         ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();

         if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
            if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
            askUserToChangePwdAtNextLogon_N4823522945347404526 _invocation = new askUserToChangePwdAtNextLogon_N4823522945347404526(_info, _interceptors);
            _invocation.arg0 = user;
            _invocation.setTargetObject(this);
            _invocation.typedTargetObject = this;
            _invocation.setAdvisor(aop$classAdvisor$aop);
            _invocation.invokeNext();
         } else {
            com$quest$nitro$service$security$core$NitroSecurityService$askUserToChangePwdAtNextLogon$aop(user);
         }
      } catch (Throwable _t) {
    	  throw rethrow$(_t);
      }
	}


	/**
	 * Unlocks the user passed as an object. unlockUserByName does the same job keyed by a string
	 * and keeps its own join point.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
    public void unlockUser(SecUser user) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_unlockUser_N_6656414612705889783.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         unlockUser_N6656414612705889783 _invocation = new unlockUser_N6656414612705889783(_info, _interceptors);
	         _invocation.arg0 = user;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$unlockUser$aop(user);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
    }


	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageUsers")
	public void unlockUserByName(java.lang.String mndtId) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_unlockUserByName_N_2756062388700132160.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         unlockUserByName_N2756062388700132160 _invocation = new unlockUserByName_N2756062388700132160(_info, _interceptors);
	         _invocation.arg0 = mndtId;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$unlockUserByName$aop(mndtId);
	      }
      } catch (Throwable _t) {
         throw rethrow$(_t);
   	  }
	}


	/**
	 * Group deletion uses the NoPermToManageGroups message key.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageGroups")
    public void deleteGroup(SecGroup group) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_deleteGroup_N_8240351495649487342.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         deleteGroup_N8240351495649487342 _invocation = new deleteGroup_N8240351495649487342(_info, _interceptors);
	         _invocation.arg0 = group;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$deleteGroup$aop(group);
	      }
      } catch (Throwable _t) {
		 throw rethrow$(_t);
   	  }
    }


	/**
	 * Role deletion uses the NoPermToManageRoles message key.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageRoles")
    public void deleteRole(SecRole role) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_deleteRole423329992119219506.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         deleteRole_423329992119219506 _invocation = new deleteRole_423329992119219506(_info, _interceptors);
	         _invocation.arg0 = role;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	    	 com$quest$nitro$service$security$core$NitroSecurityService$deleteRole$aop(role);
	      }
      } catch (Throwable _t) {
	      throw rethrow$(_t);
	  }
    }

	
	/**
	 * Changes to security configuration use the NoPermToManageSecConfig message key. That holds
	 * here and in the two methods after it.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageSecConfig")
	public void storeLdapSource(SecJaasSource source) {
	   try {
	      MethodInfo _info = (MethodInfo)aop$MethodInfo_storeLdapSource_N_5423046153735095703.get();
	      ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor)_getInstanceAdvisor();
	      Interceptor[] _interceptors = ((JoinPointInfo)_info).getInterceptors();
	
	      if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
	         if (_instanceadvisor != null) _interceptors = _instanceadvisor.getInterceptors(_interceptors);
	         storeLdapSource_N5423046153735095703 _invocation = new storeLdapSource_N5423046153735095703(_info, _interceptors);
	         _invocation.arg0 = source;
	         _invocation.setTargetObject(this);
	         _invocation.typedTargetObject = this;
	         _invocation.setAdvisor(aop$classAdvisor$aop);
	         _invocation.invokeNext();
	      } else {
	         com$quest$nitro$service$security$core$NitroSecurityService$storeLdapSource$aop(source);
	      }
      } catch (Throwable _t) {
	      throw rethrow$(_t);
	  }
	}


	/**
	 * Stores an LDAP configuration object. The dispatch is the same as storeLdapSource.
	 */
	@ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageSecConfig")
	public void storeLdapConfig(SecJaasLdapConfig config) {
		try {
			MethodInfo _info = (MethodInfo) aop$MethodInfo_storeLdapConfig2300318384748483208.get();
			ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] _interceptors = ((JoinPointInfo) _info).getInterceptors();

			if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
				if (_instanceadvisor != null)
					_interceptors = _instanceadvisor.getInterceptors(_interceptors);
				storeLdapConfig_2300318384748483208 _invocation = new storeLdapConfig_2300318384748483208(_info, _interceptors);
				_invocation.arg0 = config;
				_invocation.setTargetObject(this);
				_invocation.typedTargetObject = this;
				_invocation.setAdvisor(aop$classAdvisor$aop);
				_invocation.invokeNext();
			} else {
				com$quest$nitro$service$security$core$NitroSecurityService$storeLdapConfig$aop(config);
			}
		} catch (Throwable _t) {
			throw rethrow$(_t);
		}
	}


	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageSecConfig")
	public void importLdapConfig(java.lang.String ldapConfig) {
		try {
			MethodInfo _info = (MethodInfo) aop$MethodInfo_importLdapConfig_N_1041549880928986975.get();
			ClassInstanceAdvisor _instanceadvisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
			Interceptor[] _interceptors = ((JoinPointInfo) _info).getInterceptors();

			if (_interceptors != null || (_instanceadvisor != null && _instanceadvisor.hasInstanceAspects)) {
				if (_instanceadvisor != null)
					_interceptors = _instanceadvisor.getInterceptors(_interceptors);
				importLdapConfig_N1041549880928986975 _invocation = new importLdapConfig_N1041549880928986975(_info, _interceptors);
				_invocation.arg0 = ldapConfig;
				_invocation.setTargetObject(this);
				_invocation.typedTargetObject = this;
				_invocation.setAdvisor(aop$classAdvisor$aop);
				_invocation.invokeNext();
			} else {
				com$quest$nitro$service$security$core$NitroSecurityService$importLdapConfig$aop(ldapConfig);
			}
		} catch (Throwable _t) {
		    throw rethrow$(_t);
		}
	}


    /**
     * One invocation object per call to storeUser; it carries the single SecUser argument through
     * the interceptor chain and finally calls the storeUser$aop method on typedTargetObject.
     */
    public static class storeUser_N6879655514124520865 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public NitroSecurityService typedTargetObject;

        public storeUser_N6879655514124520865(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public storeUser_N6879655514124520865(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public storeUser_N6879655514124520865(Interceptor[] interceptors) {
            super(interceptors);
        }

        public storeUser_N6879655514124520865() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            // While interceptors remain, hand control to the next one; currentInterceptor is
            // advanced before the call so that interceptor's own invokeNext reaches the following
            // entry.
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    // Restoring the index in finally, even when an interceptor throws, keeps the
                    // invocation reusable: an interceptor may call invokeNext again, and a copy
                    // taken afterwards sees the position it expects.
                    --this.currentInterceptor;
                }

            } else {
                // Past the last interceptor the target method runs; it returns nothing, so the
                // chain result is null. typedTargetObject must be set before this point or this
                // line throws a NullPointerException.
                this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeUser$aop(this.arg0);
                return null;
            }
            return result;
        }

        /**
         * The array is kept as given and arg0 is refreshed from it, so later invokeNext calls use
         * the values an interceptor substituted. The array needs at least one element and element
         * 0 must be a SecUser or null, or a ClassCastException follows.
         */
        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecUser) arguments[0];
        }

        public Object[] getArguments() {
            // Marshalled arguments win: they are unpacked by the base class and pushed through
            // setArguments so the typed field matches what is returned.
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return this.arguments;
            } else {
                // With no array yet, one is built lazily from the typed field and cached, so
                // repeated calls return the same array.
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * The copy shares the arguments and metadata references rather than cloning them, and
         * keeps the current interceptor position, so it resumes the chain from the same point as
         * this invocation.
         */
        public Invocation copy() {
            storeUser_N6879655514124520865 invocation = new storeUser_N6879655514124520865(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }


    /**
     * Same pattern as the storeUser invocation, but the target is the storeUserFast$aop method; it
     * also returns null because the target returns nothing.
     */
    public static class storeUserFast_6508008605078731614 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public NitroSecurityService typedTargetObject;

        public storeUserFast_6508008605078731614(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public storeUserFast_6508008605078731614(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public storeUserFast_6508008605078731614(Interceptor[] interceptors) {
            super(interceptors);
        }

        public storeUserFast_6508008605078731614() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeUserFast$aop(this.arg0);
                return null;
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecUser) arguments[0];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return this.arguments;
            } else {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        public Invocation copy() {
            storeUserFast_6508008605078731614 invocation = new storeUserFast_6508008605078731614(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }


    /**
     * Invocation for createUser with four String and three boolean arguments; unlike the store and
     * delete variants, the target's return value becomes the chain result.
     */
    public static class createUser_5723043485958157541 extends MethodInvocation implements Untransformable {
        public String arg0;
        public String arg1;
        public String arg2;
        public String arg3;
        public boolean arg4;
        public boolean arg5;
        public boolean arg6;
        public NitroSecurityService typedTargetObject;

        public createUser_5723043485958157541(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public createUser_5723043485958157541(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public createUser_5723043485958157541(Interceptor[] interceptors) {
            super(interceptors);
        }

        public createUser_5723043485958157541() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                // The last link returns the target's result directly, so any result an interceptor
                // reads from invokeNext is this value.
                return this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$createUser$aop(this.arg0,
                        this.arg1, this.arg2, this.arg3, this.arg4, this.arg5,
                        this.arg6);
            }
            return result;
        }

        /**
         * Positions 4 to 6 must hold non-null Boolean values; a null throws a NullPointerException
         * on unboxing, and any other type throws a ClassCastException. The array needs at least
         * seven elements.
         */
        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
            this.arg2 = (String) arguments[2];
            this.arg3 = (String) arguments[3];
            this.arg4 = ((Boolean) arguments[4]).booleanValue();
            this.arg5 = ((Boolean) arguments[5]).booleanValue();
            this.arg6 = ((Boolean) arguments[6]).booleanValue();
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return this.arguments;
            } else {
                // Booleans are boxed into a fresh seven-element array in the order the target
                // method takes them, for example "a", "b", "c", "d", true, false, true.
                this.arguments = new Object[7];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                this.arguments[2] = this.arg2;
                this.arguments[3] = this.arg3;
                this.arguments[4] = new Boolean(this.arg4);
                this.arguments[5] = new Boolean(this.arg5);
                this.arguments[6] = new Boolean(this.arg6);
                return this.arguments;
            }
        }

        /**
         * All seven typed fields are copied along with the shared array, so the copy can call the
         * target without unpacking the array again.
         */
        public Invocation copy() {
            createUser_5723043485958157541 invocation = new createUser_5723043485958157541(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            invocation.arg2 = this.arg2;
            invocation.arg3 = this.arg3;
            invocation.arg4 = this.arg4;
            invocation.arg5 = this.arg5;
            invocation.arg6 = this.arg6;
            return invocation;
        }
    }


    /**
     * Invocation for createGroup with three String arguments and one boolean; the target's return
     * value is passed back up the chain.
     */
    public static class createGroup_5946023712923846195 extends MethodInvocation implements Untransformable {
        public String arg0;
        public String arg1;
        public String arg2;
        public boolean arg3;
        public NitroSecurityService typedTargetObject;

        public createGroup_5946023712923846195(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public createGroup_5946023712923846195(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public createGroup_5946023712923846195(Interceptor[] interceptors) {
            super(interceptors);
        }

        public createGroup_5946023712923846195() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                return this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$createGroup$aop(this.arg0,
                        this.arg1, this.arg2, this.arg3);
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
            this.arg2 = (String) arguments[2];
            // Element 3 must be a non-null Boolean, or unboxing fails.
            this.arg3 = ((Boolean) arguments[3]).booleanValue();
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return this.arguments;
            } else {
                // The four-element array mirrors the typed fields, with the boolean boxed in the
                // last slot.
                this.arguments = new Object[4];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                this.arguments[2] = this.arg2;
                this.arguments[3] = new Boolean(this.arg3);
                return this.arguments;
            }
        }

        public Invocation copy() {
            createGroup_5946023712923846195 invocation = new createGroup_5946023712923846195(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            invocation.arg2 = this.arg2;
            invocation.arg3 = this.arg3;
            return invocation;
        }
    }


    /**
     * Invocation for createRole; its layout matches createGroup, with three Strings and a boolean,
     * and it returns the target's result.
     */
    public static class createRole_7187947474444675012 extends MethodInvocation implements Untransformable {
        public String arg0;
        public String arg1;
        public String arg2;
        public boolean arg3;
        public NitroSecurityService typedTargetObject;

        public createRole_7187947474444675012(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public createRole_7187947474444675012(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public createRole_7187947474444675012(Interceptor[] interceptors) {
            super(interceptors);
        }

        public createRole_7187947474444675012() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                return this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$createRole$aop(this.arg0,
                        this.arg1, this.arg2, this.arg3);
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
            this.arg2 = (String) arguments[2];
            // Element 3 must be a non-null Boolean, or unboxing fails.
            this.arg3 = ((Boolean) arguments[3]).booleanValue();
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return this.arguments;
            } else {
                // The four-element array mirrors the typed fields, with the boolean boxed in the
                // last slot.
                this.arguments = new Object[4];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                this.arguments[2] = this.arg2;
                this.arguments[3] = new Boolean(this.arg3);
                return this.arguments;
            }
        }

        public Invocation copy() {
            createRole_7187947474444675012 invocation = new createRole_7187947474444675012(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            invocation.arg2 = this.arg2;
            invocation.arg3 = this.arg3;
            return invocation;
        }
    }


    /**
     * Invocation for deleteUser carrying one SecUser; the target returns nothing, so the chain's
     * final result is null.
     */
    public static class deleteUser_6749034362100667992 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public NitroSecurityService typedTargetObject;

        public deleteUser_6749034362100667992(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public deleteUser_6749034362100667992(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public deleteUser_6749034362100667992(Interceptor[] interceptors) {
            super(interceptors);
        }

        public deleteUser_6749034362100667992() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                // typedTargetObject must be set here; the shared targetObject field is not
                // consulted on this path.
                this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$deleteUser$aop(this.arg0);
                return null;
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            // Element 0 must be a SecUser or null, otherwise a ClassCastException is thrown.
            this.arg0 = (SecUser) arguments[0];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return this.arguments;
            } else {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        public Invocation copy() {
            deleteUser_6749034362100667992 invocation = new deleteUser_6749034362100667992(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }


    /**
     * Carries one call to disableUser through the interceptor chain, holding the SecUser argument
     * both in arg0 and in the inherited arguments array. The other nested classes below follow the
     * same pattern for their own method and argument type.
     */
    public static class  disableUser_4428880323967307457 extends MethodInvocation implements Untransformable
    {
        
        /**
         * The target that receives the call once every interceptor has run. It must be set before
         * the chain ends, or invokeNext throws a NullPointerException.
         */
        public  NitroSecurityService typedTargetObject;
        /**
         * This typed copy of arguments[0] is what reaches the target. setArguments and
         * getArguments keep the two in step.
         */
        public  SecUser  arg0; 

        
        public disableUser_4428880323967307457(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public disableUser_4428880323967307457(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public disableUser_4428880323967307457(Interceptor[] interceptors){ super(interceptors); }
    	/**
    	 * A no-argument construction leaves interceptors unset, so invokeNext cannot run until the
    	 * fields are filled in.
    	 */
    	public disableUser_4428880323967307457(){}
    	/**
    	 * Advances to the next interceptor. The index is raised before the call and lowered in
    	 * finally, so after the call returns or throws, this invocation points at the same
    	 * interceptor again. An interceptor can therefore call invokeNext more than once and get
    	 * the rest of the chain each time. With three interceptors, the index goes 0, 1, 2, and at
    	 * 3 the target is called.
    	 */
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		// Past the last interceptor, the call reaches the target's $aop method with the
    		// current arg0. The target method returns nothing, so the chain sees null.
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$disableUser$aop(arg0);return null;
    	}
    	/**
    	 * Replaces the whole argument array and re-reads arg0 from it. An empty array throws
    	 * ArrayIndexOutOfBoundsException. An element of the wrong type throws ClassCastException
    	 * before the target is ever reached.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecUser)args[0];}
    	public java.lang.Object[] getArguments(){
			// Marshalled arguments take precedence. They are unpacked through the superclass and
			// fed back through setArguments, so arg0 matches what will actually be passed.
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		// The array is built only once, from arg0. After that the same array is returned, so a
    		// later direct change to arg0 does not show up here. Changes should go through
    		// setArguments instead.
    		if(this.arguments != null){return this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        /**
         * The copy is shallow. It shares the arguments array, metadata and target with this
         * invocation. It also takes over currentInterceptor, so it resumes the chain at the same
         * point rather than from the start.
         */
        public Invocation  copy()
    	{
    		disableUser_4428880323967307457 inv = new  disableUser_4428880323967307457(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }

    
    
    /**
     * Same structure as disableUser_4428880323967307457, for askUserToChangePwdAtNextLogon with a
     * SecUser argument.
     */
    public static class  askUserToChangePwdAtNextLogon_N4823522945347404526 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecUser  arg0; 

        
        public askUserToChangePwdAtNextLogon_N4823522945347404526(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public askUserToChangePwdAtNextLogon_N4823522945347404526(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public askUserToChangePwdAtNextLogon_N4823522945347404526(Interceptor[] interceptors){ super(interceptors); }
    	public askUserToChangePwdAtNextLogon_N4823522945347404526(){}
    	/**
    	 * Raise, call, then lower in finally, as in disableUser_4428880323967307457, so repeated
    	 * calls from one interceptor each see the rest of the chain.
    	 */
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		// The target method returns nothing, so the chain's result is null.
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$askUserToChangePwdAtNextLogon$aop(arg0);return null;
    	}
    	/**
    	 * The cast to SecUser fails fast on a wrong argument type.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecUser)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		askUserToChangePwdAtNextLogon_N4823522945347404526 inv = new  askUserToChangePwdAtNextLogon_N4823522945347404526(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }

    
    
    /**
     * Same structure as disableUser_4428880323967307457, for unlockUser with a SecUser argument.
     */
    public static class  unlockUser_N6656414612705889783 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecUser  arg0; 

        
        public unlockUser_N6656414612705889783(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public unlockUser_N6656414612705889783(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public unlockUser_N6656414612705889783(Interceptor[] interceptors){ super(interceptors); }
    	public unlockUser_N6656414612705889783(){}
    	/**
    	 * The finally block restores the interceptor index even when an interceptor throws.
    	 */
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$unlockUser$aop(arg0);return null;
    	}
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecUser)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		// The array is built lazily from arg0 only when nothing was set before.
    		if(this.arguments != null){return this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		unlockUser_N6656414612705889783 inv = new  unlockUser_N6656414612705889783(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }

    
    
    /**
     * Same structure as disableUser_4428880323967307457, except that the single argument is a
     * String user name rather than a SecUser.
     */
    public static class  unlockUserByName_N2756062388700132160 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  String  arg0; 

        
        public unlockUserByName_N2756062388700132160(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public unlockUserByName_N2756062388700132160(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public unlockUserByName_N2756062388700132160(Interceptor[] interceptors){ super(interceptors); }
    	public unlockUserByName_N2756062388700132160(){}
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$unlockUserByName$aop(arg0);return null;
    	}
    	/**
    	 * Only a String is accepted at index 0. Any other type throws ClassCastException here.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(java.lang.String)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		// The copy shares the arguments array, so a change made through one invocation's array
    		// is seen by the other.
    		unlockUserByName_N2756062388700132160 inv = new  unlockUserByName_N2756062388700132160(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }

    
    
    /**
     * Same structure as disableUser_4428880323967307457, for deleteGroup with a SecGroup argument.
     */
    public static class  deleteGroup_N8240351495649487342 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecGroup  arg0; 

        
        public deleteGroup_N8240351495649487342(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public deleteGroup_N8240351495649487342(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public deleteGroup_N8240351495649487342(Interceptor[] interceptors){ super(interceptors); }
    	public deleteGroup_N8240351495649487342(){}
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$deleteGroup$aop(arg0);return null;
    	}
    	/**
    	 * The cast to SecGroup fails fast on a wrong argument type.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecGroup)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		// The copy continues from the current interceptor position, not from the first
    		// interceptor.
    		deleteGroup_N8240351495649487342 inv = new  deleteGroup_N8240351495649487342(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }

    
    
    /**
     * Same structure as disableUser_4428880323967307457, for deleteRole with a SecRole argument.
     */
    public static class  deleteRole_423329992119219506 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecRole  arg0; 

        
        public deleteRole_423329992119219506(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public deleteRole_423329992119219506(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public deleteRole_423329992119219506(Interceptor[] interceptors){ super(interceptors); }
    	public deleteRole_423329992119219506(){}
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$deleteRole$aop(arg0);return null;
    	}
    	/**
    	 * The cast to SecRole fails fast on a wrong argument type.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecRole)args[0];}
    	public java.lang.Object[] getArguments(){
			// Marshalled arguments win over any array already held, and they refresh arg0.
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		deleteRole_423329992119219506 inv = new  deleteRole_423329992119219506(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }


	/*
	 * Advised invocation of storeLdapSource.
	 */
	public static class storeLdapSource_N5423046153735095703 extends MethodInvocation implements Untransformable {
		public SecJaasSource arg0;
		public NitroSecurityService typedTargetObject;

		public storeLdapSource_N5423046153735095703(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public storeLdapSource_N5423046153735095703(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public storeLdapSource_N5423046153735095703(Interceptor[] interceptors) {
			super(interceptors);
		}

		public storeLdapSource_N5423046153735095703() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			// The counter is incremented before the interceptor runs and restored in finally, so
			// an interceptor that calls invokeNext again, or one that throws, leaves the
			// invocation positioned where the caller expects; removing the decrement would make a
			// copy or a retry skip interceptors.
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			// Reached only after the last interceptor calls invokeNext; typedTargetObject must be
			// set by then or this throws NullPointerException. The target returns void, so the
			// chain always yields null.
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeLdapSource$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// Assumes at least one element and that it is a SecJaasSource; a shorter array throws
			// ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException.
			arg0 = (SecJaasSource) arguments[0];
		}

		public Object[] getArguments() {
			// Marshalled arguments take priority: they are unpacked by the superclass and pushed
			// back through setArguments so arg0 matches what the target will receive.
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			// An array set earlier is returned as-is, so edits made to it by an interceptor are
			// seen by the caller, but arg0 is only refreshed when setArguments is called.
			if (arguments != null) {
				return arguments;
			}
			// Built lazily from arg0 on first request and cached in the arguments field, so later
			// calls return the same array.
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		/**
		 * A copy shares the arguments array, metadata and target with the original and keeps the
		 * current interceptor position, so it resumes the chain at the same point; changes to the
		 * shared array show up in both.
		 */
		public Invocation copy() {
			storeLdapSource_N5423046153735095703 invocation = new storeLdapSource_N5423046153735095703(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}


	/*
	 * Advised invocation of storeLdapConfig.
	 */
	public static class storeLdapConfig_2300318384748483208 extends MethodInvocation implements Untransformable {
		public SecJaasLdapConfig arg0;
		public NitroSecurityService typedTargetObject;

		public storeLdapConfig_2300318384748483208(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public storeLdapConfig_2300318384748483208(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public storeLdapConfig_2300318384748483208(Interceptor[] interceptors) {
			super(interceptors);
		}

		public storeLdapConfig_2300318384748483208() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			// The target's return is void, so null is returned once the chain completes;
			// exceptions from the target propagate back through each interceptor's finally block.
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeLdapConfig$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// Assumes at least one element of type SecJaasLdapConfig; otherwise an index or cast
			// exception is thrown before any interceptor runs.
			arg0 = (SecJaasLdapConfig) arguments[0];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		public Invocation copy() {
			storeLdapConfig_2300318384748483208 invocation = new storeLdapConfig_2300318384748483208(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}


	/*
	 * Advised invocation of importLdapConfig.
	 */
	public static class importLdapConfig_N1041549880928986975 extends MethodInvocation implements Untransformable {
		public String arg0;
		public NitroSecurityService typedTargetObject;

		public importLdapConfig_N1041549880928986975(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public importLdapConfig_N1041549880928986975(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public importLdapConfig_N1041549880928986975(Interceptor[] interceptors) {
			super(interceptors);
		}

		public importLdapConfig_N1041549880928986975() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$importLdapConfig$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// The first element must be a String or null; null is accepted and passed on to the
			// target unchanged.
			arg0 = (String) arguments[0];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		public Invocation copy() {
			importLdapConfig_N1041549880928986975 invocation = new importLdapConfig_N1041549880928986975(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}


	/*
	 * Advised invocation of exportLdapConfig.
	 */
	public static class exportLdapConfig_N4485529250385353783 extends MethodInvocation implements Untransformable {
		public String arg0;
		public NitroSecurityService typedTargetObject;

		public exportLdapConfig_N4485529250385353783(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public exportLdapConfig_N4485529250385353783(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public exportLdapConfig_N4485529250385353783(Interceptor[] interceptors) {
			super(interceptors);
		}

		public exportLdapConfig_N4485529250385353783() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$exportLdapConfig$aop(arg0);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// The first element must be a String or null; a non-String value throws
			// ClassCastException here.
			arg0 = (String) arguments[0];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[1];
			arguments[0] = arg0;
			return arguments;
		}

		public Invocation copy() {
			exportLdapConfig_N4485529250385353783 invocation = new exportLdapConfig_N4485529250385353783(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			return invocation;
		}
	}


	/*
	 * Advised invocation of setSecPolicyValue.
	 */
	public static class setSecPolicyValue_2985977195326387939 extends MethodInvocation implements Untransformable {
		public String arg0;
		public String arg1;
		public NitroSecurityService typedTargetObject;

		public setSecPolicyValue_2985977195326387939(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public setSecPolicyValue_2985977195326387939(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public setSecPolicyValue_2985977195326387939(Interceptor[] interceptors) {
			super(interceptors);
		}

		public setSecPolicyValue_2985977195326387939() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$setSecPolicyValue$aop(arg0,
					arg1);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			// Needs an array of at least two elements, each a String or null, in the same order as
			// the target's parameters.
			arg0 = (String) arguments[0];
			arg1 = (String) arguments[1];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			// Rebuilt in parameter order, arg0 then arg1, which setArguments relies on when
			// reading the array back.
			arguments = new Object[2];
			arguments[0] = arg0;
			arguments[1] = arg1;
			return arguments;
		}

		public Invocation copy() {
			setSecPolicyValue_2985977195326387939 invocation = new setSecPolicyValue_2985977195326387939(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			invocation.arg1 = arg1;
			return invocation;
		}
	}


	/*
	 * Advised invocation of internalSetSecPolicyValue.
	 */
	public static class internalSetSecPolicyValue_8639824628606927885 extends MethodInvocation
			implements Untransformable {
		public String arg0;
		public String arg1;
		public boolean arg2;
		public NitroSecurityService typedTargetObject;

		public internalSetSecPolicyValue_8639824628606927885(MethodInfo info, Interceptor[] interceptors) {
			super(info, interceptors);
		}

		public internalSetSecPolicyValue_8639824628606927885(Interceptor[] interceptors, long methodHash, Method advisedMethod,
				Method unadvisedMethod, Advisor advisor) {
			super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
		}

		public internalSetSecPolicyValue_8639824628606927885(Interceptor[] interceptors) {
			super(interceptors);
		}

		public internalSetSecPolicyValue_8639824628606927885() {}

		/*
		 * runs the next interceptor, or the target method once all interceptors have run
		 */
		public Object invokeNext() throws Throwable {
			if (currentInterceptor < interceptors.length) {
				try {
					return interceptors[currentInterceptor++].invoke(this);
				} finally {
					currentInterceptor--;
				}
			}
			// Runs with the three values held in the fields, not the arguments array, so any
			// interceptor that changes arguments must do so through setArguments for the change to
			// reach the target.
			typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$internalSetSecPolicyValue$aop(arg0,
					arg1, arg2);
			return null;
		}

		public void setArguments(Object[] arguments) {
			super.arguments = arguments;
			arg0 = (String) arguments[0];
			arg1 = (String) arguments[1];
			// The third element is unboxed into a primitive, so a null there throws
			// NullPointerException and a non-Boolean throws ClassCastException.
			arg2 = (Boolean) arguments[2];
		}

		public Object[] getArguments() {
			if (marshalledArguments != null) {
				Object[] arguments = super.getArguments();
				setArguments(arguments);
				return arguments;
			}
			if (arguments != null) {
				return arguments;
			}
			arguments = new Object[3];
			arguments[0] = arg0;
			arguments[1] = arg1;
			// The primitive is boxed so the array holds only objects; setArguments reverses this
			// when the array is read back.
			arguments[2] = new Boolean(arg2);
			return arguments;
		}

		public Invocation copy() {
			internalSetSecPolicyValue_8639824628606927885 invocation = new internalSetSecPolicyValue_8639824628606927885(interceptors,
					methodHash, advisedMethod, unadvisedMethod, advisor);
			// The flag is copied as a value while both strings and the arguments array are shared
			// with the original invocation.
			invocation.arguments = arguments;
			invocation.metadata = metadata;
			invocation.currentInterceptor = currentInterceptor;
			invocation.instanceResolver = instanceResolver;
			invocation.typedTargetObject = typedTargetObject;
			invocation.targetObject = targetObject;
			invocation.arg0 = arg0;
			invocation.arg1 = arg1;
			invocation.arg2 = arg2;
			return invocation;
		}
	}

    /**
     * Advised invocation of addGroupToUser: carries the arguments through the interceptor chain and
     * calls addGroupToUser$aop on typedTargetObject after the last interceptor.
     */
    public static class addGroupToUser_7189838547267249136 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public SecGroup arg1;
        public NitroSecurityService typedTargetObject;

        public addGroupToUser_7189838547267249136(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public addGroupToUser_7189838547267249136(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public addGroupToUser_7189838547267249136(Interceptor[] interceptors) {
            super(interceptors);
        }

        public addGroupToUser_7189838547267249136() {
        }

        public Object invokeNext() throws Throwable {
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    return this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }
            }
            this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$addGroupToUser$aop(this.arg0, this.arg1);
            return null;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecUser) arguments[0];
            this.arg1 = (SecGroup) arguments[1];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != null) {
                return this.arguments;
            }
            this.arguments = new Object[2];
            this.arguments[0] = this.arg0;
            this.arguments[1] = this.arg1;
            return this.arguments;
        }

        public Invocation copy() {
            addGroupToUser_7189838547267249136 invocation = new addGroupToUser_7189838547267249136(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            return invocation;
        }
    }

    /**
     * Advised invocation of addRoleToUser: carries the arguments through the interceptor chain and
     * calls addRoleToUser$aop on typedTargetObject after the last interceptor.
     */
    public static class addRoleToUser_192431185160562529 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public SecRole arg1;
        public NitroSecurityService typedTargetObject;

        public addRoleToUser_192431185160562529(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public addRoleToUser_192431185160562529(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public addRoleToUser_192431185160562529(Interceptor[] interceptors) {
            super(interceptors);
        }

        public addRoleToUser_192431185160562529() {
        }

        public Object invokeNext() throws Throwable {
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    return this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }
            }
            this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$addRoleToUser$aop(this.arg0, this.arg1);
            return null;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecUser) arguments[0];
            this.arg1 = (SecRole) arguments[1];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != null) {
                return this.arguments;
            }
            this.arguments = new Object[2];
            this.arguments[0] = this.arg0;
            this.arguments[1] = this.arg1;
            return this.arguments;
        }

        public Invocation copy() {
            addRoleToUser_192431185160562529 invocation = new addRoleToUser_192431185160562529(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            return invocation;
        }
    }

    /**
     * Advised invocation of addRoleToGroup: carries the arguments through the interceptor chain and
     * calls addRoleToGroup$aop on typedTargetObject after the last interceptor.
     */
    public static class addRoleToGroup_N8769692465747933291 extends MethodInvocation implements Untransformable {
        public SecGroup arg0;
        public SecRole arg1;
        public NitroSecurityService typedTargetObject;

        public addRoleToGroup_N8769692465747933291(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public addRoleToGroup_N8769692465747933291(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public addRoleToGroup_N8769692465747933291(Interceptor[] interceptors) {
            super(interceptors);
        }

        public addRoleToGroup_N8769692465747933291() {
        }

        public Object invokeNext() throws Throwable {
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    return this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }
            }
            this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$addRoleToGroup$aop(this.arg0, this.arg1);
            return null;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecGroup) arguments[0];
            this.arg1 = (SecRole) arguments[1];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != null) {
                return this.arguments;
            }
            this.arguments = new Object[2];
            this.arguments[0] = this.arg0;
            this.arguments[1] = this.arg1;
            return this.arguments;
        }

        public Invocation copy() {
            addRoleToGroup_N8769692465747933291 invocation = new addRoleToGroup_N8769692465747933291(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            return invocation;
        }
    }

    /**
     * Advised invocation of storeRole: carries the arguments through the interceptor chain and
     * calls storeRole$aop on typedTargetObject after the last interceptor.
     */
    public static class storeRole_7524683394856675562 extends MethodInvocation implements Untransformable {
        public SecRole arg0;
        public NitroSecurityService typedTargetObject;

        public storeRole_7524683394856675562(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public storeRole_7524683394856675562(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public storeRole_7524683394856675562(Interceptor[] interceptors) {
            super(interceptors);
        }

        public storeRole_7524683394856675562() {
        }

        public Object invokeNext() throws Throwable {
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    return this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }
            }
            this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeRole$aop(this.arg0);
            return null;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecRole) arguments[0];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != null) {
                return this.arguments;
            }
            this.arguments = new Object[1];
            this.arguments[0] = this.arg0;
            return this.arguments;
        }

        public Invocation copy() {
            storeRole_7524683394856675562 invocation = new storeRole_7524683394856675562(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Advised invocation of storeGroup: carries the arguments through the interceptor chain and
     * calls storeGroup$aop on typedTargetObject after the last interceptor.
     */
    public static class storeGroup_N2974197638079238795 extends MethodInvocation implements Untransformable {
        public SecGroup arg0;
        public NitroSecurityService typedTargetObject;

        public storeGroup_N2974197638079238795(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public storeGroup_N2974197638079238795(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public storeGroup_N2974197638079238795(Interceptor[] interceptors) {
            super(interceptors);
        }

        public storeGroup_N2974197638079238795() {
        }

        public Object invokeNext() throws Throwable {
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    return this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }
            }
            this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeGroup$aop(this.arg0);
            return null;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecGroup) arguments[0];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != null) {
                return this.arguments;
            }
            this.arguments = new Object[1];
            this.arguments[0] = this.arg0;
            return this.arguments;
        }

        public Invocation copy() {
            storeGroup_N2974197638079238795 invocation = new storeGroup_N2974197638079238795(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    // Advised entry point of exportLdapConfig: calls the implementation directly when no interceptors
    // apply, otherwise runs it through the interceptor chain.
    public void exportLdapConfig(String filename) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_exportLdapConfig_N_4485529250385353783.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$exportLdapConfig$aop(filename);
            } else {
                if (advisor != null)
                    interceptors = advisor.getInterceptors(interceptors);
                exportLdapConfig_N4485529250385353783 invocation = new exportLdapConfig_N4485529250385353783(info, interceptors);
                invocation.arg0 = filename;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    // Advised entry point of setSecPolicyValue: calls the implementation directly when no interceptors
    // apply, otherwise runs it through the interceptor chain.
    public void setSecPolicyValue(String key, String value) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_setSecPolicyValue2985977195326387939.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$setSecPolicyValue$aop(key, value);
            } else {
                if (advisor != null)
                    interceptors = advisor.getInterceptors(interceptors);
                setSecPolicyValue_2985977195326387939 invocation = new setSecPolicyValue_2985977195326387939(info, interceptors);
                invocation.arg0 = key;
                invocation.arg1 = value;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    // Advised entry point of internalSetSecPolicyValue: calls the implementation directly when no interceptors
    // apply, otherwise runs it through the interceptor chain.
    public void internalSetSecPolicyValue(String key, String value, boolean persist) {
        try {
            MethodInfo info = (MethodInfo) aop$MethodInfo_internalSetSecPolicyValue8639824628606927885.get();
            ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
            Interceptor[] interceptors = ((JoinPointInfo) info).getInterceptors();
            if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
                com$quest$nitro$service$security$core$NitroSecurityService$internalSetSecPolicyValue$aop(key, value, persist);
            } else {
                if (advisor != null)
                    interceptors = advisor.getInterceptors(interceptors);
                internalSetSecPolicyValue_8639824628606927885 invocation = new internalSetSecPolicyValue_8639824628606927885(info, interceptors);
                invocation.arg0 = key;
                invocation.arg1 = value;
                invocation.arg2 = persist;
                invocation.setTargetObject(this);
                invocation.typedTargetObject = this;
                invocation.setAdvisor(aop$classAdvisor$aop);
                invocation.invokeNext();
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    // Rethrows any throwable unchanged, without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
