package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Map;

public interface TopologyAssociationServiceMBean extends AbstractNitrogenServiceMBean {

   /**
    * @return the number of remote-to-local topology object ID associations currently cached.
    */
   int getTopologyIdMapSize();

   /**
    * @return the maximum number of remote-to-local topology object ID associations to cache.
    */
   int getTopologyIdMapMaxSize();

   /**
    * Sets the maximum number of remote-to-local topology object ID associations to cache.
    */
   void setTopologyIdMapMaxSize(int maxSize);

   /**
    * Recalculates serviceability metrics.
    */
   void prepareServiceabilityMetrics();

   /**
    * @return the number of queries to the internal topology query service.
    */
   long getQueryCount();

   /**
    * @return the total queries time, in nanoseconds.
    */
   long getQueryTime();

   /**
    * @return the exponential-decay-weighted average of ratios of cache hits to attempts.
    */
   double getWeightedCacheHitRatio();

   /**
    * @return the exponential-decay-weighted average of ratios of query misses to cache
    *         attempts.
    */
   double getWeightedQueryMissRatio();

   /**
    * Translates a remote topology object ID to a local one, following remote-object-to-local-object
    * associations. The cache is consulted first; on a miss the local topology is queried.
    *
    * @param remoteTopologyObjectId a topology object ID identifying a remote topology object
    * @return a topology object ID identifying a local object associated with that remote object
    *         or <code>null</code>.
    */
   String findLocalTopologyObjectId(String remoteTopologyObjectId);

   /**
    * Translates supplied remote topology object IDs to local ones, following remote-object-to-local
    * -object associations. Entries may start as unset (no association found) and after the call may
    * all be filled, some or none. No query is run when <code>binders</code> is empty.
    *
    * @param binders entries with given remote IDs will be resolved and matching entries will be
    *           notified and set with local counterpart object. Never supply remote IDs you do not
    *           need associated mappings for, it will generate unnecessary queries for topology
    *           data.
    */
   void findLocalTopologyObjectIds(Map<String, TopologyIdBinder> binders);

   /**
    * Clears of remote-to-local topology object ID associations cache.
    */
   void clearCache();

   /**
    * Fills the topology object ID cache with remote IDs and their associated local objects.
    */
   void populateTopologyObjectIdCache();
}
