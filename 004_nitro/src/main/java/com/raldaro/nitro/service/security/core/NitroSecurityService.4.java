package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectPermission;
import com.raldaro.nitro.service.security.auth.SecObjectPermissionPK;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.auth.SecPermission;
import com.raldaro.nitro.service.security.auth.SecPermissionPK;
import com.raldaro.nitro.service.security.auth.SecResource;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.auth.SecUserAlias;
import com.raldaro.nitro.service.security.auth.SecUserObjPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermission;
import com.raldaro.nitro.service.security.auth.SecUserResPermissionPK;
import com.raldaro.nitro.service.security.auth.SecXAttributeValue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class NitroSecurityService
extends AbstractNitrogenService
implements
NitroSecurityServiceMBean, DeploymentSupport, NotificationListener, Advised {

	// read/write lock guarding the caches
	protected ReadWriteLock mCacheRWLock = new ReentrantReadWriteLock();
	private volatile CacheManager mCacheMan;

	public static enum DataCategory {
		USER, GROUP, ROLE, RESOURCE, OBJECT, ROLEACL, USERACL
	};

	public interface IDbFindWorkItem<T> {
		T execute(Session session, Transaction tx);
	}

	public interface IDbQueryWorkItem<T> {
		List<T> execute(Session session, Transaction tx);
	}

	public interface IDbUpdateWorkItem {
		void execute(Session session, Transaction tx);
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

	};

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
				List<SecXAttributeValue> entries = session.createQuery(
							"from SecXAttributeValue u "
									+ "where u.id.uniqueId = :uuid ")
									.setString("uuid", uuid).list();
				return entries;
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
				List<SecGroup> entries = session.createQuery("from SecGroup")
						.list();
				return entries;
			}
		});
	}

	/**
	 * The query text is run as given, with no parameters bound.
	 */
	public List<?> runFinder(final String query) {
		return execDbQuery(new IDbQueryWorkItem<Object>() {
			public List<Object> execute(Session session, Transaction tx) {
				List<Object> entries = session.createQuery(query).list();
				return entries;
			}
		});
	}

	public List<SecUser> findAllUsers() {
		return execDbQuery(new IDbQueryWorkItem<SecUser>() {
			public List<SecUser> execute(Session session, Transaction tx) {
				List<SecUser> entries = session.createQuery("from SecUser")
						.list();
				return entries;
			}
		});
	}

	public List<SecRole> findAllRoles() {
		return execDbQuery(new IDbQueryWorkItem<SecRole>() {
			public List<SecRole> execute(Session session, Transaction tx) {
				List<SecRole> entries = session.createQuery("from SecRole")
						.list();
				return entries;
			}
		});
	}

	public List<SecResource> findAllResources() {
		return execDbQuery(new IDbQueryWorkItem<SecResource>() {
			public List<SecResource> execute(Session session, Transaction tx) {
				List<SecResource> entries = session.createQuery(
						"from SecResource").list();
				return entries;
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
				List<SecUserAlias> entries = session.createQuery(
						"from SecUserAlias").list();
				return entries;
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
			Element entry = (Element) cache.get(objId);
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
			Element entry = (Element) cache.get(objId);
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
			Element entry = (Element) cache.get(objId);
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
			Element entry = (Element) cache.get(objId);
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
	
}
