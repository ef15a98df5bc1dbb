package com.raldaro.nitro.service.persistence;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cache for recently accessed data, kept per observation key (i.e. object/metric time-series pair).
 * It holds the current values, the latest value, the last-n values and the all-time aggregate for each key.
 */
public class PersistenceCache {
    /**
     * Sixty thousand milliseconds; an end time newer than this counts as "now", so a query ending
     * at now minus 30 seconds is current while one ending 90 seconds ago is not.
     */
    private static final int MAX_CURRENT_TIME_DELTA = 1 * 60 * 1000; // 1 minute
    /**
     * A LAST_N entry tolerates this many requests for more values than it holds; the third such
     * request (misses reaching 3) triggers a reload.
     */
    private static final int MAX_MISSES = 2;

    private static final LogCategory CAT = LogCategory.getInstance(PersistenceCache.class);

    /**
     * Enumeration used to specify what kind of value/object is being cached.
     */
    enum CacheKey {
        CURRENT, LATEST, LAST_N, ALL_TIME_AGG
    }

    /** Factory used for creating keys. */
    private CanonicalFactory mFactory;

    /** Placeholder value used to represent null when attempting to add to cache. */
    protected ObservedValue mNullValue;

    /** Cache used to store the values. */
    private ConcurrentHashMap<ObservationKey, CacheNode> mCache;

    /**
     * Running counters bumped by any thread; they are swapped into the plain metric fields below
     * once per reporting interval.
     */
    protected AtomicLong mCacheHits;
    protected AtomicLong mCacheMisses;
    /**
     * Snapshot of the previous interval, written only by prepareServiceabilityMetrics, so readers
     * see a stable value while the atomics keep counting.
     */
    protected long mCacheHitsMetric;
    protected long mCacheMissesMetric;

    /**
     * Constructor.
     * @param factory Factory used to create cache keys.
     * @throws Exception Thrown if there was a problem instantiating the cache.
     */
    public PersistenceCache(CanonicalFactory factory) throws Exception {
        mFactory = factory;
        // The placeholder is compared by identity, never by equals, so it must stay the one
        // instance made here; storing it as LATEST marks "looked up, nothing found" apart from
        // "never looked up".
        mNullValue = factory.createObservedValue();
        mCacheHits = new AtomicLong(0L);
        mCacheMisses = new AtomicLong(0L);
        mCache = new ConcurrentHashMap<ObservationKey, CacheNode>(4);
    }

    /**
     * Retrieve the number of cache nodes in the cache.
     * @return Cache size.
     */
    public long getNumberCacheNodes() {
        return mCache.size();
    }

    /**
     * Retrieve the number of cache hits.
     * @return Number of hits occurring since the last call to {@link #prepareServiceabilityMetrics()}.
     */
    public long getNumberCacheHits() {
        return mCacheHitsMetric;
    }

    /**
     * Retrieve the number of cache misses.
     * @return Number of misses occurring since the last call to {@link #prepareServiceabilityMetrics()}.
     */
    public long getNumberCacheMisses() {
        return mCacheMissesMetric;
    }

    /**
     * Called once the serviability metrics have been logged to prepare for the next reporting interval.
     */
    public void prepareServiceabilityMetrics() {
        // getAndSet reads and zeroes in one step, so no hit or miss recorded between the read and
        // the reset is lost.
        mCacheHitsMetric = mCacheHits.getAndSet(0L);
        mCacheMissesMetric = mCacheMisses.getAndSet(0L);
    }

    /**
     * Cache data that was seen against this object.
     * @param obj Object to cache data for.
     * @param observation Observation data being cached for.
     * @param startTime Start of time-period.
     * @param endTime End of time-period.
     * @param values Cached values.
     */
    public void cacheValues(TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime,
                            List<ObservedValue> values) {
        //if data is to the current time period...cache it.
        if (isToCurrentTime(endTime.getTime())) {
            CachedValues cachedValues = new CachedValues(startTime, endTime, values);
            putValue(obj, observation, CacheKey.CURRENT, cachedValues);
        }
    }

    /**
     * Retrieve cached data if available.  Retrieval is based on an approximation using the start
     * time for the object key.  If a query is for a time period starting at or <b>after</b> the cached
     * start time (and is for the current period or after the current value), we presume that the cache
     * is accurate for the requested time-period and thus cache hit.  Otherwise the handler is queried.
     * @param handler Handler to use when querying database if appropriate.
     * @param obj Object to retrieve data for.
     * @param observation Observation to retrieve data for.
     * @param startTime Start of time-period.
     * @param endTime End of time-period.
     * @return Observed values, from the cache or the handler.
     */
    public List<ObservedValue> retrieveValues(ObservationHandler handler, TopologyObject obj, String observation,
                                              Timestamp startTime, Timestamp endTime) {
        List<ObservedValue> results = null;
        // A query counts as "latest" if it ends near now or at or after the newest value already
        // known, as no newer data is expected past that point.
        boolean isLatestQuery = isToCurrentTime(endTime.getTime()) || isAfterCurrentValue(obj, observation,
                endTime.getTime());

        if (isLatestQuery) {
            results = retrieveCurrentValues(obj, observation, startTime);
        }
        if (results != null) {
            mCacheHits.incrementAndGet();
        } else {
            mCacheMisses.incrementAndGet();

            // A miss always reaches the handler; the result is cached only for latest queries, so
            // older ranges never overwrite the CURRENT entry.
            results = handler.retrieve(obj, observation, startTime, endTime);
            if (isLatestQuery) {
                cacheValues(obj, observation, startTime, endTime, results);
            }
        }

        return results;
    }

    /**
     * Helper method that looks for queries at the end of time-series.
     * @param obj Object being queried for.
     * @param observation Observation being queried for.
     * @param startTime Start of time-period.
     * @return Values if found in cache (or null if cache miss).
     */
    private List<ObservedValue> retrieveCurrentValues(TopologyObject obj, String observation, Timestamp startTime) {
        // CURRENT is held by a soft reference, so the collector may clear it under memory pressure
        // and this then reads as a miss.
        CachedValues cachedValues = (CachedValues) getValue(obj, observation, CacheKey.CURRENT);
        if (cachedValues == null) return null;

        //if the queries starts after the cached start time...we can presume we're accurate for this timeframe...
        if (startTime.getTime() >= cachedValues.mStartTime) {
            List<ObservedValue> results = cachedValues.mValues;

            // If cached values begin at or before the query start time...filter out values not after startTime.
            if ((!results.isEmpty()) && (results.get(0).getPeriodEnd() <= startTime.getTime())) {
                List<ObservedValue> copy = new ArrayList<ObservedValue>(results.size());
                for (ObservedValue value : results) {
                    if (value.getPeriodEnd() > startTime.getTime()) {
                        copy.add(value);
                    }
                }
                results = copy;
            }

            return results;
        }

        return null;
    }

    /**
     * Determines if the specified timestamp is to the current time.
     * @param timestamp Timestamp to test.
     * @return True if timestamp is within the max-current times delta from now.
     */
    private boolean isToCurrentTime(long timestamp) {
        // A timestamp in the future gives a negative difference and so also counts as current.
        return (System.currentTimeMillis() - timestamp) < MAX_CURRENT_TIME_DELTA;
    }

    /**
     * Test to see if timestamp is at/after the latest known value for an object/metric.
     * @param obj Object to test.
     * @param observation Metric to test.
     * @param endTime Timestamp to use for testing.
     * @return True if timestamp is at or after the current value.
     */
    private boolean isAfterCurrentValue(TopologyObject obj, String observation, long endTime) {
        ObservedValue curVal = findLatestValue(obj, observation);
        // The null placeholder has no meaningful period end and must not be treated as a real
        // value.
        return (curVal != null) && (curVal != mNullValue) &&
                ((endTime >= curVal.getPeriodEnd()));
    }

    /**
     * Retrieve latest value for a metric.  One of three things can happen when retrieving cache entries for
     * latest values:<ol>
     * <li>a value is found in the cache...return it</li>
     * <li>the null placeholder is found in the cache...return null</li>
     * <li>nothing is found in the cache...query the handler and cache the result (or the null placeholder)</li>
     * </ol>
     * @param handler Handler to use for querying the database.
     * @param obj Object to find latest values for.
     * @param observation Observation to find latest values for.
     * @return Latest value if found.
     */
    public ObservedValue retrieveLatestValue(ObservationHandler handler, TopologyObject obj, String observation) {
        //attempt to retrieve from cache.
        ObservedValue curVal = findLatestValue(obj, observation);
        // Null means nothing cached at all; the placeholder is a cached "no value" and counts as a
        // hit, so the handler is not asked again.
        if (curVal == null) {
            //not found in cache...retrieve from data store & cache.
            curVal = handler.retrieveLatestValue(obj, observation);
            putValue(obj, observation, CacheKey.LATEST, curVal != null ? curVal : mNullValue);
            mCacheMisses.incrementAndGet();
        } else {
            mCacheHits.incrementAndGet();
        }
        // The placeholder never leaves this class; callers see plain null instead.
        return (curVal != mNullValue) ? curVal : null;
    }

    /**
     * Find the latest value that has been cached if available.
     * @param obj Object to find value for.
     * @param observation Observation to find value for.
     * @return Latest value if found, possibly the null placeholder (or null if not found).
     */
    public ObservedValue findLatestValue(TopologyObject obj, String observation) {
        ObservedValue latestVal;
        ObservationKey obsKey = mFactory.createObservationKey(obj.getUniqueId(), observation);
        CacheNode node = getCacheNode(obsKey, false);

        if (node == null) return null;
        //check if we have latest value cached
        latestVal = node.mLatestValue;
        // Lookup order matters: an explicit LATEST entry wins, then the first last-n value (newest
        // first), then the last current value (oldest first).
        if (latestVal != null) return latestVal;
        
        //check if we can find latest value in last-n-values
        LastNValues vals = node.mLastNValues;
        // Last-n lists keep the newest value at index 0, the reverse of the current-values order
        // below.
        if (vals != null && vals.mValues.size() > 0) return vals.mValues.get(0);

        //check if we can find it in current cached values.
        SoftReference<CachedValues> valsRef = node.mCurrentValues;
        CachedValues currentVals = (valsRef != null) ? valsRef.get() : null;
        if (currentVals != null && currentVals.mValues.size() > 0)
            return currentVals.mValues.get(currentVals.mValues.size() - 1);
        
        return null;
    }

    /**
     * Retrieve last N values for a metric.  The cache indicates if data has been retrieved before for a metric
     * and if so, the effective date (timestamp at which values were retrieved) as well as the number of values
     * and the actual values.  The following outcomes are possible:<ol>
     * <li>Cache miss with no cache entry.  An entry flagged with a miss is cached and the handler is queried.</li>
     * <li>Cache hit.  This might be for an exact request or a request for a later timestamp with fewer
     * number of values.</li>
     * <li>Cache miss with query.  This happens when more values are requested than are cached, or the request is
     * earlier in time than the cached entry.</li>
     * </ol>
     * @param handler Handler to use for performing lookup if cache is missed.
     * @param obj Object to retrieve values for.
     * @param observation Observation to retrieve values for.
     * @param numValues Number of values to retrieve.
     * @param effectiveDate Timestamp of the query.
     * @return Values, from the cache or the handler.
     */
    public List<ObservedValue> retrieveLastNValues(ObservationHandler handler, TopologyObject obj, String observation,
                                                   int numValues, Timestamp effectiveDate) {
        List<ObservedValue> results = null;
        long effectiveTimestamp = effectiveDate.getTime();
        ObservedValue curVal = findLatestValue(obj, observation);

        //check if time-period here is to last value (or current time)
        boolean isForLatest = isToCurrentTime(effectiveTimestamp) ||
                (curVal != null) && (curVal != mNullValue) &&
                ((effectiveTimestamp >= curVal.getPeriodEnd()));

        //check if there are any cached values for this metric.
        LastNValues lastNValues = (LastNValues) getValue(obj, observation, CacheKey.LAST_N);

        //if not for latest...look for data in cache.
        if (!isForLatest) {
            /*the cache is only used for non-latest queries if our timestamp is at or after the cached effective
            date and the number of cached values covers our request */
            if (lastNValues != null) {
                // The cached list reflects data as of its effective date; a later request with no
                // newer data can reuse it, an earlier one cannot.
                if (effectiveDate.getTime() >= lastNValues.mEffectiveDate) {
                    /*we retrieve the data from the cache if requested count matches cache...or if we're requesting
                    fewer than cache */
                    if (lastNValues.mNumValues == numValues) {
                        results = lastNValues.mValues;
                    } else if (lastNValues.mNumValues > numValues) {
                        results = extractLastNResults(lastNValues, numValues);
                    } else {
                        /*we're requesting more values than the cache has...so increment # of misses and if we've
                        missed more than MAX_MISSES times...replenish the cache */
                        lastNValues.mNumMisses++;
                        // Reloading stores an entry sized for the larger request, so future
                        // requests of this size hit; the counter starts again at 0 on the new
                        // entry.
                        if (lastNValues.mNumMisses > MAX_MISSES) {
                            long now = System.currentTimeMillis();
                            results = handler.retrieveLastNValues(obj, observation, numValues,
                                    new Timestamp(now));

                            //cache these new values
                            putValue(obj, observation, CacheKey.LAST_N,
                                    new LastNValues(results.isEmpty() ? 0 : results.get(0).getPeriodEnd(), numValues,
                                            results));

                            /*
                            The replenished values are for the current time.  If the latest of them is after the
                            requested effective date, they are not valid for this request and we'll need to
                            re-look up.
                            */
                            if ((!results.isEmpty()) && (results.get(0).getPeriodEnd() > effectiveDate.getTime())) {
                                // Values newer than the requested date would leak future data into
                                // this answer, so the handler is queried again with the real date.
                                results = null;
                            }
                        }
                    }
                }
            } else {
                //no cache exists...create it but flag with a missing value
                lastNValues = new LastNValues(effectiveDate.getTime(), 0, Collections.EMPTY_LIST);
                lastNValues.mNumMisses = 1;
                putValue(obj, observation, CacheKey.LAST_N, lastNValues);
            }

            if (results == null) {
                //not in cached...so look up values.
                mCacheMisses.incrementAndGet();
                results = handler.retrieveLastNValues(obj, observation, numValues, effectiveDate);
            } else {
                mCacheHits.incrementAndGet();
            }
        } else {
            /*because data has been updated since we last retrieved results...always want to check to see if number
            of values we've requested for object/metric is different than what been cached...
            */
            if (lastNValues != null) {
                if (lastNValues.mNumValues == numValues) {
                    results = lastNValues.mValues;
                } else if (lastNValues.mNumValues > numValues) {
                    // Returns without counting a hit or a miss; the other branches count one.
                    return extractLastNResults(lastNValues, numValues);
                }
            } else if (numValues == 1 && curVal != null && curVal != mNullValue) {
                /*if a request comes for a single value...don't go out to the database if we already
                know what it is (i.e. havent cached last-n values...but had it cached as the latest..)*/
                results = Collections.singletonList(curVal);

                //cache these new values
                putValue(obj, observation, CacheKey.LAST_N,
                        new LastNValues(effectiveDate.getTime(), numValues, results));               
            }

            if (results == null) {
                //look up results from database
                mCacheMisses.incrementAndGet();
                results = handler.retrieveLastNValues(obj, observation, numValues, effectiveDate);

                //cache these latest results.
                putValue(obj, observation, CacheKey.LAST_N,
                        new LastNValues(effectiveDate.getTime(), numValues, results));
            } else {
                mCacheHits.incrementAndGet();
            }
        }

        return results;
    }

    /**
     * Helper method used to extract specific number of values from last-n values retrieval.
     * @param lastNValues Cached values
     * @param numValues Number of values to extract.
     * @return List of values.
     */
    private List<ObservedValue> extractLastNResults(LastNValues lastNValues, int numValues) {
        List<ObservedValue> results;
        // Up to numValues entries are copied from the front (newest first); shorter cached lists
        // are returned whole and shared.
        if (lastNValues.mValues.size() > numValues) {
            results = new ArrayList<ObservedValue>(numValues);

            for (int i = 0; i < numValues; i++) {
                results.add(lastNValues.mValues.get(i));
            }
        } else {
            results = lastNValues.mValues;
        }
        return results;
    }

    /**
     * Only whole-history aggregates ending near now are served; any other range returns null,
     * which callers treat as a miss.
     */
    public ObservedValue retrieveAggregate(TopologyObject obj, String observation, Timestamp startTime,
                                           Timestamp endTime) {
        if (startTime.equals(TopologyType.BEGINNING_OF_TIME) && isToCurrentTime(endTime.getTime())) {
            return (ObservedValue) getValue(obj, observation, CacheKey.ALL_TIME_AGG);
        }
        return null;
    }

    public void cacheAggregate(TopologyObject obj, String observation, Timestamp startTime,
                               Timestamp endTime, ObservedValue value) {
        // Mirrors retrieveAggregate: other ranges are dropped so that the cache holds only the one
        // all-time value per key.
        if (startTime.equals(TopologyType.BEGINNING_OF_TIME) && isToCurrentTime(endTime.getTime())) {
            putValue(obj, observation, CacheKey.ALL_TIME_AGG, value);
        }
    }

    /**
     * Remove specific object/metric key from cache.
     * @param obj Object to remove
     * @param observation Observation to remove.
     */
    public void evict(TopologyObject obj, String observation) {
        removeData(obj, observation);
    }

    /**
     * Remove all entires that haven't been accessed since the specified time.
     * @param staleTime Time to use for staleness comparison.
     */
    public void evict(long staleTime) {
        // Iteration over ConcurrentHashMap is weakly consistent, so entries added or touched
        // meanwhile may or may not be seen.
        for (Map.Entry<ObservationKey,CacheNode> entry : mCache.entrySet()) {
            CacheNode node = entry.getValue();
            if (node != null && node.mLastAccessed < staleTime) {
                // The two-argument remove drops the node only if it is still mapped, so a node
                // replaced concurrently is left alone.
                mCache.remove(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Flush cache.
     */
    public void flush() {
        mCache.clear();
    }

    /**
     * Dump contents of persistence cache.
     * @return String buffer dump & formatted value.
     */
    public String dumpCacheContents() {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<ObservationKey,CacheNode> entry : mCache.entrySet()) {
            buf.append(entry.getKey()).append(":\n");
            // Iterating a ConcurrentHashMap never yields null values, so the node can be used
            // directly.
            entry.getValue().appendDetails(buf, "    ");
            buf.append("\n");
        }
        return buf.toString();
    }

    /*--------------------------------------------------------------------------------------------
     * Internal helper methods
     *------------------------------------------------------------------------------------------ */

    /**
     * Get a value from the cache.
     * @param obj Object to find value for.
     * @param observation Observation to find value for.
     * @param key Key of value we're looking for.
     * @return Cached value.
     */
    private Object getValue(TopologyObject obj, String observation, CacheKey key) {
        ObservationKey obsKey = mFactory.createObservationKey(obj.getUniqueId(), observation);

        CacheNode node = getCacheNode(obsKey, false);
        if (node != null) {
            switch(key) {
                case CURRENT:
                    SoftReference<CachedValues> curVals = node.mCurrentValues;
                    return (curVals != null ? curVals.get() : null);

                case LATEST:
                    return node.mLatestValue;

                case LAST_N:
                    return node.mLastNValues;

                case ALL_TIME_AGG:
                    return node.mAllTimeAggregate;
            }
        }
        return null;
    }

    /**
     * Place a value into the cache.  Specific values are cached in different spots
     * for each @{CacheKey}.
     * @param obj Object to place value for.
     * @param observation Observation to place value for.
     * @param key Key indicating type of value being cached.
     * @param value Value to cache.
     */
    private void putValue(TopologyObject obj, String observation, CacheKey key, Object value) {
        ObservationKey obsKey = mFactory.createObservationKey(obj.getUniqueId(), observation);

        CacheNode node = getCacheNode(obsKey, true);
        switch(key) {
            case CURRENT:
                node.mCurrentValues = new SoftReference<CachedValues>((CachedValues) value);
                break;

            case LATEST:
                node.mLatestValue = (ObservedValue) value;
                break;

            case LAST_N:
                node.mLastNValues = (LastNValues) value;
                break;

            case ALL_TIME_AGG:
                node.mAllTimeAggregate = (ObservedValue) value;
                break;
        }
    }

    /**
     * Helper method that removes the object/metric pair from cache.
     * @param obj Object to be removed.
     * @param observation Observation to be removed.
     */
    private void removeData(TopologyObject obj, String observation) {
        ObservationKey obsKey = mFactory.createObservationKey(obj.getUniqueId(), observation);
        mCache.remove(obsKey);
    }

    /**
     * Helper method that retrieves a cache node and bumps its last accessed time.
     * @param obsKey Key indicating which node to find.
     * @param addIfRequired Indicates that we wish to add the node if not found.
     * @return Cache node if found or added (or null).
     */
    private CacheNode getCacheNode(ObservationKey obsKey, boolean addIfRequired) {
        CacheNode node = mCache.get(obsKey);
        if (node != null) {
            // Reads also refresh the access time, so evict(long) removes only keys that are
            // neither read nor written.
            node.mLastAccessed = System.currentTimeMillis();
        }

        //if node is null
        if (node == null && addIfRequired) {
            node = new CacheNode();
            node.mLastAccessed = System.currentTimeMillis();
            // putIfAbsent settles a race between threads adding the same key; the loser adopts the
            // winner's node so values are never split over two nodes.
            CacheNode origNode = mCache.putIfAbsent(obsKey, node);

            //if we've actually got a previous value...assign it.
            if (origNode != null) {
                node = origNode;

                //bump last accessed time
                node.mLastAccessed = System.currentTimeMillis();
            }
        }

        //return node
        return node;
    }

    /*--------------------------------------------------------------------------------------------
     * Cache entry classes
     *------------------------------------------------------------------------------------------ */

    /**
     * Internal class used for storing cache values in the appropriate fields.
     */
    private static class CacheNode {
        /**
         * Fields are volatile because nodes are shared between threads without locking; each field
         * is read once into a local before use.
         */
        volatile long mLastAccessed;
        /**
         * Soft so that potentially large ranges of current values can be reclaimed when memory
         * runs short.
         */
        volatile SoftReference<CachedValues> mCurrentValues;
        volatile ObservedValue mLatestValue;
        volatile LastNValues mLastNValues;
        volatile ObservedValue mAllTimeAggregate;

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            appendDetails(buf, "    ");
            return buf.toString();
        }

        public void appendDetails(StringBuilder buf, String indent) {
            buf.append(indent).append("Last Accessed: ").append(new Timestamp(mLastAccessed)).append('\n');

            SoftReference<CachedValues> curVals = mCurrentValues;
            CachedValues vals = (curVals != null) ? curVals.get() : null;
            if (vals != null) buf.append(indent).append("Current values: ").append(vals).append('\n');

            ObservedValue val = mLatestValue;
            if (val != null) buf.append(indent).append("Latest value: ").append(val).append('\n');

            LastNValues lastN = mLastNValues;
            if (lastN != null) buf.append(indent).append("Last N values: ").append(lastN).append('\n');

            val = mAllTimeAggregate;
            if (val != null) buf.append(indent).append("All time aggregate: ").append(val).append('\n');
        }
    }

    /**
     * Class to hold values retrieved for a specific requested time range.  This range may or may not
     * have been accurate for the time range requested.
     */
    private static final class CachedValues {
        final long mStartTime;
        final long mEndTime;
        /**
         * The list is kept by reference, not copied, and may be handed back to callers.
         */
        final List<ObservedValue> mValues;

        public CachedValues(Timestamp startTime, Timestamp endTime, List<ObservedValue> values) {
            mStartTime = startTime.getTime();
            mEndTime = endTime.getTime();
            mValues = values;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(new Timestamp(mStartTime));
            buf.append(" - ").append(new Timestamp(mEndTime));
            buf.append("; ").append(mValues.size()).append(" values: ");
            buf.append(mValues);
            return buf.toString();
        }
    }

    /**
     * Class to hold values retrieved for a specific number of values. Also keeps track of # of times
     * a more specific request has been seen but was not cached
     */
    private static final class LastNValues {
        final long mEffectiveDate;
        final int mNumValues;
        final List<ObservedValue> mValues;
        /**
         * Not volatile and incremented without locking, so concurrent misses may be undercounted.
         */
        int mNumMisses = 0;

        public LastNValues(long effectiveDate, int numValues, List<ObservedValue> values) {
            mEffectiveDate = effectiveDate;
            mNumValues = numValues;
            mValues = values;
        }

        @Override
        public String toString() {
            return "Last " + mNumValues + " values: " + mValues + "; effectiveDate=" +
                    new Timestamp(mEffectiveDate) + "; num-misses=" + mNumMisses;
        }
    }
}
