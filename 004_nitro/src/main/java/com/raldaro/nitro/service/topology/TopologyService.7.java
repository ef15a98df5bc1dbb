package com.raldaro.nitro.service.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.sl.interfaces.topology.IncompleteIdentityException;
import com.raldaro.nitro.service.util.TimerServiceHelper;
import com.raldaro.nitro.service.util.TopologyHelper;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.InstanceAdvisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;
import org.jboss.cache.TreeCacheMBean;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants,
      NitrogenBroadcastingService, Advised {
   private static final LogCategory CAT;

   private static final Fqn TYPE_ROOT;
   private static final Fqn OBJECT_ROOT;

   private TopologyPersistence mPersistence;
   private DynamicPropertyMonitor mPropertyMonitor;
   protected TreeCacheMBean mCache;
   private ConcurrentMap<String, TopologyObject> mCurrentCache;
   protected ConcurrentMap<TopologyObjectName, String> mObjectNames;
   private TopologyProvider mProvider;
   protected Map<Long, Timestamp> mLastUpdatedTimes;
   protected TimerServiceHelper mLastUpdatedFlushTimer;
   private Object mLastUpdatedFlushMutex;
   private AtomicInteger mNumTopologyObjectVersions = new AtomicInteger(0);

   private static ClassAdvisor aop$classAdvisor$aop;
   protected transient ClassInstanceAdvisor _instanceAdvisor;
   private static WeakReference aop$MethodInfo_insertTypeProxies_N_2553433553809319103;
   private static WeakReference aop$MethodInfo_finalizeUpdate_N_7875557354016798909;
   private static WeakReference aop$MethodInfo_addTypeToCache2846021252050509863;
   private static WeakReference aop$MethodInfo_performUpdatePostCommit3022410163657054215;

   /**
    * Returns an empty set when persistence finds no current instances; otherwise each ID is loaded
    * through getObject.
    */
   private Set<TopologyObject> findAllInstances(Set<TopologyType> types) {
      Set<String> uniqueIds = mPersistence.findAllInstances(types, EFFECTIVE_DATE_CURRENT);
      if (uniqueIds == null || uniqueIds.isEmpty()) {
         return Collections.emptySet();
      }

      Set<TopologyObject> objects = new HashSet<TopologyObject>(uniqueIds.size());
      for (String uniqueID : uniqueIds) {
         objects.add(getObject(uniqueID));
      }
      return objects;
   }

   public String getExpressionType() {
      return "Topology";
   }

   public Object performDerivation(TopologyObject obj, TopologyProperty prop, SpecificTimeRange timeRange,
         String expression) {
      String propName = prop.getName();
      if ("lastUpdated".equals(propName)) {
         // lastUpdated comes from the in-memory map keyed by topologyObjectId, so it can be null
         // for objects with no recorded update.
         return mLastUpdatedTimes.get(obj.get("topologyObjectId"));
      } else if ("parents".equals(propName)) {
         List<DataObject> parents = new ArrayList<DataObject>(getAllParents(obj));
         return parents;
      }
      // Only lastUpdated and parents can be derived here; any other property name is rejected.
      throw new IllegalArgumentException("Unsupported property derviation \'" + propName + "\'");
   }

   /**
    * Drops old versions of topology objects and types from the tree cache. A cache failure while
    * listing children is logged and the pass continues with an empty set; failures on a single
    * node only skip that node.
    */
   private void evictHistoryRecords() {
      CAT.debug("Evicting history records...");
      Set<String> uniqueIds = null;
      try {
         uniqueIds = mCache.getChildrenNames(OBJECT_ROOT);
      } catch (CacheException ce) {
         CAT.errorUnexpected("Error obtaining object unique IDs.", ce);
         handleCacheException(ce);
         uniqueIds = Collections.emptySet();
      }

      for (String uniqueId : uniqueIds) {
         try {
            Fqn nodeKey = new Fqn(OBJECT_ROOT, uniqueId);
            Integer earliestVersion = (Integer) mCache.get(nodeKey, "EarliestAccessedVersion");
            TopologyObject latestObj = (TopologyObject) mCache.get(nodeKey, "CurrentVersion");
            // With no current version, curVer is 0 and no stored version is spared as the current
            // one.
            Integer curVer = (latestObj == null) ? 0 : ((Integer) latestObj.get("topologyObjectVersion"));
            Set<Object> keys = mCache.getKeys(nodeKey);
            // A null key set means the node is gone; an empty node is removed outright.
            if (keys == null) {
               continue;
            } else if (keys.isEmpty()) {
               mCache.remove(nodeKey);
            } else {
               for (Object key : keys) {
                  // Keeps the current version and, when an earliest accessed version was recorded,
                  // every version at or above it; every other integer-keyed version is removed.
                  // With no marker recorded, all versions but the current one go.
                  if (key instanceof Integer && !key.equals(curVer)
                        && (earliestVersion == null || ((Integer) key).intValue() < earliestVersion.intValue())) {
                     Object obj = mCache.remove(nodeKey, key);
                     if (Debug.DEBUG) {
                        CAT.debug("Evicted topology object: " + obj);
                     }
                     // Keeps the running count of cached object versions in step with each
                     // removal.
                     mNumTopologyObjectVersions.decrementAndGet();
                  }
               }
            }

            // The marker is cleared after each pass, so a version survives the next eviction only
            // if it is read again and the marker is set anew.
            if (earliestVersion != null) {
               mCache.remove(nodeKey, "EarliestAccessedVersion");
            }
         } catch (CacheException ce) {
            CAT.ignoreException("Cache exception when evicting topology object: " + uniqueId, ce);
         }
      }

      Set<String> typeNames = null;
      try {
         typeNames = mCache.getChildrenNames(TYPE_ROOT);
      } catch (CacheException ce) {
         CAT.errorUnexpected("Error evicting from topology cache.", ce);
         handleCacheException(ce);
         typeNames = Collections.emptySet();
      }
      for (String typeName : typeNames) {
         try {
            Fqn nodeKey = new Fqn(TYPE_ROOT, typeName);
            TopologyType latestVersion = (TopologyType) mCache.get(nodeKey, "CurrentVersion");
            Integer curVer = (latestVersion == null ? 0 : Integer.valueOf(latestVersion.getVersion()));
            Set<Object> keys = mCache.getKeys(nodeKey);
            for (Object key : keys) {
               if (key instanceof Integer && !key.equals(curVer)) {
                  Object type = mCache.remove(nodeKey, key);
                  if (Debug.DEBUG) {
                     CAT.debug("Evicted topology type: " + type);
                  }
               }
            }
         } catch (CacheException ce) {
            CAT.ignoreException("Error evicting topology type " + typeName, ce);
            handleCacheException(ce);
         }
      }
      CAT.debug("Eviction complete.");
   }

   private void flushLastUpdated() {
      synchronized (mLastUpdatedFlushMutex) {
         // The flush time is set one timer period back from now, so updates recorded in that
         // window are included in the write.
         long lastFlushTime = System.currentTimeMillis() - (mLastUpdatedFlushTimer.getTimerPeriod() * 1000L);
         mPersistence.setLastUpdated(mLastUpdatedTimes, lastFlushTime);
      }
   }

   /**
    * Compares old and new property definitions of a type. Changes to containment update
    * parent/child links; a change of property type, cardinality or identity drops the cached
    * instances so they reload, and an identity change renames them too.
    */
   private void handleSchemaChanges(TopologyType newType, TopologyType oldType) {
      assert (newType != null);
      // A brand-new type, or a type that is not a topology object type, has no existing instances
      // to adjust.
      if (oldType == null || !TopologyHelper.isTopologyObjectType(newType)) {
         return;
      }

      // Compile a list of any properties that may have changed and will result in instances of the type
      // needing to be updated.

      SortedMap<String, TopologyProperty> properties = new TreeMap<String, TopologyProperty>();
      for (Property prop : newType.getProperties()) {
         properties.put(prop.getName(), (TopologyProperty) prop);
      }

      SortedMap<String, TopologyProperty> oldProperties = new TreeMap<String, TopologyProperty>();
      for (Property prop : oldType.getProperties()) {
         oldProperties.put(prop.getName(), (TopologyProperty) prop);
      }

      boolean reloadIsRequired = false;
      boolean identityHasChanged = false;
      Set<TopologyProperty> addedContainmentProperties = new HashSet<TopologyProperty>(4);
      Set<TopologyProperty> deletedContainmentProperties = new HashSet<TopologyProperty>(4);

      for (Map.Entry<String, TopologyProperty> entry : properties.entrySet()) {
         TopologyProperty prop = entry.getValue();
         TopologyProperty oldProp = oldProperties.get(entry.getKey());
         if (oldProp != null) {
            if (!prop.getTopologyType().equals(oldProp.getTopologyType())) {
               reloadIsRequired = true;
            }
            // XOR is true only when the flag differs between the old and new definitions.
            reloadIsRequired |= prop.isMany() ^ oldProp.isMany();
            identityHasChanged |= prop.isIdentity() ^ oldProp.isIdentity();
            if ((prop.isContainment() ^ oldProp.isContainment())
                  || (prop.isContainment() && prop.isDerived() && !oldProp.isDerived())) {
               // Only containment of topology objects takes part in parent/child links.
               if (isTopologyObject(prop.getTopologyType())) {
                  if (prop.isContainment()) {
                     addedContainmentProperties.add(prop);
                  } else {
                     deletedContainmentProperties.add(prop);
                  }
               }
            }
         } else {
            // Property was added.
            if (prop.isIdentity()) {
               identityHasChanged = true;
            }
            if (prop.isContainment() && isTopologyObject(prop.getTopologyType())) {
               addedContainmentProperties.add(prop);
            }
         }
      }

      // Compile a list of any properties that were deleted.
      oldProperties.keySet().removeAll(properties.keySet());
      for (TopologyProperty oldProp : oldProperties.values()) {
         if (oldProp.isIdentity()) {
            identityHasChanged = true;
         }
         if (oldProp.isContainment() && isTopologyObject(oldProp.getTopologyType())) {
            deletedContainmentProperties.add(oldProp);
         }
      }

      // This runs before the early return, so containment changes are applied even when instances
      // need no reload.
      updateParentChildRelationships(newType, deletedContainmentProperties, addedContainmentProperties);

      if (!reloadIsRequired && !identityHasChanged) {
         // The instances of this type are unaffected.
         return;
      }

      // Drop all affected instances from the caches so that they are loaded again.
      Set<String> uniqueIds = mPersistence.findAllInstances(getDescendentTypes(newType), EFFECTIVE_DATE_CURRENT);
      CAT.log("typeChangeAffectsInstances", new Object[]{newType.getName(), Integer.valueOf(uniqueIds.size())});
      for (String uniqueId : uniqueIds) {
         // Instances are removed from both the current-object map and the tree cache so the next
         // lookup loads them again from persistence.
         mCurrentCache.remove(uniqueId);
         try {
            mCache.remove(new Fqn(OBJECT_ROOT, uniqueId));
         } catch (CacheException e) {
            CAT.ignoreException("Unable to remove object" + uniqueId + " from the cache.", e);
         }
      }

      if (identityHasChanged) {
         CAT.log("typeIdentityHasChanged", new Object[]{newType.getName()});
         // Uses the IDs gathered before the caches were cleared; renameInstances then loads each
         // object again through getObject.
         renameInstances(newType, uniqueIds);
      }
   }

   private void updateParentChildRelationships(TopologyType modifiedType,
         Set<TopologyProperty> deletedContainmentProperties, Set<TopologyProperty> addedContainmentProperties) {
      if (deletedContainmentProperties.isEmpty() && addedContainmentProperties.isEmpty()) {
         return; // There's no change.
      }

      // Each instance of the type and of its descendants is visited, and its children under every
      // changed property are linked or unlinked.
      for (TopologyType type : getDescendentTypes(modifiedType)) {
         for (TopologyObject obj : getObjectsOfType(type)) {
            for (TopologyProperty prop : deletedContainmentProperties) {
               TopologyProperty definedProp = (TopologyProperty) type.findProperty(prop.getName());
               // A descendant that redefines the property keeps its own containment, so its links
               // are left unchanged.
               if (definedProp != null && !definedProp.getContainingType().equals(modifiedType)) {
                  continue; // This property is overridden in a descendent type.
               }
               for (String childUniqueId : mProvider.getUniqueIds(obj, prop)) {
                  updateParentChildRelationship(obj, childUniqueId, false);
               }

               if (prop.isDerived()) {
                  // Derived containment properties are watched for changes; the observer goes when
                  // the containment does.
                  mPropertyMonitor.removeObserver(obj, prop, this);
               }
            }

            for (TopologyProperty prop : addedContainmentProperties) {
               if (!((Property) type.getProperty(prop.getName())).getContainingType().equals(modifiedType)) {
                  // This property is overridden in a descendent type.
                  continue;
               }

               for (String childUniqueId : mProvider.getUniqueIds(obj, prop)) {
                  updateParentChildRelationship(obj, childUniqueId, true);
               }

               if (prop.isDerived()) {
                  mPropertyMonitor.addObserver(obj, prop, this);
               }
            }
         }
      }
   }

   public int updateInstanceNames(String typeName) {
      TopologyType type = getType(typeName);
      Set<String> uniqueIds = mPersistence.findAllInstances(getDescendentTypes(type), EFFECTIVE_DATE_CURRENT);

      return renameInstances(type, uniqueIds);
   }

   private int renameInstances(TopologyType type, Set<String> uniqueIds) {
      Set<TopologyObject> objects = new HashSet<TopologyObject>(uniqueIds.size());
      for (String uniqueId : uniqueIds) {
         try {
            // An object deleted since its ID was listed is skipped, not reported.
            objects.add(getObject(uniqueId));
         } catch (com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException tonfe) {
            // Object was deleted.
            CAT.ignoreException("Object deleted.", tonfe);
         }
      }

      Set<TopologyObject> incompletelyIdentifiedObjects = new HashSet<TopologyObject>(4);
      Set<TopologyObject> duplicateIdentityObjects = new HashSet<TopologyObject>(4);
      int result = renameInstances(objects, incompletelyIdentifiedObjects, duplicateIdentityObjects);

      if (!incompletelyIdentifiedObjects.isEmpty()) {
         CAT.log("renameInstancesFailed",
               new Object[]{Integer.valueOf(incompletelyIdentifiedObjects.size()), type.getName(),
               incompletelyIdentifiedObjects});
      }
      if (!duplicateIdentityObjects.isEmpty()) {
         CAT.log("renameInstancesEncounteredDuplicates",
               new Object[]{Integer.valueOf(duplicateIdentityObjects.size()), type.getName(),
               duplicateIdentityObjects});
      }

      // The invalid objects are deleted.
      Set<TopologyObject> objectsToDelete = new HashSet<TopologyObject>(incompletelyIdentifiedObjects.size()
            + duplicateIdentityObjects.size());
      objectsToDelete.addAll(incompletelyIdentifiedObjects);
      objectsToDelete.addAll(duplicateIdentityObjects);
      try {
         deleteObjects(objectsToDelete);
      } catch (Exception e) {
         CAT.log("errorDeletingInvalidObjects", e);
      }

      return result;
   }

   /**
    * Recomputes the identity-based name of each object, stores it, then rebuilds the in-memory
    * name index. Returns the number of objects whose names persistence reports as updated.
    */
   int renameInstances(Set<TopologyObject> objectsToRename, Set<TopologyObject> incompletelyIdentifiedObjs,
         Set<TopologyObject> duplicateIdentityObjs) {
      Map<String, TopologyObjectName> newObjectNames = new HashMap<String, TopologyObjectName>(4);
      Map<TopologyObject, String> objectNames = new HashMap<TopologyObject, String>(4);
      int numObjectsUpdated = 0;

      for (TopologyObject topObj : objectsToRename) {
         TopologyObjectName objName;
         try {
            objName = new TopologyObjectName(topObj);
         } catch (IncompleteIdentityException iie) {
            CAT.ignoreException("Object " + topObj + " has incomplete identity.", iie);
            // A null collection set makes an incomplete identity fatal for the whole rename; with
            // a set, the object is skipped and its old name stays in mObjectNames.
            if (incompletelyIdentifiedObjs != null) {
               incompletelyIdentifiedObjs.add(topObj);
               continue;
            } else {
               // Without a set to collect them in, incompletely identified objects are an error.
               throw iie;
            }
         }

         newObjectNames.put(topObj.getUniqueId(), objName);
         objectNames.put(topObj, constructCanonicalName(objName));
         // Names are written to persistence in batches of 500 to bound the size of each update;
         // the batch map is cleared after every write, so only the remainder is left for the final
         // flush.
         if (objectNames.size() >= 500) {
            // Objects whose new name collides with another are added to duplicateIdentityObjs by
            // the persistence layer, and the returned count covers only the names actually
            // written.
            int numUpdates = mPersistence.updateObjectNames(objectNames, duplicateIdentityObjs);
            numObjectsUpdated += numUpdates;
            objectNames.clear();
            CAT.log("batchRenameComplete", new Object[]{Integer.valueOf(numObjectsUpdated)});
         }
      }

      // Flush any unfilled batch.
      if (!objectNames.isEmpty()) {
         int numUpdates = mPersistence.updateObjectNames(objectNames, duplicateIdentityObjs);
         numObjectsUpdated += numUpdates;
         CAT.log("batchRenameComplete", new Object[]{Integer.valueOf(numObjectsUpdated)});
      }

      Iterator<Map.Entry<TopologyObjectName, String>> iter = mObjectNames.entrySet().iterator();
      while (iter.hasNext()) {
         Map.Entry<TopologyObjectName, String> entry = iter.next();
         // mObjectNames maps name to unique ID, so entries are matched by value: any existing name
         // pointing at a renamed object is dropped before the new name is put back in the loop
         // below.
         if (newObjectNames.containsKey(entry.getValue())) {
            // Remove the stale name altogether; the new one is added below.
            iter.remove();
         }
      }

      for (Map.Entry<String, TopologyObjectName> entry : newObjectNames.entrySet()) {
         mObjectNames.put(entry.getValue(), entry.getKey());
      }

      return numObjectsUpdated;
   }

   public long[] getInstanceIds(String typeName) {
      TopologyType type = getType(typeName);
      return mPersistence.getInstanceIds(type);
   }

   public void produceBlackoutReport(PrintStream os) {
      os.println("------------------- Begin Topology Blackouts --------------------");
      Set<TopologyType> types = getDescendentTypes(getType("TopologyObject"));
      for (TopologyType type : types) {
         Set<TopologyObject> objects = getObjectsOfType(type);
         Property prop = (Property) type.getProperty("scheduleIds");
         for (TopologyObject object : objects) {
            List<String> schedules = (List<String>) object.get(prop);
            // Each object of these types is assumed to hold a non-null scheduleIds list; only
            // objects with at least one schedule are printed.
            if (!schedules.isEmpty()) {
               os.print(getDisplayableName(object, true));
               for (String schedule : schedules) {
                  os.print(", " + schedule);
               }
               os.println();
            }
         }
      }
      os.print("------------------- End Topology Blackouts ----------------------");
   }

   @Override
   public void diagnosticSnapshot(PrintStream os) {
      mPersistence.produceTopologyReport(os);
      produceBlackoutReport(os);
   }

   public Advisor _getAdvisor() {
      return aop$classAdvisor$aop;
   }

   public InstanceAdvisor _getInstanceAdvisor() {
      synchronized (this) {
         // Created lazily under the instance lock so concurrent callers share one advisor.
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

   // The methods below call the plain implementation directly when no interceptors apply,
   // and otherwise run the invocation through the AOP interceptor chain.

   @Tx(TxType.NOTSUPPORTED)
   protected void insertTypeProxies(TopologyType type) throws CacheException {
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_insertTypeProxies_N_2553433553809319103.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // With no class or instance interceptors, the plain implementation is called directly and
         // the invocation object is never built.
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            com$quest$nitro$service$topology$TopologyService$insertTypeProxies$aop(type);
         } else {
            if (advisor != null) {
               interceptors = advisor.getInterceptors(interceptors);
            }
            insertTypeProxies_N2553433553809319103 invocation = new insertTypeProxies_N2553433553809319103(info,
                  interceptors);
            invocation.arg0 = type;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            invocation.invokeNext();
         }
      } catch (Throwable thrown) {
         // Any Throwable, checked or not, passes through rethrow$ so the declared signature can
         // stay unchanged.
         throw rethrow$(thrown);
      }
   }

   @Tx(TxType.REQUIRED)
   protected String finalizeUpdate(TopologyType type) throws CacheException {
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_finalizeUpdate_N_7875557354016798909.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // The fast path skips the interceptor chain, so the transaction attribute set on this
         // method has effect only through interceptors.
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            return com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(type);
         }
         if (advisor != null) {
            interceptors = advisor.getInterceptors(interceptors);
         }
         finalizeUpdate_N7875557354016798909 invocation = new finalizeUpdate_N7875557354016798909(info,
               interceptors);
         invocation.arg0 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (String) invocation.invokeNext();
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   @Tx(TxType.REQUIRED)
   protected String addTypeToCache(Fqn fqn, TopologyType type) throws CacheException {
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_addTypeToCache2846021252050509863.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            return com$quest$nitro$service$topology$TopologyService$addTypeToCache$aop(fqn, type);
         }
         if (advisor != null) {
            interceptors = advisor.getInterceptors(interceptors);
         }
         addTypeToCache_2846021252050509863 invocation = new addTypeToCache_2846021252050509863(info,
               interceptors);
         invocation.arg0 = fqn;
         invocation.arg1 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(aop$classAdvisor$aop);
         return (String) invocation.invokeNext();
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   @Tx(TxType.NOTSUPPORTED)
   protected void performUpdatePostCommit(String name, TopologyType type) {
      try {
         MethodInfo info = (MethodInfo) aop$MethodInfo_performUpdatePostCommit3022410163657054215.get();
         ClassInstanceAdvisor advisor = (ClassInstanceAdvisor) _getInstanceAdvisor();
         Interceptor[] interceptors = info.getInterceptors();
         // The same dispatch as above; this method's transaction attribute is NOTSUPPORTED, so it
         // runs outside any caller transaction only when interceptors apply.
         if (interceptors == null && (advisor == null || !advisor.hasInstanceAspects)) {
            com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(name, type);
         } else {
            if (advisor != null) {
               interceptors = advisor.getInterceptors(interceptors);
            }
            performUpdatePostCommit_3022410163657054215 invocation = new performUpdatePostCommit_3022410163657054215(
                  info, interceptors);
            invocation.arg0 = name;
            invocation.arg1 = type;
            invocation.setTargetObject(this);
            invocation.typedTargetObject = this;
            invocation.setAdvisor(aop$classAdvisor$aop);
            invocation.invokeNext();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }
}
