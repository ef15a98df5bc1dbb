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
				// Both entities are reloaded in this session so both sides of the association are
				// managed. The links are added to both sides so in-memory objects agree whatever
				// side Hibernate persists.
				SecUser su = (SecUser) session.get(SecUser.class, user.getId());
				SecGroup sg = (SecGroup) session.get(SecGroup.class, group.getId());
				su.getSecGroups().add(sg);
				sg.getSecUsers().add(su);
				session.saveOrUpdate(su);
			}
		});
		this.invalidateCache(DataCategory.USER, user.getId(), true);
		this.invalidateCache(DataCategory.GROUP, group.getId(), true);
	}

	/**
	 * Same pattern as adding a group: the permission check, an update to both sides, then cache
	 * invalidation with cluster sync.
	 */
	@ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
	public void com$quest$nitro$service$security$core$NitroSecurityService$addRoleToUser$aop(final SecUser user, final SecRole role)
	{
		this.execDbUpdate(new IDbUpdateWorkItem() {

			public void execute(Session session, Transaction tx) {
				SecUser su = (SecUser) session.get(SecUser.class, user.getId());
				SecRole sr = (SecRole) session.get(SecRole.class, role.getId());
				su.getSecRoles().add(sr);
				sr.getSecUsers().add(su);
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
				sr.getSecGroups().add(sg);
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
}
