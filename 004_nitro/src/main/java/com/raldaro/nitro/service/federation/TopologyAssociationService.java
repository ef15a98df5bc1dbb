/*
 * Caches mappings from remote topology object IDs, the entries of a local object's "sourceIds"
 * list, to that local object's unique ID. Lookups check the cache first and fall back to a query
 * through the local query service. In federation mode, startService registers for topology change
 * notifications that add or remove mappings and then pre-fills the cache, and stopService
 * unregisters. Cache hits, misses, query count, query time and query misses accumulate in
 * DeltaMetric counters. prepareServiceabilityMetrics snapshots those counters, and the getters
 * report the snapshot together with decayed hit and miss ratios.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyService;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public class TopologyAssociationService extends AbstractNitrogenService implements TopologyAssociationServiceMBean,
      NotificationListener, CoreSchemaConstants {
   private static final LogCategory CAT = LogCategory.getInstance(TopologyAssociationService.class);

   /**
    * Read once from a system property when the class loads. When it is false, no listener is
    * registered and the cache is not pre-filled, but lookups still fill the cache through queries.
    */
   private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");

   /**
    * Size trimming runs only on every 128th insertion, so between checks the map can grow past the
    * configured maximum.
    */
   private static final int TOPOLOGY_ID_MAP_RESIZE_BATCH_COUNT = 128;

   /** The exponential-decay coefficient used for averaging counter values. */
   private static final float AVG_COEFF = 1.f / 4;

   private QueryServiceMBean mLocalQueryService;

   private TopologyService mTopologyService;

   /**
    * A cache of remote-to-local topology ID associations.
    */
   private final Map<String, String> mRemoteToLocalTopologyIdMap = new ConcurrentHashMap<String, String>(4);

   /**
    * Counts every put, including puts that overwrite an existing key, so trimming checks are
    * spaced by insertions rather than by growth.
    */
   private final AtomicInteger mTopologyIdMapAddCount = new AtomicInteger();

   private final DeltaMetric mQueryCount = new DeltaMetric();

   private final DeltaMetric mQueryTime = new DeltaMetric();

   private final DeltaMetric mCacheHits = new DeltaMetric();

   private final DeltaMetric mCacheMisses = new DeltaMetric();

   private final DeltaMetric mQueryMisses = new DeltaMetric();

   /**
    * Both ratios start at zero and change only in periods with at least one cache access.
    */
   private double mWeightedCacheHitRatio = 0.;

   private double mWeightedQueryMissRatio = 0.;

   /**
    * Also serves as the entry budget for populateTopologyObjectIdCache.
    */
   private int mTopologyIdMapMaxSize = 10;

   @Override
   protected void startService() throws Exception {
      super.startService();
      if (sIsFederation) {
         // The filter admits only TopologyChangeNotification, which the cast in handleNotification
         // relies on.
         mTopologyService.addNotificationListener(this, new NotificationFilter() {
            @Override
            public boolean isNotificationEnabled(Notification notification) {
               return notification instanceof TopologyChangeNotification;
            }
         }, null);
         // The listener is registered before the cache is filled, so changes made while the fill
         // runs are also applied.
         populateTopologyObjectIdCache();
      }
   }

   @Override
   protected void stopService() throws Exception {
      if (sIsFederation) {
         mTopologyService.removeNotificationListener(this);
      }
      super.stopService();
   }

   @Override
   public void handleNotification(Notification notification, Object handback) {
      // Any notification that is not a wrapper and reaches this point must be a
      // TopologyChangeNotification, or the cast below throws ClassCastException.
      if (notification instanceof LocalWrapperNotification) {
         return;
      }
      TopologyChangeNotification tcn = (TopologyChangeNotification)notification;
      // Only "topology.delete" removes mappings. Every other type re-puts the object's source IDs,
      // overwriting existing entries.
      if ("topology.delete".equals(tcn.getType())) {
         removeIdsToCache(tcn.getTopologyObject());
      } else {
         addIdsToCache(tcn.getTopologyObject());
      }
   }

   public void setLocalQueryService(QueryServiceMBean service) {
      mLocalQueryService = service;
   }

   public void setTopologyService(TopologyService topologyService) {
      mTopologyService = topologyService;
   }

   @Override
   public int getTopologyIdMapSize() {
      return mRemoteToLocalTopologyIdMap.size();
   }

   @Override
   public int getTopologyIdMapMaxSize() {
      return mTopologyIdMapMaxSize;
   }

   @Override
   public void setTopologyIdMapMaxSize(int maxSize) {
      mTopologyIdMapMaxSize = maxSize;
   }

   @Override
   public void prepareServiceabilityMetrics() {
      // Each resetDelta moves the running total into the delta and zeroes the total, so the
      // getters report the last completed period, not live values.
      mQueryCount.resetDelta();
      mQueryTime.resetDelta();
      mQueryMisses.resetDelta();

      mCacheHits.resetDelta();
      mCacheMisses.resetDelta();

      final long cacheHits = mCacheHits.getDelta();
      final long cacheAccessCount = cacheHits + mCacheMisses.getDelta();
      if (cacheAccessCount > 0) {
         // Example: 3 hits and 1 miss give a ratio of 0.75. With a previous value of 0.5, the
         // result is 0.75*0.75 + 0.5*0.25 = 0.6875.
         mWeightedCacheHitRatio = weightedAvg(mWeightedCacheHitRatio, (double)cacheHits / cacheAccessCount);
         // Query misses are divided by cache accesses, not by the number of queries.
         mWeightedQueryMissRatio = weightedAvg(mWeightedQueryMissRatio, (double)mQueryMisses.getDelta() / cacheAccessCount);
      }
   }

   private static double weightedAvg(double prevValue, double currValue) {
      // The newest period's ratio gets weight 3/4 and the previous average gets 1/4.
      return currValue * (1 - AVG_COEFF) + prevValue * AVG_COEFF;
   }

   @Override
   public long getQueryCount() {
      return mQueryCount.getDelta();
   }

   @Override
   public long getQueryTime() {
      return mQueryTime.getDelta();
   }

   @Override
   public double getWeightedCacheHitRatio() {
      return mWeightedCacheHitRatio;
   }

   @Override
   public double getWeightedQueryMissRatio() {
      return mWeightedQueryMissRatio;
   }

   @Override
   public String findLocalTopologyObjectId(String remoteTopologyObjectId) {
      final String localId = getLocalTopologyObjectIdFromCache(remoteTopologyObjectId);
      if (localId != null) {
         mCacheHits.add(1);
         return localId;
      }
      mCacheMisses.add(1);
      final TopologyIdBinder bnd = new TopologyIdBinder();
      // Returns null when the query finds no object listing this remote ID, or when the query
      // fails.
      queryLocalTopology(Collections.singletonMap(remoteTopologyObjectId, bnd), 1);
      return bnd.getLocalTopologyObjectId();
   }

   @Override
   public void findLocalTopologyObjectIds(Map<String, TopologyIdBinder> binders) {
      // The count drops only when a cache hit fills a binder that was still unset. Any other entry
      // stays counted and triggers the query.
      int remainingEntries = binders.size();
      for (Map.Entry<String, TopologyIdBinder> entry : binders.entrySet()) {
         final String localId = getLocalTopologyObjectIdFromCache(entry.getKey());
         if (localId != null) {
            mCacheHits.add(1);
            final TopologyIdBinder bnd = entry.getValue();
            if (!bnd.isIdSet()) {
               bnd.setLocalTopologyObjectId(localId);
               --remainingEntries;
            }
         } else {
            mCacheMisses.add(1);
         }
      }
      if (remainingEntries > 0) {
         // The query matches by key across the whole map. notifyBinders skips binders that are
         // already set, so cache-filled entries are not overwritten.
         queryLocalTopology(binders, remainingEntries);
      }
   }

   @Override
   public void clearCache() {
      mRemoteToLocalTopologyIdMap.clear();
   }

   private void removeTopologyIdAssoc(String remoteId) {
      mRemoteToLocalTopologyIdMap.remove(remoteId);
   }

   private void addTopologyIdAssoc(String remoteId, String localId) {
      mRemoteToLocalTopologyIdMap.put(remoteId, localId);
      final int count = mTopologyIdMapAddCount.incrementAndGet();
      if (count % TOPOLOGY_ID_MAP_RESIZE_BATCH_COUNT == 0) {
         int size = mRemoteToLocalTopologyIdMap.size();
         final int maxSize = getTopologyIdMapMaxSize();
         if (size > maxSize) {
            CAT.debug("addTopologyIdAssoc: removing " + (size - maxSize) + " entries");
            // Entries are removed in the map's iteration order, not by age or use. Example: size
            // 140 and max 10 removes exactly 130 entries, stopping when the countdown reaches 10,
            // provided no other thread changes the map meanwhile.
            for (Iterator<Map.Entry<String, String>> it = mRemoteToLocalTopologyIdMap.entrySet().iterator(); it.hasNext(); it.remove()) {
               it.next();
               if (size-- <= maxSize) {
                  break;
               }
            }
         }
      }
   }

   private String getLocalTopologyObjectIdFromCache(String remoteId) {
      return mRemoteToLocalTopologyIdMap.get(remoteId);
   }

   private int addIdsToCache(final TopologyObject obj) {
      List<String> sourceIds = obj.getList("sourceIds");
      if (sourceIds != null && !sourceIds.isEmpty()) {
         final String localId = obj.getUniqueId();
         for (String sourceId : sourceIds) {
            addTopologyIdAssoc(sourceId, localId);
         }
         // Returns the number of source IDs put, counting overwrites, which the populate budget
         // subtracts.
         return sourceIds.size();
      }
      return 0;
   }

   private void removeIdsToCache(TopologyObject obj) {
      List<String> sourceIds = obj.getList("sourceIds");
      if (sourceIds != null && !sourceIds.isEmpty()) {
         for (String sourceId : sourceIds) {
            removeTopologyIdAssoc(sourceId);
         }
      }
   }

   @Override
   public void populateTopologyObjectIdCache() {
      final String query = "TopologyObject";
      try {
         // The budget is checked only after each whole object, so an object with several source
         // IDs can overshoot it. Example: max 10 and objects with 4 IDs each stop after the third
         // object, with 12 puts.
         int freeEntries = getTopologyIdMapMaxSize();
         Set<TopologyObject> objects = mLocalQueryService.queryTopologyObjects(query);
         for (TopologyObject obj : objects) {
            freeEntries -= addIdsToCache(obj);
            if (freeEntries <= 0) {
               return;
            }
         }
      } catch (QueryVerificationException ex) {
         // On query failure, the cache keeps whatever was added before the exception.
         CAT.errorUnexpected("Unable to run a topology query: " + ex, ex);
      }
   }

   /**
    * @param remainingEntries The number of topology binders still to resolve; resolved counts
    *           below it are recorded as query misses.
    */
   private void queryLocalTopology(Map<String, TopologyIdBinder> binders, int remainingEntries) {
      // Elapsed nanoseconds and the query count are added in the finally block, so failed queries
      // are measured too.
      final long ts = System.nanoTime();
      try {
         final String query = "TopologyObject";
         try {
            Set<TopologyObject> objects = mLocalQueryService.queryTopologyObjects(query);
            int numObjectsResolved = 0;
            if (objects != null && !objects.isEmpty()) {
               numObjectsResolved = notifyBinders(binders, objects);
            }
            // A shortfall is recorded as query misses. An excess is only logged and is not added
            // to any metric.
            if (numObjectsResolved < remainingEntries) {
               mQueryMisses.add(remainingEntries - numObjectsResolved);
            } else if (numObjectsResolved > remainingEntries) {
               CAT.errorUnexpected("Topology association query malfunction.", new IllegalStateException("To be resolved: "
                  + remainingEntries + ", actually resolved: " + numObjectsResolved));
            }
         } catch (QueryVerificationException ex) {
            CAT.errorUnexpected("Unable to run a topology query: " + ex, ex);
         }
      } finally {
         mQueryTime.add(System.nanoTime() - ts);
         mQueryCount.add(1);
      }
   }

   /**
    * Returns the number of binders filled. A binder is filled only while unset, so each key counts
    * at most once even if several objects list the same source ID.
    */
   private int notifyBinders(Map<String, TopologyIdBinder> binders, Set<TopologyObject> objects) {
      int callCount = 0;
      for (TopologyObject object : objects) {
         final List<String> sourceIds = object.getList("sourceIds");
         if (sourceIds != null && !sourceIds.isEmpty()) {
            final String localId = object.getUniqueId();
            for (String sourceId : sourceIds) {
               final TopologyIdBinder bnd = binders.get(sourceId);
               if (bnd != null && !bnd.isIdSet()) {
                  addTopologyIdAssoc(sourceId, localId);
                  bnd.setLocalTopologyObjectId(localId);
                  ++callCount;
               }
            }
         }
      }
      return callCount;
   }

   /**
    * A thread-safe delta-aware counter. Provides the ability to sum values and report the sum
    * accumulated before the last call to {@link #resetDelta()}.
    */
   private static final class DeltaMetric {

      private final AtomicLong mValue = new AtomicLong();

      private final AtomicLong mDelta = new AtomicLong();

      /**
       * Adds <code>value</code> to the internal counter.
       *
       * @param value positive value to add to the counter.
       */
      public void add(long value) {
         mValue.addAndGet(value);
      }

      /**
       * @return the sum accumulated up to the last {@link #resetDelta()} call.
       */
      public long getDelta() {
         return mDelta.get();
      }

      /**
       * Resets the delta counter.
       */
      public void resetDelta() {
         // The atomic swap means an add racing with a reset lands in either this period or the
         // next, and none is lost.
         long delta = mValue.getAndSet(0);
         mDelta.set(delta);
      }
   }
}
