/*
 * Keeps recent observed values in memory, one ObservationData per ObservationKey, and answers
 * range, latest, last-N and aggregate queries from them. Incoming nodes are walked recursively,
 * and each observation is appended under its entry's write lock; readers take the read lock. Once
 * an entry holds more than mMaxTransientValues values newer than its last persisted time, values
 * are folded into aggregates one granularity window at a time. New entries are also queued, so
 * getSortedObservationDataList can merge them into a sorted list lazily. startService must run
 * first because it creates the map.
 */
package com.raldaro.nitro.service.cache;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.util.MetricHelper;
import com.raldaro.nitro.service.util.ObservationHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

public class CacheService extends AbstractNitrogenService implements CacheServiceMBean
{
	private static final LogCategory CAT = LogCategory.getInstance(CacheService.class);

	protected CanonicalFactory mCanonicalFactory;
	/**
	 * Created in startService and set to null in stopService. Entries are added with putIfAbsent,
	 * so threads that see the same key at the same time end up sharing one entry.
	 */
	protected ConcurrentMap<ObservationKey,ObservationData> mCache;
	/**
	 * Receives observations that arrive no later than the entry's last persisted time and also not
	 * later than its newest cached value. getLateArrivingObservations hands out this same live
	 * queue.
	 */
	protected Queue<Observation> mLateArrivingObservations = new ConcurrentLinkedQueue<Observation>();

	// Cached list of data and a concurrent list holding new entries and a flag for whether
	// a cached entry was removed or not.
	protected List<ObservationData> mSortedObservationDataList = new ArrayList<ObservationData>();
	/**
	 * Replaced with a fresh queue on each getSortedObservationDataList call. Entries added after
	 * the swap land in the new queue and are merged on the next call.
	 */
	protected AtomicReference<Collection<ObservationData>> mNewObservationDataList = new AtomicReference<Collection<ObservationData>>(new ConcurrentLinkedQueue<ObservationData>());

	/**
	 * Aggregation starts when an entry's transient count exceeds this value, so at 31 with the
	 * default of 30.
	 */
	protected int mMaxTransientValues = 30;
	/**
	 * A window is aggregated only when it holds more than this many values; afterwards it keeps
	 * this many minus one raw values plus one aggregate.
	 */
	protected int mMinTransientValues = 4;

	/**
	 * Used in place of a policy granularity of 0; the purge default below is used in place of
	 * Long.MAX_VALUE.
	 */
	protected long mDefaultGranularityRaw = 60*1000;
	protected long mDefaultGranularityPurge = 300*1000;

	/**
	 * Counts observations cached since the last prepareServiceabilityMetrics call, which moves the
	 * count into mNumObservationsCached. getNumObservationsCached therefore reports the last
	 * completed interval.
	 */
	private AtomicLong mNumMetricsCached = new AtomicLong(0);
	private long mNumObservationsCached;

	/**
	 * Set by removeData and cleared by getSortedObservationDataList. It forces the merge step to
	 * run even when no new entries arrived.
	 */
	private boolean mDataRemoved = false;

	public int getMinTransientValues()
	{
		return mMinTransientValues;
	}

	public void setMinTransientValues(int minRawValues)
	{
		this.mMinTransientValues = minRawValues;
	}

	public int getMaxTransientValues()
	{
		return mMaxTransientValues;
	}

	public void setMaxTransientValues(int maxRawValues)
	{
		this.mMaxTransientValues = maxRawValues;
	}

	public long getDefaultGranularityRaw()
	{
		return mDefaultGranularityRaw;
	}

	public void setDefaultGranularityRaw(long defaultGranularityRaw)
	{
		this.mDefaultGranularityRaw = defaultGranularityRaw;
	}

	public long getDefaultGranularityPurge()
	{
		return mDefaultGranularityPurge;
	}

	public void setDefaultGranularityPurge(long defaultGranularityPurge)
	{
		this.mDefaultGranularityPurge = defaultGranularityPurge;
	}

	@Override
	protected void startService() throws Exception
	{
		// TODO would be better to initialize the cache with a size heuristically adjusted
		// based on expected number of topology objects and their properties;
		// cache implementation can have configurable incremental growth based on active execution
		// TODO also, abstract CRUD methods to aggregate cache implementations if ever needed
		mCache = new ConcurrentHashMap<ObservationKey,ObservationData>(4);
		mNumMetricsCached.set(0);
	}

	@Override
	protected void stopService() throws Exception
	{
		mCache = null;
	}

	public void process(Node node)
	{
		long currentTime = System.currentTimeMillis();
		process(node, currentTime);
	}

	/**
	 * Walks the tree depth first: a node's own observations are cached before any child is
	 * visited. currentTime is only passed down; each observation takes its own clock reading in
	 * cacheObservation.
	 */
	private void process(Node node, long currentTime)
	{
		TopologyObject obj = node.getTopologyObject();

		for(Observation obs : node.getObservations()){
			cacheObservation(obj, obs);
		}

		for(Iterator iter = node.getChildren().iterator(); iter.hasNext();) {
			Node child = (Node)iter.next();
			process(child, currentTime);
		}
	}

	public void cacheObservation(TopologyObject obj, Observation obs)
	{
		try
		{
			cacheObservation(obj, obs, System.currentTimeMillis());
		}
		catch(ObservationDataDestroyedException odde)
		{
			//This could only happen if there were multiple simultaneous clean up and caching events.
			CAT.ignoreException("Observation data has been removed from the cache.  Retrying...", odde);
			// Retries once with a fresh clock reading. A second ObservationDataDestroyedException
			// is not caught and reaches the caller.
			cacheObservation(obj, obs, System.currentTimeMillis());
		}
	}

	private void cacheObservation(TopologyObject obj, Observation obs, long currentTime) {
		ObservationKey key = obs.getObservationKey();
		ObservationData data = getData(key);
		if(data == null){
			long objectId = 0;
			long propertyId = 0;

			// If the type lacks the property or the cast fails, the error is logged and both ids
			// stay 0. The observation is still cached.
			try {
				objectId = obj.getObjectID();
				propertyId = ((TopologyProperty)obj.getTopologyType().getProperty(key.getObservationName())).getPropertyID();
			}
			catch(Throwable e) {
				CAT.log("unknownObservation", new Object[]{key.getObservationName(), String.valueOf(e)});
			}

			data = new ObservationData(key, objectId, propertyId);
			// Only the thread whose entry wins the insert queues it for the sorted list. A losing
			// thread adopts the entry already in the map and appends to it.
			ObservationData oldData = mCache.putIfAbsent(key, data);
			if(oldData == null){
				mNewObservationDataList.get().add(data);
			}
			else{
				data = oldData;
			}
		}
		Lock lock = data.acquireWriteLock();
		try {
			data.getValues().add(obs.getValue());
			data.incrementNumTransientObservations();
			// Records the lag between now and the value's period end, cast to int. For example,
			// now 1000000 and period end 940000 store 60000.
			data.setTimeDelta((int)(currentTime - obs.getValue().getPeriodEnd()));
			// Only values newer than the last persisted time can trigger aggregation. Older values
			// take the late-arrival path and never aggregate here.
			if(obs.getValue().getPeriodEnd() > data.getLastPersisted()){
				if(data.getNumTransientObservations() > mMaxTransientValues){
					//aggregate if last persisted is available and stored value exceeds
					// the max allowed
					aggregateTransientObservations(data);
				}
			} else {
				//late arriving observation
				handleLateArrivingObservation(data, obs);
			}
		}
		finally {
			lock.unlock();
		}
		mNumMetricsCached.incrementAndGet();
	}

	/**
	 * For an empty entry, last persisted is reset to 0, which makes aggregateTransientObservations
	 * skip the entry until a new time is set.
	 */
	private void handleLateArrivingObservation(ObservationData data, Observation obs) {
		Collection<ObservedValue> values = data.getValues();
		if(values.isEmpty()){
			data.setLastPersisted(0);
			data.incrementNumTransientObservations();
		} else {
			ObservedValue latestValue  = null;
			//find latest cached value for this observation
			for(ObservedValue val : values){
				// Linear scan for the greatest period end; on ties the first value seen is kept.
				if(latestValue == null || val.getPeriodEnd() > latestValue.getPeriodEnd()){
					latestValue = val;
				}
			}
			assert latestValue != null;
			if(obs.getValue().getPeriodEnd() > latestValue.getPeriodEnd()){
				data.setLastPersisted(latestValue.getPeriodEnd());
			} else {
				// The observation is queued as well as kept in the entry's values; the caller has
				// already added its value.
				mLateArrivingObservations.add(obs);
			}
		}
	}

	private void aggregateTransientObservations(ObservationData data)
	{
		long startTime = data.getLastPersisted();

		// Windows are anchored at the last persisted time, so without that time or a policy
		// nothing is aggregated.
		if(startTime <= 0 || data.getCachePolicy() == null) return;

		long granularity = data.getCachePolicy().getPersistGranularity();

		if(granularity == Long.MAX_VALUE){
			granularity = mDefaultGranularityPurge;
		}else if(granularity == 0){
			granularity = mDefaultGranularityRaw;
			// Only the first cached value's type is checked before deciding to skip the entry.
			if(data.mValues.size() > 0 && !(data.mValues.get(0).getValue() instanceof MetricSummary)) {
				CAT.debug("Not aggregating non-numeric observations with RAW granularity.");
				return; // not aggregating with raw; what would be the point?
			}
		}
		// Each window is (start, start + granularity] on period end. Example: last persisted
		// 600000 and granularity 60000 give a first window of (600000, 660000]. A value ending at
		// 700000 sets haveLaterPeriod, and the next pass uses (660000, 720000].
		long endTime = startTime + granularity;

		boolean haveLaterPeriod;
		do {
			haveLaterPeriod = false; //also for subsequent loops
			List<ObservedValue> vals = new ArrayList<ObservedValue>();

			for(ObservedValue value : data.getValues()){
				if(value.getPeriodEnd() > startTime){
					if(value.getPeriodEnd() <= endTime){
						vals.add(value);
					}
					else{
						haveLaterPeriod = true;
					}
				}
			}

			if(vals.size() > mMinTransientValues){
				Collections.sort(vals, ObservationHelper.OBSVAL_COMPARATOR);
				// Example: with a minimum of 4 and 7 values in a window, the first 4 by
				// OBSVAL_COMPARATOR become one aggregate. That leaves 3 raw values plus the
				// aggregate, and the transient count drops by 3.
				List<ObservedValue> aggVals = vals.subList(0, vals.size() - mMinTransientValues + 1);
				ObservedValue agg = aggregateValues(new Timestamp(startTime), new Timestamp(endTime), aggVals);
				data.getValues().removeAll(aggVals);
				data.getValues().add(agg);
				data.setNumTransientObservations(data.getNumTransientObservations() - aggVals.size() + 1);
			}
			// The window advances even when it was too small to aggregate, so gaps are crossed one
			// granularity at a time.
			startTime = endTime;
			endTime = startTime + granularity;
		} while (haveLaterPeriod);
	}

	public Set<ObservationKey> retreiveObservations()
	{
		// Returns the map's live key view, which reflects later inserts and removals and can be
		// iterated while the map changes.
		return mCache.keySet();
	}

	public ObservationData getData(ObservationKey key)
	{
		return mCache.get(key);
	}

	/**
	 * Marks the sorted list dirty before removing. The key must be present in the map. The entry
	 * is destroyed under its write lock and removed only if the key still maps to that same entry.
	 */
	ObservationData removeData(ObservationKey key)
	{
		mDataRemoved = true;

		ObservationData data = mCache.get(key);

		Lock lock = data.acquireWriteLock();
		try {
			data.destroy();
			mCache.remove(key, data);
		}
		finally{
			lock.unlock();
		}

		return data;
	}

	public ObservedValue retrieveLatestValue(TopologyObject obj, String observation)
	{
		// END_OF_TIME as the cutoff makes every cached value eligible.
		return retrieveLatestValue(obj, observation, TopologyType.END_OF_TIME);
	}

	/**
	 * Picks the value with the greatest period end not after effectiveDate. Returns null when the
	 * key is absent or no value qualifies.
	 */
	private ObservedValue retrieveLatestValue(TopologyObject obj, String observation, Timestamp effectiveDate)
	{
		ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), observation);
		ObservedValue latestVal = null;

		ObservationData data = getData(key);
		if(data != null){
			Lock lock = data.acquireReadLock();
			try {
				for(ObservedValue val : data.getValues()){
					if(val.getPeriodEnd() <= effectiveDate.getTime()){
						if(latestVal == null || val.getPeriodEnd() > latestVal.getPeriodEnd()){
							latestVal = val;
						}
					}
				}
				if (Debug.DEBUG && Debug.DEBUG_LEVEL >= 2) {
					CAT.debug("Latest value for " + obj + ":" + observation + " -  " + latestVal);
				}
			}
			finally {
				lock.unlock();
			}
		}

		return latestVal;
	}

	/**
	 * Period expected until the next sample of the observation, taken from the spacing of the
	 * two latest cached values; -1 when fewer than two values are cached.
	 */
	public long getNextSamplePeriod(TopologyObject obj, TopologyProperty property)
	{
		if (obj == null || property == null) return -1L;

		ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), property.getName());
		long latest = Long.MIN_VALUE;
		long previous = Long.MIN_VALUE;
		ObservationData data = getData(key);
		if(data != null){
			Lock lock = data.acquireReadLock();
			try {
				for(ObservedValue val : data.getValues()){
					long end = val.getPeriodEnd();
					// Tracks the two largest distinct period ends in one pass. Ends 100, 300, 200
					// give latest 300 and previous 200, so the result is 100. Equal ends are
					// skipped, so duplicates of the latest never count as a second value.
					if(end > latest){
						previous = latest;
						latest = end;
					}
					else if(end < latest && end > previous){
						previous = end;
					}
				}
			}
			finally {
				lock.unlock();
			}
		}

		return previous == Long.MIN_VALUE ? -1L : latest - previous;
	}

	/**
	 * Filters on (startTime, endTime] by period end and sorts while the read lock is still held.
	 * The result is a new list, empty when the key is absent.
	 */
	public List<ObservedValue> retrieve(TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime)
	{
		ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), observation);
		List<ObservedValue> results = new ArrayList<ObservedValue>();
		ObservationData data = getData(key);
		if(data != null){
			Lock lock = data.acquireReadLock();
			try {
				for(ObservedValue value : data.getValues()){
					// Use observation period end time as filter
					if(value.getPeriodEnd() > startTime.getTime() && value.getPeriodEnd() <= endTime.getTime()){
						results.add(value);
					}
				}
				Collections.sort(results,ObservationHelper.OBSVAL_COMPARATOR);
			}
			finally {
				lock.unlock();
			}
		}

		return results;
	}

	public ObservedValue retrieveAggregate(TopologyObject obj, String observation, Timestamp startTime, Timestamp endTime)
	{
		List<ObservedValue> values = retrieve(obj, observation, startTime, endTime);
		// Returns null instead of calling aggregateValues, which reads the first element and needs
		// a non-empty list.
		if(values.size() == 0)
		{
			return null;
		}
		return aggregateValues(startTime, endTime, values);
	}

	/**
	 * The first value's type picks the helper for the whole list: MetricSummary values go to
	 * MetricHelper, anything else to ObservationHelper.
	 */
	private ObservedValue aggregateValues(Timestamp startTime, Timestamp endTime, List<ObservedValue> values) {
		if(!(values.get(0).getValue() instanceof MetricSummary)){
			return ObservationHelper.aggregate(startTime, endTime, values, mCanonicalFactory);
		}
		return MetricHelper.aggregate(startTime, endTime, values, mCanonicalFactory);
	}

	public List<ObservedValue> retrieveLastNValues(TopologyObject obj, String observation, int numValues, Timestamp effectiveDate)
	{
		// A request for one value takes the single-pass latest lookup and avoids copying and
		// sorting.
		if(numValues == 1){
			ObservedValue latestVal = retrieveLatestValue(obj, observation, effectiveDate);
			if (latestVal != null) {
				return Collections.singletonList(latestVal);
			}
			return Collections.emptyList();
		}

		ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), observation);
		List<ObservedValue> dataList = new ArrayList<ObservedValue>();
		ObservationData data = getData(key);
		if(data != null)
		{
			Lock lock = data.acquireReadLock();
			try {
				for(ObservedValue value : data.getValues()){
					// Use observation period end time as filter
					if(value.getPeriodEnd() <= effectiveDate.getTime()) {
						dataList.add(value);
					}
				}
			} finally { lock.unlock(); }
		}

		// Values are sorted with OBSVAL_REVERSE_COMPARATOR, then the first numValues are taken. A
		// count of 0 gives an empty list; a negative count fails when the result list is sized.
		Collections.sort(dataList, ObservationHelper.OBSVAL_REVERSE_COMPARATOR);
		List<ObservedValue> results = new ArrayList<ObservedValue>(numValues);
		Iterator<ObservedValue> iter = dataList.iterator();
		for(int numAdded = 0; iter.hasNext() && numAdded < numValues; numAdded++){
			results.add(iter.next());
		}
		return results;
	}

	public Timestamp retrieveEarliestTime(TopologyObject obj, String observation)
	{
		return null;
	}

	public Timestamp retrieveEarliestTime(TopologyObject obj)
	{
		return null;
	}

	//TODO OPTIMIZE this method all the way out to web tier query.
	public Queue<Observation> getLateArrivingObservations() {
		return mLateArrivingObservations;
	}

	/**
	 * Only ever moves the last insert time forward. An older value leaves it unchanged, and an
	 * unknown key is ignored.
	 */
	public void observationPersisted(TopologyObject obj, String observation, ObservedValue obsVal) {
		ObservationKey key = mCanonicalFactory.createObservationKey(obj.getUniqueId(), observation);
		ObservationData data = getData(key);
		if(data != null){
			Lock lock = data.acquireWriteLock();
			try {
				long persistTime = data.getLastInsertTime();
				if(obsVal.getPeriodEnd() > persistTime){
					data.setLastInsertTime(obsVal.getPeriodEnd());
				}
			}
			finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Returns the list of observation data in sorted order.
	 * Maintains a cached list and merges changes to the structure only when necessary.
	 *
	 * Obtains a lock on the data so it cannot be called simultaneously from multiple threads.
	 *
	 * @return the sorted list of observation data
	 */
	synchronized List<ObservationData> getSortedObservationDataList()
	{
		// The atomic swap means entries that other threads add from this point on go to the fresh
		// queue and wait for the next call.
		Collection<ObservationData> newCollection = mNewObservationDataList.getAndSet(new ConcurrentLinkedQueue<ObservationData>());
		// With nothing new and nothing removed, the same cached list object is returned to every
		// caller.
		if (!(newCollection.size() > 0 || mDataRemoved)) return mSortedObservationDataList;

		List<ObservationData> newList = new ArrayList<ObservationData>(newCollection);
		Collections.sort(newList);

		if(mSortedObservationDataList.size() == 0) {
			// This is the first time into this method, so the cached list is empty.
			// Just use the collected data list
			mSortedObservationDataList = newList;
		}
		else {
			// Merge the cached data with the collected list, keeping the sort order.
			List<ObservationData> combinedList = new ArrayList<ObservationData>(mSortedObservationDataList.size() + newList.size());

			// Two-pointer merge of two sorted lists. When compareTo reports equal, the old entry
			// goes first, so the existing order is kept. Example: old [A, C] and new [B] give [A,
			// B, C].
			for (int i=0, j=0; i < mSortedObservationDataList.size() || j < newList.size(); ) {

				ObservationData newData = j < newList.size() ? newList.get(j) : null;
				ObservationData oldData = null;
				// Null slots in the cached list are stepped over and never copied into the merged
				// list.
				while (i < mSortedObservationDataList.size() && oldData == null) {
					oldData = mSortedObservationDataList.get(i);
					if(oldData == null) i++;
				}
				
				if(newData != null && oldData != null) {
					// Take whichever sorts first
					if (oldData.compareTo(newData) <= 0) {
						// Pick the old data and try another
						newData = null;
					}
					else {
						// Pick the new data and try another
						oldData = null;
					}
				}
				
				if(newData != null) {
					combinedList.add(newData);
					j++;
				}
				else if(oldData != null) {
					combinedList.add(oldData);
					i++;
				}
			}
			mSortedObservationDataList = combinedList;
		}

		mDataRemoved = false;
		return mSortedObservationDataList;
	}

	public void prepareServiceabilityMetrics()
	{
		// Reads and zeroes the counter in one atomic step, so no increment falls between the read
		// and the reset.
		mNumObservationsCached = mNumMetricsCached.getAndSet(0);
	}

	public long getNumObservationsCached()
	{
		return mNumObservationsCached;
	}

	/** returns string with one observation per line for the given topology object and observation */
	public String dumpObservations(String topologyObjectId, String observationName)
	{
		ObservationKey key = mCanonicalFactory.createObservationKey(topologyObjectId, observationName);
		ObservationData data = getData(key);
		// An unknown key gives an empty string, not null.
		if (data == null) return "";
		Lock lock = data.acquireReadLock();
		try {
			StringBuilder buf = new StringBuilder();
			for (ObservedValue val : data.getValues()) {
				buf.append(val).append('\n');
			}
			return buf.toString();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Only the factory is kept; it must be set before any method that builds observation keys is
	 * called.
	 */
	public void setCanonicalFactory(final CanonicalFactoryService canonicalFactoryService) {
		mCanonicalFactory = canonicalFactoryService.getCanonicalFactory();
	}
}
