/*
 * Answers topology and observation queries: query text is preprocessed, parsed and verified into a
 * topology path, evaluated against the topology service, and for observation queries paired with
 * values fetched from the data service. Topology results are kept in a self-tuning result cache
 * keyed by scoping object id and query text, while verified paths go into a static map keyed by
 * scoping type name and query text. When a result is cached, the types, dynamic properties and
 * type patterns the query touched are recorded, so topology and type notifications arriving
 * through handleNotification can invalidate those entries and notify registered cache listeners.
 * Invalidation competes with query threads for a read-write lock; if it cannot get the write lock
 * at once, the keys are queued and a scheduled job evicts them later. The dependency setters must
 * run before startService, which subscribes to topology notifications and builds the working
 * cache.
 */
package com.raldaro.nitro.service.query;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.query.parser.grammar.QSPGrammarLexer3;
import com.raldaro.nitro.service.query.parser.grammar.QSPGrammarParser3;
import com.raldaro.nitro.service.query.parser.ir.At;
import com.raldaro.nitro.service.query.parser.ir.Query;
import com.raldaro.nitro.service.query.parser.ir.TopHandle;
import com.raldaro.nitro.service.query.parser.ir.TopPath;
import com.raldaro.nitro.service.query.parser.ir.TopRoot;
import com.raldaro.nitro.service.query.parser.ir.TopType;
import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;
import com.raldaro.nitro.service.query.parser.walker.inmemory.IMTopPath;
import com.raldaro.nitro.service.query.parser.walker.inmemory.IMTopResult;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.QueryResult;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.scripting.TopologyQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.errors.MalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownPropertyTypeException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownTypeException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException;
import com.raldaro.nitro.service.topology.DynamicPropertyObserver;
import com.raldaro.nitro.service.topology.TopologyChangeNotification;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.topology.TopologyTypeChangeNotification;
import com.raldaro.nitro.service.topology.provider.wcfsdo.DynamicPropertyMonitorService;
import com.raldaro.nitro.service.util.ObservationHelper;
import com.raldaro.nitro.service.util.ServiceabilityMetricAccumulator;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.util.SelfTuningCache;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.Notification;

/**
 * One instance holds the result cache, listener registrations and invalidation maps declared
 * below; the two static maps are shared by every instance in the JVM.
 */
public class QueryService extends AbstractNitrogenService implements QueryServiceMBean
{
    /**
     * Supplies objects, types, descendant types and the notifications this service listens to;
     * must be injected before startService.
     */
    private TopologyServiceMBean mTopologyService;

    /**
     * Source of stored observation values and of the canonical factory used for observation keys
     * and for the metric accumulator built in startService.
     */
    private DataServiceMBean mDataService;

    /**
     * Passed into every evaluation environment built by this class.
     */
    private RegistryServiceMBean mRegistryService;

    /**
     * Receives a reference back to this service in startService.
     */
    private ScriptingService mScriptingService;

    /**
     * Attaches and detaches the shared dynamic property observers on individual topology objects.
     */
    private DynamicPropertyMonitorService mMonitorService;

    /**
     * Query threads hold the read lock only while recording invalidation hooks for a freshly
     * computed result and storing it. invalidateCachedResults merely tries the write lock, so a
     * pass that collides with such a registration is queued rather than blocking the notification
     * thread, while processDeferredEvictions waits for the write lock.
     */
    private ReadWriteLock mRWLock = new ReentrantReadWriteLock();

    /**
     * Default cap for mMaxResultCacheSize.
     */
    private static final int DFLT_MAX_RESULT_CACHE_SIZE = 1000000;

    /**
     * Read only in startService when the working cache is built, so changing it affects the cache
     * only from the next start.
     */
    private int mMaxResultCacheSize = DFLT_MAX_RESULT_CACHE_SIZE;

    // TODO:  REVIEW INITIAL CACHE SIZES
    private AtomicInteger mResultCacheHits = new AtomicInteger(0);

    /**
     * Incremented in queryTopologyObjects when no usable cached result exists; reset together with
     * mResultCacheHits each time prepareServiceabilityMetrics takes a snapshot.
     */
    private AtomicInteger mResultCacheMisses = new AtomicInteger(0);

    /**
     * Elapsed time of service-internal queries, i.e., to make data requests to the database
     */
    private ServiceabilityMetricAccumulator mDatabaseQueryTime;

    /**
     * Hits counted between the last two calls to prepareServiceabilityMetrics; getResultCacheHits
     * reports this, not the live counter.
     */
    private int mResultCacheHitsSnapshot;

    /**
     * Misses for the same snapshot interval as mResultCacheHitsSnapshot.
     */
    private int mResultCacheMissesSnapshot;

    /**
     * Milliseconds from queuing the first deferred key set to the scheduled eviction job; with
     * 15000 the job runs about fifteen seconds after the first collision.
     */
    private long mScheduleDelay = 15000;

    /**
     * Field sONE_MINUTE. (value is 60000)
     */
    private static final int sONE_MINUTE = 60000;

    /**
     * Field sInitialCacheSize.
     * 
     * We can't assume properties are loaded yet, so default values are taken from system properties.
     */
    private static final int sInitialCacheSize = new Integer(System.getProperty("foglight.query.cache.initial_size",
        "4096")).intValue();

    /**
     * Field sMaxCacheSize.
     */
    private static final int sMaxCacheSize = new Integer(System.getProperty("foglight.query.cache.max_size",
        "1048576")).intValue();

    /**
     * Field sCacheDelta.
     */
    private static final int sCacheDelta = new Integer(System.getProperty("foglight.query.cache.size_delta", "1024"))
    .intValue();

    /**
     * Field sCacheThrashingPeriod. Default is 61 minutes.
     */
    private static final int sCacheThrashingPeriod = new Integer(System.getProperty(
        "foglight.query.cache.thrashing_period", new Integer(61 * sONE_MINUTE).toString())).intValue();

    /**
     * Field sCacheStalePeriod. Defaults to 62 minutes (1 minute longer than "thrashing_period").
     */
    private static final int sCacheStalePeriod = new Integer(System.getProperty("foglight.query.cache.stale_period",
        new Integer(62 * sONE_MINUTE).toString())).intValue();

    /**
     * Field mResultCache.
     */
    protected SelfTuningCache mResultCache = new SelfTuningCache(new QueryMap(), 4, sMaxCacheSize, sInitialCacheSize,
        sCacheDelta, sCacheThrashingPeriod, sCacheStalePeriod);

    /**
     * Field mAddSubSensitiveTopologyType2QueryKeys.
     */
    protected Map<TopologyType, LinkedHashSet<QueryCacheKey>> mAddSubSensitiveTopologyType2QueryKeys 
                                            = new HashMap<TopologyType, LinkedHashSet<QueryCacheKey>>(4);

    /**
     * Field mChangeSensitiveTopologyType2QueryKeys.
     */
    protected Map<TopologyType, LinkedHashSet<QueryCacheKey>> mChangeSensitiveTopologyType2QueryKeys 
                                            = new HashMap<TopologyType, LinkedHashSet<QueryCacheKey>>(4);

    /**
     * Field mTopologyTypeRegexQueryKeys.
     */
    private Set<QueryCacheKey> mTopologyTypeRegexQueryKeys = new LinkedHashSet<QueryCacheKey>(4);

    /**
     * Field mResultKey2ListenerSet.
     */
    protected Map<QueryCacheKey, Set<QueryCacheListener>> mResultKey2ListenerSet = new LinkedHashMap<QueryCacheKey, Set<QueryCacheListener>>(4);

    /**
     * Field mListener2ResultKey.
     */
    protected Map<QueryCacheListener, QueryCacheKey> mListener2ResultKey = new HashMap<QueryCacheListener, QueryCacheKey>(4);

    /**
     * Field mThreadPool.
     */
    private UtilityThreadPoolServiceMBean mThreadPool;

    /**
     * Field mScheduler.
     */
    private QuartzSchedulerServiceMBean mScheduler;

    /**
     * Field mRegisteredQueryType2Listeners.
     */
    private final Map<String, LinkedHashSet<TopologyObjectQueryListener>> mRegisteredQueryType2Listeners 
                                                                            = new HashMap<String, LinkedHashSet<TopologyObjectQueryListener>>(4);

    /**
     * Field mDynamicPropertyInvalidates_type2property2observer.
     */
    protected final Map<String, Map<String, QueryServiceDynamicPropertyObserver>> mDynamicPropertyInvalidates_type2property2observer 
                                            = new HashMap<String, Map<String, QueryServiceDynamicPropertyObserver>>(4);

    /**
     * Field mDeferredEvictions.
     */
    private final ConcurrentLinkedQueue<Set<QueryCacheKey>> mDeferredEvictions 
                                            = new ConcurrentLinkedQueue<Set<QueryCacheKey>>();

    /**
     * Field mScheduledDeferredEviction.
     */
    private final AtomicBoolean mScheduledDeferredEviction = new AtomicBoolean(false);

    /**
     * Field mSchedulerId.
     */
    private final AtomicInteger mSchedulerId = new AtomicInteger(0);

    /**
     * Field mLongRunningQueryTime.
     */
    protected long mLongRunningQueryTime = 0;

    /**
     * Field sTopologyQueryText2QSPDomainNode.
     */
    private static final HashMap<QueryCacheKey, TopPath> sTopologyQueryText2QSPDomainNode = new HashMap<QueryCacheKey, TopPath>(4);

    /**
     * Field sTopologyType2QSPDomainSet.
     */
    private static final HashMap<TopologyType, LinkedHashSet<TopPath>> sTopologyType2QSPDomainSet 
                                                = new HashMap<TopologyType, LinkedHashSet<TopPath>>(4);

    /**
     * Field CAT.
     */
    private static final LogCategory CAT = LogCategory.getInstance(QueryService.class);

    /**
     * Field mEvictionChecker.
     */
    private QueryDeferredEvictionChecker mEvictionChecker = new QueryDeferredEvictionChecker();

    /**
     * Per-thread map from observation key to observation that performQuery checks before asking
     * the data service for a point-in-time value. Its value is null unless a caller sets one
     * through getObservationCache, and performQuery treats null as having no cache.
     */
    private ThreadLocal<Map<ObservationKey, Observation>> mObvservationCache = new ThreadLocal<Map<ObservationKey, Observation>>();
    
    /**
     * Returns the ThreadLocal itself, so a caller can install a map for its own thread before a
     * series of performQuery calls.
     */
    public ThreadLocal<Map<ObservationKey, Observation>> getObservationCache() {
		return mObvservationCache;
	}
    
    /**
     * Collaborators are supplied afterwards through the setters; startService must not run before
     * they are set.
     */
    public QueryService()
    {
        super();
    }

    public long getScheduleDelay()
    {
        return mScheduleDelay;
    }

    /**
     * Affects only jobs scheduled after the change; a deferred eviction job already scheduled
     * keeps its time.
     */
    public void setScheduleDelay(final long scheduleDelay)
    {
        this.mScheduleDelay = scheduleDelay;
    }

    /**
     * Records a parsed path under a topology type. A new type later receives a copy of its
     * supertype's set in handleTopologyTypeChangeNotification, and a deleted type loses its entry;
     * adding the same path twice keeps one copy, since the value is a set.
     */
    public static void setType2DomainMapping(final TopologyType type, final TopPath domain)
    {
        synchronized (sTopologyType2QSPDomainSet)
        {
            LinkedHashSet<TopPath> domains = sTopologyType2QSPDomainSet.get(type);
            if (domains == null)
            {
                domains = new LinkedHashSet<TopPath>(4);
                sTopologyType2QSPDomainSet.put(type, domains);
            }
            domains.add(domain);
        }
    }

    /**
     * Registered with the topology service in startService. Wrapped notifications are unwrapped
     * first so dispatch sees the inner notification; anything that is neither an object change nor
     * a type change is ignored.
     */
    public void handleNotification(final Notification notification, final Object handback)
    {
        Notification workingNotification = notification;
        if (notification instanceof LocalWrapperNotification)
        {
            workingNotification = ((LocalWrapperNotification) notification).getWrapNotification();
        }

        if (workingNotification instanceof TopologyChangeNotification)
        {
            handleTopologyChangeNotification((TopologyChangeNotification) workingNotification);
        }
        else if (workingNotification instanceof TopologyTypeChangeNotification)
        {
            handleTopologyTypeChangeNotification((TopologyTypeChangeNotification) workingNotification);
        }
    }

    /**
     * Object add and delete events affect queries whose membership depends on the type, so they
     * use the add-sub-sensitive keys; any other event type is treated as a change and uses the
     * change-sensitive keys. Cached results for those keys are invalidated before object listeners
     * registered under this type's name are told.
     */
    private void handleTopologyChangeNotification(final TopologyChangeNotification tcn)
    {
        final TopologyObject topObj = tcn.getTopologyObject();
        final TopologyType topType = topObj.getTopologyType();

        LinkedHashSet<QueryCacheKey> keys;
        if (tcn.getType().equals("topology.add")
            || tcn.getType().equals("topology.delete"))
        {
            // Read under the map's own monitor, the same one setInvalidationMap and the
            // type-change handlers hold while writing it.
            synchronized (mAddSubSensitiveTopologyType2QueryKeys)
            {
                keys = mAddSubSensitiveTopologyType2QueryKeys.get(topType);
            }

            // This map is read under its own lock, which queryTopologyObjects also holds when
            // writing it.
            synchronized (mDynamicPropertyInvalidates_type2property2observer)
            {
            // A new object of a type with watched dynamic properties needs every shared observer
            // attached, and a deleted object needs them detached; otherwise property changes on
            // new objects would not invalidate the queries that depend on them. If queries watch
            // two properties of a type, adding one object of it attaches two observers.
            final Map<String, QueryServiceDynamicPropertyObserver> property2observer = 
                                        mDynamicPropertyInvalidates_type2property2observer.get(topType.getName());
            if (property2observer != null)
            {
                for (final Map.Entry<String, QueryServiceDynamicPropertyObserver> entry : property2observer.entrySet())
                {
                    final TopologyProperty topProp = (TopologyProperty) topType.getProperty(entry.getKey());
                    final QueryServiceDynamicPropertyObserver observer = entry.getValue();
                    if (tcn.getType().equals("topology.add"))
                    {
                        mMonitorService.addObserver(topObj, topProp, observer);
                    }
                    else
                    {
                        mMonitorService.removeObserver(topObj, topProp, observer);
                    }
                }
            }
            }
        }
        else
        {
            synchronized (mChangeSensitiveTopologyType2QueryKeys)
            {
                keys = mChangeSensitiveTopologyType2QueryKeys.get(topType);
            }
        }

        // Null means no cached query has recorded this type, so there is nothing to invalidate.
        if (keys != null)
        {
            invalidateCachedResults(keys);
        }

        // Object listeners are told about every event, whether or not any cached key was affected.
        notifyTopologyObjectListeners(topObj, topType, tcn.getType());
    }

    /**
     * Marks the cached results for the given keys invalid and notifies their cache listeners. When
     * the write lock is free, listener sets are copied into a local list inside the lock and
     * called on this thread after it is released; when it is busy, the whole set is handed to
     * deferEviction and nothing is touched now.
     */
    private void invalidateCachedResults(final Set<QueryCacheKey> keys)
    {
        // only try the write lock; if it is held elsewhere the eviction is deferred
        // so that notification handling never blocks waiting for it.
        List<QueryCacheListener> threadLocalListeners = null;
        // Fails while any query thread holds the read lock in queryTopologyObjects or another
        // invalidation holds the write lock.
        if (mRWLock.writeLock().tryLock())
        {
            try
            {
                // TODO:  FIND A WAY TO OPTIMIZE THIS OUT SINCE THE WRITE LOCK WILL BLOCK MOST EVERYTHING
                QueryCacheResult result;
                Set<QueryCacheListener> listeners;
                for (final QueryCacheKey key : keys)
                {
                    // Results are marked invalid, not removed; queryTopologyObjects treats an
                    // invalid entry as a miss only when coherent results are required, so callers
                    // passing false keep receiving the old set until the query is recomputed.
                    result = (QueryCacheResult) mResultCache.get(key);
                    if (result != null)
                    {
                        result.invalidate();
                    }
                    // Each listener is tied to one key by registerQueryCacheListener, so a
                    // listener is collected at most once per pass.
                    listeners = mResultKey2ListenerSet.get(key);
                    if (listeners != null)
                    {
                        if (threadLocalListeners == null)
                        {
                            threadLocalListeners = new ArrayList<QueryCacheListener>(listeners);
                        }
                        else
                        {
                            threadLocalListeners.addAll(listeners);
                        }
                    }
                }
            }
            finally
            {
                mRWLock.writeLock().unlock();
            }

            // do notification outside of locks since listeners are public facing
            // and customizable.
            if (threadLocalListeners != null)
            {
                for (final QueryCacheListener listener : threadLocalListeners)
                {
                    listener.performNotify();
                }
            }
        }
        else
        {
            // The deferred path notifies listeners later through the thread pool instead of on
            // this thread.
            deferEviction(keys);
        }
    }

    /**
     * Queues the keys and schedules at most one outstanding job: getAndSet lets only the caller
     * that flips the flag from false to true schedule, so ten collisions before the job runs
     * produce one job that drains all ten sets. Job names differ by the mSchedulerId suffix, 0 for
     * the first job, 1 for the next and so on.
     */
    private void deferEviction(final Set<QueryCacheKey> keys)
    {
        mDeferredEvictions.add(keys);
        if (!mScheduledDeferredEviction.getAndSet(true))
        {
            try
            {
                mScheduler.scheduleOnce("Query Deferred Notification Handling - " + mSchedulerId.getAndIncrement(),
                    mEvictionChecker, System.currentTimeMillis() + mScheduleDelay);
            }
            catch (final InternalSchedulerException se)
            {
                CAT.errorUnexpected("Unable to schedule deferred notification handling.", se);
            }
        }
    }

    /**
     * Runs from the scheduler through QueryDeferredEvictionChecker. Because the flag is cleared
     * before the lock is taken, a set queued after this point is either drained by the loop below
     * or schedules a fresh job, so none waits without a job. The write lock is taken blocking,
     * since this pass must run eventually.
     */
    protected void processDeferredEvictions()
    {
        // allow the thread the best chance to acquire lock by switching the bit first
        mScheduledDeferredEviction.set(false);

        mRWLock.writeLock().lock();
        try
        {
            Set<QueryCacheKey> deferredEviction;
            QueryCacheResult result;
            // Drains until the queue is empty, including sets added while draining.
            while ((deferredEviction = mDeferredEvictions.poll()) != null)
            {
                for (final QueryCacheKey key : deferredEviction)
                {
                    result = (QueryCacheResult) mResultCache.get(key);
                    if (result != null)
                    {
                        result.invalidate();
                    }
                    // Unlike the immediate path, listeners are notified through one thread-pool
                    // task each.
                    notifyEviction(key);
                }
            }
        }
        finally
        {
            mRWLock.writeLock().unlock();
        }
    }

    /**
     * Method notifyEviction.
     * 
     * @param key
     *            QueryCacheKey
     */
    private synchronized void notifyEviction(final QueryCacheKey key)
    {
        // Runs under this service's monitor, the one registration and deregistration use, so the
        // listener set cannot change while tasks are submitted; the listeners themselves run later
        // on pool threads.
        final Set<QueryCacheListener> listeners = mResultKey2ListenerSet.get(key);

        if (listeners == null)
        {
            return;
        }

        for (final QueryCacheListener listener : listeners)
        {
            // FIXME:  re-architect.  This class should not be doing the notifications.
            // the listener, registered with the QueryService to keep track of keys,
            // should be registered with the Topology Service for change notifications
            // of types/objects.
            mThreadPool.submit(new QueryEvictionNotifier(listener));
        }
    }

    /**
     * Keeps the per-type key maps and the static domain map in step with type additions, deletions
     * and supertype moves. A new type inherits its supertype's keys and paths and triggers
     * invalidation of type-pattern queries; a deleted type drops its entries; a change only
     * matters when the supertype differs from the previous version. Any other notification type
     * string throws.
     */
    private void handleTopologyTypeChangeNotification(final TopologyTypeChangeNotification ttcn)
    {
        final TopologyType topType = ttcn.getTopologyType();

        if (ttcn.getType().equals("topology.type.add"))
        {
            // add type key set for all add sub sensitive queries and change sensitive queries
            resultSetHandleNewTopologyTypeNotification(mAddSubSensitiveTopologyType2QueryKeys, topType);
            resultSetHandleNewTopologyTypeNotification(mChangeSensitiveTopologyType2QueryKeys, topType);

            // add domain node to sTopologyType2QSPDomainSet with type as key copy from super to sub
            final TopologyType superType = (TopologyType) topType.getSuperType();
            synchronized (sTopologyType2QSPDomainSet)
            {
                final LinkedHashSet<TopPath> superDomains = sTopologyType2QSPDomainSet.get(superType);
                // A supertype with no recorded paths leaves the new type without an entry.
                if (superDomains != null)
                {
                    final LinkedHashSet<TopPath> domains = new LinkedHashSet<TopPath>(superDomains.size());
                    domains.addAll(superDomains);
                    sTopologyType2QSPDomainSet.put(topType, domains);
                }
            }

            // any queries in mTopologyTypeRegexQueryKeys must be invalidated
            invalidateCachedResults(mTopologyTypeRegexQueryKeys);
        }
        else if (ttcn.getType().equals("topology.type.delete"))
        {
            // remove type key set for all add sub sensitive query keys and change sensitive queries
            synchronized (mAddSubSensitiveTopologyType2QueryKeys)
            {
                // Only entries stored under the deleted type are removed; the same keys stay
                // wherever else they were recorded and in the result cache.
                mAddSubSensitiveTopologyType2QueryKeys.remove(topType);
            }
            synchronized (mChangeSensitiveTopologyType2QueryKeys)
            {
                mChangeSensitiveTopologyType2QueryKeys.remove(topType);
            }

            // remove type key set from sTopologyType2QSPDomainSet
            synchronized (sTopologyType2QSPDomainSet)
            {
                sTopologyType2QSPDomainSet.remove(topType);
            }
        }
        else if (ttcn.getType().equals("topology.type.change"))
        {
            // essentially the following logic is to detect and adjust for topology type changes
            // that make sub-type movements in the tree.  That means on topology type change events,
            // we must update all query sets that are associated with that type and its descendents
            // with the query sets associated with its parent.
            final Set<TopologyType> typeSet = mTopologyService.getDescendentTypes(topType);

            // Supertypes are compared by reference below. Moving type B from parent A to parent C
            // removes A's keys from B and each of its descendants, adds C's keys, then invalidates
            // results cached for A, C and their ancestors.
            final TopologyType superType = (TopologyType) topType.getSuperType();
            final TopologyType prevType = ttcn.getPreviousVersion();
            final TopologyType prevSuperType = prevType == null ? null : (TopologyType) prevType.getSuperType();

            // A null previous version is treated as a move, so the full adjustment runs.
            if ((prevType == null) || (prevSuperType != superType))
            {
                resultSetHandleChangeTopologyTypeNotification(typeSet, mAddSubSensitiveTopologyType2QueryKeys,
                    superType, prevSuperType);
                resultSetHandleChangeTopologyTypeNotification(typeSet, mChangeSensitiveTopologyType2QueryKeys,
                    superType, prevSuperType);

                // invalidate the cached results of queries on the new and previous super types
                // and their ancestors up to TopologyObject.
                final LinkedHashSet<QueryCacheResult> invalidationSet = new LinkedHashSet<QueryCacheResult>(4);
                final LinkedHashSet<QueryCacheKey> notificationSet = new LinkedHashSet<QueryCacheKey>(4);
                // Upper bound of the ancestor walks: collectInvalidateAncestorQueries stops after
                // this type.
                final TopologyType topObjType = mTopologyService.getType("TopologyObject");
                collectInvalidateAncestorQueries(invalidationSet, notificationSet, topObjType, 
                                                    mAddSubSensitiveTopologyType2QueryKeys, superType);
                collectInvalidateAncestorQueries(invalidationSet, notificationSet, topObjType, 
                                                    mChangeSensitiveTopologyType2QueryKeys, superType);
                collectInvalidateAncestorQueries(invalidationSet, notificationSet, topObjType, 
                                                    mAddSubSensitiveTopologyType2QueryKeys, prevSuperType);
                collectInvalidateAncestorQueries(invalidationSet, notificationSet, topObjType, 
                                                    mChangeSensitiveTopologyType2QueryKeys, prevSuperType);

                // Both sets drop duplicates, so a result reached from both maps or both ancestor
                // chains is invalidated once and its key notified once.
                for (final QueryCacheResult result : invalidationSet)
                {
                    result.invalidate();
                }

                // Listeners hear about these keys through the thread pool, as in
                // processDeferredEvictions.
                for (final QueryCacheKey key : notificationSet)
                {
                    notifyEviction(key);
                }
            }
        }
        else
        {
            throw new RuntimeException("Unknown Topology Notification Type: " + ttcn.getType());
        }
    }

    /**
     * Gives a new type a copy of its supertype's keys, so queries cached against the supertype are
     * also invalidated by events on objects of the new subtype. With no set for the supertype the
     * new type gets no entry until setInvalidationMap records one.
     */
    private void resultSetHandleNewTopologyTypeNotification(final Map<TopologyType, LinkedHashSet<QueryCacheKey>> type2keys, 
                                                                            final TopologyType topType)
    {
        synchronized (type2keys)
        {
            final LinkedHashSet<QueryCacheKey> superKeys = type2keys.get(topType.getSuperType());
            if (superKeys == null)
            {
                return;
            }
            final LinkedHashSet<QueryCacheKey> keys = new LinkedHashSet<QueryCacheKey>(4);
            keys.addAll(superKeys);
            type2keys.put(topType, keys);
        }
    }

    /**
     * For each type in typeSet, swaps keys inherited from the old supertype for those of the new
     * one; a type with no set gets a copy of the new supertype's keys. Example: B holds {k1, k2},
     * old parent A holds {k1}, new parent C holds {k3}; B ends with {k2, k3}. A key B recorded
     * directly is also removed if A holds it too.
     */
    private void resultSetHandleChangeTopologyTypeNotification(final Set<TopologyType> typeSet, 
                                                                    final Map<TopologyType, LinkedHashSet<QueryCacheKey>> type2keys, 
                                                                    final TopologyType superType, final TopologyType prevSuperType)
    {
        // sync on set to ensure consistency during copy/invalidate operation
        synchronized (type2keys)
        {
            final LinkedHashSet<QueryCacheKey> newSuperKeys = type2keys.get(superType);
            final LinkedHashSet<QueryCacheKey> oldSuperKeys = type2keys.get(prevSuperType);

            for (final Iterator<TopologyType> ttit = typeSet.iterator(); ttit.hasNext();)
            {
                final TopologyType topType = ttit.next();
                LinkedHashSet<QueryCacheKey> keys = type2keys.get(topType);

                if (keys != null)
                {
                    if (oldSuperKeys != null)
                    {
                        keys.removeAll(oldSuperKeys);
                    }

                    if (newSuperKeys != null)
                    {
                        keys.addAll(newSuperKeys);
                    }
                }
                else
                {
                    if (newSuperKeys != null)
                    {
                        keys = new LinkedHashSet<QueryCacheKey>(newSuperKeys.size());
                        keys.addAll(newSuperKeys);
                        type2keys.put(topType, keys);
                    }
                }
            }
        }
    }

    /**
     * Walks from type up through its supertypes, adding every key whose result is still in the
     * cache, with that result, to the output sets. The walk stops after topObjType or when a
     * supertype is not a TopologyType, and a null type adds nothing; for D below C below
     * TopologyObject, the sets of D, C and TopologyObject are checked.
     */
    private void collectInvalidateAncestorQueries(final LinkedHashSet<QueryCacheResult> invalidationSet,
                                                    final LinkedHashSet<QueryCacheKey> notificationSet,
                                                    final TopologyType topObjType,
                                                    final Map<TopologyType, LinkedHashSet<QueryCacheKey>> type2keys, 
                                                    TopologyType type)
    {
        while (type != null)
        {
            synchronized (type2keys)
            {
                LinkedHashSet<QueryCacheKey> keySet;
                keySet = type2keys.get(type);

                if (keySet != null)
                {
                    for (final QueryCacheKey key : keySet)
                    {
                        final QueryCacheResult result = (QueryCacheResult) mResultCache.get(key);
                        if (result != null)
                        {
                            invalidationSet.add(result);
                            notificationSet.add(key);
                        }
                    }
                }
            }

            if (type == topObjType)
            {
                type = null;
            }
            else
            {
                final Type t = (Type) type.getSuperType();
                type = (t instanceof TopologyType) ? (TopologyType) t : null;
            }
        }
    }

    @Override
    protected void startService()
    throws Exception
    {
        super.startService();
        CAT.debug("Resolving Topology Service...");
        // From here on handleNotification receives topology events; removed again in stopService.
        mTopologyService.addNotificationListener(this, null, null);
        // Replaces the cache created by the field initialiser, whose sizes came from system
        // properties, with one capped at mMaxResultCacheSize and fixed tuning arguments; anything
        // stored in the earlier instance is discarded.
        mResultCache = new SelfTuningCache(new QueryMap(), 4, mMaxResultCacheSize, 16, 4, 30000, 3600000);
        // Needs mDataService, so setDataService must have been called.
        mDatabaseQueryTime = new ServiceabilityMetricAccumulator(mDataService.getCanonicalFactory());
        // Hands the scripting service a reference back to this service.
        mScriptingService.setQueryServiceMBean(this);
    }

    @Override
    protected void stopService()
    throws Exception
    {
        // Lets queued eviction notifier tasks finish before shutdown continues.
        mThreadPool.waitForAllTasksToComplete();

        try
        {
            // A set flag means a deferred eviction job may still be pending, so it is cancelled;
            // failure is only logged, and shutdown goes on.
            if (mScheduledDeferredEviction.get())
            {
                mScheduler.unschedule(mEvictionChecker);
            }
        }
        catch (final InternalSchedulerException e)
        {
            CAT.ignoreException("Could not unschedule jobs on shutdown", e);
        }

        super.stopService();
        mTopologyService.removeNotificationListener(this);
    }

    /**
     * Method getCAT.
     * 
     * @return LogCategory
     */
    public static LogCategory getCAT()
    {
        return CAT;
    }

    public long getLongRunningQueryTime()
    {
        return mLongRunningQueryTime;
    }

    /**
     * A value of 0 or less turns the log off; with 500, any topology evaluation taking more than
     * 500 ms is logged with its query text.
     */
    public void setLongRunningQueryTime(final long longRunningQueryTime)
    {
        mLongRunningQueryTime = longRunningQueryTime;
    }

    /*************** BEGIN SERVICEABILITY INSTRUMENTATION ************************************/

    public int getMaxResultCacheSize()
    {
        return mMaxResultCacheSize;
    }

    public void setMaxResultCacheSize(final int maxResultCacheSize)
    {
        // Read only by startService, so it affects the cache built at the next start.
        mMaxResultCacheSize = maxResultCacheSize;
    }

    public int getResultCacheSize()
    {
        // Live size, unlike the hit and miss getters, which return the last snapshot.
        return mResultCache.size();
    }

    public int getResultCacheHits()
    {
        return mResultCacheHitsSnapshot;
    }

    public int getResultCacheMisses()
    {
        return mResultCacheMissesSnapshot;
    }

    public MetricSummary getDatabaseQueryTime()
    {
        return mDatabaseQueryTime.getMetric();
    }

    public void prepareServiceabilityMetrics()
    {
        // getAndSet reads and resets in one atomic step, so no increment is lost between them.
        // With 7 hits since the previous call, getResultCacheHits returns 7 until the next call,
        // while the live counter starts again at 0.
        mResultCacheHitsSnapshot = mResultCacheHits.getAndSet(0);
        mResultCacheMissesSnapshot = mResultCacheMisses.getAndSet(0);
        mDatabaseQueryTime.prepareMetric();
    }

    /*************** END SERVICEABILITY INSTRUMENTATION **************************************/

    public synchronized boolean registerQueryCacheListener(final QueryCacheListener listener, final String queryText,
        final String scopingObjectId)
    {
        // possible to "re-register" the same listener.  Simply replace the prior
        // key-listener association.
        if (mListener2ResultKey.get(listener) != null)
        {
            // Re-registration drops the old association first, so each listener belongs to at most
            // one key.
            deregisterQueryCacheListener(listener);
        }

        // Built from the same scoping id and query text that queryTopologyObjects uses for its
        // result key, so the listener is told when that cached result is invalidated; the result
        // need not be cached yet, and registration always returns true.
        final QueryCacheKey key = buildResultKey(scopingObjectId, queryText);

        mListener2ResultKey.put(listener, key);

        Set<QueryCacheListener> listeners = mResultKey2ListenerSet.get(key);
        if (listeners == null)
        {
            listeners = new LinkedHashSet<QueryCacheListener>(4);
            mResultKey2ListenerSet.put(key, listeners);
        }

        listeners.add(listener);

        return true;
    }

    public synchronized boolean deregisterQueryCacheListener(final QueryCacheListener listener)
    {
        // Removes the listener from both maps; false if it was never registered. An emptied set
        // stays in mResultKey2ListenerSet.
        final QueryCacheKey key = mListener2ResultKey.remove(listener);
        if (key == null)
        {
            CAT.debug("Unknown listener was not registered");
            return false;
        }
        final Set<QueryCacheListener> listeners = mResultKey2ListenerSet.get(key);
        if ((listeners == null) || !listeners.remove(listener))
        {
            CAT.debug("Listener was not registered.  Listener key: " + key);
            return false;
        }

        return true;
    }

    public synchronized List<QueryCacheListener> getQueryCacheListenersSnapshot()
    {
        // Flattened copy taken under this service's monitor; each listener appears once, since
        // registration ties it to one key, and the caller may change the list freely.
        final List<QueryCacheListener> listeners = new LinkedList<QueryCacheListener>();
        final Collection<Set<QueryCacheListener>> listenerSets = mResultKey2ListenerSet.values();
        for (final Set<QueryCacheListener> listenerSet : listenerSets)
        {
            listeners.addAll(listenerSet);
        }
        return listeners;
    }

    /**
     * Method performQuery.
     * 
     * @param queryDefinition
     *            QueryDefinition
     * @return QueryResult
     * @throws QueryVerificationException
     * @throws IllegalArgumentException
     */
    public QueryResult performQuery(final QueryDefinition queryDefinition)
    throws QueryVerificationException, IllegalArgumentException
    {
        // No scoping object: only topology paths that do not depend on a scope resolve.
        return performQuery(queryDefinition, null);
    }

    /**
     * Method performQuery.
     * 
     * @param queryDefinition
     *            QueryDefinition
     * @param scopingObjectId
     *            String
     * @return QueryResult
     * @throws QueryVerificationException
     * @throws IllegalArgumentException
     */
    public QueryResult performQuery(final QueryDefinition queryDefinition, final String scopingObjectId)
    throws QueryVerificationException, IllegalArgumentException
    {
        final long now = System.currentTimeMillis();
        // Uses the current wall-clock time and a freshness factor of 2.0, which reaches
        // ObservationHelper.isFresh in the point-in-time branch.
        return performQuery(queryDefinition, scopingObjectId, now, 2.0);
    }

    /**
     * Method performQuery.
     * 
     * @param queryDefinition
     *            QueryDefinition
     * @param scopingObjectId
     *            String
     * @param now
     *            long
     * @return QueryResult
     * @throws QueryVerificationException
     * @throws IllegalArgumentException
     */
    public QueryResult performQuery(final QueryDefinition queryDefinition, final String scopingObjectId,
        final long now, final double freshnessFactor)
    throws QueryVerificationException, IllegalArgumentException
    {
        // Requires coherent results, so cached topology sets that have been invalidated are
        // recomputed.
        return performQuery(queryDefinition, scopingObjectId, now, freshnessFactor, true);
    }

    /**
     * Method performQuery.
     * 
     * @param queryDefinition
     *            QueryDefinition
     * @param scopingObjectId
     *            String
     * @param now
     *            long
     * @return QueryResult
     * @throws QueryVerificationException
     * @throws IllegalArgumentException
     */
    public QueryResult performQuery(final QueryDefinition queryDefinition, final String scopingObjectId,
        final long now, final double freshnessFactor, final boolean requiresCoherentResults)
    throws QueryVerificationException, IllegalArgumentException
    {
        // Topology-only definitions return the matching objects as a list. Otherwise the objects
        // come from the topology part and each gets a list of observed data in a LinkedHashMap,
        // either every value over a time range or one value at a point in time.
        if (queryDefinition.isForTopologyObjects())
        {
            return new TopologyQueryResult(queryDefinition.resolvesToTopologyObjectSet(),
                queryDefinition.getQueryString(),
                new ArrayList<TopologyObject>(queryTopologyObjects(queryDefinition.getTopologyQuery(),
                    scopingObjectId, requiresCoherentResults)));
        }

        final String observationName = queryDefinition.getObservationName();
        final LinkedHashMap<TopologyObject, List<ObservedData>> queryResult = new LinkedHashMap<TopologyObject, List<ObservedData>>(
            4);
        // Passes now and the coherence flag on to the cached topology query.
        final Iterator<TopologyObject> toit = queryTopologyObjects(queryDefinition.getTopologyQuery(), scopingObjectId,
            now, requiresCoherentResults).iterator();
        if (queryDefinition.isOverTimePeriod())
        {
            // Amount and range ends are resolved against the scoping object's environment,
            // relative to now.
            final int amount = queryDefinition.getTimeAmount(scopingObjectId);
            final TopologyObject scopingObject = (scopingObjectId == null) ? null : mTopologyService.getObject(scopingObjectId);
            final IMEnvironment env = new IMEnvironment(scopingObject, mTopologyService, mRegistryService, this);
            final Timestamp startTime = new Timestamp(queryDefinition.getStartTime(now, amount, env));
            final Timestamp endTime = new Timestamp(queryDefinition.getEndTime(now, amount, env));
            while (toit.hasNext())
            {
                final TopologyObject to = toit.next();
                final List<ObservedValue> obsValueOverTime = mDataService.retrieve(to, observationName, startTime,
                    endTime);
                final List<ObservedData> obsDataOverTime = new ArrayList<ObservedData>(obsValueOverTime.size());
                for (final Iterator<ObservedValue> it = obsValueOverTime.iterator(); it.hasNext();)
                {
                    final ObservedValue obsVal = it.next();
                    // Null entries and entries with null values are logged and skipped; the object
                    // still maps to whatever remains, possibly an empty list.
                    if (obsVal == null)
                    {
                        queryServiceLogNonFatalErrorUnexpected("null ObservedValue retrieved for query: "
                            + queryDefinition.getQueryString());
                    }
                    else
                    {
                        if (obsVal.getValue() == null)
                        {
                            queryServiceLogNonFatalErrorUnexpected("ObservedValue.getValue() is null for query: "
                                + queryDefinition.getQueryString());
                        }
                        else
                        {
                            obsDataOverTime.add(new ObservedData(obsVal));
                        }
                    }
                }
                queryResult.put(to, obsDataOverTime);
            }
        }
        else
        {
            final TopologyObject scopingObject = (scopingObjectId == null) ? null : mTopologyService.getObject(scopingObjectId);
            final At atNode = queryDefinition.getAtNode();
            Timestamp timeToRetrieve;
            // An explicit At node picks the retrieval time relative to now; without one the
            // current time is used.
            if (atNode != null)
            {
                timeToRetrieve = new Timestamp(atNode.getTime(now,
                    new IMEnvironment(scopingObject, mTopologyService, mRegistryService, this)));
            }
            else
            {
                timeToRetrieve = new Timestamp(now);
            }

            final CanonicalFactory canonicalFactory = mDataService.getCanonicalFactory();
            final Map<ObservationKey, Observation> observationCache = getObservationCache().get();

            while (toit.hasNext())
            {
                final TopologyObject to = toit.next();
                Observation obs;
                List<ObservedValue> values;
                boolean usedCache;
                
                // A value found in the thread's observation cache is used as the single value and
                // marked as cached, skipping the data service.
                if ( observationCache != null && (obs = observationCache.get(canonicalFactory.createObservationKey(to.getUniqueId(), observationName))) != null ) {
                    values = new ArrayList<ObservedValue>(1);
                    values.add(obs.getValue());
                    usedCache = true;
                } else {
                    // Asks the data service for one value relative to timeToRetrieve.
                    values = mDataService.retrieveLastNValues(to, observationName, 1, timeToRetrieve);
                    usedCache = false;
                }

                final List<ObservedData> data = new ArrayList<ObservedData>(1);
                // Zero values, or more than one, leave the object mapped to an empty list. A null
                // value or null payload instead hits continue, so that object is left out of the
                // map entirely.
                if (values.size() == 1)
                {
                    final ObservedValue value = values.get(0);
                    if (value == null)
                    {
                        queryServiceLogNonFatalErrorUnexpected("null ObservedValue retrieved for query: "
                            + queryDefinition.getQueryString());
                        continue;
                    }
                    if (value.getValue() == null)
                    {
                        queryServiceLogNonFatalErrorUnexpected("ObservedValue.getValue() is null for query: "
                            + queryDefinition.getQueryString());
                        continue;
                    }
                    // Freshness only filters live reads at the current time: a value for an
                    // explicit At time, or one taken from the thread's cache, is kept regardless
                    // of age.
                    if ((atNode != null) 
                            || ObservationHelper.isFresh(value, now, freshnessFactor) 
                            || usedCache)
                    {
                        data.add(new ObservedData(value));
                    }
                }
                queryResult.put(to, data);
            }
        }
        return new ObservedDataQueryResult(queryDefinition.resolvesToTopologyObjectSet(),
            queryDefinition.isOverTimePeriod(), queryDefinition.getQueryString(), observationName, queryResult);
    }

    public QueryDefinition getQueryDefinition(final String queryText)
    throws QueryVerificationException
    {
        return getQueryDefinition(queryText, null);
    }

    /**
     * Parses and verifies against the scoping type, then seeds the parse cache with the
     * definition's topology path, so a later queryTopologyObjects with the same scope type name
     * and topology text reuses it without parsing.
     */
    public QueryDefinition getQueryDefinition(final String queryText, final TopologyType scopingTopologyObjectType)
    throws QueryVerificationException
    {
        final QueryDefinition queryDefinition = new QueryDefinition(
            verifyParsedQuery(parseQueryTextForDefinition(queryText), scopingTopologyObjectType),
            scopingTopologyObjectType, queryText, mTopologyService, mRegistryService, this);
        synchronized (sTopologyQueryText2QSPDomainNode)
        {
            sTopologyQueryText2QSPDomainNode.put(buildParseKey(scopingTopologyObjectType,
                queryDefinition.getTopologyQuery()), queryDefinition.getTopologyDomainNode());
        }
        return queryDefinition;
    }

    public TopologyType getScopingTopologyObjectType(final String scopingTopologyObjectQueryText)
    throws QueryVerificationException
    {
        // Forces a topology parse with no scope and returns the type the path resolves to; the
        // path also seeds the parse cache under a null scope.
        final QueryDefinition queryDefinition = new QueryDefinition(
            verifyParsedQuery(parseQueryTextAsTopology(scopingTopologyObjectQueryText), null), null,
            scopingTopologyObjectQueryText, mTopologyService, mRegistryService, this);
        synchronized (sTopologyQueryText2QSPDomainNode)
        {
            sTopologyQueryText2QSPDomainNode.put(buildParseKey(null, queryDefinition.getTopologyQuery()),
                queryDefinition.getTopologyDomainNode());
        }
        return queryDefinition.getResolvedTopologyType();
    }

    public void verifyQuery(final String queryText, final TopologyType scopingTopologyObjectType)
    throws QueryVerificationException
    {
        // Parses and verifies only; the parse tree is discarded and nothing is cached.
        verifyParsedQuery(parseQueryTextForDefinition(queryText), scopingTopologyObjectType);
    }

    public void resetQueryResultCache()
    {
        // Keys are snapshotted before clearing so listeners of every dropped result can still be
        // told. The per-type invalidation maps are left as they are.
        final Set keySetSnapshot = mResultCache.keySetSnapshot();
        mResultCache.clear();
        synchronized (sTopologyQueryText2QSPDomainNode)
        {
            sTopologyQueryText2QSPDomainNode.clear();
        }

        for (final Object key : keySetSnapshot)
        {
            notifyEviction((QueryCacheKey) key);
        }
    }

    public Set<TopologyObject> queryTopologyObjects(final String topologyQuery, final String scopingTopologyObjectId)
    throws QueryVerificationException, IllegalArgumentException
    {
        return queryTopologyObjects(topologyQuery, scopingTopologyObjectId, true);
    }

    public Set<TopologyObject> queryTopologyObjects(final String topologyQuery, final String scopingTopologyObjectId, final boolean requiresCoherentResults)
    throws QueryVerificationException, IllegalArgumentException
    {
        // Topology queries without an explicit time use the topology service's current effective
        // date.
        final long now = TopologyServiceMBean.EFFECTIVE_DATE_CURRENT.getTime();
        return queryTopologyObjects(topologyQuery, scopingTopologyObjectId, now, requiresCoherentResults);
    }

    /**
     * True only if both sets are null, or the cached set has the same size and contains every
     * given object.
     */
    public boolean isQueryResultStillValid(final String topologyQuery, final String scopingTopologyObjectId,
        final Set<TopologyObject> resultSet)
    {
        // Compares membership only: the entry's validity flag is not consulted. Cached {a, b}
        // against given {b, a} gives true, against {a} false, and a missing entry matches only a
        // null set.
        final QueryCacheResult cachedResult = (QueryCacheResult) mResultCache.get(buildResultKey(
            scopingTopologyObjectId, topologyQuery));
        final Set<TopologyObject> cachedResults = (cachedResult == null) ? null : cachedResult.getResults();

        return (resultSet == null) ? (cachedResults == null) 
                                    : (cachedResults == null) 
                                        ? false 
                                        : (cachedResults.size() != resultSet.size()) 
                                            ? false 
                                            : cachedResults.containsAll(resultSet);
    }

    public Set<TopologyObject> queryTopologyObjects(final String topologyQuery, final String scopingTopologyObjectId,
        final long currentTimeInMillis)
    throws QueryVerificationException
    {
        // Requires coherent results, so invalidated cached entries are recomputed.
        return queryTopologyObjects(topologyQuery, scopingTopologyObjectId, currentTimeInMillis, true);
    }

    public boolean registerForTopologyObjectNotification(final TopologyObjectQueryListener listener)
    {
        // Only plain type queries can register; a query with a property path, a qualifier or a
        // parse error yields null and the call returns false. Listeners hear about objects whose
        // type name equals this name, not about objects of its subtypes.
        final String queryType = extractTopologyTypeName(listener.getQuery());
        if (queryType == null)
        {
            return false;
        }

        synchronized (mRegisteredQueryType2Listeners)
        {
            LinkedHashSet<TopologyObjectQueryListener> listeners;
            listeners = mRegisteredQueryType2Listeners.get(queryType);
            if (listeners == null)
            {
                listeners = new LinkedHashSet<TopologyObjectQueryListener>(4);
                mRegisteredQueryType2Listeners.put(queryType, listeners);
            }

            listeners.add(listener);
        }

        return true;
    }

    public boolean deregisterFromTopologyObjectNotification(final TopologyObjectQueryListener listener)
    {
        // The type name is extracted the same way as in registration, so the same query text finds
        // the same set.
        final String queryType = extractTopologyTypeName(listener.getQuery());
        if (queryType == null)
        {
            return false;
        }

        synchronized (mRegisteredQueryType2Listeners)
        {
            final LinkedHashSet<TopologyObjectQueryListener> listeners;
            listeners = mRegisteredQueryType2Listeners.get(queryType);
            if (listeners == null)
            {
                return false;
            }

            return listeners.remove(listener);
        }
    }

    /**
     * Returns the type name only when the text parses as a path whose root is a named type with no
     * property path and no qualifier; every other case, including parse errors, gives null.
     */
    private String extractTopologyTypeName(String topologyQuery)
    {
        topologyQuery = topologyQuery.trim();

        Object qspNode = null;
        try
        {
            qspNode = parseQueryTextAsTopology(topologyQuery);
        }
        catch (final QueryVerificationException qve)
        {
            // A parse failure simply leaves qspNode null.
            ignore(qve);
        }

        if ((qspNode != null) && (qspNode instanceof TopPath))
        {
            final TopPath domain = (TopPath) qspNode;
            final TopRoot root = domain.getRoot();
            if ((!(root instanceof TopType)) || !domain.getPropertyPath().isEmpty()
                || (domain.getQualifier() != null))
            {
                return null;
            }
            return ((TopType) root).getName();
        }

        return null;
    }

    /**
     * Method ignore.
     * 
     * @param obj
     *            Object
     * @return Object
     */
    private Object ignore(final Object obj)
    {
        // Returns its argument unchanged; used to discard a caught exception.
        return obj;
    }

    private void notifyTopologyObjectListeners(final TopologyObject topObj, final TopologyType topType,
        final String notificationType)
    {
        // Listeners run while the map's monitor is held, so registration calls from other threads
        // wait until they return.
        synchronized (mRegisteredQueryType2Listeners)
        {
            final LinkedHashSet<TopologyObjectQueryListener> listeners = mRegisteredQueryType2Listeners.get(topType
                .getName());
            if (listeners != null)
            {
                for (final TopologyObjectQueryListener listener : listeners)
                {
                    listener.performNotify(topObj, notificationType);
                }
            }
        }
    }

    public Set<TopologyObject> queryTopologyObjects(final String topologyQuery, final String scopingTopologyObjectId,
        final long currentTimeInMillis, final boolean requiresCoherentResults) throws QueryVerificationException, IllegalArgumentException
    {
        // The scope shortcut skips parsing and caching: case does not matter, surrounding spaces
        // are ignored, and a null scope id gives an empty set.
        if (topologyQuery.trim().equalsIgnoreCase("$scope"))
        {
            final Set<TopologyObject> topObjs = new LinkedHashSet<TopologyObject>(4);
            if (scopingTopologyObjectId != null)
            {
                topObjs.add(mTopologyService.getObject(scopingTopologyObjectId));
            }
            return topObjs;
        }

        // An entry invalidated by, say, an object add is a miss when coherent results are required
        // and is recomputed; with requiresCoherentResults false the old set is returned and
        // counted as a hit.
        final QueryCacheResult cachedResults = (QueryCacheResult) mResultCache.get(buildResultKey(scopingTopologyObjectId, topologyQuery));
        if ( cachedResults == null || (!cachedResults.isValid() && requiresCoherentResults) ) {
            mResultCacheMisses.incrementAndGet();
        } else {
            mResultCacheHits.incrementAndGet();
            return cachedResults.getResults();
        }

        TopPath domain = null;
        TopologyType scopingType = null;
        if (scopingTopologyObjectId != null)
        {
            scopingType = mTopologyService.getObject(scopingTopologyObjectId).getTopologyType();
        }
        synchronized (sTopologyQueryText2QSPDomainNode) // synchronization for the benefit of re-allocation after clear for
                                                        // parallel origin regions
        {
            // Parsing and verification depend only on the scope type, so the parse key uses its
            // name: two scoping objects of one type share a verified path. The whole
            // check-parse-store runs under the static map's monitor, so concurrent first queries
            // for one key parse it once.
            final QueryCacheKey key = buildParseKey(scopingType, topologyQuery);
            domain = sTopologyQueryText2QSPDomainNode.get(key);

            if (domain == null)
            {
                Object qspNode = null;
                qspNode = parseQueryTextAsTopology(topologyQuery);
                // A path parse is forced, yet any node that is not a TopPath is still rejected.
                if ((qspNode == null) || !(qspNode instanceof TopPath))
                {
                    throw new MalformedQueryException("Query \"" + topologyQuery
                        + "\" is not for topology");
                }

                domain = (TopPath) verifyParsedQuery(qspNode, scopingType);
                sTopologyQueryText2QSPDomainNode.put(key, domain);
            }
        }

        TopologyObject scopingObject = null;
        TopologyType contextTopologyType = null;
        // The scoping type is looked up again, through getType, for the evaluation context.
        scopingType = null;
        if (scopingTopologyObjectId != null)
        {
            scopingObject = mTopologyService.getObject(scopingTopologyObjectId);
            scopingType = scopingObject.getType();
            contextTopologyType = scopingType;
        }
        // A root naming a type overrides the scoping object's type as context; an unknown name
        // becomes QueryUnknownTypeException.
        if (domain.getRoot() instanceof TopType)
        {
            try
            {
                contextTopologyType = mTopologyService.getType(((TopType) domain.getRoot()).getName());
            }
            catch (final TopologyTypeNotFoundException ttnfe)
            {
                throw new QueryUnknownTypeException(ttnfe);
            }
        }

        Set<TopologyObject> results = null;
        try {
            final long queryStartTime = System.currentTimeMillis();
            // Evaluation runs before any lock is taken, so a slow query does not hold up
            // invalidation passes; only recording hooks and storing the result need the read lock.
            results = inMemoryTopologyQuery(domain, scopingObject);
            final long queryTime = System.currentTimeMillis() - queryStartTime;

            if (mLongRunningQueryTime > 0 && queryTime > mLongRunningQueryTime) {
                CAT.log("longRunningQuery", new Object[] { Long.valueOf(queryTime), topologyQuery });
            }

            // A null result caches nothing and never takes the read lock.
            if ( results == null ) return null;

	        // from here on out, we definitely need that lock!
	        mRWLock.readLock().lock();
            final QueryCacheKey resultKey = buildResultKey(scopingTopologyObjectId, topologyQuery);

            // A second evaluator inspects which types and properties the query touches; each
            // analysis gets its own deep clone of the environment.
            final IMTopPath eval = new IMTopPath(domain);
            final IMEnvironment env = new IMEnvironment(scopingObject, mTopologyService, mRegistryService, this);
            env.setContextType(contextTopologyType);

            final LinkedHashMap<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties = new LinkedHashMap<TopologyType, Set<TopologyProperty>>(
                    4);
            // changeSensitiveDynamicProperties is filled by this call with the dynamic properties
            // the query reads, by type.
            final LinkedHashSet<TopologyType> changeSensitiveTouchedTopologyTypes = new LinkedHashSet<TopologyType>(
                    eval.getChangeSensitiveTouchedTopologyTypes(env.deepClone(), changeSensitiveDynamicProperties));

            // set up invalidations for dynamic property based functions
            for (final Map.Entry<TopologyType, Set<TopologyProperty>> entry : changeSensitiveDynamicProperties.entrySet())
            {
                final TopologyType type = entry.getKey();
                final String typeName = type.getName();

                final Set<TopologyProperty> properties = entry.getValue();

                synchronized (mDynamicPropertyInvalidates_type2property2observer)
                {
                Map<String, QueryServiceDynamicPropertyObserver> property2observer;
                // One observer per type name and property name is shared by every query that reads
                // that property; each query adds its own result key to it.
                property2observer = mDynamicPropertyInvalidates_type2property2observer.get(typeName);
                if (property2observer == null)
                {
                    property2observer = new HashMap<String, QueryServiceDynamicPropertyObserver>(4);
                    mDynamicPropertyInvalidates_type2property2observer.put(typeName, property2observer);
                }

                for (final TopologyProperty topProp : properties)
                {
                    final String topPropName = topProp.getName();
                    QueryServiceDynamicPropertyObserver observer;
                    boolean newObserver = false;
                    observer = property2observer.get(topPropName);
                    if (observer == null)
                    {
                        newObserver = true;
                        observer = new QueryServiceDynamicPropertyObserver();
                        property2observer.put(topPropName, observer);
                    }

                    observer.addQueryCacheKey(resultKey);

                    // A new observer is attached to every existing object of the type; objects
                    // added later get it in handleTopologyChangeNotification. With three objects
                    // of a type, the first query on a property causes three attachments, while a
                    // second query on it only adds its key.
                    if (newObserver)
                    {
                        for (final TopologyObject topObj : mTopologyService.getObjectsOfType(type))
                        {
                            mMonitorService.addObserver(topObj, topProp, observer);
                        }
                    }
                }
                }
            }

            // set up invalidations for "touched" types.
            setInvalidationMap(eval.getAddSubSensitiveTouchedTopologyTypes(env.deepClone()),
                    mAddSubSensitiveTopologyType2QueryKeys, resultKey);
            // Add-sub-sensitive types are invalidated by object adds and deletes, change-sensitive
            // types by other object events.
            setInvalidationMap(changeSensitiveTouchedTopologyTypes, mChangeSensitiveTopologyType2QueryKeys, resultKey);

            // if query has type-specifier regex, select topology type notifications must be broadcast
            // to the regex queries and invalidation must occur if new types are added
            // that might match the regex.
            if (eval.detectTopologyTypeRegex(env))
            {
                // Pattern queries are invalidated whenever a new topology type is added, since the
                // new type might match.
                mTopologyTypeRegexQueryKeys.add(resultKey);
            }

            // Stored only after every hook is recorded and while the read lock is still held, so
            // no invalidation pass runs between the two; a pass that tried meanwhile was deferred
            // and will find this result.
            mResultCache.put(resultKey, new QueryCacheResult(results));
        } finally {
        	if ( results != null ) {
        		mRWLock.readLock().unlock();
        	}
        }

        return results;
    }

    /**
     * Evaluates the path in an environment built from the scoping object; copying into a
     * LinkedHashSet keeps evaluation order and drops duplicates.
     */
    private Set<TopologyObject> inMemoryTopologyQuery(final TopPath domain, final TopologyObject scopingObject)
    {
        final IMTopPath ev = new IMTopPath(domain);
        final IMEnvironment env = new IMEnvironment(scopingObject, mTopologyService, mRegistryService, this);
        final IMTopResult results = ev.perform(env);
        return new LinkedHashSet<TopologyObject>(results.getTopObjs());
    }

    private void queryServiceLogNonFatalErrorUnexpected(String message)
    {
        // The current stack is appended so the log shows where the bad value was met; the method
        // logs and returns without throwing.
        final StringBuilder stackb = new StringBuilder();
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 1; i < stack.length; i++)
        {
            stackb.append("\tat ").append(stack[i].toString()).append('\n');
        }

        CAT.errorUnexpected("Non-fatal unexpected error in QueryService: " + message + '\n' + stackb.toString());
    }

    public Set<TopologyObject> queryTopologyObjects(final String topologyQuery) 
    throws QueryVerificationException, IllegalArgumentException
    {
        // No scoping object, so scope-relative paths cannot resolve.
        return queryTopologyObjects(topologyQuery, null);
    }

    private Object verifyParsedQuery(final Object root, final TopologyType scopingType)
    throws QueryVerificationException
    {
        // Accepts a Query, whose topology part is verified, or a bare TopPath; anything else, or
        // null, is malformed.
        TopPath domain = null;
        if (root == null)
        {
            throw new MalformedQueryException("Empty query parse tree");
        }
        else if (root instanceof Query)
        {
            domain = ((Query) root).getTopology();
        }
        else if (root instanceof TopPath)
        {
            domain = (TopPath) root;
        }
        else
        {
            throw new MalformedQueryException("Incorrect parse tree root type: " + root.getClass().getName());
        }

        // A Query without a topology part skips verification; parseQueryText normally supplies a
        // default scope path, so this mainly concerns other callers.
        if (domain != null)
        {
            try
            {
                final IMTopPath eval = new IMTopPath(domain);
                final IMEnvironment env = new IMEnvironment(scopingType, mTopologyService, mRegistryService, this);
                eval.verify(env);
            }
            catch (final IllegalArgumentException iae)
            {
                // The verifier's IllegalArgumentException is reported as an unknown property type.
                throw new QueryUnknownPropertyTypeException(iae.getMessage());
            }
        }

        // The original root is returned, so definition callers get their Query back and topology
        // callers their TopPath.
        return root;
    }

    /**
     * Records the key under each type returned by getDescendentTypes for every touched type; a
     * null hierarchy records nothing. If a query touches type A and A's descendants are A1 and A2,
     * events on objects of either subtype invalidate the query.
     */
    private void setInvalidationMap(final Collection<TopologyType> touchedTypes, 
            final Map<TopologyType, LinkedHashSet<QueryCacheKey>> type2queryKeys, final QueryCacheKey key)
    {
        // synchronize map for insertion and cloning operations
        synchronized (type2queryKeys)
        {
            for (final Iterator<TopologyType> ttit = touchedTypes.iterator();ttit.hasNext();)
            {
                final TopologyType type = ttit.next();
    			// all subtypes should be affected by the same change as their parent type
                final Set<TopologyType> touchedTypeHierarchy = mTopologyService.getDescendentTypes(type);
                if (touchedTypeHierarchy != null)
                {
                    for (final TopologyType touchedType : touchedTypeHierarchy)
                    {
                        LinkedHashSet<QueryCacheKey> queryKeys = type2queryKeys.get(touchedType);
                        if (queryKeys == null)
                        {
                            queryKeys = new LinkedHashSet<QueryCacheKey>(4);
                            type2queryKeys.put(touchedType, queryKeys);
                        }
                        queryKeys.add(key);
                    }
                }
            }
        }
    }

    protected QueryCacheKey buildResultKey(final String scopingId, final String queryText)
    {
        // Result keys use the scoping object id, since results differ per object even for one
        // scope type.
        return new QueryCacheKey(scopingId, queryText);
    }

    protected QueryCacheKey buildParseKey(final TopologyType scopingType, final String queryText)
    {
        // Parse keys use the scope type name; a null type gives a key with a null scope.
        final String scopingTypeName = scopingType == null ? null : scopingType.getName();
        return new QueryCacheKey(scopingTypeName, queryText);
    }

    private Object parseQueryTextForDefinition(final String queryText)
    throws QueryVerificationException
    {
        return (parseQueryText(queryText, false));
    }

    private Object parseQueryTextAsTopology(final String queryText)
    throws QueryVerificationException
    {
        return (parseQueryText(queryText, true));
    }

    /**
     * Checks for null and empty text, preprocesses it, then parses either a bare topology path or
     * a full query. Any exception from the lexer or parser is logged under parseError and rethrown
     * as QuerySyntaxException naming the text.
     */
    private Object parseQueryText(String queryText, boolean forceDomain)
    throws QueryVerificationException
    {
        if (queryText == null)
        {
            throw new QuerySyntaxException("Empty queries are not allowed");
        }

        queryText = preprocessQueryText(queryText);
        // Preprocessing pads a leading bang with a space, so substring(2) drops both: "!Host"
        // becomes "! Host" and then "Host", parsed as a forced topology path.
        if (queryText.startsWith("!"))
        {
            queryText = queryText.substring(2).trim();
            forceDomain = true;
        }

        // A lone "!" becomes empty here and is rejected.
        if (queryText.length() == 0)
        {
            throw new QuerySyntaxException("Empty queries are not allowed");
        }

        final QSPGrammarLexer3 lexer = new QSPGrammarLexer3(new StringReader(queryText));
        final QSPGrammarParser3 parser = new QSPGrammarParser3(lexer);

        try
        {
            Object queryNode;

            // easy cases for determining whether the query is topology-only
            if (forceDomain || queryText.startsWith("$") || queryText.startsWith("("))
            {
                // Forced, scope-relative and parenthesised queries are parsed directly as paths;
                // everything else needs the full query grammar to tell.
                queryNode = parser.topPath();
                forceDomain = true;
            }
            else
            // must do full parse to see if the query is topology-only
            {
                queryNode = parser.query();

                final Query query = (Query) queryNode;
                // Queries with only an observation part are given the scope handle as their
                // topology.
                if (query.getTopology() == null) // there's NO topology part!
                {
                    // default the topology part to the scoping object
                    query.setTopology(new TopPath(new TopHandle("scope"), null, null));
                }
            }

            return queryNode;
        }
        catch (final Exception e)
        {
            CAT.log("parseError", new Object[]
            {
                e.toString(), queryText
            }, e);
            throw new QuerySyntaxException(e.toString() + " in query \"" + queryText + '"', e);
        }
    }

    /**
     * Method preprocessQueryText.
     * 
     * @param queryText
     *            String
     * @return String
     */
    private String preprocessQueryText(final String queryText)
    {
        // Single pass copying the text with a three-state scanner: mode 0 for plain text, 1 inside
        // single quotes, 2 inside double quotes. Outside quotes, a space is appended after each
        // bang and each right parenthesis; a space is also appended after each closing quote. The
        // result is trimmed.
        int i;
        int mode = 0;
        char c;
        final StringBuffer sb = new StringBuffer();

        for (i = 0; i < queryText.length(); i++)
        {
            c = queryText.charAt(i);
            boolean appendSpace = false;

            if (mode > 0)
            {
                // scanner state: inside a quoted string
                switch (c)
                {
                    // Only the quote type that opened the string closes it; the other type is
                    // plain text inside.
                    case '\'':
                        if (mode == 1)
                        {
                            mode = 0;
                            appendSpace = true;
                        }
                        break;
                    case '"':
                        if (mode == 2)
                        {
                            mode = 0;
                            appendSpace = true;
                        }
                        break;
                    // The backslash and the following character are copied together and the loop
                    // skips past them, so an escaped quote never closes the string: 'it\'s' stays
                    // one string.
                    case '\\':
                        sb.append('\\');
                        ++i;
                        if (i < queryText.length())
                        {
                            c = queryText.charAt(i);
                        }
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // scanner state: inside the regular text of a query
                switch (c)
                {
                    case '"':
                        mode = 2;
                        break; // start of double-quoted String
                    case '\'':
                        mode = 1;
                        break; // start of single-quoted String
                    // Gives a bang a following space, which parseQueryText relies on when it
                    // strips two characters.
                    case '!':
                        appendSpace = true;
                        break; // pad bang with a space on the right
                    // "(Host)where" becomes "(Host) where", separating the path from the following
                    // keyword.
                    case ')':
                        appendSpace = true;
                        break; // pad right paren with a space on the right
                    default:
                        break;
                }
            }

            sb.append(c);

            if (appendSpace)
            {
                sb.append(' ');
            }
        }

        return sb.toString().trim();
    }

    /**
     * Thread-pool task calling one cache listener, used so deferred and type-change evictions do
     * not run listener code on the caller's thread.
     */
    private final class QueryEvictionNotifier implements Runnable
    {
        private final QueryCacheListener mListener;

        QueryEvictionNotifier(final QueryCacheListener listener)
        {
            mListener = listener;
        }

        public void run()
        {
            mListener.performNotify();
        }
    }

    /**
     * Scheduler callback for deferred evictions; the scheduled time is not used.
     */
    private final class QueryDeferredEvictionChecker implements Schedulable
    {
        public void execute(final long scheduledTime)
        {
            processDeferredEvictions();
        }
    }

    /**
     * Each setter must run before startService; the services are used without null checks.
     */
    public void setTopologyService(final TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

    public void setDataService(final DataServiceMBean dataService)
    {
        mDataService = dataService;
    }

    public void setRegistryService(final RegistryServiceMBean registryService)
    {
        mRegistryService = registryService;
    }

    public void setScriptingService(final ScriptingService scriptingService)
    {
        mScriptingService = scriptingService;
    }

    public void setThreadPool(final UtilityThreadPoolServiceMBean threadPool)
    {
        mThreadPool = threadPool;
    }

    public void setScheduler(final QuartzSchedulerServiceMBean scheduler)
    {
        mScheduler = scheduler;
    }

    public void setDynamicPropertyMonitorService(final DynamicPropertyMonitorService monitorService)
    {
        mMonitorService = monitorService;
    }

    public QueryResult queryObservations(final String queryText) 
    throws QueryVerificationException, IllegalArgumentException
    {
        // No scoping object, so the definition is verified without a scope type.
        final QueryDefinition def = getQueryDefinition(queryText);
        return performQuery(def);
    }

    public QueryResult queryObservations(final String queryText, final String scopingObjectId)
    throws QueryVerificationException, IllegalArgumentException
    {
        // The scoping object's type drives parsing and verification, and its id drives evaluation
        // and the result cache key.
        final TopologyObject scopingObject = 
            (scopingObjectId == null) ? null : mTopologyService.getObject(scopingObjectId);
        final TopologyType scopingType = (scopingObject == null) ? null : scopingObject.getType();
        final QueryDefinition def = getQueryDefinition(queryText, scopingType);
        return performQuery(def, scopingObjectId);
    }

    public QueryResult queryObservations(final String queryText, final String scopingObjectId, final long now,
        final double freshnessFactor)
    throws QueryVerificationException, IllegalArgumentException
    {
        final TopologyObject scopingObject = 
            (scopingObjectId == null) ? null : mTopologyService.getObject(scopingObjectId);
        final TopologyType scopingType = (scopingObject == null) ? null : scopingObject.getType();
        final QueryDefinition def = getQueryDefinition(queryText, scopingType);
        // Passes the caller's time and freshness factor through, with coherent results required.
        return performQuery(def, scopingObjectId, now, freshnessFactor);
    }

    public QueryResult queryObservations(final String queryText, final String scopingObjectId, final long now,
        final double freshnessFactor, final boolean requiresCoherentResults)
    throws QueryVerificationException, IllegalArgumentException
    {
        final TopologyObject scopingObject = 
            (scopingObjectId == null) ? null : mTopologyService.getObject(scopingObjectId);
        final TopologyType scopingType = (scopingObject == null) ? null : scopingObject.getType();
        final QueryDefinition def = getQueryDefinition(queryText, scopingType);
        // With requiresCoherentResults false, invalidated cached topology sets may be returned.
        return performQuery(def, scopingObjectId, now, freshnessFactor, requiresCoherentResults);
    }

    /**
     * One instance per watched type name and property name, holding the result keys of every query
     * that reads that property. Keys are only ever added here.
     */
    private class QueryServiceDynamicPropertyObserver implements DynamicPropertyObserver
    {
        private final Set<QueryCacheKey> mQueryCacheKeys = new LinkedHashSet<QueryCacheKey>(4);

        /**
         * The keys are copied under the set's monitor and invalidated outside it. The object,
         * property and values are ignored, so a change to the property on any watched object
         * invalidates every key held here.
         */
        public void update(final TopologyObject obj, final TopologyProperty prop, final Object oldVal, final Object newVal)
        {
            LinkedHashSet<QueryCacheKey> passoutSet;
            synchronized (mQueryCacheKeys)
            {
                // sync on set to ensure consistency during copy/invalidate operation
                passoutSet = new LinkedHashSet<QueryCacheKey>(mQueryCacheKeys);
            }

            invalidateCachedResults(passoutSet);
        }

        public void addQueryCacheKey(final QueryCacheKey resultKey)
        {
            synchronized (mQueryCacheKeys)
            {
                mQueryCacheKeys.add(resultKey);
            }
        }
    }

    /**
     * Inner class QueryMap.
     */
    private class QueryMap extends java.util.HashMap implements SelfTuningCache.Storage
    {
        /**
         * Plain HashMap storage for SelfTuningCache.
         */
        private QueryMap()
        {
            super(4);
        }

        /**
         * Method getRange.
         * 
         * @param startKey
         *            Object
         * @param endKey
         *            Object
         * @return Collection
         */
        public Collection getRange(final Object startKey, final Object endKey)
        {
            // Range lookups are not supported; any call throws.
            throw new UnsupportedOperationException("QueryMap.getRange() undefined");
        }
    }
}
