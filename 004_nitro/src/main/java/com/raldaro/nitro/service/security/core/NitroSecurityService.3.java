package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.util.SecUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.management.NotificationListener;
import net.sf.ehcache.CacheManager;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;

public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean,
        DeploymentSupport, NotificationListener, Advised
{
    private static final LogCategory CAT;
    
    /**
     * These categories select which cache region an item or ACL is stored in and read from.
     */
    public enum DataCategory {USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL}

    /**
     * These work items receive an open session and transaction from execDbUpdate, execDbFind or
     * execDbQuery and run their database work inside them.
     */
    public interface IDbUpdateWorkItem {
        void execute(Session session, Transaction tx);
    }
    
    public interface IDbFindWorkItem<T> {
        T execute(Session session, Transaction tx);
    }
    public interface IDbQueryWorkItem<T> {
        List<T> execute(Session session, Transaction tx);
    }

    
    /**
     * This lock guards the ACL cache. Readers take the read lock, and writers take the write lock
     * only after their database queries have finished.
     */
    protected ReadWriteLock mCacheRWLock = new ReentrantReadWriteLock();
 
   
    /**
     * This field is volatile so every thread sees the current manager, or null when caching is
     * disabled.
     */
    private volatile CacheManager mCacheMan;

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
}
