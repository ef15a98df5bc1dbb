package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.data.DataListener;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryServiceMBean;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.persistence.obs.config.ObservationTimeslice;
import com.raldaro.nitro.service.sl.interfaces.persistence.ObservationPurgeOperation;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.service.util.TimerServiceHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.timer.Timer;
import javax.sql.DataSource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jboss.security.SecurityAssociation;

/**
 * The persistence service: it stores the observations that the data service publishes through
 * the observation handler that supports each observation's type, reads them back through the
 * handler and the persistence cache, and keeps what the handlers share: rollup progress and
 * retries, the batch operations still to run, the mapping of retention policies to types,
 * properties and objects, and the purge ages of the observation keys (persistence_obs_key_purge_age).
 * On its timer it evicts stale cache entries and, once per rollup period, rolls up and purges the
 * handlers' data and notifies its listeners (NOTIFY_ROLLUP_COMPLETE).
 */
public class PersistenceService extends AbstractNitrogenService
    implements PersistenceServiceMBean, DataListener, NotificationListener
{
    private static final LogCategory CAT = LogCategory.getInstance(PersistenceService.class);

    /** A retention policy lifecycle period with this granularity marks the purge age. */
    private static final long PURGE_GRANULARITY = Long.MAX_VALUE;

    private CanonicalFactory mCanonicalFactory;
    private PersistenceConfigServiceMBean mPersistenceConfigService;
    private TopologyServiceMBean mTopologyService;
    private SessionFactory mSessionFactory;
    private DataSource mDataSource;
    private UtilityThreadPoolServiceMBean mThreadPool;
    private final TimerServiceHelper mTimerServiceHelper = new TimerServiceHelper();

    private int mCacheEvictionPeriod = 300;
    private long mCacheExpiryDuration = 3600000L;
    private long mRollupPeriod = 3600000L;
    private long mLongTermRollupThreshold = 2592000000L;
    private boolean mCreateMissingTimeslices;
    private boolean mDisableEarliestTimeOptimization;

    private PersistenceCache mPersistenceCache;
    private long mLastEviction;
    private long mLastRollup;

    private final List<ObservationHandler> mHandlers = new CopyOnWriteArrayList<ObservationHandler>();
    /** The handler of each observation type, by type name, as found so far. */
    private final Map<String, ObservationHandler> mHandlersByType = new ConcurrentHashMap<String, ObservationHandler>();
    /** The earliest observation time of each object and observation, as read so far. */
    private final Map<String, Timestamp> mEarliestTimes = new ConcurrentHashMap<String, Timestamp>();
    private final Map<String, long[]> mInstanceIds = new ConcurrentHashMap<String, long[]>();

    private final AtomicLong mObservationsPersisted = new AtomicLong();
    private long mObservationsPersistedMetric;

    /* The retention policy map (populateRetentionPolicyMap). */
    private Map<String, List<RetentionPolicyMapEntry>> mPolicyMappings = Collections.emptyMap();
    private Map<Long, RetentionPolicyMapEntry> mPropertyOverrides = Collections.emptyMap();
    private Map<String, Map<Long, RetentionPolicyMapEntry>> mObjectOverrides = Collections.emptyMap();
    private Map<Long, Map<Long, RetentionPolicyMapEntry>> mKeyOverridesByObject = Collections.emptyMap();
    private Map<Long, Map<Long, RetentionPolicyMapEntry>> mKeyOverridesByProperty = Collections.emptyMap();

    /* The purge ages by type name and property id, and the types they reach (purge tables). */
    private Map<String, Map<Long, Long>> mPropertyPurgeAges = Collections.emptyMap();
    private Map<String, Set<String>> mTypeHierarchy = Collections.emptyMap();

    public PersistenceService()
    {
        mTimerServiceHelper.setTimerPeriod(mCacheEvictionPeriod);
        mTimerServiceHelper.setHandler(this);
    }

    /*--------------------------------------------------------------------------------------------
     * Supporting services and settings
     *------------------------------------------------------------------------------------------ */

    public void setCanonicalFactoryService(CanonicalFactoryServiceMBean canonicalFactoryService)
    {
        mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
    }

    public CanonicalFactory getCanonicalFactory()
    {
        return mCanonicalFactory;
    }

    public void setPersistenceConfigService(PersistenceConfigServiceMBean persistenceConfigService)
    {
        mPersistenceConfigService = persistenceConfigService;
    }

    public PersistenceConfigServiceMBean getPersistenceConfigService()
    {
        return mPersistenceConfigService;
    }

    public void setTopologyService(TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

    public void setSessionFactory(SessionFactory sessionFactory)
    {
        mSessionFactory = sessionFactory;
    }

    public void setDataSource(DataSource dataSource)
    {
        mDataSource = dataSource;
    }

    public void setThreadPool(UtilityThreadPoolServiceMBean threadPool)
    {
        mThreadPool = threadPool;
    }

    public void setTimerService(Timer timer)
    {
        mTimerServiceHelper.setTimer(timer);
    }

    public int getCacheEvictionPeriod()
    {
        return mCacheEvictionPeriod;
    }

    /** Sets the period (in seconds) of the timer that evicts the cache and starts the rollups. */
    public void setCacheEvictionPeriod(int period)
    {
        mCacheEvictionPeriod = period;
        mTimerServiceHelper.setTimerPeriod(period);
    }

    public boolean isCreateMissingTimeslices()
    {
        return mCreateMissingTimeslices;
    }

    public void setCreateMissingTimeslices(boolean create)
    {
        mCreateMissingTimeslices = create;
    }

    public boolean isDisableEarliestTimeOptimization()
    {
        return mDisableEarliestTimeOptimization;
    }

    public void setDisableEarliestTimeOptimization(boolean disable)
    {
        mDisableEarliestTimeOptimization = disable;
        mEarliestTimes.clear();
    }

    public long getCacheExpiryDuration()
    {
        return mCacheExpiryDuration;
    }

    public void setCacheExpiryDuration(long duration)
    {
        mCacheExpiryDuration = duration;
    }

    /** Sets how often (ms) the handlers' data is rolled up and purged. */
    public void setRollupPeriod(long rollupPeriod)
    {
        mRollupPeriod = rollupPeriod;
    }

    public long getLongTermRollupThreshold()
    {
        return (mPersistenceConfigService != null) ? mPersistenceConfigService.getLongTermRollupThreshold()
                                                   : mLongTermRollupThreshold;
    }

    /** Sets the long-term rollup threshold used while no persistence configuration service is set. */
    public void setLongTermRollupThreshold(long threshold)
    {
        mLongTermRollupThreshold = threshold;
    }

    /*--------------------------------------------------------------------------------------------
     * Life cycle
     *------------------------------------------------------------------------------------------ */

    @Override
    protected void startService() throws Exception
    {
        super.startService();
        mPersistenceCache = new PersistenceCache(mCanonicalFactory);
        mLastEviction = mLastRollup = System.currentTimeMillis();
        // Operations left unfinished by the last run are resumed.
        for (PersistenceOperation<Serializable> op : this.<Serializable>retrieveAllOperations())
        {
            submit(op);
        }
        mTimerServiceHelper.start();
    }

    @Override
    protected void stopService() throws Exception
    {
        mTimerServiceHelper.stop();
        super.stopService();
    }

    /** Evicts the stale cache entries; once per rollup period rolls up and purges the data. */
    public void handleNotification(Notification notification, Object handback)
    {
        long now = System.currentTimeMillis();
        if (now - mLastEviction >= mCacheEvictionPeriod * 1000L)
        {
            mPersistenceCache.evict(now - mCacheExpiryDuration);
            mLastEviction = now;
        }
        if (now - mLastRollup >= mRollupPeriod)
        {
            mLastRollup = now;
            processRetentionPolicies(now);
            purgeExpiredData(now, 0L);
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Handlers
     *------------------------------------------------------------------------------------------ */

    public void registerHandler(ObservationHandler handler)
    {
        if (!mHandlers.contains(handler))
        {
            mHandlers.add(handler);
        }
        mHandlersByType.clear();
    }

    public void deregisterHandler(ObservationHandler handler)
    {
        mHandlers.remove(handler);
        mHandlersByType.clear();
    }

    /** The handler of the object's observation, or null when the object has no such observation. */
    private ObservationHandler getHandler(TopologyObject obj, String observation)
    {
        Property property = obj.getType().findProperty(observation);
        return (property != null) ? getHandler((TopologyProperty) property) : null;
    }

    /**
     * The handler that supports the property's type or the nearest of its super types, or null
     * when none does.
     */
    private ObservationHandler getHandler(TopologyProperty property)
    {
        SimpleType valueType = property.getTopologyType();
        ObservationHandler handler = mHandlersByType.get(valueType.getName());
        if (handler != null)
        {
            return handler;
        }
        for (SimpleType type = valueType; type != null && handler == null; type = type.getSuperType())
        {
            for (ObservationHandler h : mHandlers)
            {
                if (handler == null && Arrays.asList(h.getSupportedTypes()).contains(type.getName()))
                {
                    handler = h;
                }
            }
        }
        if (handler != null)
        {
            mHandlersByType.put(valueType.getName(), handler);
        }
        return handler;
    }

    public int getPartition(int partitionCount, long objectId)
    {
        return (int) ((objectId / ObservationTimeslice.PARTITION_STRIPE_SIZE) % partitionCount);
    }

    public int getPartition(int partitionCount, TopologyObject obj)
    {
        return getPartition(partitionCount, obj.getObjectID());
    }

    /*--------------------------------------------------------------------------------------------
     * Storing observations
     *------------------------------------------------------------------------------------------ */

    /** Stores the observations of the published batch: those of the node and of its children. */
    public void process(Node node)
    {
        TopologyObject obj = node.getTopologyObject();
        if (obj != null)
        {
            for (Observation obs : node.getObservations())
            {
                if (obs.getValue() != null)
                {
                    persist(obj, obs.getObservationKey().getObservationName(), obs.getValue());
                }
            }
        }
        for (Node child : node.getChildren())
        {
            process(child);
        }
    }

    public void persist(TopologyObject obj, String observation, ObservedValue value)
    {
        ObservationHandler handler = getHandler(obj, observation);
        if (handler == null)
        {
            CAT.logOnce("noHandlerForObservation", new Object[] { obj.getType().getName(), observation });
            return;
        }
        handler.persist(obj, observation, value);
        mObservationsPersisted.incrementAndGet();
        String key = obj.getUniqueId() + "/" + observation;
        Timestamp earliest = mEarliestTimes.get(key);
        if (earliest != null && value.getPeriodEnd() < earliest.getTime())
        {
            mEarliestTimes.remove(key);
        }
    }

    public void invalidateEarliestTime(TopologyObject obj, String type)
    {
        mEarliestTimes.remove(obj.getUniqueId() + "/" + type);
        mEarliestTimes.remove(obj.getUniqueId());
    }

    /*--------------------------------------------------------------------------------------------
     * Reading observations (DataAccessor)
     *------------------------------------------------------------------------------------------ */

    public ObservedValue retrieveLatestValue(TopologyObject obj, String observation)
    {
        ObservationHandler handler = getHandler(obj, observation);
        return (handler != null) ? mPersistenceCache.retrieveLatestValue(handler, obj, observation) : null;
    }

    public List<ObservedValue> retrieve(TopologyObject obj, String observation, Timestamp start, Timestamp end)
    {
        ObservationHandler handler = getHandler(obj, observation);
        if (handler == null)
        {
            return Collections.emptyList();
        }
        return mPersistenceCache.retrieveValues(handler, obj, observation, start, end);
    }

    public ObservedValue retrieveAggregate(TopologyObject obj, String observation, Timestamp start, Timestamp end)
    {
        ObservationHandler handler = getHandler(obj, observation);
        if (handler == null)
        {
            return null;
        }
        ObservedValue value = mPersistenceCache.retrieveAggregate(obj, observation, start, end);
        if (value == null)
        {
            value = handler.retrieveAggregate(obj, observation, start, end);
            mPersistenceCache.cacheAggregate(obj, observation, start, end, value);
        }
        return value;
    }

    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int count, Timestamp start)
    {
        ObservationHandler handler = getHandler(obj, observation);
        if (handler == null)
        {
            return Collections.emptyList();
        }
        return mPersistenceCache.retrieveLastNValues(handler, obj, observation, count, start);
    }

    public Timestamp retrieveEarliestTime(TopologyObject obj, String observation)
    {
        ObservationHandler handler = getHandler(obj, observation);
        if (handler == null)
        {
            return null;
        }
        String key = obj.getUniqueId() + "/" + observation;
        Timestamp earliest = mDisableEarliestTimeOptimization ? null : mEarliestTimes.get(key);
        if (earliest == null)
        {
            earliest = handler.retrieveEarliestTime(obj, observation);
            if (earliest != null && !mDisableEarliestTimeOptimization)
            {
                mEarliestTimes.put(key, earliest);
            }
        }
        return earliest;
    }

    /** The earliest observation time of the object over every handler. */
    public Timestamp retrieveEarliestTime(TopologyObject obj)
    {
        Timestamp earliest = mDisableEarliestTimeOptimization ? null : mEarliestTimes.get(obj.getUniqueId());
        if (earliest == null)
        {
            for (ObservationHandler handler : mHandlers)
            {
                Timestamp time = handler.retrieveEarliestTime(obj);
                if (time != null && (earliest == null || time.before(earliest)))
                {
                    earliest = time;
                }
            }
            if (earliest != null && !mDisableEarliestTimeOptimization)
            {
                mEarliestTimes.put(obj.getUniqueId(), earliest);
            }
        }
        return earliest;
    }

    /*--------------------------------------------------------------------------------------------
     * Cache
     *------------------------------------------------------------------------------------------ */

    public PersistenceCache getPersistenceCache()
    {
        return mPersistenceCache;
    }

    public synchronized void prepareServiceabilityMetrics()
    {
        mPersistenceCache.prepareServiceabilityMetrics();
        mObservationsPersistedMetric = mObservationsPersisted.getAndSet(0);
    }

    public long getNumberCacheNodes()
    {
        return mPersistenceCache.getNumberCacheNodes();
    }

    public long getNumberCacheHits()
    {
        return mPersistenceCache.getNumberCacheHits();
    }

    public long getNumberCacheMisses()
    {
        return mPersistenceCache.getNumberCacheMisses();
    }

    public long getNumberObservationsPersisted()
    {
        return mObservationsPersistedMetric;
    }

    public String dumpPersistenceCache()
    {
        return mPersistenceCache.dumpCacheContents();
    }

    public void flushPersistenceCache()
    {
        mPersistenceCache.flush();
    }

    /*--------------------------------------------------------------------------------------------
     * Rollup and purge
     *------------------------------------------------------------------------------------------ */

    /** The retention policies in force (none while no persistence configuration service is set). */
    private Collection<RetentionPolicy> getRetentionPolicies()
    {
        if (mPersistenceConfigService == null)
        {
            return Collections.emptyList();
        }
        return mPersistenceConfigService.getAllRetentionPolicies(false);
    }

    /**
     * Rolls up the data of every handler by the retention policies up to the time, then notifies
     * the listeners that the rollup is complete.
     */
    public void processRetentionPolicies(long now)
    {
        populateRetentionPolicyMap();
        Collection<RetentionPolicy> policies = getRetentionPolicies();
        for (ObservationHandler handler : mHandlers)
        {
            try
            {
                handler.rollupData(policies, now);
                handler.purgeData(policies, now);
            }
            catch (RuntimeException e)
            {
                CAT.errorUnexpected("Rollup of " + handler.getName() + " failed", e);
            }
        }
        sendNotification(new Notification(NOTIFY_ROLLUP_COMPLETE, getServiceName(),
                                           HibernateHelper.getNextNotificationSeq(), now, NOTIFY_ROLLUP_COMPLETE));
    }

    public Map<String, Long> initializeRollupProgress(ObservationHandler handler, long startTime, long endTime,
                                                      int partition, Collection<RetentionPolicy> policies)
    {
        List<RollupProgress> existing = getRollupProgress(handler.getName(), startTime, partition);
        List<RollupProgress> added = new ArrayList<RollupProgress>();
        Map<String, Long> progress = new HashMap<String, Long>();
        for (RollupProgress p : existing)
        {
            progress.put(p.getPolicy(), p.getLastObjectId());
        }
        for (RetentionPolicy policy : policies)
        {
            if (!progress.containsKey(policy.getId()))
            {
                RollupProgress p = new RollupProgress();
                p.setHandler(handler.getName());
                p.setStartTime(startTime);
                p.setEndTime(endTime);
                p.setPartition(partition);
                p.setPolicy(policy.getId());
                added.add(p);
                progress.put(policy.getId(), Long.valueOf(0L));
            }
        }
        write(false, added.toArray());
        return progress;
    }

    public void updateRollupProgress(Connection connection, ObservationHandler handler, long startTime, int partition,
                                     RetentionPolicy policy, long progressTime)
    {
        List<Object> params = new ArrayList<Object>();
        params.add(Long.valueOf(progressTime));
        params.add(handler.getName());
        params.add(Long.valueOf(startTime));
        params.add(Integer.valueOf(partition));
        params.add(policy.getId());
        try
        {
            JDBCHelper.executeUpdateStatement(connection,
                "UPDATE persistence_rollup_progress SET prp_last_object_id = ?"
                + " WHERE prp_handler = ? AND prp_start_time = ? AND prp_partition = ? AND prp_policy = ?", params);
        }
        catch (SQLException sqle)
        {
            throw new RuntimeException(sqle);
        }
    }

    public List<RollupProgress> getRollupProgress(ObservationHandler handler)
    {
        return HibernateHelper.runQuery(mSessionFactory, "from RollupProgress where mHandler = :handler",
                                        Collections.singletonMap("handler", handler.getName()), null);
    }

    private List<RollupProgress> getRollupProgress(String name, long startTime, int partition)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("handler", name);
        params.put("start", Long.valueOf(startTime));
        params.put("partition", Integer.valueOf(partition));
        return HibernateHelper.runQuery(mSessionFactory, "from RollupProgress where mHandler = :handler"
                                        + " and mStartTime = :start and mPartition = :partition", params, null);
    }

    public void clearRollupProgress(ObservationHandler handler, long startTime, int partition)
    {
        clearRollupProgress(handler.getName(), startTime, partition);
    }

    public void clearRollupProgress(String name, long startTime, int partition)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("handler", name);
        params.put("start", Long.valueOf(startTime));
        params.put("partition", Integer.valueOf(partition));
        HibernateHelper.executeUpdate(mSessionFactory, "delete from RollupProgress where mHandler = :handler"
                                      + " and mStartTime = :start and mPartition = :partition", params);
    }

    public void scheduleRetry(ObservationHandler handler, long startTime, long endTime, int partition,
                              RetentionPolicy policy, Serializable details)
    {
        RollupRetryDetails retry = new RollupRetryDetails();
        retry.setHandler(handler.getName());
        retry.setStartTime(startTime);
        retry.setEndTime(endTime);
        retry.setPartition(partition);
        retry.setPolicy(policy.getId());
        retry.setBatchDetails(details);
        write(false, retry);
    }

    public List<RollupRetryDetails> getRollupRetryDetails(ObservationHandler handler)
    {
        return HibernateHelper.runQuery(mSessionFactory, "from RollupRetryDetails where mHandler = :handler",
                                        Collections.singletonMap("handler", handler.getName()), null);
    }

    public void incrementNumberOfAttempts(RollupRetryDetails details)
    {
        details.setNumberAttempts(details.getNumberAttempts() + 1);
        write(false, details);
    }

    public void clearRetryDetails(Connection connection, RollupRetryDetails details)
    {
        try
        {
            JDBCHelper.executeUpdateStatement(connection, "DELETE FROM persistence_rollup_retry WHERE prr_id = ?",
                                              Collections.<Object>singletonList(details.getId()));
        }
        catch (SQLException sqle)
        {
            throw new RuntimeException(sqle);
        }
    }

    public boolean hasPendingRollupOperations(ObservationHandler handler, long now)
    {
        for (RollupRetryDetails retry : getRollupRetryDetails(handler))
        {
            if (retry.getStartTime() < now)
            {
                return true;
            }
        }
        return false;
    }

    public Set<TimeRange> getPendingRollupOperations(ObservationHandler handler)
    {
        Set<TimeRange> ranges = new HashSet<TimeRange>();
        for (RollupRetryDetails retry : getRollupRetryDetails(handler))
        {
            ranges.add(new TimeRange(retry.getStartTime(), retry.getEndTime()));
        }
        return ranges;
    }

    /** Deletes every observation of the objects from every handler. */
    public void purgeData(Set<TopologyObject> objects)
    {
        for (ObservationHandler handler : mHandlers)
        {
            handler.purgeData(objects);
        }
        for (TopologyObject obj : objects)
        {
            for (Property property : obj.getType().getProperties())
            {
                mPersistenceCache.evict(obj, property.getName());
            }
            mEarliestTimes.remove(obj.getUniqueId());
        }
    }

    /**
     * Maps each retention policy to what it covers: a type, a property of a type, an object or an
     * observation key (object and property).
     */
    public synchronized void populateRetentionPolicyMap()
    {
        Map<String, List<RetentionPolicyMapEntry>> policyMappings = new HashMap<String, List<RetentionPolicyMapEntry>>();
        Map<Long, RetentionPolicyMapEntry> propertyOverrides = new HashMap<Long, RetentionPolicyMapEntry>();
        Map<String, Map<Long, RetentionPolicyMapEntry>> objectOverrides = new HashMap<String, Map<Long, RetentionPolicyMapEntry>>();
        Map<Long, Map<Long, RetentionPolicyMapEntry>> byObject = new HashMap<Long, Map<Long, RetentionPolicyMapEntry>>();
        Map<Long, Map<Long, RetentionPolicyMapEntry>> byProperty = new HashMap<Long, Map<Long, RetentionPolicyMapEntry>>();
        long id = 0;
        for (RetentionPolicy policy : getRetentionPolicies())
        {
            TopologyObject obj = null;
            TopologyType type = null;
            if (policy.getTopologyObject() != null)
            {
                try
                {
                    obj = mTopologyService.getObject(policy.getTopologyObject());
                }
                catch (TopologyObjectNotFoundException e)
                {
                    continue;
                }
                type = obj.getTopologyType();
            }
            else if (policy.getTopologyType() != null)
            {
                try
                {
                    type = mTopologyService.getType(policy.getTopologyType());
                }
                catch (TopologyTypeNotFoundException e)
                {
                    continue;
                }
            }
            if (type == null)
            {
                continue;
            }
            TopologyProperty property = (policy.getObservationProperty() != null)
                ? (TopologyProperty) type.findProperty(policy.getObservationProperty()) : null;
            RetentionPolicyMapEntry entry = new RetentionPolicyMapEntry(++id, policy.getId(), type.getName(),
                type.getTypeID(), (obj != null) ? obj.getUniqueId() : null, (obj != null) ? obj.getObjectID() : 0L,
                (property != null) ? property.getName() : null, (property != null) ? property.getPropertyID() : 0L);
            List<RetentionPolicyMapEntry> mappings = policyMappings.get(policy.getId());
            if (mappings == null)
            {
                mappings = new ArrayList<RetentionPolicyMapEntry>();
                policyMappings.put(policy.getId(), mappings);
            }
            mappings.add(entry);
            if (obj != null && property != null)
            {
                put(byObject, obj.getObjectID(), property.getPropertyID(), entry);
                put(byProperty, property.getPropertyID(), obj.getObjectID(), entry);
            }
            else if (obj != null)
            {
                Map<Long, RetentionPolicyMapEntry> objects = objectOverrides.get(type.getName());
                if (objects == null)
                {
                    objects = new HashMap<Long, RetentionPolicyMapEntry>();
                    objectOverrides.put(type.getName(), objects);
                }
                objects.put(obj.getObjectID(), entry);
            }
            else if (property != null)
            {
                propertyOverrides.put(property.getPropertyID(), entry);
            }
        }
        mPolicyMappings = policyMappings;
        mPropertyOverrides = propertyOverrides;
        mObjectOverrides = objectOverrides;
        mKeyOverridesByObject = byObject;
        mKeyOverridesByProperty = byProperty;
    }

    private static void put(Map<Long, Map<Long, RetentionPolicyMapEntry>> map, long key1, long key2,
                            RetentionPolicyMapEntry entry)
    {
        Map<Long, RetentionPolicyMapEntry> inner = map.get(key1);
        if (inner == null)
        {
            inner = new HashMap<Long, RetentionPolicyMapEntry>();
            map.put(key1, inner);
        }
        inner.put(key2, entry);
    }

    public void reloadRetentionPolicyMappings()
    {
        flushInstanceIdCache();
        populateRetentionPolicyMap();
    }

    public List<RetentionPolicyMapEntry> getPolicyMappings(RetentionPolicy policy)
    {
        return mPolicyMappings.get(policy.getId());
    }

    public RetentionPolicyMapEntry getPropertyOverride(Long propertyId)
    {
        return mPropertyOverrides.get(propertyId);
    }

    public Map<Long, RetentionPolicyMapEntry> getObjectOverrides(String objectType)
    {
        return mObjectOverrides.get(objectType);
    }

    public Map<Long, RetentionPolicyMapEntry> getObservationKeyOverridesForObject(Long objectId)
    {
        return mKeyOverridesByObject.get(objectId);
    }

    public Map<Long, RetentionPolicyMapEntry> getObservationKeyOverridesForProperty(Long propertyId)
    {
        return mKeyOverridesByProperty.get(propertyId);
    }

    /** The ids of the objects of the type (and its sub types), as read at the first request. */
    public long[] getInstanceIds(String objectType)
    {
        long[] ids = mInstanceIds.get(objectType);
        if (ids == null)
        {
            Set<TopologyObject> objects = mTopologyService.getObjectsOfType(mTopologyService.getType(objectType));
            ids = new long[objects.size()];
            int i = 0;
            for (TopologyObject obj : objects)
            {
                ids[i++] = obj.getObjectID();
            }
            Arrays.sort(ids);
            mInstanceIds.put(objectType, ids);
        }
        return ids;
    }

    public void flushInstanceIdCache()
    {
        mInstanceIds.clear();
    }

    public Lifecycle getLifecycle(RetentionPolicy policy)
    {
        return (mPersistenceConfigService != null) ? mPersistenceConfigService.getLifecycle(policy.getLifecycleID())
                                                   : null;
    }

    /** The purge age of each lifecycle that has one, by lifecycle id. */
    public Map<String, Long> getLifecyclePurgeAges()
    {
        Map<String, Long> ages = new HashMap<String, Long>();
        if (mPersistenceConfigService != null)
        {
            for (Lifecycle lifecycle : mPersistenceConfigService.getAllLifecycles())
            {
                for (LifecyclePeriod period : lifecycle.getPeriods())
                {
                    if (period.getGranularity() == PURGE_GRANULARITY)
                    {
                        ages.put(lifecycle.getId(), Long.valueOf(period.getAge()));
                    }
                }
            }
        }
        return ages;
    }

    /**
     * The granularity of each lifecycle for the data stored at persistenceStartTime when it is
     * rolled up at rollupStartTime: that of the oldest period (short of the purge) the data has
     * reached by then, or 0 (the data is copied unchanged) while it has reached none.
     */
    public Map<String, Long> getLifecycleGranularities(long persistenceStartTime, long rollupStartTime)
    {
        long age = rollupStartTime - persistenceStartTime;
        Map<String, Long> granularities = new HashMap<String, Long>();
        if (mPersistenceConfigService != null)
        {
            for (Lifecycle lifecycle : mPersistenceConfigService.getAllLifecycles())
            {
                LifecyclePeriod reached = null;
                for (LifecyclePeriod period : lifecycle.getPeriods())
                {
                    if (period.getGranularity() != PURGE_GRANULARITY && period.getAge() <= age
                        && (reached == null || period.getAge() > reached.getAge()))
                    {
                        reached = period;
                    }
                }
                granularities.put(lifecycle.getId(), Long.valueOf(reached != null ? reached.getGranularity() : 0L));
            }
        }
        return granularities;
    }

    /**
     * Works out the purge age of each property of the types the retention policies name (by type
     * name and property id, the property's own policy over its type's); returns the types.
     */
    public synchronized Set<TopologyType> populatePropertyPurgeAgeTable()
    {
        Map<String, Long> purgeAges = getLifecyclePurgeAges();
        Map<String, Map<Long, Long>> ages = new HashMap<String, Map<Long, Long>>();
        Set<TopologyType> types = new HashSet<TopologyType>();
        for (RetentionPolicy policy : getRetentionPolicies())
        {
            Long age = purgeAges.get(policy.getLifecycleID());
            if (age == null || policy.getTopologyType() == null || policy.getTopologyObject() != null)
            {
                continue;
            }
            TopologyType type;
            try
            {
                type = mTopologyService.getType(policy.getTopologyType());
            }
            catch (TopologyTypeNotFoundException e)
            {
                continue;
            }
            types.add(type);
            Map<Long, Long> typeAges = ages.get(type.getName());
            if (typeAges == null)
            {
                typeAges = new HashMap<Long, Long>();
                ages.put(type.getName(), typeAges);
            }
            for (Property p : type.getProperties())
            {
                TopologyProperty property = (TopologyProperty) p;
                if (policy.getObservationProperty() == null && !typeAges.containsKey(property.getPropertyID()))
                {
                    typeAges.put(property.getPropertyID(), age);
                }
                else if (property.getName().equals(policy.getObservationProperty()))
                {
                    typeAges.put(property.getPropertyID(), age);
                }
            }
        }
        mPropertyPurgeAges = ages;
        return types;
    }

    /** Works out, for each of the types, itself and its sub types (the types its purge ages reach). */
    public synchronized void populateTypeHierarchyTable(Set<TopologyType> types)
    {
        Map<String, Set<String>> hierarchy = new HashMap<String, Set<String>>();
        for (TopologyType type : types)
        {
            Set<String> names = new HashSet<String>();
            names.add(type.getName());
            for (TopologyType sub : mTopologyService.getDescendentTypes(type))
            {
                names.add(sub.getName());
            }
            hierarchy.put(type.getName(), names);
        }
        mTypeHierarchy = hierarchy;
    }

    /**
     * Fills persistence_obs_key_purge_age with the purge age of every observation key (object and
     * property) that a retention policy reaches: the key's own policy over the object's, the
     * object's over the property's and the property's over its type's. The handlers keep the rows
     * younger than these ages when they purge a timeslice.
     */
    public synchronized void populateObservationKeyPurgeAgeTable()
    {
        Map<String, Long> purgeAges = getLifecyclePurgeAges();
        Map<List<Long>, Long> keyAges = new HashMap<List<Long>, Long>();
        for (Map.Entry<String, Map<Long, Long>> typeAges : mPropertyPurgeAges.entrySet())
        {
            Set<String> typeNames = mTypeHierarchy.get(typeAges.getKey());
            for (String typeName : (typeNames != null) ? typeNames : Collections.singleton(typeAges.getKey()))
            {
                for (long objectId : getInstanceIds(typeName))
                {
                    for (Map.Entry<Long, Long> age : typeAges.getValue().entrySet())
                    {
                        keyAges.put(Arrays.asList(objectId, age.getKey()), age.getValue());
                    }
                }
            }
        }
        for (Map<Long, RetentionPolicyMapEntry> objects : mObjectOverrides.values())
        {
            for (RetentionPolicyMapEntry entry : objects.values())
            {
                Long age = purgeAge(purgeAges, entry);
                for (Map.Entry<List<Long>, Long> key : keyAges.entrySet())
                {
                    if (age != null && key.getKey().get(0).equals(entry.getObjectId()))
                    {
                        key.setValue(age);
                    }
                }
            }
        }
        for (Map<Long, RetentionPolicyMapEntry> keys : mKeyOverridesByObject.values())
        {
            for (RetentionPolicyMapEntry entry : keys.values())
            {
                Long age = purgeAge(purgeAges, entry);
                if (age != null)
                {
                    keyAges.put(Arrays.asList(entry.getObjectId(), entry.getPropertyId()), age);
                }
            }
        }

        Connection conn = JDBCHelper.getConnection(mDataSource);
        PreparedStatement pstmt = null;
        try
        {
            JDBCHelper.executeUpdateStatement(conn, "DELETE FROM persistence_obs_key_purge_age",
                                              Collections.<Object>emptyList());
            pstmt = conn.prepareStatement("INSERT INTO persistence_obs_key_purge_age"
                                          + " (okp_object_id, okp_observation_id, okp_purge_age) VALUES (?, ?, ?)");
            for (Map.Entry<List<Long>, Long> key : keyAges.entrySet())
            {
                pstmt.setLong(1, key.getKey().get(0));
                pstmt.setLong(2, key.getKey().get(1));
                pstmt.setLong(3, key.getValue());
                pstmt.addBatch();
            }
            pstmt.executeBatch();
            JDBCHelper.commit(conn);
        }
        catch (SQLException sqle)
        {
            JDBCHelper.rollback(conn);
            throw new RuntimeException(sqle);
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt);
            JDBCHelper.cleanUp(conn);
        }
    }

    private Long purgeAge(Map<String, Long> purgeAges, RetentionPolicyMapEntry entry)
    {
        for (RetentionPolicy policy : getRetentionPolicies())
        {
            if (policy.getId().equals(entry.getPolicyId()))
            {
                return purgeAges.get(policy.getLifecycleID());
            }
        }
        return null;
    }

    /**
     * Purges the expired data of every handler: the timeslices older than the longest purge age
     * go, and in those older than the shortest one the rows past their key's purge age.
     */
    public void purgeExpiredData(long now, long earliestStartTime)
    {
        Map<String, Long> purgeAges = getLifecyclePurgeAges();
        if (purgeAges.isEmpty())
        {
            return;
        }
        long expiryTime = now - Collections.max(purgeAges.values()).longValue();
        long lastPurgeTime = now - Collections.min(purgeAges.values()).longValue();
        if (lastPurgeTime <= earliestStartTime)
        {
            return;
        }
        populateTypeHierarchyTable(populatePropertyPurgeAgeTable());
        populateObservationKeyPurgeAgeTable();
        for (ObservationHandler handler : mHandlers)
        {
            try
            {
                handler.purgeExpiredData(expiryTime, lastPurgeTime, now);
            }
            catch (RuntimeException e)
            {
                CAT.errorUnexpected("Purge of " + handler.getName() + " failed", e);
            }
        }
    }

    /*--------------------------------------------------------------------------------------------
     * Operations
     *------------------------------------------------------------------------------------------ */

    @SuppressWarnings("unchecked")
    public PersistenceOperation registerOperation(String operationType, Serializable details)
    {
        PersistenceOperation op = new PersistenceOperation();
        op.setOperationType(operationType);
        op.setStartTime(System.currentTimeMillis());
        op.setDetails(details);
        write(false, op);
        return op;
    }

    public <T extends Serializable> List<PersistenceOperation<T>> retrieveAllOperations()
    {
        return HibernateHelper.runQuery(mSessionFactory, "from PersistenceOperation order by mStartTime", null, null);
    }

    public <T extends Serializable> List<PersistenceOperation<T>> getOperations(String operationType)
    {
        return HibernateHelper.runQuery(mSessionFactory,
                                        "from PersistenceOperation where mOperationType = :type order by mStartTime",
                                        Collections.singletonMap("type", operationType), null);
    }

    /** Saves the operation's details (its progress) in the caller's transaction. */
    public void updateOperation(Connection connection, PersistenceOperation operation)
    {
        PreparedStatement pstmt = null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(operation.getDetails());
            out.close();
            pstmt = connection.prepareStatement("UPDATE persistence_operation SET po_details = ? WHERE po_id = ?");
            pstmt.setBytes(1, bytes.toByteArray());
            pstmt.setString(2, operation.getId());
            pstmt.executeUpdate();
        }
        catch (SQLException sqle)
        {
            throw new RuntimeException(sqle);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
        finally
        {
            JDBCHelper.cleanUp(pstmt);
        }
    }

    public void deleteOperation(PersistenceOperation operation)
    {
        write(true, operation);
    }

    /** Runs the operation on every handler in the thread pool, then deletes it. */
    @SuppressWarnings("unchecked")
    private Future<Object> submit(final PersistenceOperation<?> op)
    {
        return mThreadPool.submit(new Runnable()
        {
            public void run()
            {
                for (ObservationHandler handler : mHandlers)
                {
                    handler.performOperation(op);
                }
                deleteOperation(op);
                mPersistenceCache.flush();
                mEarliestTimes.clear();
            }
        });
    }

    private static long[] getObjectIds(Collection<TopologyObject> objects)
    {
        long[] ids = new long[objects.size()];
        int i = 0;
        for (TopologyObject obj : objects)
        {
            ids[i++] = obj.getObjectID();
        }
        return ids;
    }

    private static long[] getPropertyIds(Collection<TopologyProperty> properties)
    {
        long[] ids = new long[properties.size()];
        int i = 0;
        for (TopologyProperty property : properties)
        {
            ids[i++] = property.getPropertyID();
        }
        return ids;
    }

    public Future<Object> scaleMetrics(Set<TopologyObject> objects, Set<TopologyProperty> properties, double factor)
    {
        ScaleMetricsOperationDetails details = new ScaleMetricsOperationDetails();
        details.setObjectIds(getObjectIds(objects));
        details.setObservationIds(getPropertyIds(properties));
        details.setScale(factor);
        return submit(registerOperation(OP_SCALE_METRICS, details));
    }

    public Future<Object> convertMetricsToRates(Set<TopologyObject> objects, Set<TopologyProperty> properties,
                                                long interval)
    {
        ConvertMetricToRateOperationDetails details = new ConvertMetricToRateOperationDetails();
        details.setObjectIds(getObjectIds(objects));
        details.setObservationIds(getPropertyIds(properties));
        details.setRatePeriod(interval);
        return submit(registerOperation(OP_CONVERT_TO_RATES, details));
    }

    public Future<Object> moveObservations(Map<TopologyObject, TopologyObject> objectMap,
                                           Map<TopologyProperty, TopologyProperty> propertyMap)
    {
        MoveObservationsOperationDetails details = new MoveObservationsOperationDetails();
        details.setObjectIds(getObjectIds(objectMap.keySet()));
        details.setNewObjectIds(getObjectIds(objectMap.values()));
        details.setObservationIds(getPropertyIds(propertyMap.keySet()));
        details.setNewObservationIds(getPropertyIds(propertyMap.values()));
        Map<Long, String[]> destinations = new HashMap<Long, String[]>();
        for (TopologyProperty property : propertyMap.values())
        {
            destinations.put(property.getPropertyID(), new String[] {
                ((TopologyType) property.getContainingType()).getName(), property.getName() });
        }
        details.setDestinationProperties(destinations);
        return submit(registerOperation(OP_MOVE_OBSERVATIONS, details));
    }

    /*--------------------------------------------------------------------------------------------
     * Scheduled observation purges
     *------------------------------------------------------------------------------------------ */

    public ObservationPurgeOperation scheduleObservationPurge(String topologyQuery, long age)
    {
        ObservationPurgeOperationImpl op = new ObservationPurgeOperationImpl();
        op.setTopologyQuery(topologyQuery);
        op.setPurgeAge(age);
        Principal user = SecurityAssociation.getPrincipal();
        op.setCreatedByUser((user != null) ? user.getName() : null);
        op.setCreatedTimestamp(new Timestamp(System.currentTimeMillis()));
        write(false, op);
        return op;
    }

    public Collection<ObservationPurgeOperation> getAllScheduledObservationPurges()
    {
        return HibernateHelper.runQuery(mSessionFactory, "from ObservationPurgeOperationImpl order by mCreatedTimestamp",
                                        null, null);
    }

    public void cancelObservationPurge(ObservationPurgeOperation purgeOperation)
    {
        write(true, purgeOperation);
    }

    /** Saves (or, with delete, deletes) the records in one transaction. */
    private void write(final boolean delete, final Object... entities)
    {
        new HibernateHelper.UnitOfWork<Object>()
        {
            @Override
            public Object doWork(Session session)
            {
                for (Object entity : entities)
                {
                    if (delete)
                    {
                        session.delete(entity);
                    }
                    else
                    {
                        session.saveOrUpdate(entity);
                    }
                }
                return null;
            }
        }.execute(mSessionFactory);
    }
}
