package com.raldaro.nitro.service.security.core;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.aop.ResourcePermissions;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecGroupNesting;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.util.I18N;
import com.raldaro.nitro.service.security.util.SecUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import javax.management.NotificationListener;

import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jboss.aop.Advised;

/**
 * Security service over Hibernate that finds and stores users, groups, roles, aliases and
 * resources, caching lookups by id or name per DataCategory; methods that store data invalidate or
 * refresh those caches.
 */
public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean,
                                                                                     DeploymentSupport,
                                                                                     NotificationListener,
                                                                                     Advised
{
    
    /**
     * Unit of read work given the open session and its transaction; the value it returns is passed
     * back to the caller of execDbFind.
     */
    public interface IDbFindWorkItem<T>
    {
        public T execute(Session session, Transaction tx);
    }

    /**
     * Unit of write work given the open session and its transaction; it returns nothing, so
     * results must be collected through captured final variables.
     */
    public interface IDbUpdateWorkItem
    {
        public void execute(Session session, Transaction tx);
    }

    
    private static final LogCategory CAT;
    protected I18N i18n = I18N.getInstance("com.raldaro.nitro.service.security");

	public enum DataCategory { USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL };

    /**
     * Guards the cached items; cacheStoredUser takes the write side while it updates several
     * cached entries together.
     */
    protected ReadWriteLock mCacheRWLock = new ReentrantReadWriteLock();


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

    /**
     * Callers need action bit 1 on the named resource; without it the given message key is used
     * for the error.
     */
    @ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageRoles")
    public void storeRole(final SecRole role)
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

    @ResourcePermissions(resId="c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask=1, errMsg="NitroSecurityService.NoPermToManageGroups")
    public void storeGroup(final SecGroup group)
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

	@Override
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

    @ResourcePermissions(resId = "c11aa55c-cb7a-4e94-9069-02d17ee20161", actionMask = 1, errMsg = "NitroSecurityService.NoPermToManageUsers")
	public void storeUser(final SecUser user) {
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
	public void storeUserFast(final SecUser user) {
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

}
