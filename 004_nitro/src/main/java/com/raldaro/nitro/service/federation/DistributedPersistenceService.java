/*
 * Answers observation queries for a topology object (latest value, aggregate, raw range, last N
 * values, earliest time) from the local persistence service or from registered remote servers. On
 * the remote path it merges the answers that come back. An accessor cache records where data for
 * an object and observation was found: locally, on specific remote servers, or nowhere. Each entry
 * is tagged with an epoch and a creation time, so later calls can skip the search. Remote calls
 * run on per-server deferred executors; a per-call MergeMethod collects results until a timeout,
 * and each server's FallbackCache supplies stored values and absorbs late ones. The scheduler
 * periodically calls execute to purge both caches; setPersistenceService and setScheduler must be
 * called before startService.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.data.DataAccessor;
import com.raldaro.nitro.service.data.ObservationInitializer;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.scheduler.Scheduler;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.util.DataAggregationHelper;
import com.raldaro.nitro.service.util.DeferredExecutor;
import com.raldaro.nitro.service.util.DeferredWorkItem;
import com.raldaro.nitro.service.util.FallbackDistributedOperation;
import com.raldaro.nitro.service.util.SimpleDistributedOperation;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class DistributedPersistenceService extends AbstractNitrogenService
                                           implements DistributedPersistenceServiceMBean,
                                                                  CoreSchemaConstants,
                                                                  Schedulable {

    private final static LogCategory CAT = LogCategory.getInstance(DistributedPersistenceService.class);

    private PersistenceServiceMBean mPersistenceService;
    private ObservationInitializer mObservationInitializer;
    private DistributedAccessThreadPoolService mThreadPoolFactory;
    private Scheduler mScheduler;
    /**
     * Each holder pairs a remote server with its executor and its own fallback cache. The
     * concurrent queue lets queries iterate the servers while servers are added or removed.
     */
    private final Collection<RemoteServerHolder> mRemoteServers = new ConcurrentLinkedQueue<RemoteServerHolder>();
    /**
     * Records where data lives, not the data itself. DataAccessParams compares only object id and
     * observation name, so requests for different time ranges of one observation share a single
     * entry.
     */
    private final Map<DataAccessParams, AccessorCacheEntry> mAccessorCache = new ConcurrentHashMap<DataAccessParams,AccessorCacheEntry>(4);
    /**
     * Incremented by clearAccessorCache. Entries carrying an older epoch are ignored by
     * performOperation and dropped by purgeAccessorCache.
     */
    private final AtomicLong mEpoch = new AtomicLong();
    /**
     * One shared instance per query kind, because FallbackCache partitions are keyed by the method
     * object itself. A fresh instance per call would start an empty partition each time.
     */
    private final MethodRetrieveLatest mMethodRetrieveLatest = new MethodRetrieveLatest();
    private final MethodRetrieveAggr mMethodRetrieveAggr = new MethodRetrieveAggr();
    private final MethodRetrieve mMethodRetrieve = new MethodRetrieve();
    private final MethodRetrieveLastN mMethodRetrieveLastN = new MethodRetrieveLastN();

    /**
     * Counts fetch and find timeouts separately; reportEvent also decides whether a warning may be
     * logged, spacing them by the minimum time set in setMinTimeBetweenTimeoutWarnMessages.
     */
    private final EventCounter mFetchTimeoutCounter = new EventCounter();
    private final EventCounter mFindTimeoutCounter = new EventCounter();

    private CanonicalFactory mCanonicalFactory;

    /**
     * Milliseconds. An entry is valid only while its creation time is strictly greater than now
     * minus this value, so with 0 a cached entry never counts as valid.
     */
    private long mAccessorCacheEntryTimeToLive = 0;
    private long mFallbackCacheEntryTimeToLive = 0;
    /**
     * Passed to the scheduler in startService as the interval between execute calls.
     */
    private long mFallbackCachePurgePeriod = 0;
    /**
     * Upper bound on the number of fallback entries kept per key; FallbackCachePartition.add trims
     * each deque to this length after every insert.
     */
    private int mFallbackCacheConcurrencyFactor;
    /**
     * Tolerance in milliseconds used when a new fallback entry replaces an older, slightly shifted
     * one for the same key.
     */
    private int mFallbackCacheMaxTimeShift;
    /**
     * When true, every remote fetch result is stored in the fallback cache, not only values that
     * arrive after the timeout.
     */
    private boolean mFallbackCacheAlwaysActive;
    /**
     * Wait limits in milliseconds: the first bounds fetching data from remote servers, the second
     * bounds locating which servers hold the data.
     */
    private long mFetchDataTimeout = 0;
    private long mFindDataTimeout = 0;

    /**
     * The canonical factory is read from the persistence service here, so the persistence service
     * must already be injected; the mergers built later take it from this field.
     */
    protected void startService() throws Exception {
        super.startService();
        mCanonicalFactory = mPersistenceService.getCanonicalFactory();
        mScheduler.schedule(this, mFallbackCachePurgePeriod);
    }

    /**
     * Unscheduling before the parent stops keeps execute from running purges against a service
     * that is shutting down.
     */
    protected void stopService() throws Exception {
        mScheduler.unschedule(this);
        super.stopService();
    }

    public ObservedValue retrieveLatestValue(TopologyObject obj, String observation) {
        // A new merger per call, since it accumulates the values of this one request; the method
        // object is shared.
        final LatestValueMerger merger = new LatestValueMerger(mCanonicalFactory);
        final MethodRetrieveLatest m = mMethodRetrieveLatest;
        return performOperation(m, m.buildParams(obj, observation), merger);
    }

    public ObservedValue retrieveAggregate(TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) {
        final AggregateValueMerger merger = new AggregateValueMerger(startTime, endTime, mCanonicalFactory);
        final MethodRetrieveAggr m = mMethodRetrieveAggr;
        return performOperation(m, m.buildParams(obj, observation, startTime, endTime),  merger);
    }

    public List<ObservedValue> retrieve(TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) {
        final RawValueMerger merger = new RawValueMerger(startTime, endTime, mCanonicalFactory);
        final MethodRetrieve m = mMethodRetrieve;
        final List<ObservedValue> res = performOperation(m, m.buildParams(obj, observation, startTime, endTime), merger);
        // A null result (no data, or all sources failed) becomes an empty list, so callers of this
        // method never get null.
        if (res == null) {
            return Collections.emptyList();
        } else {
            return res;
        }
    }

    public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues, Timestamp effectiveDate) {
        final LastNValuesMerger merger = new LastNValuesMerger(effectiveDate, numValues, mCanonicalFactory);
        final MethodRetrieveLastN m = mMethodRetrieveLastN;
        final List<ObservedValue> res = performOperation(m, m.buildParams(obj, observation, numValues, effectiveDate), merger);
        if (res == null) {
            return Collections.emptyList();
        } else {
            return res;
        }
    }

    /**
     * Per-observation variant: goes through the accessor cache, so it asks only the source
     * recorded for this object and observation.
     */
    public Timestamp retrieveEarliestTime(TopologyObject obj, String observation) {
        final MinTimestampMerger merger = new MinTimestampMerger();
        final MethodRetrieveEarliestTime m = MethodRetrieveEarliestTime.sInstance;
        return performOperation(m, m.buildParams(obj, observation), merger);
    }

    /**
     * Object-wide variant: bypasses the accessor cache and asks the local store and every remote
     * server on each call, keeping the smallest timestamp.
     */
    public Timestamp retrieveEarliestTime(TopologyObject obj) {
        final MinTimestampMerger merger = new MinTimestampMerger();
        final MethodRetrieveStartTime m = MethodRetrieveStartTime.sInstance;
        return performOperationAllSources(m, m.buildParams(obj), merger);
    }

    public void setPersistenceService(PersistenceServiceMBean persistenceService) {
        mPersistenceService = persistenceService;
    }

    public void setObservationInitializer(ObservationInitializer observationInitializer) {
        mObservationInitializer = observationInitializer;
    }

    public void setThreadPoolFactory(DistributedAccessThreadPoolService service) {
        mThreadPoolFactory = service;
    }

    public void setScheduler(Scheduler service) {
        mScheduler = service;
    }

    public long getAccessorCacheEntryTimeToLive() {
        return mAccessorCacheEntryTimeToLive;
    }

    public void setAccessorCacheEntryTimeToLive(long accessorCacheEntryTimeToLive) {
        mAccessorCacheEntryTimeToLive = accessorCacheEntryTimeToLive;
    }

    public long getFallbackCacheEntryTimeToLive() {
        return mFallbackCacheEntryTimeToLive;
    }

    public void setFallbackCacheEntryTimeToLive(long fallbackCacheEntryTimeToLive) {
        mFallbackCacheEntryTimeToLive = fallbackCacheEntryTimeToLive;
    }

    public void setFallbackCachePurgePeriod(long fallbackCachePurgePeriod) {
        mFallbackCachePurgePeriod = fallbackCachePurgePeriod;
    }

    public void setFallbackCacheConcurrencyFactor(int fallbackCacheConcurrencyFactor) {
        mFallbackCacheConcurrencyFactor = fallbackCacheConcurrencyFactor;
    }

    public void setFallbackCacheMaxTimeShift(int fallbackCacheMaxTimeShift) {
        mFallbackCacheMaxTimeShift = fallbackCacheMaxTimeShift;
    }

    public boolean isFallbackCacheAlwaysActive() {
        return mFallbackCacheAlwaysActive;
    }

    public void setFallbackCacheAlwaysActive(boolean fallbackCacheAlwaysActive) {
        mFallbackCacheAlwaysActive = fallbackCacheAlwaysActive;
    }

    public void setFetchDataTimeout(long fetchDataTimeout) {
        mFetchDataTimeout = fetchDataTimeout;
    }

    public void setFindDataTimeout(long findDataTimeout) {
        mFindDataTimeout = findDataTimeout;
    }

    public void setMinTimeBetweenTimeoutWarnMessages(long time) {
        mFetchTimeoutCounter.setMinTimeBetweenLogMessages(time);
        mFindTimeoutCounter.setMinTimeBetweenLogMessages(time);
    }

    /**
     * Clearing the accessor cache afterwards makes later lookups search again, so the new server
     * is considered for objects that were cached as local, remote-elsewhere or no-data.
     */
    public void addRemotePersistenceService(RemoteServer remoteServer) {
        final DeferredExecutor executor = mThreadPoolFactory.getDeferredExecutor(remoteServer, RemoteDataAccessor.class);
        final RemoteServerHolder holder = new RemoteServerHolder(remoteServer, executor);
        mRemoteServers.add(holder);
        clearAccessorCache();
    }

    /**
     * Returns a read-only snapshot copy, so later additions and removals do not show up in it.
     */
    Collection<RemoteServer> getRemotePersistenceServices() {
        final Collection<RemoteServer> res = new ArrayList<RemoteServer>(mRemoteServers.size());
        for (RemoteServerHolder holder: mRemoteServers) {
            res.add(holder.getRemoteServer());
        }
        return Collections.unmodifiableCollection(res);
    }

    /**
     * Servers are matched by identity and only the first match is removed. The caches are cleared
     * even when nothing matched.
     */
    public void removeRemotePersistenceService(RemoteServer remoteServer) {
        for (Iterator<RemoteServerHolder> it = mRemoteServers.iterator(); it.hasNext();) {
            final RemoteServerHolder holder = it.next();
            if (holder.getRemoteServer() == remoteServer) {
                it.remove();
                break;
            }
        }
        clearAccessorCache();
    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        os.println("fetch timeouts: " + mFetchTimeoutCounter);
        os.println("find timeouts: " + mFindTimeoutCounter);
        os.println("-- fallback cache info --");
        for (RemoteServerHolder holder : mRemoteServers) {
            os.println("server: " + holder.getRemoteServer().getJndiURL());
            os.println("fallback cache size: " + holder.getCache().size());
        }
        os.println("-- end --");
    }

    /**
     * An exception thrown while dumping is printed into the returned text after whatever was
     * already written, instead of propagating.
     */
    public String diagnosticDumpFallbackCache() {
        final StringWriter wr = new StringWriter();
        final PrintWriter pw = new PrintWriter(wr);
        try {
            for (RemoteServerHolder holder : mRemoteServers) {
                pw.println("---- server: " + holder.getRemoteServer().getJndiURL());
                holder.getCache().diagnosticDump(pw);
            }
            pw.println("---- end ----");
        }
        catch (Exception ex) {
            ex.printStackTrace(pw);
        }
        pw.close();
        return wr.toString();
    }

    /**
     * Resets the deltas that getNumFetchTimeouts and getNumFindTimeouts report.
     */
    public void prepareServiceabilityMetrics() {
        mFetchTimeoutCounter.resetDelta();
        mFindTimeoutCounter.resetDelta();
    }

    public long getNumFetchTimeouts() {
        return mFetchTimeoutCounter.getDelta();
    }

    public long getNumFindTimeouts() {
        return mFindTimeoutCounter.getDelta();
    }

    public int getAccessorCacheSize() {
        return mAccessorCache.size();
    }

    public int getTotalFallbackCacheSize() {
        int size = 0;
        for (RemoteServerHolder holder : mRemoteServers) {
            size += holder.getCache().size();
        }
        return size;
    }

    /**
     * Bumping the epoch also covers lookups already in flight: performOperation read the old epoch
     * before this ran, so any entry it stores afterwards carries that stale epoch and is ignored
     * or purged. The fallback caches of all servers are emptied too.
     */
    public void clearAccessorCache() {
        mAccessorCache.clear();
        mEpoch.incrementAndGet();
        for (RemoteServerHolder holder : mRemoteServers) {
            holder.getCache().clear();
        }
    }

    /**
     * Any failure, including a RemoteException, is logged and turned into null. A failing server
     * therefore contributes nothing to the merge instead of failing the whole request.
     */
    private static <T> T getRemoteData(RemoteServer srv, String remoteTopObjectId, DataAccessParams params, DataAccessMethod<T> method) {
        try {
            final RemoteDataAccessor accessor = srv.getRemoteDataRetriever();
            return method.getData(accessor, remoteTopObjectId, params);
        }
        catch (Exception ex) {
            CAT.errorUnexpected("getRemoteData failed: " + ex, ex);
            return null;
        }
    }

    /**
     * Submits one task per binding to that binding's server executor. Each task is registered as
     * the fallback handler of its work item, so it can supply a cached value or store a late one.
     * Then blocks in retrieveResult until all answers arrive or the timeout passes.
     */
    private <T> T retrieveRemoteData(Collection<SourceIdBinding> bindings, final DataAccessParams params, final DataAccessMethod<T> accessMethod, MergeMethod<T> mergeMethod, long timeout) {
        for (final SourceIdBinding bnd : bindings) {
            final DeferredExecutor executor = bnd.getExecutor();
            final GetRemoteDataTask<T> call = new GetRemoteDataTask<T>(bnd.getHolder(), params, accessMethod) {
                public T call() throws Exception {
                    // Asks the server under the id it knows the object by, which may differ from
                    // the local id.
                    return callCetRemoteData(bnd.getRemoteTopObjectId());
                }
            };
            final DeferredWorkItem<T> wi = mergeMethod.newWorkItem(call, null);
            executor.submit(call, wi);
        }
        return retrieveResult(mergeMethod, timeout);
    }

    /**
     * A timeout or interrupt is logged but does not abort: the merger still returns whatever was
     * merged by then. The timeout message is written only when the counter allows it. Any
     * throwable from the final merge is logged and turned into null.
     */
    private <T> T retrieveResult(MergeMethod<T> mergeMethod, long timeout) {
        try {
            final boolean done = mergeMethod.await(timeout);
            if (!done) {
                if (mFetchTimeoutCounter.reportEvent()) {
                    CAT.log("performOperationTimedOut", Long.toString(timeout));
                }
            }
        }
        catch (InterruptedException e) {
            CAT.log("performOperationInterrupted", e);
        }

        try {
            return mergeMethod.retrieveResult();
        }
        catch (Throwable th) {
            CAT.errorUnexpected("getRemoteData failed: " + th, th);
            return null;
        }
    }

    /**
     * The epoch is read before the cache lookup, so entries created further down carry the epoch
     * seen at the start of this call. Example with a time-to-live of 60000: an entry created at
     * 1000 is valid for a call at 50000 (threshold -10000), but expired at 62000 (threshold 2000,
     * and 1000 is not greater). Because the key ignores time range and count, a hit found for one
     * range also routes requests for other ranges.
     */
    private <T> T performOperation(DataAccessMethod<T> method, DataAccessParams params, MergeMethod<T> mergeMethod) {
        final long epoch = mEpoch.get();
        final AccessorCacheEntry entry = mAccessorCache.get(params);
        if (entry != null) {
            final long expiryThreshold = System.currentTimeMillis() - mAccessorCacheEntryTimeToLive;
            final boolean notExpired = entry.getCreationTimestamp() > expiryThreshold;
            if (entry.getEpoch() == epoch && notExpired) {
                final DataAccessor accessor = entry.getLocalDataAccessor();
                if (accessor != null) {
                    // A local hit is answered synchronously on the calling thread; the merger is
                    // not used.
                    return method.getData(accessor, params);
                } else {
                    final Collection<SourceIdBinding> bnd = entry.getRemoteServerBindings();
                    if (bnd != null) {
                        return retrieveRemoteData(bnd, params, method, mergeMethod, mFetchDataTimeout);
                    } else {
                        // A NoDataCacheEntry is the only entry with neither accessor nor bindings;
                        // it answers null without querying anything until it expires or the epoch
                        // changes.
                        return null;
                    }
                }
            } else {
                // Expired or other-epoch entries are dropped so findData can store a fresh one.
                mAccessorCache.remove(params);
            }
        }

        return findData(params, method, mergeMethod, epoch);
    }

    /**
     * Each remote task tries the object's source ids in order and returns the first non-null value
     * from that server. With no source ids, only the local value is merged. The local call runs on
     * the calling thread after the remote tasks are submitted, so the two overlap.
     */
    private <T> T performOperationAllSources(DataAccessMethod<T> accessMethod, DataAccessParams params, MergeMethod<T> mergeMethod) {
        final TopologyObject obj = params.getTopologyObject();
        final List<String> ids = obj.getList("sourceIds");

        if (ids != null && !ids.isEmpty()) {
            for (final RemoteServerHolder holder : mRemoteServers) {
                final DeferredExecutor executor = holder.getExecutor();
                final GetRemoteDataTask<T> call = new GetRemoteDataTask<T>(holder, params, accessMethod) {
                    public T call() throws Exception {
                        for (String id : ids) {
                            final T val = callCetRemoteData(id);
                            if (val != null) {
                                return val;
                            }
                        }
                        return null;
                    }
                };
                DeferredWorkItem<T> wi = mergeMethod.newWorkItem(call, null);
                executor.submit(call, wi);
            }
        }

        // The local value gets a work item with no fallback handler, since it is computed and
        // submitted synchronously here.
        final DeferredWorkItem<T> wi = mergeMethod.newWorkItem(null, null);
        T val = accessMethod.getData(mPersistenceService, params);
        wi.submit(val);

        return retrieveResult(mergeMethod, mFetchDataTimeout);
    }

    /**
     * Search order: local store first, then remote servers by the object's source ids. Each
     * success is recorded in the accessor cache so later calls go straight to that source. Nothing
     * is cached when the remote search times out or fails, because findRemoteData then returns
     * null.
     */
    private <T> T findData(DataAccessParams params, DataAccessMethod<T> method, MergeMethod<T> mergeMethod, long epoch) {
        T value = findLocalData(params, method, epoch);
        if (value != null) {
            return value;
        }

        final TopologyObject obj = params.getTopologyObject();
        final List<String> remoteTopObjectIds = obj.getList("sourceIds");
        if (remoteTopObjectIds != null) {
            final Collection<SourceIdBinding> bindings = findRemoteData(params, remoteTopObjectIds);
            if (bindings != null && bindings.size() > 0) {
                mAccessorCache.put(params, new RemoteAccessorCacheEntry(bindings, epoch));
                return retrieveRemoteData(bindings, params, method, mergeMethod, mFetchDataTimeout);
            }
        }

        // The no-data marker is stored only if the local store still has no latest value. This
        // re-check avoids caching "nowhere" for data that appeared locally during the remote
        // search.
        final AccessorCacheEntry entry = new NoDataCacheEntry(epoch);
        if (!DataAccessMethod.hasData(mPersistenceService, params)) {
            mAccessorCache.put(params, entry);
        }
        return null;
    }

    /**
     * The presence test asks for the latest value, not for the requested range. Local data whose
     * requested range is empty yields null here, is not cached as local, and the search moves on
     * to the remote servers.
     */
    private <T> T findLocalData(DataAccessParams params, DataAccessMethod<T> method, long epoch) {
        final DataAccessor accessor = mPersistenceService;
        if (!DataAccessMethod.hasData(accessor, params)) {
            return null;
        }
        final T value = method.getData(accessor, params);
        if (value != null) {
            final AccessorCacheEntry entry = new LocalAccessorCacheEntry(accessor, epoch);
            mAccessorCache.put(params, entry);
            return value;
        } else {
            return null;
        }
    }

    /**
     * Returns the first candidate id for which the server reports values for the observation; an
     * exception while asking counts as no data for that id.
     */
    private static String findRemoteId(RemoteServer srv, List<String> remoteTopObjectIds, DataAccessParams params) {
        for (String remoteTopObjectId : remoteTopObjectIds) {
            final RemoteDataAccessor accessor = srv.getRemoteDataRetriever();
            if (!DataAccessMethod.hasData(accessor, remoteTopObjectId, params)) {
                continue;
            }
            return remoteTopObjectId;
        }
        return null;
    }

    /**
     * One lookup task per server, each yielding at most one binding. If the wait times out, null
     * is returned even when some servers already answered, so nothing is cached and the next call
     * searches again.
     */
    private Collection<SourceIdBinding> findRemoteData(final DataAccessParams params, final List<String> remoteTopObjectIds) {
        final ObjectAccumulator<SourceIdBinding> merger = new ObjectAccumulator<SourceIdBinding>();
        for (final RemoteServerHolder holder  : mRemoteServers) {
            final DeferredWorkItem<SourceIdBinding> wi = merger.newWorkItem();
            final Callable<SourceIdBinding> call = new Callable<SourceIdBinding>() {
                public SourceIdBinding call() throws Exception {
                    final RemoteServer srv = holder.getRemoteServer();
                    String id = findRemoteId(srv, remoteTopObjectIds, params);
                    if (id == null) return null;
                    else return new SourceIdBinding(holder, id);
                }
            };
            holder.getExecutor().submit(call, wi);
        }

        try {
            final long timeout = mFindDataTimeout;
            final boolean done = merger.await(timeout);
            if (done) {
                return merger.retrieveResult();
            }
            else {
                if (mFindTimeoutCounter.reportEvent()) {
                    CAT.log("findDataTimedOut", Long.toString(timeout));
                }
            }
        }
        catch (InterruptedException e) {
            CAT.log("findDataInterrupted", e);
        }
        catch (Throwable th) {
            CAT.errorUnexpected("findRemoteData failed: " + th, th);
        }

        return null;
    }

    /**
     * Only values fetched from remote servers pass through here. They are initialized against the
     * local object and observation name, not the remote id they came from.
     */
    private void initializeValues(TopologyObject obj, String observationName, Collection<ObservedValue> values) {
        if (values == null) return;
        final ObservationInitializer initializer = mObservationInitializer;
        for (final ObservedValue value : values) {
            initializer.initialize(obj, observationName, value);
        }
    }

    private void initializeValue(TopologyObject obj, String observationName, ObservedValue value) {
        if (value == null) return;
        mObservationInitializer.initialize(obj, observationName, value);
    }

    /**
     * Keeps only values lying entirely inside [startTs, endTs]. Example for 100..200: a value
     * spanning 90..150 is dropped and one spanning 120..180 is kept. The result is unmodifiable.
     */
    private static List<ObservedValue> filterByTimeRange(List<ObservedValue> values, long startTs, long endTs) {
        if (values == null) return null;
        final List<ObservedValue> res = new ArrayList<ObservedValue>(values.size());
        for (ObservedValue value : values) {
            if (value.getPeriodStart() >= startTs && value.getPeriodEnd() <= endTs) {
                res.add(value);
            }
        }
        return Collections.<ObservedValue>unmodifiableList(res);
    }

    /**
     * An existing entry qualifies for replacement only if both its start and its end lie within
     * maxTimeShift at or before the new entry's start and end. Among those, the one with the
     * largest positive overlap is removed, and the new entry always goes to the front. Example
     * with shift 100 and new range 1000..2000: 950..1980 qualifies with overlap 980; 800..1900 is
     * skipped because 800 < 900. Thus a window that slid forward replaces its predecessor instead
     * of piling up.
     */
    private static <T> void insertByTimeRange(FallbackCacheEntry<T> value, long maxTimeShift, Deque<FallbackCacheEntry<T>> entries) {
        final long startTs = value.getParams().getStartTime().getTime();
        final long endTs = value.getParams().getEndTime().getTime();

        FallbackCacheEntry<T> bestFit = null;
        long bestFitIntersection = 0;
        for (FallbackCacheEntry<T> entry : entries) {
            DataAccessParams vp = entry.getParams();
            long entryStartTs = vp.getStartTime().getTime();
            long entryEndTs = vp.getEndTime().getTime();

            if (entryStartTs < startTs - maxTimeShift || entryStartTs > startTs) continue;
            if (entryEndTs < endTs - maxTimeShift || entryEndTs > endTs) continue;

            final long s = Math.max(startTs, entryStartTs);
            final long e = Math.min(endTs, entryEndTs);
            final long intersection = e - s;

            if (bestFitIntersection < intersection) {
                bestFit = entry;
                bestFitIntersection = intersection;
            }
        }

        if (bestFit != null) {
            entries.removeLastOccurrence(bestFit);
        }

        // add in the beginning of the list
        entries.addFirst(value);
    }

    /**
     * Replaces the existing entry with the same value count whose start lies 0 to maxTimeShift
     * before the new start, preferring the smallest distance; on equal distance the later entry in
     * the deque wins. Example with shift 300 and new start 5000: entries starting at 4800 (d=200)
     * and 4900 (d=100) both qualify, and 4900 is removed.
     */
    private static <T> void insertByTimeAndCount(FallbackCacheEntry<T> value, long maxTimeShift, Deque<FallbackCacheEntry<T>> entries) {
        final long startTs = value.getParams().getStartTime().getTime();
        final int num = value.getParams().getNumValues();

        FallbackCacheEntry<T> bestFit = null;
        long bestFitDistance = 0 + maxTimeShift;
        for (FallbackCacheEntry<T> entry : entries) {
            DataAccessParams vp = entry.getParams();
            if (num != vp.getNumValues()) continue;

            final long d = startTs - vp.getStartTime().getTime();
            if (d < 0 || bestFitDistance < d) continue;

            bestFit = entry;
            bestFitDistance = d;
        }

        if (bestFit != null) {
            entries.removeLastOccurrence(bestFit);
        }

        // add in the beginning of the list
        entries.addFirst(value);
    }

    /**
     * Picks the entry overlapping the request by the most milliseconds, and at least 1; no overlap
     * returns null. Example for request 1000..2000: 500..1500 overlaps 500 and 1200..2500 overlaps
     * 800, so the second wins. The <= lets a later equal match win, and since inserts go to the
     * front, that is the older entry.
     */
    private static <T> FallbackCacheEntry<T> filterByTimeRange(DataAccessParams params, Deque<FallbackCacheEntry<T>> values) {
        final long startTs = params.getStartTime().getTime();
        final long endTs = params.getEndTime().getTime();

        FallbackCacheEntry<T> bestFit = null;
        long bestFitIntersection = 1;
        for (FallbackCacheEntry<T> value : values) {
            final DataAccessParams vp = value.getParams();
            final long s = Math.max(startTs, vp.getStartTime().getTime());
            final long e = Math.min(endTs, vp.getEndTime().getTime());
            final long intersection = e - s;

            if (bestFitIntersection <= intersection) {
                bestFit = value;
                bestFitIntersection = intersection;
            }
        }
        return bestFit;
    }

    /**
     * Picks an entry with the same value count whose start is at or before the requested start,
     * taking the closest start with no upper bound on the distance. On equal distance the first,
     * newest entry is kept.
     */
    private static <T> FallbackCacheEntry<T> filterByTimeAndCount(DataAccessParams params, Deque<FallbackCacheEntry<T>> values) {
        final long startTs = params.getStartTime().getTime();
        final int num = params.getNumValues();

        FallbackCacheEntry<T> bestFit = null;
        long bestFitDistance = Long.MAX_VALUE;
        for (FallbackCacheEntry<T> value : values) {
            final DataAccessParams vp = value.getParams();
            if (num != vp.getNumValues()) continue;

            final long d = startTs - vp.getStartTime().getTime();
            if (d < 0 || (bestFit != null && bestFitDistance <= d)) continue;

            bestFit = value;
            bestFitDistance = d;
        }
        if (bestFit == null) return null;
        else return bestFit;
    }

    /**
     * Invoked by the scheduler; the scheduled time, not the wall clock, serves as "now" for both
     * purges.
     */
    public void execute(long scheduledTime) {
        purgeFallbackCache(scheduledTime);
        purgeAccessorCache(scheduledTime);
    }

    private void purgeFallbackCache(long scheduledTime) {
        try {
            // Entries created before scheduledTime minus the time-to-live are removed. Example:
            // time-to-live 600000 and scheduled time 10000000 give a cutoff of 9400000.
            final long cutOffTimestamp = scheduledTime - mFallbackCacheEntryTimeToLive;
            for (RemoteServerHolder holder : mRemoteServers) {
                holder.getCache().purge(cutOffTimestamp);
            }
        }
        catch (Exception e) {
            CAT.errorUnexpected("Unable to purge fallback cache: " + e, e);
        }
    }

    /**
     * Removes entries from an older epoch as well as expired ones, so entries left behind by
     * clearAccessorCache races do not linger. The concurrent map allows removal through its
     * iterator while queries run.
     */
    private void purgeAccessorCache(long scheduledTime) {
        try {
            final long cutOffTimestamp = scheduledTime - mAccessorCacheEntryTimeToLive;
            for (Iterator<Map.Entry<DataAccessParams, AccessorCacheEntry>> it = mAccessorCache.entrySet().iterator(); it.hasNext();) {
                final Map.Entry<DataAccessParams, AccessorCacheEntry> entry = it.next();
                final AccessorCacheEntry ce = entry.getValue();
                if (mEpoch.get() != ce.getEpoch() || ce.getCreationTimestamp() < cutOffTimestamp) {
                    it.remove();
                }
            }
        }
        catch (Exception e) {
            CAT.errorUnexpected("Unable to purge accessor cache: " + e, e);
        }
    }

    private static List<ObservedValue> mergeIntoTimeslices(List<List<ObservedValue>> values, CanonicalFactory factory) {
        return DataAggregationHelper.mergeIntoLargestTimeslices(values, factory);
    }

    /**
     * Adapts the distributed operation for one request. Null answers are skipped and failures are
     * only logged, never reported as the merged exception. The result is therefore built from
     * whatever non-null values arrived.
     */
    private abstract static class MergeMethod<T> extends FallbackDistributedOperation<T, T, Object> {
        protected void merge(T val) {
            if (val != null) {
                mergeImpl(val);
            }
        }

        protected void mergeException(Throwable throwable) {
            CAT.errorUnexpected("Unable to retrieve data: " + throwable, throwable);
        }

        protected T getMergedValue() {
            return getResult();
        }

        protected Throwable getMergedException() {
            return null;
        }

        abstract void mergeImpl(T val);
        abstract T getResult();
    }

    /**
     * Long.MAX_VALUE marks "nothing merged", which getResult turns into null. Example: merging
     * 300, 100 and 200 leaves 100.
     */
    private static class MinTimestampMerger extends MergeMethod<Timestamp> {
        private long mValue = Long.MAX_VALUE;

        void mergeImpl(Timestamp val) {
            mValue = Math.min(mValue, val.getTime());
        }

        Timestamp getResult() {
            if (mValue == Long.MAX_VALUE) return null;
            else return new Timestamp(mValue);
        }
    }

    /**
     * Collects every non-null answer. None gives null, and a single answer is returned unchanged
     * without calling doMerge. Only two or more answers are combined by the subclass.
     */
    private static abstract class ObservedValueMerger<T> extends MergeMethod<T> {
        protected final Timestamp mStartTime;
        protected final Timestamp mEndTime;
        protected final CanonicalFactory mCanonicalFactory;
        final private List<T> mValues = new ArrayList<T>();

        protected ObservedValueMerger(Timestamp startTime, Timestamp endTime, CanonicalFactory cf) {
            mStartTime = startTime;
            mEndTime = endTime;
            mCanonicalFactory = cf;
        }

        final void mergeImpl(T val) {
            mValues.add(val);
        }

        final T getResult() {
            if (mValues.size() == 0) {
                return null;
            } else if (mValues.size() == 1) {
                return mValues.get(0);
            } else {
                return doMerge(mValues);
            }
        }

        protected abstract T doMerge(List<T> values);
    }

    private static class AggregateValueMerger extends ObservedValueMerger<ObservedValue> {
        private AggregateValueMerger(Timestamp startTime, Timestamp endTime, CanonicalFactory cf) {
            super(startTime, endTime, cf);
        }

        /**
         * Combines the per-server aggregates over the request window through the shared
         * aggregation helper.
         */
        protected ObservedValue doMerge(List<ObservedValue> values) {
            return DataAggregationHelper.aggregate(mStartTime, mEndTime, values, mCanonicalFactory);
        }
    }

    private static class RawValueMerger extends ObservedValueMerger<List<ObservedValue>> {
        private RawValueMerger(Timestamp startTime, Timestamp endTime, CanonicalFactory cf) {
            super(startTime, endTime, cf);
        }

        /**
         * Each element is one server's list; all are merged into one series of time slices.
         */
        protected List<ObservedValue> doMerge(List<List<ObservedValue>> values) {
            return mergeIntoTimeslices(values, mCanonicalFactory);
        }
    }

    private static class LatestValueMerger extends ObservedValueMerger<ObservedValue> {
        private LatestValueMerger(CanonicalFactory cf) {
            super(null, null, cf);
        }

        /**
         * Treats all single values as one series, merges it, and returns the last slice of the
         * merged list.
         */
        protected ObservedValue doMerge(List<ObservedValue> values) {
            List<ObservedValue> merged = mergeIntoTimeslices(Collections.singletonList(values), mCanonicalFactory);
            return merged.get(merged.size() - 1);
        }
    }

    private static class LastNValuesMerger extends ObservedValueMerger<List<ObservedValue>> {
        private final int mValueCount;

        private LastNValuesMerger(Timestamp startTime, int valueCount, CanonicalFactory cf) {
            super(startTime, null, cf);
            mValueCount = valueCount;
        }

        /**
         * Keeps the last mValueCount slices. Example: 10 slices and a count of 3 give startIdx 7
         * and slices 7..9; with 2 slices, max(0, -1) is 0 and both are kept. The result is a view
         * over the merged list.
         */
        protected List<ObservedValue> doMerge(List<List<ObservedValue>> values) {
            List<ObservedValue> data = mergeIntoTimeslices(values, mCanonicalFactory);
            final int startIdx = Math.max(0, data.size() - mValueCount);
            return data.subList(startIdx, data.size());
        }
    }

    /**
     * Collects non-null results into a read-only collection, including submissions the base class
     * flags as late; failures are only logged.
     */
    private static class ObjectAccumulator<T> extends SimpleDistributedOperation<T,Collection<T>> {
        final private Collection<T> mData = new ArrayList<T>(1);

        @Override
        protected void merge(T val, boolean lateSubmission) {
            if (val != null) mData.add(val);
        }

        @Override
        protected void mergeException(Throwable throwable, boolean lateSubmission) {
            CAT.errorUnexpected("Unable to retrieve data: " + throwable, throwable);
        }

        @Override
        protected Collection<T> getMergedValue() {
            return Collections.unmodifiableCollection(mData);
        }
        @Override
        protected Throwable getMergedException() {
            return null;
        }
    }

    /**
     * Strategy for one query kind: one getData overload for remote servers (by remote id) and one
     * for a local accessor. The default fallback keeps only the newest entry and returns the head;
     * get calls it only with a non-empty deque, so peek is not null there.
     */
    private static abstract class DataAccessMethod<T> {
        abstract T getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException;
        abstract T getData(DataAccessor accessor, DataAccessParams params);

        T findFallback(Deque<FallbackCacheEntry<T>> entries, DataAccessParams params) {
            return entries.peek().getValue();
        }

        void insertFallback(Deque<FallbackCacheEntry<T>> entries, FallbackCacheEntry value) {
            entries.clear();
            entries.addFirst(value);
        }

        static boolean hasData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) {
            try {
                return accessor.hasValues(remoteTopObjId, params.getObservationName());
            } catch (Exception ex) {
                CAT.errorUnexpected("mayHaveData failed: " + ex, ex);
                return false;
            }
        }

        /**
         * Local presence means a non-null latest value for the observation, whatever kind of query
         * is being made.
         */
        static boolean hasData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieveLatestValue(params.getTopologyObject(), params.getObservationName()) != null;
        }
    }

    /**
     * Key for both caches. equals and hashCode use only the object's unique id and the observation
     * name; time range and count are ignored. Different windows therefore land on one
     * accessor-cache entry and one fallback deque, and the range filters pick within that deque.
     */
    private final static class DataAccessParams {
        final private TopologyObject mTopologyObject;
        final private String mTopologyObjectId;
        final private String mObservationName;
        final private Timestamp mStartTime;
        final private Timestamp mEndTime;
        final private int mNumValues;

        private DataAccessParams(TopologyObject obj, String observationName, Timestamp startTime, Timestamp endTime, int numValues) {
            assert observationName != null;
            mNumValues = numValues;
            mTopologyObject = obj;
            // The unique id is captured once at construction and used for equality from then on.
            mTopologyObjectId = obj.getUniqueId();
            mObservationName = observationName;
            mEndTime = endTime;
            mStartTime = startTime;
        }

        public TopologyObject getTopologyObject() {
            return mTopologyObject;
        }

        public String getObservationName() {
            return mObservationName;
        }

        public Timestamp getStartTime() {
            return mStartTime;
        }

        public Timestamp getEndTime() {
            return mEndTime;
        }

        public int getNumValues() {
            return mNumValues;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataAccessParams that = (DataAccessParams) o;

            if (!mObservationName.equals(that.mObservationName)) return false;
            if (!mTopologyObjectId.equals(that.mTopologyObjectId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = mTopologyObjectId.hashCode();
            result = 31 * result + mObservationName.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return mTopologyObject.toString() + ", " + mObservationName;
        }
    }

    private static abstract class AccessorCacheEntry {
        final private long mEpoch;
        /**
         * Set when the entry object is created; performOperation and purgeAccessorCache compare it
         * against the time-to-live.
         */
        final private long mTimestamp = System.currentTimeMillis();

        protected AccessorCacheEntry(long epoch) {
            mEpoch = epoch;
        }

        protected abstract Collection<SourceIdBinding> getRemoteServerBindings();
        protected abstract DataAccessor getLocalDataAccessor();

        public final long getCreationTimestamp() {
            return mTimestamp;
        }

        public final long getEpoch() {
            return mEpoch;
        }
    }

    final private static class RemoteAccessorCacheEntry extends AccessorCacheEntry {
        final private Collection<SourceIdBinding> mBindings;

        private RemoteAccessorCacheEntry(Collection<SourceIdBinding> bindings, long epoch) {
            super(epoch);
            mBindings = bindings;
        }
        protected Collection<SourceIdBinding> getRemoteServerBindings() {
            return mBindings;
        }

        public DataAccessor getLocalDataAccessor() {
            return null;
        }
    }

    final private static class LocalAccessorCacheEntry extends AccessorCacheEntry {
        final private DataAccessor mLocalDataAccessor;

        private LocalAccessorCacheEntry(DataAccessor localDataAccessor, long epoch) {
            super(epoch);
            mLocalDataAccessor = localDataAccessor;
        }

        protected Collection<SourceIdBinding> getRemoteServerBindings() {
            return null;
        }

        public DataAccessor getLocalDataAccessor() {
            return mLocalDataAccessor;
        }
    }

    /**
     * Marks "searched everywhere, found nothing" so performOperation can return null without
     * querying until the entry expires or the epoch changes.
     */
    final private static class NoDataCacheEntry extends AccessorCacheEntry {
        private NoDataCacheEntry(long epoch) {
            super(epoch);
        }

        protected Collection<SourceIdBinding> getRemoteServerBindings() {
            return null;
        }

        public DataAccessor getLocalDataAccessor() {
            return null;
        }
    }

    /**
     * One remote server together with the id under which that server knows the object.
     */
    final private static class SourceIdBinding {
        final private RemoteServerHolder mHolder;
        final private String mRemoteTopObjectId;

        private SourceIdBinding(RemoteServerHolder holder , String remoteTopObjectId) {
            mHolder = holder;
            mRemoteTopObjectId = remoteTopObjectId;
        }

        public RemoteServer getRemoteServer() {
            return mHolder.getRemoteServer();
        }

        public DeferredExecutor getExecutor() {
            return mHolder.getExecutor();
        }

        public String getRemoteTopObjectId() {
            return mRemoteTopObjectId;
        }

        public RemoteServerHolder getHolder() {
            return mHolder;
        }
    }

    final private class MethodRetrieve extends DataAccessMethod<List<ObservedValue>> {
        DataAccessParams buildParams(final TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) {
            // -1 marks that the value count is not used for this query kind.
            return new DataAccessParams(obj, observation, startTime, endTime, -1);
        }

        List<ObservedValue> getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException {
            List<ObservedValue> res = accessor.retrieve(remoteTopObjId, params.getObservationName(), params.getStartTime(), params.getEndTime());
            initializeValues(params.getTopologyObject(), params.getObservationName(), res);
            return res;
        }

        List<ObservedValue> getData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieve(params.getTopologyObject(), params.getObservationName(), params.getStartTime(), params.getEndTime());
        }

        /**
         * Chooses the best-overlapping stored range, then trims its values to the requested
         * window, so a fallback never returns values outside the request.
         */
        List<ObservedValue> findFallback(Deque<FallbackCacheEntry<List<ObservedValue>>> entries, DataAccessParams params) {
            FallbackCacheEntry<List<ObservedValue>> entry = filterByTimeRange(params, entries);
            if (entry == null) return null;
            return DistributedPersistenceService.filterByTimeRange(entry.getValue(), params.getStartTime().getTime(), params.getEndTime().getTime());
        }

        void insertFallback(Deque<FallbackCacheEntry<List<ObservedValue>>> fallbackCacheEntries, FallbackCacheEntry value) {
            insertByTimeRange(value, mFallbackCacheMaxTimeShift, fallbackCacheEntries);
        }
    }

    final private class MethodRetrieveLastN extends DataAccessMethod<List<ObservedValue>> {
        DataAccessParams buildParams(final TopologyObject obj, String observation, int numValues, Timestamp effectiveDate) {
            // The effective date is stored as the start time and the end stays null; the fallback
            // helpers for this kind read only the start time and the count.
            return new DataAccessParams(obj, observation, effectiveDate, null, numValues);
        }

        List<ObservedValue> getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException {
            List<ObservedValue> res = accessor.retrieveLastNValues(remoteTopObjId, params.getObservationName(), params.getNumValues(), params.getStartTime());
            initializeValues(params.getTopologyObject(), params.getObservationName(), res);
            return res;
        }

        List<ObservedValue> getData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieveLastNValues(params.getTopologyObject(), params.getObservationName(), params.getNumValues(), params.getStartTime());
        }

        /**
         * The matching list is returned as stored, without trimming to the new effective date.
         */
        List<ObservedValue> findFallback(Deque<FallbackCacheEntry<List<ObservedValue>>> entries, DataAccessParams params) {
            FallbackCacheEntry<List<ObservedValue>> entry = filterByTimeAndCount(params, entries);
            if (entry == null) return null;
            return entry.getValue();
        }

        void insertFallback(Deque<FallbackCacheEntry<List<ObservedValue>>> fallbackCacheEntries, FallbackCacheEntry value) {
            insertByTimeAndCount(value, mFallbackCacheMaxTimeShift, fallbackCacheEntries);
        }
    }

    /**
     * No fallback overrides, so each key keeps only its newest value and returns it as the
     * fallback.
     */
    final private class MethodRetrieveLatest extends DataAccessMethod<ObservedValue> {
        DataAccessParams buildParams(final TopologyObject obj, String observation) {
            return new DataAccessParams(obj, observation, null, null, -1);
        }

        ObservedValue getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException {
            ObservedValue res = accessor.retrieveLatestValue(remoteTopObjId, params.getObservationName());
            initializeValue(params.getTopologyObject(), params.getObservationName(), res);
            return res;
        }

        ObservedValue getData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieveLatestValue(params.getTopologyObject(), params.getObservationName());
        }
    }

    final private class MethodRetrieveAggr extends DataAccessMethod<ObservedValue> {
        DataAccessParams buildParams(final TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime) {
            return new DataAccessParams(obj, observation, startTime, endTime, -1);
        }

        ObservedValue getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException {
            ObservedValue res = accessor.retrieveAggregate(remoteTopObjId, params.getObservationName(), params.getStartTime(), params.getEndTime());
            initializeValue(params.getTopologyObject(), params.getObservationName(), res);
            return res;
        }

        ObservedValue getData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieveAggregate(params.getTopologyObject(), params.getObservationName(), params.getStartTime(), params.getEndTime());
        }

        /**
         * Returns the aggregate of the best-overlapping stored range, even if that range differs
         * from the request.
         */
        ObservedValue findFallback(Deque<FallbackCacheEntry<ObservedValue>> entries, DataAccessParams params) {
            FallbackCacheEntry<ObservedValue> entry = filterByTimeRange(params, entries);
            if (entry == null) return null;
            return entry.getValue();
        }

        void insertFallback(Deque<FallbackCacheEntry<ObservedValue>> fallbackCacheEntries, FallbackCacheEntry value) {
            insertByTimeRange(value, mFallbackCacheMaxTimeShift, fallbackCacheEntries);
        }
    }

    final private static class MethodRetrieveEarliestTime extends DataAccessMethod<Timestamp> {
        private MethodRetrieveEarliestTime() {}

        /**
         * A static singleton works here because the class uses no outer state: earliest times need
         * no value initialization.
         */
        final static private MethodRetrieveEarliestTime sInstance = new MethodRetrieveEarliestTime();

        DataAccessParams buildParams(final TopologyObject obj, String observation) {
            return new DataAccessParams(obj, observation, null, null, -1);
        }

        Timestamp getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException {
            return accessor.retrieveEarliestTime(remoteTopObjId, params.getObservationName());
        }

        Timestamp getData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieveEarliestTime(params.getTopologyObject(), params.getObservationName());
        }
    }

    final private static class MethodRetrieveStartTime extends DataAccessMethod<Timestamp> {
        private MethodRetrieveStartTime() {}

        final static private MethodRetrieveStartTime sInstance = new MethodRetrieveStartTime();

        DataAccessParams buildParams(final TopologyObject obj) {
            // A fixed observation name makes both caches key these requests by object alone.
            return new DataAccessParams(obj, "[object-wide-data]", null, null, -1);
        }

        Timestamp getData(RemoteDataAccessor accessor, String remoteTopObjId, DataAccessParams params) throws RemoteException {
            return accessor.retrieveEarliestTime(remoteTopObjId);
        }

        Timestamp getData(DataAccessor accessor, DataAccessParams params) {
            return accessor.retrieveEarliestTime(params.getTopologyObject());
        }
    }

    /**
     * Inner class so that each server has its own FallbackCache, created with the holder.
     */
    final private class RemoteServerHolder {
        final private RemoteServer mRemoteServer;
        final private DeferredExecutor mExecutor;
        final private FallbackCache mCache = new FallbackCache();

        private RemoteServerHolder(RemoteServer remoteServer, DeferredExecutor executor) {
            mRemoteServer = remoteServer;
            mExecutor = executor;
        }

        RemoteServer getRemoteServer() {
            return mRemoteServer;
        }

        DeferredExecutor getExecutor() {
            return mExecutor;
        }

        public FallbackCache getCache() {
            return mCache;
        }
    }

    /**
     * Subclasses define call; this base fetches through getRemoteData and acts as the fallback
     * handler. It reads a stored value for the same params when one is needed, and stores values
     * that arrive late.
     */
    private abstract class GetRemoteDataTask<T> implements Callable<T>, FallbackDistributedOperation.FallbackHandler<T,Object> {
        final private FallbackCache mCache;
        final private RemoteServer mRemoteServer;
        final private DataAccessParams mParams;
        final private DataAccessMethod<T> mAccessMethod;

        private GetRemoteDataTask(RemoteServerHolder holder, DataAccessParams params, DataAccessMethod<T> accessMethod) {
            mRemoteServer = holder.getRemoteServer();
            mCache = holder.getCache();
            mParams = params;
            mAccessMethod = accessMethod;
        }

        /**
         * When the fallback cache is always active, the fetched value is stored even if it is
         * null.
         */
        protected T callCetRemoteData(String remoteTopObjectId) throws Exception {
            final T value = getRemoteData(mRemoteServer, remoteTopObjectId, mParams, mAccessMethod);
            if (mFallbackCacheAlwaysActive) {
                mCache.addToFallbackCache(value, mParams, mAccessMethod);
            }
            return value;
        }

        public T getFallbackValue(Object handback) {
            return mCache.fetchFromFallbackCache(mParams, mAccessMethod);
        }

        public void processLateValue(T value, Object handback) {
            mCache.addToFallbackCache(value, mParams, mAccessMethod);
        }
    }

    /**
     * Partitions are keyed by the method object, compared by identity since DataAccessMethod does
     * not override equals, so each query kind keeps its own deques.
     */
    private class FallbackCache {
        final private Map<DataAccessMethod,FallbackCachePartition> mMap = new ConcurrentHashMap<DataAccessMethod,FallbackCachePartition>(4);

        /**
         * Failures while looking up a fallback are logged and turned into null.
         */
        private <T> T fetchFromFallbackCache(DataAccessParams params, DataAccessMethod<T> accessMethod) {
            try {
                return get(params, accessMethod);
            }
            catch (Exception ex) {
                CAT.errorUnexpected("Unable to retrieve fallback value from cache: " + ex, ex);
                return null;
            }
        }

        private <T> void addToFallbackCache(T value, DataAccessParams params, DataAccessMethod<T> method) {
            getPartion(method).add(value, params, method);
        }

        private <T> T get(DataAccessParams params, DataAccessMethod<T> accessMethod) {
            return getPartion(accessMethod).get(params, accessMethod);
        }

        /**
         * Creates the partition for a method on first use; the cast is unchecked because the map
         * holds raw types.
         */
        @SuppressWarnings({"unchecked"})
        private <T> FallbackCachePartition<T> getPartion(DataAccessMethod<T> method) {
            FallbackCachePartition partition = mMap.get(method);
            if (partition == null) {
                partition = new FallbackCachePartition<T>();
                mMap.put(method, partition);
            }
            return (FallbackCachePartition<T>)partition;
        }

        public void clear() {
            mMap.clear();
        }

        public int size() {
            int size = 0;
            for (FallbackCachePartition partition : mMap.values()) {
                size += partition.size();
            }
            return size;
        }

        private void diagnosticDump(PrintWriter pw) {
            pw.println("fallback cache size: " + size());
            for (Map.Entry<DataAccessMethod,FallbackCachePartition> entry : mMap.entrySet()) {
                DataAccessMethod m = entry.getKey();
                pw.println("== method: " + m.getClass().getSimpleName() + "@" + m.hashCode());
                entry.getValue().diagnosticDump(pw);
            }
            pw.println("== end ==");
        }


        /**
         * Forwards the cutoff to every partition.
         */
        public void purge(long cutOffimestamp) {
            for (FallbackCachePartition partition : mMap.values()) {
                partition.purge(cutOffimestamp);
            }
        }
    }

    /**
     * Per key, a deque ordered newest first and bounded by the concurrency factor. ArrayDeque is
     * not thread-safe, so every read and change locks on the deque itself.
     */
    private class FallbackCachePartition<T> {
        final private Map<DataAccessParams, Deque<FallbackCacheEntry<T>>> mMap = new ConcurrentHashMap<DataAccessParams, Deque<FallbackCacheEntry<T>>>(4);

        T get(DataAccessParams params, DataAccessMethod<T> accessMethod) {
            final Deque<FallbackCacheEntry<T>> values = mMap.get(params);
            // The emptiness check runs before locking, and an empty deque gives null without
            // consulting the method.
            if (values == null || values.size() == 0) return null;
            synchronized(values) {
                return accessMethod.findFallback(values, params);
            }
        }

        void add(T value, DataAccessParams params, DataAccessMethod<T> accessMethod) {
            Deque<FallbackCacheEntry<T>> list = mMap.get(params);
            final int concurrencyFactor = mFallbackCacheConcurrencyFactor;

            if (list == null) {
                // Sized for the bound plus the one insert that may exceed it before trimming.
                list = new ArrayDeque<FallbackCacheEntry<T>>(concurrencyFactor + 1);
                mMap.put(params, list);
            }

            synchronized (list) {
                // The method decides what to replace and puts the new entry at the front; then the
                // oldest entries are cut from the tail. Example with factor 3: a fourth entry
                // after insert is removed from the end.
                accessMethod.insertFallback(list, new FallbackCacheEntry<T>(params, value));
                while (list.size() > concurrencyFactor) {
                    list.removeLast();
                }
            }
        }

        int size() {
            int size = 0;
            for (Deque<FallbackCacheEntry<T>> deque : mMap.values()) {
                size += deque.size();
            }
            return size;
        }

        /**
         * Drops entries created before the cutoff, and drops a key once its deque is empty so the
         * map does not keep empty deques.
         */
        void purge(long cutOffimestamp) {
            for (Iterator<Map.Entry<DataAccessParams, Deque<FallbackCacheEntry<T>>>> it = mMap.entrySet().iterator(); it.hasNext();) {
                final Map.Entry<DataAccessParams, Deque<FallbackCacheEntry<T>>> entry = it.next();
                final Deque<FallbackCacheEntry<T>> list = entry.getValue();
                synchronized (list) {
                    for (final Iterator<FallbackCacheEntry<T>> it2 = list.iterator(); it2.hasNext();) {
                        final FallbackCacheEntry<T> e = it2.next();
                        if (e.getTimestamp() < cutOffimestamp) {
                            it2.remove();
                        }
                    }
                    if (list.isEmpty()) {
                        it.remove();
                    }
                }
            }
        }

        /**
         * Diagnostic listing; unlike get, add and purge, it reads each deque without locking it.
         */
        private void diagnosticDump(PrintWriter pw) {
            pw.println("partition size: " + size());
            int cnt = 0;
            for (Iterator<Map.Entry<DataAccessParams, Deque<FallbackCacheEntry<T>>>> it = mMap.entrySet().iterator(); it.hasNext();) {
                final Map.Entry<DataAccessParams, Deque<FallbackCacheEntry<T>>> entry = it.next();
                pw.println("   {" + (cnt++) + "} key: " + entry.getKey());
                final Deque<FallbackCacheEntry<T>> list = entry.getValue();
                pw.println("      value size: "+ list.size());
                int idx = 0;
                for (FallbackCacheEntry<T> e: list) {
                    pw.println("      [" + (idx++) + "] " + e);
                }
            }
        }
    }

    /**
     * One stored answer with the params that produced it; the timestamp is taken at creation and
     * used by purge, and the value may be null.
     */
    private static class FallbackCacheEntry<T> {
        final private long mTimestamp;
        final private DataAccessParams mParams;
        final private T mValue;

        private FallbackCacheEntry(DataAccessParams params, T value) {
            mParams = params;
            mTimestamp = System.currentTimeMillis();
            mValue = value;
        }

        public long getTimestamp() {
            return mTimestamp;
        }

        public DataAccessParams getParams() {
            return mParams;
        }

        public T getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return "" + mTimestamp + " (" + new Date(mTimestamp) + "): " + mParams.getNumValues() + ", " + mParams.getStartTime() + " - " + mParams.getEndTime() + ": " + mValue + ", (" + mParams + ")" ;
        }
    }
}
