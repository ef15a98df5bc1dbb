/*
 * Keeps the persistence configuration objects (schemas, lifecycles, retention policies and
 * grouping policies) in in-memory maps of current versions, backed by Hibernate and filled from
 * the database when the service starts. Saves and deletes are validated here and then handed to
 * HibernateHelper.persist. The overridden sendNotification keeps the maps in step with
 * "config.object.modified" and "config.object.deleted" notifications. Transient retention policies
 * never reach the database and live only in their own map. The session factory, HA membership,
 * topology and storage manager services must be injected before startService. An HA listener
 * reloads every map from the database.
 */
package com.raldaro.nitro.service.persistence.config.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.ha.HAMembershipUpdateListener;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.persistence.RollupHelper;
import com.raldaro.nitro.service.persistence.config.LifecyclePeriodComparator;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfiguration;
import com.raldaro.nitro.service.persistence.obs.config.StorageDuration;
import com.raldaro.nitro.service.persistence.obs.config.StorageGeneration;
import com.raldaro.nitro.service.persistence.obs.storage.StorageManagerServiceMBean;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.impl.persistence.config.GenerationalRollupImpl;
import com.raldaro.nitro.service.sl.impl.persistence.config.ObservationLifecycleImpl;
import com.raldaro.nitro.service.sl.impl.persistence.config.ScheduledRollupImpl;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Column;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GenerationalRollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.GroupingPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.InvalidConfigurationException;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ScheduledRollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Table;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.TimeDuration;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.HibernateHelper.OperationVersionable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Works both as the configuration store and as the broadcaster of its own change notifications;
 * the caches are only correct if every change reaches sendNotification below.
 */
public class PersistenceConfigService extends AbstractNitrogenService implements PersistenceConfigServiceMBean, NitrogenBroadcastingService {

   private static final LogCategory             CAT = LogCategory.getInstance(PersistenceConfigService.class);

   /**
    * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. wrapLifecycle and RollupHelper use it to split
    * lifecycle periods into short-term ones handled by generational rollups and long-term ones
    * shown as scheduled rollups.
    */
   private static final long                    DEFAULT_LONG_TERM_ROLLUP_THRESHOLD = 30L * 24L * 60L * 60L * 1000L; // 30 days

   /**
    * Lifecycle ids looked up by getCoreObservationLifecycles; any id that resolves to no lifecycle
    * is skipped there.
    */
   private static final String[]                CORE_LIFECYCLES = new String[] { "0bf863b3-7f08-445d-b753-ee4fbcef09bb", "1b724f56-5426-467b-8bf3-af610a067142", "87b6dba3-4275-4c20-9e9e-096a63df213a" };
   
   /**
    * Every load method opens its own session from this factory, so it must be set before
    * startService.
    */
   private SessionFactory                       mSessionFactory;
   private HAMembershipServiceMBean             mHAMembershipService;
   /**
    * Created with the service so the same instance can be registered in startService and removed
    * in stopService.
    */
   private HAMembershipUpdateListener           mHaEventHandler = new HAMembershipEventHandler();
   private TopologyServiceMBean                 mTopologyService;
   private StorageManagerServiceMBean           mStorageManager;
   
   /**
    * Keyed by object id. These maps are null until startService creates them, and each holds the
    * managed current version of its objects.
    */
   private Map<String, Schema>                  mSchemas;
   private Map<String, Lifecycle>               mLifecycles;
   private Map<String, RetentionPolicy>         mRetentionPolicies;
   /**
    * Memory-only retention policies. They are never loaded from the database, are left out of the
    * HA snapshot, and are lost when the service restarts.
    */
   private Map<String, RetentionPolicy>         mTransientRetentionPolicies;
   private Map<String, GroupingPolicy>          mGroupingPolicies;
   
   /**
    * Changing it affects only later wrapLifecycle calls; lifecycles already stored are not
    * touched.
    */
   private long                                 mLongTermRollupThreshold = DEFAULT_LONG_TERM_ROLLUP_THRESHOLD;
   
   public PersistenceConfigService()
   {
   }
   
   /**
    * Must be set before startService, which registers the HA listener on it.
    */
   public void setHaMembershipService(HAMembershipServiceMBean service)
   {
      mHAMembershipService = service;
   }
   
   public TopologyServiceMBean getTopologyService()
   {
      return mTopologyService;
   }
   
   public void setTopologyService(TopologyServiceMBean topologyService)
   {
      mTopologyService = topologyService;
   }
   
   public StorageManagerServiceMBean getStorageManager()
   {
      return mStorageManager;
   }
   
   public void setStorageManager(StorageManagerServiceMBean storageManager)
   {
      mStorageManager = storageManager;
   }
   
   public long getLongTermRollupThreshold()
   {
      return mLongTermRollupThreshold;
   }
   
   /**
    * Value is in milliseconds and is compared against period ages in wrapLifecycle.
    */
   public void setLongTermRollupThreshold(long longTermRollupThreshold)
   {
      mLongTermRollupThreshold = longTermRollupThreshold;
   }
   
   @Override
   protected void startService() throws Exception
   {
      // The base service starts first, then the listener is added, and only then are the caches
      // built and filled.
      super.startService();

      mHAMembershipService.addHAMembershipChangeListener(mHaEventHandler);

      // New maps are made on every start, so a restart drops transient retention policies. The
      // concurrent maps let readers iterate while notifications update entries.
      mSchemas = new ConcurrentHashMap<String, Schema>(4);
      mLifecycles = new ConcurrentHashMap<String, Lifecycle>(4);
      mRetentionPolicies = new ConcurrentHashMap<String, RetentionPolicy>(4);
      mTransientRetentionPolicies = new ConcurrentHashMap<String, RetentionPolicy>(4);
      mGroupingPolicies = new ConcurrentHashMap<String, GroupingPolicy>(4);
      
      // All four types load independently. A failure in one query propagates out of startService
      // and leaves the later caches empty.
      loadAllSchemas();
      loadAllLifecycles();
      loadAllRetentionPolicies();
      loadAllGroupingPolicies();
   }
   
   @Override
   protected void stopService() throws Exception
   {
      // Only the listener is removed; the cached maps stay populated after stop.
      mHAMembershipService.removeHAMembershipChangeListener(mHaEventHandler);
   }
   
   protected void sendConfigChangeNotification(String type, Object obj)
   {
      // The sequence number is always 0. The object travels as user data, which the
      // sendNotification override inspects to update the caches.
      ConfigChangeNotification notification = new ConfigChangeNotification(type, getServiceName(), 0L);
      notification.setUserData(obj);
      sendNotification(notification);
   }
   
   protected String generateUUID()
   {
      return UUID.randomUUID().toString();
   }
   
   /**
    * Schema, lifecycle, retention policy and grouping policy factories assign a fresh random UUID
    * at creation. Tables, columns, periods and mappings get no id here.
    */
   public Schema createSchema()
   {
      return new SchemaImpl(generateUUID());
   }
   
   public Table createTable()
   {
      return new TableImpl();
   }

   public Column createColumn()
   {
      return new ColumnImpl();
   }
   
   public Lifecycle createLifecycle()
   {
      return new LifecycleImpl(generateUUID());
   }

   public LifecyclePeriod createLifecyclePeriod()
   {
      return new LifecyclePeriodImpl();
   }
   
   public RetentionPolicy createRetentionPolicy()
   {
      return new RetentionPolicyImpl(generateUUID());
   }
   
   public GroupingPolicy createGroupingPolicy()
   {
      return new GroupingPolicyImpl(generateUUID());
   }
   
   public ColumnMapping createColumnMapping()
   {
      return new ColumnMappingImpl();
   }
   
   public Schema editSchema(String id)
   {
      // Always reads from the database rather than the cache, so the caller gets its own instance.
      // Marking it unmanaged makes sendNotification reload the stored version after a save instead
      // of caching this edit copy.
      SchemaImpl schema = (SchemaImpl) loadSchema(id);
      if (schema != null)
      {
         schema.setManaged(false);
      }
      return schema;
   }
   
   protected Schema persistSchema(Schema schema, OperationVersionable operation, boolean isUserCreated)
   {
      // Objects built without a factory get an id here, before persist needs one.
      if (schema.getId() == null)
      {
         ((SchemaImpl) schema).setId(generateUUID());
      }
      
      // The returned object is whatever HibernateHelper.persist returns for the operation, which
      // may be a different instance from the argument.
      Schema persistedSchema = (Schema) HibernateHelper.persist(operation, mSessionFactory, schema, this, isUserCreated, Service.PERSISTENCE_CONFIG);
      CAT.debug("Schema " + schema.getName() + " (" + schema.getId() + ") is persisted: " + operation);
      return persistedSchema;
   }
   
   /**
    * Save and import behave identically: both force the object to become current and mark it as
    * user created. No validation runs for schemas.
    */
   public Schema saveSchema(Schema schema)
   {
      // TODO: Validate schema?
      
      return persistSchema(schema, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }
   
   public Schema importSchema(Schema schema)
   {
      // TODO: Validate schema?
      
      return persistSchema(schema, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   /**
    * Goes through the same path as a save, only with the forced delete-current operation.
    */
   public void deleteSchema(Schema schema)
   {
      persistSchema(schema, OperationVersionable.DELETE_CURRENT_FORCE, true);
   }

   public void deleteSchema(String id)
   {
      // The current stored version is loaded first, so the caller needs only the id.
      deleteSchema(editSchema(id));
   }

   public Collection<Schema> getAllSchemas()
   {
      // Returns the live view of the concurrent map, so later cache updates show through to
      // callers iterating it.
      return mSchemas.values();
   }

   private void loadAllSchemas()
   {
      Session session = mSessionFactory.openSession();
      try
      {
         // Only the by-id and by-name loads enable this filter. The historical lifecycle lookups
         // below leave it off so they can read any stored version.
         session.enableFilter("currentVersion");
         List<SchemaImpl> schemas = session.createQuery("from SchemaImpl").list();
         // The new entries are collected in a separate map first. If the query throws, the clear
         // below is never reached and the old cache stays intact.
         Map<String, Schema> schemasById = new HashMap<String, Schema>(4);
         for (SchemaImpl schema : schemas)
         {
            schema.setManaged(true);
            schemasById.put(schema.getId(), schema);
         }
         
         mSchemas.clear();
         mSchemas.putAll(schemasById);
      }
      finally
      {
         session.close();
      }
   }

   public Schema getSchema(String id)
   {
      // Falls back to the database on a cache miss, but the loaded schema is not added to the
      // cache.
      Schema schema = mSchemas.get(id);
      if (schema != null)
      {
         return schema;
      }
      return loadSchema(id);
   }
   
   public Schema loadSchema(String id)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         // uniqueResult throws if more than one row matches and returns null when none do.
         SchemaImpl schema = (SchemaImpl) session.createQuery("from SchemaImpl where mID = ?").setString(0, id).uniqueResult();
         if (schema != null)
         {
            schema.setManaged(true);
         }
         return schema;
      }
      finally
      {
         session.close();
      }
   }
   
   /**
    * Unlike the other by-name getters, this one skips the cache scan and always queries the
    * database.
    */
   public Schema getSchemaByName(String name)
   {
      return loadSchemaByName(name);
   }

   public Schema loadSchemaByName(String name)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");

         List<SchemaImpl> results = session.createQuery("from SchemaImpl where name = ?")
                                                 .setString(0, name)
                                                 .list();

         if (results == null)
         {
            return null;
         }

         // The assertion runs only with assertions enabled. Otherwise two or more matches fall
         // through to the size check and return null.
         assert(results.size() < 2);

         if (results.size() != 1)
         {
            return null;
         }

         SchemaImpl schema = results.get(0);
         schema.setManaged(true);

         // The by-name loaders also put their result into the cache, while the by-id loaders do
         // not.
         mSchemas.put(schema.getId(), schema);
         return schema;
      }
      finally
      {
         session.close();
      }
   }

   public String getSchemaIdByName(String name)
   {
      Schema schema = getSchemaByName(name);
      return (schema == null) ? null : schema.getId();
   }

   public Lifecycle editLifecycle(String id)
   {
      LifecycleImpl lifecycle = (LifecycleImpl) loadLifecycle(id);
      if (lifecycle != null)
      {
         lifecycle.setManaged(false);
      }
      return lifecycle;
   }
   
   protected Lifecycle persistLifecycle(Lifecycle lifecycle, OperationVersionable operation, boolean isUserCreated)
   {
      if (lifecycle.getId() == null)
      {
         ((LifecycleImpl) lifecycle).setId(generateUUID());
      }
      
      // Validation runs after the id is assigned and before anything is written. A deletion is
      // validated too, so a lifecycle with no periods cannot be deleted through this path.
      validateLifecycle(lifecycle);

      Lifecycle persistedLifecycle = (Lifecycle) HibernateHelper.persist(operation, mSessionFactory, lifecycle, this, isUserCreated, Service.PERSISTENCE_CONFIG);
      CAT.debug("Lifecycle " + lifecycle.getName() + " (" + lifecycle.getId() + ") is persisted: " + operation);
      return persistedLifecycle;
   }
   
   /**
    * Throws InvalidConfigurationException on the first broken rule and logs a message under a
    * matching key. Example: granularities of 60,000, 300,000 and 3,600,000 ms pass. Following
    * 300,000 with 420,000 fails, because 420,000 % 300,000 = 120,000.
    */
   protected void validateLifecycle(Lifecycle lifecycle)
   {
      // Make sure there is at least one period configured.
      if (lifecycle.getPeriods().isEmpty())
      {
         CAT.log("noPeriodsForLifecycle", new Object[] { lifecycle.getName() });
         throw new InvalidConfigurationException("No lifecycle periods are configured.");
      }
      
      // Sort periods by age, and make sure there is only one with each age.
      // (Also create a set to hold distinct lifecycle periods.)
      SortedSet<LifecyclePeriod> sortedPeriods = new TreeSet<LifecyclePeriod>(new LifecyclePeriodComparator());
      // TreeSet.add returns false when the comparator reports an existing element as equal, which
      // is how a second period with the same age is detected.
      for (LifecyclePeriod period : lifecycle.getPeriods())
      {
         if (!sortedPeriods.add(period))
         {
            CAT.log("duplicatePeriodAge", new Object[] { lifecycle.getName(), period.getAge() });
            throw new InvalidConfigurationException("Lifecycle contains multiple periods with same age.");
         }
      }
      
      // Make sure all periods are multiples of each other (except for periods with a granularity of a day or more)
      long lastGranularity = 0L;
      // The periods are walked in the comparator's order, so each granularity is checked only
      // against the one just before it; the first period is never checked because lastGranularity
      // starts at 0.
      for (LifecyclePeriod period : sortedPeriods)
      {
         // Granularities of one day (86,400,000 ms) or more are exempt, which includes a purge
         // period with Long.MAX_VALUE granularity. After a period with granularity 0 the next
         // check is skipped, since lastGranularity is 0 again.
         if ((lastGranularity > 0) && (period.getGranularity() < 86400000L) && (period.getGranularity() % lastGranularity != 0))
         {
            CAT.log("periodsNotDivisible", new Object[] { lifecycle.getName() });
            throw new InvalidConfigurationException("Lifecycle periods not multiples.");
         }
         lastGranularity = period.getGranularity();
      }
   }
   
   public Lifecycle saveLifecycle(Lifecycle lifecycle)
   {
      return persistLifecycle(lifecycle, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   public Lifecycle importLifecycle(Lifecycle lifecycle)
   {
      return persistLifecycle(lifecycle, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   public void deleteLifecycle(Lifecycle lifecycle)
   {
      persistLifecycle(lifecycle, OperationVersionable.DELETE_CURRENT_FORCE, true);
   }

   public void deleteLifecycle(String id)
   {
      deleteLifecycle(editLifecycle(id));
   }

   public Collection<Lifecycle> getAllLifecycles()
   {
      return mLifecycles.values();
   }
   
   private void loadAllLifecycles()
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         List<LifecycleImpl> lifecycles = session.createQuery("from LifecycleImpl").list();
         Map<String, Lifecycle> lifecyclesById = new HashMap<String, Lifecycle>(4);
         for (LifecycleImpl lifecycle : lifecycles)
         {
            lifecycle.setManaged(true);
            lifecyclesById.put(lifecycle.getId(), lifecycle);
         }
         
         mLifecycles.clear();
         mLifecycles.putAll(lifecyclesById);
      }
      finally
      {
         session.close();
      }
   }
   
   public Lifecycle getLifecycle(String id)
   {
      Lifecycle lifecycle = mLifecycles.get(id);
      return (lifecycle != null) ? lifecycle : loadLifecycle(id);
   }
   
   /**
    * Returns the version that was in effect at specificTime: the row with this id whose created
    * timestamp is the largest one not after that time. The result is null if the lifecycle did not
    * exist yet. No currentVersion filter is used, so older versions qualify.
    */
   public Lifecycle getLifecycle(String id, Date specificTime)
   {
      assert id != null;
      assert specificTime != null;
      
      Session session = null;
      LifecycleImpl lifecycle = null;
      try 
      {
         session = mSessionFactory.openSession();
         
         // The same named parameter lifecycleId is bound once and used in both the outer query and
         // the subquery.
         Query query = session.createQuery("from LifecycleImpl as lifecycle where lifecycle.mID=:lifecycleId " +
                                 " and lifecycle.mCreatedTimestamp = " + " (select max(l.mCreatedTimestamp) from LifecycleImpl as l "
                                 + "where l.mID=:lifecycleId and l.mCreatedTimestamp <=:specificTime)");
         query.setParameter("lifecycleId", id);
         query.setParameter("specificTime", specificTime);
         lifecycle = (LifecycleImpl)query.uniqueResult(); 
         if(lifecycle != null)
         {
            lifecycle.setManaged(true);
         }
      
      } finally
      {
         if (session != null)
         {
            session.close();
         }
      }

      return lifecycle;
   }
   
   /**
    * Looks up one exact version by its version id. With no filter enabled, superseded versions can
    * be returned.
    */
   public Lifecycle getLifecycleVersion(String versionId)
   {
      assert versionId != null;
      Session session = mSessionFactory.openSession();
      LifecycleImpl lifecycle = null;
      try 
      {  
         Query query = session.createQuery("from LifecycleImpl as lifecycle where  lifecycle.mVersionID=:versionId");
         query.setParameter("versionId", versionId);
         lifecycle = (LifecycleImpl)query.uniqueResult(); 
         if(lifecycle != null) 
         {
            lifecycle.setManaged(true);
         }
      } finally 
      {
         if (session != null)
         {
            session.close();
         }         
      }
      
      return lifecycle;
   }
   
   
   /**
    * Returns every version of the lifecycle created in the half-open range [startTime, endTime),
    * oldest first. When endTime equals startTime the query finds nothing.
    */
   public List<Lifecycle> getVersionChanges(String id, Date startTime, Date endTime)
   {
      assert id != null;
      assert startTime != null;
      assert endTime != null;
      
      Session session = null;
      List<Lifecycle> returnList = new ArrayList<Lifecycle>();
      if(endTime.before(startTime))
      {
         CAT.debug("Returning null since endTime is before the startTime.");
         // This constant list is immutable, so callers must not add to the result in this case.
         return Collections.EMPTY_LIST; 
      }
      
      try 
      {
         session = mSessionFactory.openSession();
         
         Query query = session.createQuery("from LifecycleImpl as lifecycle where lifecycle.mID=:lifecycleId" +
                                 " and lifecycle.mCreatedTimestamp <:endTime and " +
                                 " lifecycle.mCreatedTimestamp >=:startTime order by lifecycle.mCreatedTimestamp");
         query.setParameter("lifecycleId", id);
         query.setParameter("startTime", startTime);
         query.setParameter("endTime", endTime);
         
         Iterator it = query.list().iterator(); 
         if(it != null)
         {
            LifecycleImpl lifecycle = null;
            while (it.hasNext())
            {
               lifecycle = (LifecycleImpl)it.next();
               lifecycle.setManaged(true);
               returnList.add(lifecycle);
            }
         }
      }
      finally
      {
         if (session != null)
         {
            session.close();
         }
      }
      
      return returnList;
   }
   
   
   
   public Lifecycle loadLifecycle(String id)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         LifecycleImpl lifecycle = (LifecycleImpl) session.createQuery("from LifecycleImpl where mID = ?")
                                                             .setString(0, id).uniqueResult();
         if (lifecycle != null)
         {
            lifecycle.setManaged(true);
         }
         return lifecycle;
      }
      finally
      {
         session.close();
      }
   }
   
   /**
    * Scans the persistent cache before going to the database. A database hit is added to the cache
    * by loadLifecycleByName.
    */
   public Lifecycle getLifecycleByName(String name)
   {
      for (Lifecycle lifecycle : mLifecycles.values())
      {
         if (lifecycle.getName().equals(name))
         {
            return lifecycle;
         }
      }
      return loadLifecycleByName(name);   
   }

   private Lifecycle loadLifecycleByName(String name)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         
         List<LifecycleImpl> results = session.createQuery("from LifecycleImpl where name = ?")
                                                    .setString(0, name)
                                                    .list();

         if (results == null)
         {
            return null;
         }

         assert(results.size() < 2);

         if (results.size() != 1)
         {
            return null;
         }

         LifecycleImpl lifecycle = results.get(0);
         lifecycle.setManaged(true);
         
         mLifecycles.put(lifecycle.getId(), lifecycle);
         return lifecycle;
      }
      finally
      {
         session.close();
      }
   }

   public String getLifecycleIdByName(String name)
   {
      Lifecycle lifecycle = getLifecycleByName(name);
      return (lifecycle == null) ? null : lifecycle.getId();
   }

   /**
    * loadRetentionPolicy checks the transient map first, so a transient id returns the cached
    * object itself and needs the copy below.
    */
   public RetentionPolicy editRetentionPolicy(String id)
   {
      RetentionPolicyImpl retentionPolicy = (RetentionPolicyImpl) loadRetentionPolicy(id);
      if (retentionPolicy != null)
      {
         if (retentionPolicy.isTransientPolicy())
         {
            // If a transient policy is edited, then work on a copy of it,
            // so the cached original stays unchanged.
            RetentionPolicyImpl copy = new RetentionPolicyImpl(id);
            copyRetentionPolicy(retentionPolicy, copy);
            retentionPolicy = copy;
         }
         retentionPolicy.setManaged(false);
      }
      return retentionPolicy;
   }
   
   protected RetentionPolicy persistRetentionPolicy(RetentionPolicy retentionPolicy, OperationVersionable operation, boolean isUserCreated)
   {
      // Runs for transient and stored policies alike, and also for deletions that arrive through
      // persist.
      validateRetentionPolicy(retentionPolicy);
      
      if (!retentionPolicy.isTransientPolicy())
      {
         // Only stored policies get an id here; transient ones get an id in the branch below.
         if (retentionPolicy.getId() == null)
         {
            ((RetentionPolicyImpl) retentionPolicy).setId(generateUUID());
         }
         
         RetentionPolicy persistedPolicy = (RetentionPolicy) HibernateHelper.persist(operation, mSessionFactory, retentionPolicy, this, isUserCreated, Service.PERSISTENCE_CONFIG);
         CAT.debug("RetentionPolicy " + retentionPolicy.getName() + " (" + retentionPolicy.getId() + ") is persisted: " + operation);
         return persistedPolicy;
      }
      else
      {
         // Transient retention policies are not persisted, so they will only be loaded into the in-memory cache.
         // To avoid concurrent modification errors in the cache, the original transient retention policy can only be updated by 
         // saving its copy (in editRetentionPolicy(id) above), it cannot be saved directly.
         // Therefore, any transient retention policy being saved is a copy that needs to be added to the cache.
         RetentionPolicyImpl policy = new RetentionPolicyImpl((retentionPolicy.getId() != null) ? retentionPolicy.getId() : generateUUID());
         // The saved object is copied again, so the caller's instance is never placed in the cache
         // and can be edited further without touching the cached entry.
         copyRetentionPolicy(retentionPolicy, policy);
         policy.setManaged(true);
         mTransientRetentionPolicies.put(policy.getId(), policy);
         
         // Update "retentionPolicy" so that system notifications use the transient copy in memory, not the original.
         retentionPolicy = policy;
         
         // Send internal notification
         sendConfigChangeNotification("config.object.modified", retentionPolicy);
         // sendNotification sees a managed, transient, modified policy and puts this same object
         // into the transient map again, leaving the map unchanged.
         return retentionPolicy;
      }
   }
   
   // Copy retention policy attributes (but not id or managed flag)
   private void copyRetentionPolicy(RetentionPolicy from, RetentionPolicy to)
   {
      to.setName(from.getName());
      to.setLifecycleID(from.getLifecycleID());
      to.setCacheDuration(from.getCacheDuration());
      to.setTopologyType(from.getTopologyType());
      to.setObservationProperty(from.getObservationProperty());
      to.setTopologyObject(from.getTopologyObject());
      // The transient flag is copied as well, so a copy of a transient policy stays transient and
      // takes the memory-only path when saved.
      to.setTransientPolicy(from.isTransientPolicy());
   }
   
   /**
    * Example: a policy with only an observation property and no lifecycle id passes. The same
    * policy with a lifecycle id but no topology type is rejected.
    */
   protected void validateRetentionPolicy(RetentionPolicy retentionPolicy)
   {
      // Make sure at least one element of criteria is specified (Observation Property will also specify Topology Type as well).
      if ((retentionPolicy.getObservationProperty() == null) && 
          (retentionPolicy.getTopologyType() == null) && 
          (retentionPolicy.getTopologyObject() == null))
      {
         CAT.log("noCriteriaForRetentionPolicy", new Object[] { retentionPolicy.getName() });
         throw new InvalidConfigurationException("No criteria specified for retention policy.");
      }
      
      // If observation property is set, then type must be set too, but only if its lifecycle is set.
      if ((retentionPolicy.getObservationProperty() != null) && (retentionPolicy.getTopologyType() == null) && (retentionPolicy.getLifecycleID() != null))
      {
         CAT.log("noTypeForObservationProperty", new Object[] { retentionPolicy.getObservationProperty(), retentionPolicy.getName() });
         throw new InvalidConfigurationException("No Topology Type specified for observation property.");
      }
   }
   
   public RetentionPolicy saveRetentionPolicy(RetentionPolicy retentionPolicy)
   {
      return persistRetentionPolicy(retentionPolicy, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   public RetentionPolicy importRetentionPolicy(RetentionPolicy retentionPolicy)
   {
      return persistRetentionPolicy(retentionPolicy, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   /**
    * Stored policies are deleted through HibernateHelper directly and skip
    * validateRetentionPolicy. Transient ones are removed from memory and announced;
    * sendNotification then removes the id a second time, which has no effect.
    */
   public void deleteRetentionPolicy(RetentionPolicy retentionPolicy)
   {
      if (!retentionPolicy.isTransientPolicy())
      {
         HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, retentionPolicy, this, true, Service.PERSISTENCE_CONFIG);
      }
      else
      {
         mTransientRetentionPolicies.remove(retentionPolicy.getId());
         sendConfigChangeNotification("config.object.deleted", retentionPolicy);
      }
   }

   public void deleteRetentionPolicy(String id)
   {
      deleteRetentionPolicy(editRetentionPolicy(id));
   }

   public Collection<RetentionPolicy> getAllRetentionPolicies()
   {
      return getAllRetentionPolicies(true);
   }
   
   /**
    * Builds a fresh list on each call, unlike the other getAll methods, which return live views of
    * their maps.
    */
   public Collection<RetentionPolicy> getAllRetentionPolicies(boolean includeTransient)
   {
      Collection<RetentionPolicy> results = new ArrayList<RetentionPolicy>();
      results.addAll(mRetentionPolicies.values());
      if (includeTransient)
      {
         results.addAll(mTransientRetentionPolicies.values());
      }
      return results;
   }
   
   private void loadAllRetentionPolicies()
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         List<RetentionPolicyImpl> policies = session.createQuery("from RetentionPolicyImpl").list();
         Map<String, RetentionPolicy> policiesById = new HashMap<String, RetentionPolicy>(4);
         for (RetentionPolicyImpl policy : policies)
         {
            policy.setManaged(true);
            policiesById.put(policy.getId(), policy);
         }
         
         mRetentionPolicies.clear();
         mRetentionPolicies.putAll(policiesById);
      }
      finally
      {
         session.close();
      }
   }
   
   public RetentionPolicy getRetentionPolicy(String id)
   {
      RetentionPolicy policy = mRetentionPolicies.get(id);
      if (policy == null)
      {
         policy = mTransientRetentionPolicies.get(id);
      }
      // A transient policy found in the map is returned before any database lookup. A miss in both
      // maps goes to loadRetentionPolicy.
      return (policy != null) ? policy : loadRetentionPolicy(id);
   }
   
   public RetentionPolicy loadRetentionPolicy(String id)
   {
      // The transient map is checked before the database, so an id present in both resolves to the
      // transient policy here. getRetentionPolicy checks the persistent cache first.
      RetentionPolicyImpl policy = (RetentionPolicyImpl) mTransientRetentionPolicies.get(id);
      if (policy != null)
      {
         return policy;
      }
      
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         policy = (RetentionPolicyImpl) session.createQuery("from RetentionPolicyImpl where mID = ?")
                                                      .setString(0, id).uniqueResult();
         if (policy != null)
         {
            policy.setManaged(true);
         }
         return policy;
      }
      finally
      {
         session.close();
      }
   }

   public RetentionPolicy getRetentionPolicyByName(String name)
   {
      // Search order is persistent cache, then transient cache, then the database. The database
      // lookup can find only stored policies.
      for (RetentionPolicy policy : mRetentionPolicies.values())
      {
         if (policy.getName().equals(name))
         {
            return policy;
         }
      }
      for (RetentionPolicy policy : mTransientRetentionPolicies.values())
      {
         if (policy.getName().equals(name))
         {
            return policy;
         }
      }
      return loadRetentionPolicyByName(name);      
   }

   public RetentionPolicy loadRetentionPolicyByName(String name)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         
         List<RetentionPolicyImpl> results = session.createQuery("from RetentionPolicyImpl where name = ?")
                                                    .setString(0, name)
                                                    .list();

         if (results == null)
         {
            return null;
         }

         assert(results.size() < 2);

         if (results.size() != 1)
         {
            return null;
         }

         RetentionPolicyImpl policy = results.get(0);
         policy.setManaged(true);
         
         mRetentionPolicies.put(policy.getId(), policy);
         return policy;
      }
      finally
      {
         session.close();
      }
   }

   public String getRetentionPolicyIdByName(String name)
   {
      RetentionPolicy policy = getRetentionPolicyByName(name);
      return (policy == null) ? null : policy.getId();
   }

   // Looks for matching TopologyType/ObservationProperty policy
   public Collection<RetentionPolicy> findRetentionPolicies(TopologyType type, TopologyProperty prop, boolean includeTransient)
   {
      // Don't need to return all policies on a specific type in the hierarchy, just most specific match(es).
      Collection<RetentionPolicy> policies = new ArrayList<RetentionPolicy>();
      
      // Transient policies are searched only when no stored policy matched. A stored match at any
      // level of the type hierarchy hides every transient one.
      findRetentionPolicies(mRetentionPolicies, type, prop, policies);
      
      if ((policies.isEmpty()) && includeTransient)
      {
         findRetentionPolicies(mTransientRetentionPolicies, type, prop, policies);
      }
      
      return policies;
   }

   /**
    * Walks from the given type up through its super types and stops at the first level with any
    * match. Example: Host extends TopologyObject, policy A is on Host with no property, and B is
    * on TopologyObject with property "cpu". Asking for (Host, cpu) skips A, moves up and returns
    * [B]. Asking for (Host, null) returns [A].
    */
   private void findRetentionPolicies(Map<String, RetentionPolicy> policies, TopologyType type, TopologyProperty prop, Collection<RetentionPolicy> matchingPolicies)
   {
      while (type != null)
      {
         for (RetentionPolicy policy : policies.values())
         {
            if (type.getName().equals(policy.getTopologyType()))
            {
               // If no topology property requested, then make sure to skip any policies that define one.
               if (prop == null)
               {
                  // With no property requested, only the first property-less policy found is kept.
                  // The list is expected to be empty when this method is called.
                  if ((policy.getObservationProperty() == null) && matchingPolicies.isEmpty())
                  {
                     matchingPolicies.add(policy);
                  }
               }
               if ((prop != null) && prop.getName().equals(policy.getObservationProperty()))
               {
                  // A property match replaces anything already collected and ends the scan of this
                  // level.
                  matchingPolicies.clear();
                  matchingPolicies.add(policy);
                  break;
               }
            }
         }
         
         if (!matchingPolicies.isEmpty())
         {
            // Found a matching policy, so quit searching.
            break;
         }
         type = (TopologyType)type.getSuperType();
      }
   }
   
   // Looks for matching TopologyObject policy
   public Collection<RetentionPolicy> findRetentionPolicies(TopologyObject obj, boolean includeTransient)
   {
      Collection<RetentionPolicy> policies = new ArrayList<RetentionPolicy>();
      
      findRetentionPolicies(mRetentionPolicies, obj, policies);
      if (includeTransient)
      {
         findRetentionPolicies(mTransientRetentionPolicies, obj, policies);
      }
      
      return policies;
   }
   
   /**
    * Adds every policy whose topology object equals the object's unique id, with no hierarchy
    * walk. Transient matches are appended to stored ones unconditionally when requested.
    */
   public void findRetentionPolicies(Map<String, RetentionPolicy> policies, TopologyObject obj, Collection<RetentionPolicy> matchingPolicies)
   {
      // Collect all policies defined on the given object.
      for (RetentionPolicy policy : policies.values())
      {
         if (obj.getUniqueId().equals(policy.getTopologyObject()))
         {
            matchingPolicies.add(policy);
         }
      }
   }

   /**
    * Only stored policies are considered. The type lookup needs the topology service to know a
    * type named "TopologyObject".
    */
   RetentionPolicyImpl findDefaultRetentionPolicy()
   {
      // The default policy is the one on the root "TopologyObject" type that has no 
      // Observation Property set.
      Collection<RetentionPolicy> policies = findRetentionPolicies(mTopologyService.getType("TopologyObject"), null, false);
      if ((policies == null) || policies.isEmpty())
      {
         throw new RuntimeException("Default retention policy not found.");
      }
      // If several policies qualify, the first one in the result list is taken.
      return (RetentionPolicyImpl)policies.iterator().next();
   }
   
   // Translate from persistent lifecycle to the ObservationLifecycle that is exposed to deployment administrators.
   ObservationLifecycle wrapLifecycle(Lifecycle lifecycle)
   {
      ObservationLifecycleImpl obsLifecycle = new ObservationLifecycleImpl();
      obsLifecycle.setId(lifecycle.getId());
      obsLifecycle.setVersionID(lifecycle.getVersionID());
      obsLifecycle.setName(lifecycle.getName());
      
      // Sort periods by age
      List<LifecyclePeriod> periods = new ArrayList<LifecyclePeriod>(lifecycle.getPeriods());
      Collections.sort(periods, new LifecyclePeriodComparator());
      
      // Set up initial observation rollup
      LifecyclePeriod initialPeriod = periods.remove(0);
      ScheduledRollupImpl initialRollup = new ScheduledRollupImpl();
      TimeUnit unit = getTimeUnit(initialPeriod.getAge());
      // Example: an age of 7,200,000 ms divides evenly by the hour unit, giving 2 HOUR. The int
      // cast assumes the quotient fits in an int.
      initialRollup.getAge().setDuration((int)(initialPeriod.getAge() / unit.toMillis(1L)), unit);
      unit = getTimeUnit(initialPeriod.getGranularity());
      initialRollup.getGranularity().setDuration((int)(initialPeriod.getGranularity() / unit.toMillis(1L)), unit);
      obsLifecycle.setInitalRollup(initialRollup);
      
      // Find purge period
      if (!periods.isEmpty() && (periods.get(periods.size()-1).getGranularity() == Long.MAX_VALUE))
      {
         LifecyclePeriod purgePeriod = periods.remove(periods.size()-1);
         unit = getTimeUnit(purgePeriod.getAge());
         obsLifecycle.addPurgeAge().setDuration((int)(purgePeriod.getAge() / unit.toMillis(1L)), unit);
      }

      // Find end-of-day (generational) rollups.
      // Find configured generations from storage manager.
      StorageConfiguration config = mStorageManager.getStorageConfiguration();
      if (config == null)
      {
         throw new RuntimeException("Storage Configuration not found.");
      }
      
      // Find periods that fall into generational rollups (for majority of data)
      List<LifecyclePeriod> endOfDayPeriods = new ArrayList<LifecyclePeriod>();
      // Periods are sorted, so this removes the leading run younger than the threshold. Those
      // periods do not appear as scheduled rollups.
      while (!periods.isEmpty() && (periods.get(0).getAge() < mLongTermRollupThreshold))
      {
         endOfDayPeriods.add(periods.remove(0));
      }
      
      // Put gen rollup info in observation lifecycle
      // Note: gen #1 (which is the initial observation collection period, just like the first lifecycle period) is not included in generational rollups.
      List<StorageGeneration> gens = config.getGenerations();
      List<GenerationalRollup> genRollups = new ArrayList<GenerationalRollup>();
      // Starts at index 1, so N generations give N-1 rollups. Each one's age is the size of the
      // generation before it. Granularity -1 marks "not set yet" for the fill passes below.
      for (int i=1; i<gens.size(); i++)
      {
         StorageGeneration gen = config.getGenerations().get(i);
         StorageDuration previousGenLength = config.getGenerations().get(i-1).getGenerationSize();
         GenerationalRollupImpl rollup = new GenerationalRollupImpl();
         rollup.setGenerationNumber(gen.getNumber());
         rollup.getAge().setDuration( previousGenLength.getLength(), previousGenLength.getTimeUnit() );
         rollup.getGranularity().setDuration(-1, TimeUnit.HOUR);
         genRollups.add(rollup);
      }
      
      obsLifecycle.setGenerationalRollups(genRollups);
       
      // Find rollup operations 
      List<RollupHelper.RollupOperation> rollupOperations = RollupHelper.getRollupOperations(config, lifecycle, mLongTermRollupThreshold);
      for (RollupHelper.RollupOperation op : rollupOperations)
      {
         // Decrement generation number, since observation lifecycle doesn't include initial observation gen (#1)
         GenerationalRollup rollup = genRollups.get(op.getToGeneration() - 1);
         unit = getTimeUnit(op.getGranularity());
         // A granularity of 0 yields SECOND with a duration of 0, which the zero pass below then
         // fills in.
         rollup.getGranularity().setDuration( (int)(op.getGranularity() / unit.toMillis(1L)) );
         rollup.getGranularity().setUnit(unit);
      }
      
      // Set remaining zero granularities to the previous (finer) operation granularity
      for (int i=0; i<genRollups.size(); i++)
      {
         GenerationalRollup rollup = genRollups.get(i);
         if (rollup.getGranularity().getDuration() == 0)
         {
            // Find next (finer) granularity
            for (int j=rollup.getGenerationNumber()-1; j>=0; j--)
            {
               if (j == 0)
               {
                  // Fell off the end from most highly granular rollup
                  rollup.getGranularity().setDuration(initialRollup.getGranularity().getDuration());
                  rollup.getGranularity().setUnit(initialRollup.getGranularity().getUnit());
               }
               else
               {
                  GenerationalRollup previousRollup = genRollups.get(j-1);
                  if (previousRollup.getGranularity().getDuration() > 0)
                  {
                     rollup.getGranularity().setDuration(previousRollup.getGranularity().getDuration());
                     rollup.getGranularity().setUnit(previousRollup.getGranularity().getUnit());
                     break;
                  }
               }
            }
            
            // If the first generational rollup is a gran=0, then use initial rollup gran.
            if (rollup.getGenerationNumber() == 1)
            {
               rollup.getGranularity().setDuration(initialRollup.getGranularity().getDuration());
               rollup.getGranularity().setUnit(initialRollup.getGranularity().getUnit());
            }
         }
      }
      
      // Set remaining -1 granularities (i.e., between operations) to next operation granularity
      TimeDuration lastGranularity = initialRollup.getGranularity();
      for (int i=0; i<genRollups.size(); i++)
      {
         GenerationalRollup rollup = genRollups.get(i);
         if (rollup.getGranularity().getDuration() == -1)
         {
            // Find next (coarser) granularity
            if (rollup.getGenerationNumber() < gens.size())
            {
               for (int j=i+1; j<genRollups.size(); j++)
               {
                  GenerationalRollup nextRollup = genRollups.get(j);
                  if (nextRollup.getGranularity().getDuration() != -1)
                  {
                     rollup.getGranularity().setDuration(nextRollup.getGranularity().getDuration());
                     rollup.getGranularity().setUnit(nextRollup.getGranularity().getUnit());
                     break;
                  }
               }
            }
            if (rollup.getGranularity().getDuration() == -1)
            {
               // Fell off the end (or ended up between initial observation rollup and operations -- current gen which still exists)
               rollup.getGranularity().setDuration(lastGranularity.getDuration());
               rollup.getGranularity().setUnit(lastGranularity.getUnit());
            }
         }
         else
         {
            // Holds a reference to the rollup's own duration object rather than a copy, and is
            // updated only by rollups that were already set.
            lastGranularity = rollup.getGranularity();
         }
      }

      // Put remaining periods in rollup ages
      for (LifecyclePeriod period : periods)
      {
         ScheduledRollupImpl rollup = (ScheduledRollupImpl) obsLifecycle.addScheduledRollup();
         unit = getTimeUnit(period.getAge());
         rollup.getAge().setDuration((int)(period.getAge() / unit.toMillis(1L)), unit);
         unit = getTimeUnit(period.getGranularity());
         rollup.getGranularity().setDuration((int)(period.getGranularity() / unit.toMillis(1L)), unit);
      }
      
      return obsLifecycle;
   }
   
   /**
    * wrapLifecycle builds a new object on each call, so clearing the id, version and name leaves
    * the default lifecycle untouched. A later save with a null id creates a new lifecycle.
    */
   public ObservationLifecycle createObservationLifecycle()
   {
      // Copy default lifecycle into it
      ObservationLifecycleImpl obsLifecycle = (ObservationLifecycleImpl) getDefaultLifecycle();
      obsLifecycle.setId(null);
      obsLifecycle.setVersionID(null);
      obsLifecycle.setName(null);
      return obsLifecycle;
   }
   
   public ObservationLifecycle getObservationLifecycle(String id)
   {
      Lifecycle lifecycle = getLifecycle(id);
      return (lifecycle != null) ? wrapLifecycle(lifecycle) : null;
   }
   
   public ObservationLifecycle editObservationLifecycle(String id)
   {
      // Identical to getObservationLifecycle, since the wrapped object is already a separate
      // instance the caller may change.
      return getObservationLifecycle(id);
   }
   
   /**
    * Rebuilds a Lifecycle's periods from the observation view, which reverses wrapLifecycle, and
    * saves it. An existing id needs a matching version id, otherwise it fails as a concurrent
    * update. Failed validation throws before the caller's object is updated.
    */
   public ObservationLifecycle saveObservationLifecycle(ObservationLifecycle obsLifecycle)
   {
      Lifecycle lifecycle;
      
      if (obsLifecycle.getId() != null)
      {
         lifecycle = getLifecycle(obsLifecycle.getId());
         if (lifecycle == null)
         {
            throw new RuntimeException("Lifecycle not found.");
         }
         if (!lifecycle.getVersionID().equals(obsLifecycle.getVersionID()))
         {
            throw new RuntimeException("Lifecycle has been updated by another user.");
         }
         // editLifecycle loads a separate unmanaged instance from the database, so clearing its
         // periods does not touch the cached lifecycle.
         lifecycle = editLifecycle(lifecycle.getId());
         lifecycle.getPeriods().clear();
      }
      else
      {
         lifecycle = createLifecycle();
      }
      
      lifecycle.setName(obsLifecycle.getName());
      
      LifecyclePeriod period;

      // Note that continuous (granularity==0) rollups are implied and not part of the lifecycle itself.
      period = createLifecyclePeriod();
      period.setAge(obsLifecycle.getInitialRollup().getAge().toMilliseconds());
      long lastGranularity = obsLifecycle.getInitialRollup().getGranularity().toMilliseconds();
      period.setGranularity(lastGranularity);
      lifecycle.addPeriod(period);
      
      for (GenerationalRollup rollup : obsLifecycle.getGenerationalRollups())
      {
         long granularity = rollup.getGranularity().toMilliseconds();
         // Consecutive generational rollups with the same granularity collapse into one period.
         // Example: an initial rollup of 1 minute followed by rollups of 1 min, 1 min, 1 h, 1 h
         // adds one period, at the age of the first 1 h rollup.
         if (granularity != lastGranularity)
         {
            period = createLifecyclePeriod();
            period.setAge(rollup.getAge().toMilliseconds());
            period.setGranularity(granularity);
            lifecycle.getPeriods().add(period);
            lastGranularity = granularity;
         }
      }
      for (ScheduledRollup rollup : obsLifecycle.getScheduledRollups())
      {
         period = createLifecyclePeriod();
         period.setAge(rollup.getAge().toMilliseconds());
         period.setGranularity(rollup.getGranularity().toMilliseconds());
         lifecycle.getPeriods().add(period);
      }
      
      // Add a purge age period, if a purge age is set.
      if (obsLifecycle.getPurgeAge() != null)
      {
         period = createLifecyclePeriod();
         period.setAge(obsLifecycle.getPurgeAge().toMilliseconds());
         // Long.MAX_VALUE is the marker that wrapLifecycle uses to recognise the purge period. Its
         // granularity of at least one day also exempts it from the divisibility check.
         period.setGranularity(Long.MAX_VALUE);
         lifecycle.getPeriods().add(period);
      }

      Lifecycle savedLifecycle = saveLifecycle(lifecycle);

      // Update observation lifecycle with new id and version.
      ((ObservationLifecycleImpl)obsLifecycle).setId(savedLifecycle.getId());
      ((ObservationLifecycleImpl)obsLifecycle).setVersionID(savedLifecycle.getVersionID());

      return obsLifecycle;
   }
   
   public Collection<ObservationLifecycle> getCoreObservationLifecycles()
   {
      List<ObservationLifecycle> lifecycles = new ArrayList<ObservationLifecycle>();
      // Each id is resolved through the cache, then the database, and then wrapped.
      for (String id : CORE_LIFECYCLES)
      {
         ObservationLifecycle lifecycle = getObservationLifecycle(id);
         if (lifecycle != null)
         {
            lifecycles.add(lifecycle);
         }
      }
      return lifecycles;
   }
   
   // Find largest time unit that duration is evenly divisible by.
   private TimeUnit getTimeUnit(long duration)
   {
      if (duration == 0)
      {
         return TimeUnit.SECOND;
      }

      TimeUnit bestUnit = null;
      for (TimeUnit unit : EnumSet.allOf(TimeUnit.class))
      {
         if (duration % unit.toMillis(1L) == 0)
         {
            bestUnit = unit;
         }
      }
      
      if (bestUnit == null)
      {
         // Couldn't find unit to fit into, so do whole number of seconds
         bestUnit = TimeUnit.SECOND;
      }
      
      return bestUnit;
   }
   
   public ObservationLifecycle getDefaultLifecycle()
   {
      // findDefaultRetentionPolicy throws when nothing matches, so an absent default surfaces as
      // that exception.
      RetentionPolicyImpl defaultRetentionPolicy = findDefaultRetentionPolicy();
      if (defaultRetentionPolicy == null)
      {
         throw new RuntimeException("Default retention policy has been deleted.");
      }
      // The lifecycle comes from the cache or, failing that, the database, and is wrapped into a
      // new observation view.
      Lifecycle defaultLifecycle = getLifecycle(defaultRetentionPolicy.getLifecycleID());
      if (defaultLifecycle == null)
      {
         throw new RuntimeException("Default lifecycle not found.");
      }
      return wrapLifecycle(defaultLifecycle);
   }
   
   /**
    * Repoints the default retention policy at the given lifecycle id. It edits a copy and saves it
    * only when the id differs, so a call with the current lifecycle writes nothing.
    */
   public void setDefaultLifecycle(ObservationLifecycle obsLifecycle)
   {
      RetentionPolicy defaultRetentionPolicy = findDefaultRetentionPolicy();
      if (defaultRetentionPolicy == null)
      {
         throw new RuntimeException("Default retention policy has been deleted.");
      }
      
      if (!defaultRetentionPolicy.getLifecycleID().equals(obsLifecycle.getId()))
      {
         defaultRetentionPolicy = editRetentionPolicy(defaultRetentionPolicy.getId());
         defaultRetentionPolicy.setLifecycleID(obsLifecycle.getId());
         // The save validates and persists the policy, and the resulting notification refreshes
         // the cached default policy.
         defaultRetentionPolicy = saveRetentionPolicy(defaultRetentionPolicy);
      }
   }
   
   /**
    * Loads a fresh instance from the database and marks it unmanaged, the same way as editSchema.
    */
   public GroupingPolicy editGroupingPolicy(String id)
   {
      GroupingPolicyImpl groupingPolicy = (GroupingPolicyImpl) loadGroupingPolicy(id);
      if (groupingPolicy != null)
      {
         groupingPolicy.setManaged(false);
      }
      return groupingPolicy;
   }
   
   protected GroupingPolicy persistGroupingPolicy(GroupingPolicy groupingPolicy, OperationVersionable operation, boolean isUserCreated)
   {
      if (groupingPolicy.getId() == null)
      {
         ((GroupingPolicyImpl) groupingPolicy).setId(generateUUID());
      }
      
      // Runs after the id is set and before persist, deletes included. A policy whose schema or
      // table has since gone therefore fails to delete through this path.
      validateGroupingPolicy(groupingPolicy);

      GroupingPolicy persistedGroupingPolicy = (GroupingPolicy) HibernateHelper.persist(operation, mSessionFactory, groupingPolicy, this, isUserCreated, Service.PERSISTENCE_CONFIG);
      CAT.debug("GroupingPolicy " + groupingPolicy.getName() + " (" + groupingPolicy.getId() + ") is persisted: " + operation);
      return persistedGroupingPolicy;
   }

   /**
    * Checks, in order: every column mapping, a positive period, an existing schema, a table of
    * that name in the schema, and, when a lifecycle is set, both an auto-increment and an end-time
    * column.
    */
   protected void validateGroupingPolicy(GroupingPolicy groupingPolicy)
   {
      // Validate ColumnMappings
      for (ColumnMapping mapping : groupingPolicy.getColumnMappings())
      {
         validateColumnMapping(mapping);
      }
      
      if (groupingPolicy.getPeriod() <= 0) 
      {
         CAT.log("noPeriod", new Object[] { groupingPolicy.getName() });
         throw new InvalidConfigurationException("No period is configured.");
      }
      
      // Make sure all interdependencies are configured properly.
      Schema schema = getSchema(groupingPolicy.getSchemaID());
      if (schema == null) 
      {
         CAT.log("unknownSchema", new Object[] { groupingPolicy.getName(), groupingPolicy.getSchemaID() });
         throw new InvalidConfigurationException("Unknown Schema.");
      }
      
      Table table = schema.getTable(groupingPolicy.getTableName());
      if (table == null) 
      {
         CAT.log("unknownTable", new Object[] { groupingPolicy.getTableName(), groupingPolicy.getName(), schema.getName() });
         throw new InvalidConfigurationException("Unknown Table.");
      }
      
      if (((table.getAutoIncrementColumn() == null) || (table.getEndTimeColumn() == null)) && 
          (groupingPolicy.getLifecycleID() != null))
      {
         CAT.log("noRollupOrPurgingPossible", new Object[] { groupingPolicy.getLifecycleID(), groupingPolicy.getName(), groupingPolicy.getTableName() });
         throw new InvalidConfigurationException("Lifecycle requires rollup/purging but the table has no end-time and/or auto-increment column configured.");
      }
   }

   /**
    * Example: a mapping with only an aggregation and an observation alias passes the first rule
    * only if it also has an expression or an observation property.
    */
   protected void validateColumnMapping(ColumnMapping mapping)
   {
      // Must have an expression to map, even if it is just the observation variable name.
      if ((mapping.getExpression() == null) && (mapping.getObservationProperty() == null))
      {
         CAT.log("noExpressionOrObservation", new Object[] { mapping.getColumnName() });
         throw new InvalidConfigurationException("No observation or expression for column.");
      }
      // Aggregations can only be done on observations, not expressions.
      if ((mapping.getAggregation() != null) && (mapping.getObservationProperty() == null) && 
          (mapping.getObservationAlias() == null))
      {
         CAT.log("noObservationForAggregation", new Object[] { mapping.getColumnName() });
         throw new InvalidConfigurationException("No observation specified for aggregation.");
      }
      // An identity column must have an expression mapping.
      if (mapping.isIdentity() && (mapping.getExpression() == null))
      {
         CAT.log("noExpressionForIdentityColumn", new Object[] { mapping.getColumnName() });
         throw new InvalidConfigurationException("No expression for identity column.");
      }
   }
   
   public GroupingPolicy saveGroupingPolicy(GroupingPolicy groupingPolicy)
   {
      return persistGroupingPolicy(groupingPolicy, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }
   
   public GroupingPolicy importGroupingPolicy(GroupingPolicy groupingPolicy)
   {
      return persistGroupingPolicy(groupingPolicy, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   public void deleteGroupingPolicy(GroupingPolicy groupingPolicy)
   {
      persistGroupingPolicy(groupingPolicy, OperationVersionable.DELETE_CURRENT_FORCE, true);
   }

   public void deleteGroupingPolicy(String id)
   {
      deleteGroupingPolicy(editGroupingPolicy(id));
   }

   public Collection<GroupingPolicy> getAllGroupingPolicies()
   {
      // Returns a live view of the cached map, like getAllSchemas.
      return mGroupingPolicies.values();
   }
   
   private void loadAllGroupingPolicies()
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         List<GroupingPolicyImpl> policies = session.createQuery("from GroupingPolicyImpl").list();
         Map<String, GroupingPolicy> policiesById = new HashMap<String, GroupingPolicy>(4);
         for (GroupingPolicyImpl policy : policies)
         {
            policy.setManaged(true);
            policiesById.put(policy.getId(), policy);
         }
         
         mGroupingPolicies.clear();
         mGroupingPolicies.putAll(policiesById);
      }
      finally
      {
         session.close();
      }
   }
   
   public GroupingPolicy getGroupingPolicy(String id)
   {
      GroupingPolicy policy = mGroupingPolicies.get(id);
      return (policy != null) ? policy : loadGroupingPolicy(id);
   }

   public GroupingPolicy loadGroupingPolicy(String id)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         GroupingPolicyImpl policy = (GroupingPolicyImpl) session.createQuery("from GroupingPolicyImpl where mID = ?")
                                                                         .setString(0, id).uniqueResult();
         if (policy != null)
         {
            policy.setManaged(true);
         }
         return policy;
      }
      finally
      {
         session.close();
      }
   }

   public GroupingPolicy getGroupingPolicyByName(String name)
   {
      for (GroupingPolicy policy : mGroupingPolicies.values())
      {
         if (policy.getName().equals(name))
         {
            return policy;
         }
      }
      return loadGroupingPolicyByName(name);      
   }

   public GroupingPolicy loadGroupingPolicyByName(String name)
   {
      Session session = mSessionFactory.openSession();
      try
      {
         session.enableFilter("currentVersion");
         
         List<GroupingPolicyImpl> results = session.createQuery("from GroupingPolicyImpl where name = ?")
                                                   .setString(0, name)
                                                   .list();

         if (results == null)
         {
            return null;
         }

         assert(results.size() < 2);

         if (results.size() != 1)
         {
            return null;
         }

         GroupingPolicyImpl policy = results.get(0);
         policy.setManaged(true);

         mGroupingPolicies.put(policy.getId(), policy);
         return policy;
      }
      finally
      {
         session.close();
      }
   }

   public String getGroupingPolicyIdByName(String name)
   {
      GroupingPolicy policy = getGroupingPolicyByName(name);
      return (policy == null) ? null : policy.getId();
   }

   /**
    * Unwraps a LocalWrapperNotification to inspect the real payload but always forwards the
    * original notify. Payloads other than ViewImpl pass straight through. Modified objects are
    * cached before broadcasting so listeners read the new version. Deleted objects are removed
    * only after broadcasting, so listeners can still look them up during delivery.
    */
   @Override
   public void sendNotification(Notification notify)
   {
      Notification notification;
      if (notify instanceof LocalWrapperNotification)
      {
         notification = ((LocalWrapperNotification)notify).getWrapNotification();
      }
      else
      {
         notification = notify;
      }

      if (!(notification.getUserData() instanceof ViewImpl))
      {
         super.sendNotification(notify);
         return;
      }
      
      ViewImpl obj = (ViewImpl) notification.getUserData();
      String id = obj.getId();
      
      // Make sure the version cache holds the latest version of the object
      if (!obj.isManaged())
      {
         Object newObj = null;
         if (obj instanceof Schema)
         {
            newObj = loadSchema(id);
         }
         else if (obj instanceof Lifecycle)
         {
            newObj = loadLifecycle(id);
         }
         else if (obj instanceof RetentionPolicy)
         {
            newObj = loadRetentionPolicy(id);
         }
         else if (obj instanceof GroupingPolicy)
         {
            newObj = loadGroupingPolicy(id);
         }
         
         if ((newObj != null) && ((Versionable)newObj).getVersionID().equals(((Versionable)obj).getVersionID()))
         {
            // Changes the user data on the unwrapped notification, which the forwarded wrapper
            // carries, so listeners also receive the managed instance.
            notification.setUserData(newObj);
            obj = (ViewImpl) newObj;
         }
      }
      
      if (notification.getType().equals("config.object.modified"))
      {
         // Make sure the cache is updated with current version of the object.
         if (obj instanceof Schema)
         {
            mSchemas.put(id, (Schema)obj);
         }
         else if (obj instanceof Lifecycle)
         {
            mLifecycles.put(id, (Lifecycle)obj);
         }
         else if (obj instanceof RetentionPolicy)
         {
            // The policy's own transient flag decides which map receives it, so a stored and a
            // transient policy are never mixed.
            if (((RetentionPolicy)obj).isTransientPolicy())
            {
               // Add this policy to the transient retention policy cache (which is memory only).
               mTransientRetentionPolicies.put(id, (RetentionPolicy)obj);
            }
            else
            {
               // Add this policy to the non-transient (for the world) retention policy cache.
               mRetentionPolicies.put(id, (RetentionPolicy)obj);
            }
         }
         else if (obj instanceof GroupingPolicy)
         {
            mGroupingPolicies.put(id, (GroupingPolicy)obj);
         }
         
         CAT.debug("Updated config cache with object: " + obj);
      }
      
      // Only the modified and deleted types change the caches; any other notification type is
      // forwarded without touching them.
      super.sendNotification(notify);
      
      if (notification.getType().equals("config.object.deleted"))
      {
         // Make sure the cache is now cleared of the deleted object.
         if (obj instanceof Schema)
         {
            mSchemas.remove(id);
         }
         else if (obj instanceof Lifecycle)
         {
            mLifecycles.remove(id);
         }
         else if (obj instanceof RetentionPolicy)
         {
            if (((RetentionPolicy)obj).isTransientPolicy())
            {
               // Remove this policy from the transient retention policy cache (which is memory only).
               mTransientRetentionPolicies.remove(id);
            }
            else
            {
               // Remove this policy from the non-transient (for the world) retention policy cache.
               mRetentionPolicies.remove(id);
            }
         }
         else if (obj instanceof GroupingPolicy)
         {
            mGroupingPolicies.remove(id);
         }
         
         CAT.debug("Removed deleted object from cache: " + obj);
      }
   }

   public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException
   {
      // Deployed objects use the non-forced make-current operation and are not marked user
      // created. forceDeployObject differs only in forcing the save.
      persist(object, OperationVersionable.SAVE_MAKE_CURRENT, false);
   }
   
   public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username, boolean isForUpgrade) throws DeploymentSupportException
   {
      // Undeploy calls HibernateHelper directly, with no type dispatch and no validation. The
      // clean variant differs only in forcing the delete.
      HibernateHelper.persist(OperationVersionable.DELETE_CURRENT, mSessionFactory, object, this, false, Service.PERSISTENCE_CONFIG);
   }
   
   public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException
   {
      HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, object, this, false, Service.PERSISTENCE_CONFIG);
   }
   
   public void importObject(Object object, String username) throws DeploymentSupportException
   {
      // Imports are marked user created and forced current, matching the import methods above.
      persist(object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
   }

   public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username) throws DeploymentSupportException
   {
      persist(object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);
   }

   // Use base object type to determine which persist method should be invoked.
   private Object persist(Object object, OperationVersionable operation, boolean isUserCreated)
   {
      if (object instanceof Schema)
      {
         object = persistSchema((Schema)object, operation, isUserCreated);
      }
      else if (object instanceof Lifecycle)
      {
         object = persistLifecycle((Lifecycle)object, operation, isUserCreated);
      }
      else if (object instanceof RetentionPolicy)
      {
         object = persistRetentionPolicy((RetentionPolicy)object, operation, isUserCreated);
      }
      else if (object instanceof GroupingPolicy)
      {
         object = persistGroupingPolicy((GroupingPolicy)object, operation, isUserCreated);
      }
      
      return object;
   }
   

   /**
    * Tries each type in turn: schema, lifecycle, grouping policy, then retention policy. Every
    * miss can cost a database query, and an unknown id costs four queries before the exception.
    */
   public EntityInfo getByID(String id) throws ServiceLayerException
   {
      EntityInfo entity = getSchema(id);
      if (entity != null)
      {
         return entity;
      }
      
      entity = getLifecycle(id);
      if (entity != null)
      {
         return entity;
      }
      
      entity = getGroupingPolicy(id);
      if (entity != null)
      {
         return entity;
      }
      
      entity = getRetentionPolicy(id);
      if (entity != null)
      {
         return entity;
      }
      
      throw new ServiceLayerException("PersistenceConfig Service Entity with id: " + id + " is not found.");
   }

   
   
   
   /********************************** High Availability **********************************/

   private class HAMembershipEventHandler extends HibernateHelper.HAEventAdapter
   {
      @Override
      protected Map<String, ? extends Versionable> getCurrentVersionables()
      {
         return getAllConfigObjs();
      }

      @Override
      protected Map<String, ? extends Versionable> reloadVersionablesFromDatabase()
      {
         // Reloading replaces the stored-object caches but not the transient retention map, which
         // has no database copy.
         loadAllSchemas();
         loadAllLifecycles();
         loadAllRetentionPolicies();
         loadAllGroupingPolicies();
         
         return getAllConfigObjs();
      }
      
      private Map<String, ? extends Versionable> getAllConfigObjs()
      {
         // Builds one map across all four types keyed by id, as a snapshot rather than a live
         // view.
         Map<String, Versionable> configObjs = new HashMap<String, Versionable>(4);
         
         for (Schema schema : getAllSchemas())
         {
            configObjs.put(schema.getId(), (Versionable) schema);
         }
         for (Lifecycle lifecycle : getAllLifecycles())
         {
            configObjs.put(lifecycle.getId(), (Versionable) lifecycle);
         }
         
         // Transient policies are memory only, so they are left out here.
         for (Iterator<RetentionPolicy> iterator = getAllRetentionPolicies(false).iterator(); iterator.hasNext(); )
         {
            PersistencePolicy policy = iterator.next();
            configObjs.put(policy.getId(), (Versionable) policy);
         }
         for (Iterator<GroupingPolicy> iterator = getAllGroupingPolicies().iterator(); iterator.hasNext(); )
         {
            PersistencePolicy policy = iterator.next();
            configObjs.put(policy.getId(), (Versionable) policy);
         }
         
         return configObjs;
      }

      @Override
      protected NitrogenBroadcastingService getMBean()
      {
         // The adapter needs the enclosing service as its broadcaster, so this returns the outer
         // instance, not the handler.
         return PersistenceConfigService.this;
      }
   }


   public SessionFactory getSessionFactory()
   {
      return mSessionFactory;
   }

   /**
    * Must be set before startService, since every load method opens a session from this factory.
    */
   public void setSessionFactory(SessionFactory sessionFactory)
   {
      this.mSessionFactory = sessionFactory;
   }


}
