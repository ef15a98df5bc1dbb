/*
 * Defines the management and service contract for persistence by merging the base service,
 * persistence, data-access and broadcasting interfaces, and adds constants naming operation types
 * and a rollup-complete notification. The methods are grouped into supporting services, tuning
 * settings, cache statistics, handler registration and partitioning, rollup progress and retries,
 * retention-policy mappings, data purging, and tracked operations. Rollup progress and retry
 * methods identify a unit of work by handler, start time and partition, and several update methods
 * take a caller's JDBC Connection.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.data.DataAccessor;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.persistence.IPersistenceService;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Interface for Persistence Service.
 */
public interface PersistenceServiceMBean extends AbstractNitrogenServiceMBean, IPersistenceService, DataAccessor,
        NitrogenBroadcastingService {
    /**
     * These String values name operation types, the same kind of value that registerOperation and
     * getOperations take as operationType.
     */
    String OP_SCALE_METRICS = "Scale Metrics";
    String OP_CONVERT_TO_RATES = "Convert Metrics To Rates";
    String OP_MOVE_OBSERVATIONS = "Move Observations";

    /**
     * Topic notification informing parties that a rollup operation has completed.
     */
    String NOTIFY_ROLLUP_COMPLETE = "Rollup Complete";

    /*--------------------------------------------------------------------------------------------
     * Supporting services.
     *------------------------------------------------------------------------------------------ */

    CanonicalFactory getCanonicalFactory();

    /**
     * Returns the configuration service MBean that sits beside this service.
     */
    PersistenceConfigServiceMBean getPersistenceConfigService();

    /*--------------------------------------------------------------------------------------------
     * Configuration/tuning parameters
     *------------------------------------------------------------------------------------------ */

    int getCacheEvictionPeriod();

    void setCacheEvictionPeriod(int period);

    boolean isCreateMissingTimeslices();

    void setCreateMissingTimeslices(boolean create);

    boolean isDisableEarliestTimeOptimization();

    void setDisableEarliestTimeOptimization(boolean disable);

    long getCacheExpiryDuration();

    void setCacheExpiryDuration(long duration);

    /**
     * Threshold settings for the frequency of when long term rollups should be executed.
     * @return Duration in milliseconds.
     */
    long getLongTermRollupThreshold();

    /*--------------------------------------------------------------------------------------------
     * Cache data access for MBean
     *------------------------------------------------------------------------------------------ */

    PersistenceCache getPersistenceCache();

    /**
     * On PersistenceCache, the method with this name copies the running hit and miss counters into
     * the values its getters report and resets the counters to zero, so reads between two calls
     * see a fixed snapshot.
     */
    void prepareServiceabilityMetrics();

    /**
     * On PersistenceCache, the node count is the number of object and observation keys it
     * currently holds.
     */
    long getNumberCacheNodes();

    long getNumberCacheHits();

    long getNumberCacheMisses();

    long getNumberObservationsPersisted();

    /*--------------------------------------------------------------------------------------------
     * Operator exposure of Persistence Service specific operations.
     *------------------------------------------------------------------------------------------ */

    void registerHandler(ObservationHandler handler);

    void deregisterHandler(ObservationHandler handler);

    /**
     * The two overloads turn a partition count plus either a raw object id or a TopologyObject
     * into an int, the same partition type that the rollup progress and retry methods take.
     */
    int getPartition(int partitionCount, long objectId);

    int getPartition(int partitionCount, TopologyObject obj);

    void persist(TopologyObject obj, String observation, ObservedValue value);

    void invalidateEarliestTime(TopologyObject obj, String type);

    //Intra-retention policy provisioning.

    void processRetentionPolicies(long now);

    /* Rollup progress. */
    Map<String, Long> initializeRollupProgress(ObservationHandler handler, long startTime, long endTime,
                                               int partition, Collection<RetentionPolicy> policies);

    /**
     * Unlike initializeRollupProgress, this takes a Connection from the caller.
     */
    void updateRollupProgress(Connection connection, ObservationHandler handler, long startTime, int partition,
                              RetentionPolicy policy, long progressTime);

    List<RollupProgress> getRollupProgress(ObservationHandler handler);

    void clearRollupProgress(ObservationHandler handler, long startTime, int partition);

    /**
     * Same as the overload above, but keyed by a String name instead of a handler object.
     */
    void clearRollupProgress(String name, long startTime, int partition);

    /* Retry details. */
    void scheduleRetry(ObservationHandler handler, long startTime, long endTime, int partition,
                       RetentionPolicy policy, Serializable details);

    /**
     * Returns the retry records that scheduleRetry creates for this handler, in the
     * RollupRetryDetails form that incrementNumberOfAttempts and clearRetryDetails accept.
     */
    List<RollupRetryDetails> getRollupRetryDetails(ObservationHandler handler);

    void incrementNumberOfAttempts(RollupRetryDetails details);

    void clearRetryDetails(Connection connection, RollupRetryDetails details);

    /**
     * Takes the current time as a parameter instead of reading the clock.
     */
    boolean hasPendingRollupOperations(ObservationHandler handler, long now);

    Set<TimeRange> getPendingRollupOperations(ObservationHandler handler);

    //Data purging
    
    void purgeData(Set<TopologyObject> objects);

    //Inter-retention policy and lifecycle provisioning.

    void populateRetentionPolicyMap();

    /**
     * Declared beside populateRetentionPolicyMap, and like it takes no arguments and returns
     * nothing.
     */
    void reloadRetentionPolicyMappings();

    List<RetentionPolicyMapEntry> getPolicyMappings(RetentionPolicy policy);

    RetentionPolicyMapEntry getPropertyOverride(Long propertyId);

    Map<Long,RetentionPolicyMapEntry> getObjectOverrides(String objectType);

    Map<Long,RetentionPolicyMapEntry> getObservationKeyOverridesForObject(Long objectId);

    Map<Long,RetentionPolicyMapEntry> getObservationKeyOverridesForProperty(Long propertyId);

    /**
     * Returns a primitive long array, not a collection of boxed ids.
     */
    long[] getInstanceIds(String objectType);

    Lifecycle getLifecycle(RetentionPolicy policy);

    void flushInstanceIdCache();

    //Data purging

    Set<TopologyType> populatePropertyPurgeAgeTable();

    /**
     * Takes a Set of TopologyType, the same type that populatePropertyPurgeAgeTable returns.
     */
    void populateTypeHierarchyTable(Set<TopologyType> types);

    void populateObservationKeyPurgeAgeTable();

    Map<String, Long> getLifecyclePurgeAges();

    Map<String, Long> getLifecycleGranularities(long persistenceStartTime, long rollupStartTime);

    /**
     * Both times are passed in by the caller, so a purge run does not depend on when the call
     * happens.
     */
    void purgeExpiredData(long now, long earliestStartTime);

    /* Persistence service requests.  */
    PersistenceOperation registerOperation(String operationType, Serializable details);

    <T extends Serializable> List<PersistenceOperation<T>> retrieveAllOperations();

    /**
     * Takes the same kind of operation type string as registerOperation, and the caller picks the
     * details type T.
     */
    public <T extends Serializable> List<PersistenceOperation<T>> getOperations(String operationType);

    /**
     * Takes a caller-supplied Connection, unlike deleteOperation.
     */
    void updateOperation(Connection connection, PersistenceOperation operation);

    void deleteOperation(PersistenceOperation operation);

    /**
     * Returns a Future, so the caller gets a handle and must call get to wait for the work or to
     * see its failure.
     */
    Future<Object> scaleMetrics(Set<TopologyObject> objects, Set<TopologyProperty> properties, double factor);

    Future<Object> convertMetricsToRates(Set<TopologyObject> objects, Set<TopologyProperty> properties, long interval);

    Future<Object> moveObservations(Map<TopologyObject,TopologyObject> objectMap,
                                    Map<TopologyProperty,TopologyProperty> propertyMap);

    /**
     * The cache that getPersistenceCache returns has a dumpCacheContents method, which lists each
     * key with its last-access time and whichever current, latest, last-N and all-time aggregate
     * entries are set.
     */
    String dumpPersistenceCache();

    /**
     * On PersistenceCache, flush clears every node, so later reads miss until values are cached
     * again.
     */
    void flushPersistenceCache();
}
