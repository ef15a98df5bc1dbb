package com.raldaro.nitro.service.security.core;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecPwdHistory;
import com.raldaro.nitro.service.security.auth.SecPwdHistoryPK;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserObjPermissionPK;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.management.NotificationListener;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;

public class NitroSecurityService extends AbstractNitrogenService
        implements NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised {

    protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

    protected volatile PasswordPolicy mPwdPolicy;

    protected ReadWriteLock mCacheRWLock = new ReentrantReadWriteLock();

    private volatile CacheManager mCacheMan;

    // This is used to source specific ACE entries in a object or resource
    class AclMapEntry {
        private Map<String, Object> mAclRoleMap;
        private Map<String, Object> mAclUserMap;

        // add two flag to mark if the rolemap/usermap is complete
        // meaning all possible entries have been cached
        private boolean mRoleAclComplete = false;
        private boolean mUserAclComplete = false;

        public AclMapEntry() {
            mAclRoleMap = new HashMap<String, Object>(4);
            mAclUserMap = new HashMap<String, Object>(4);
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
            mRoleAclComplete = roleAclComplete;
        }

        public boolean isUserAclComplete() {
            return mUserAclComplete;
        }

        public void setUserAclComplete(boolean userAclComplete) {
            mUserAclComplete = userAclComplete;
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

    private static final ThreadLocal<Boolean> sChangingOwnPwd;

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
    // DAO closures
    //

    public interface IDbQueryWorkItem<T> {
        public List<T> execute(Session session, Transaction tx);
    }

    public interface IDbFindWorkItem<T> {
        public T execute(Session session, Transaction tx);
    }

    public interface IDbUpdateWorkItem {
        public void execute(Session session, Transaction tx);
    }

    // -------- Internal classes ---------

    public enum DataCategory {
        USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL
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

}
