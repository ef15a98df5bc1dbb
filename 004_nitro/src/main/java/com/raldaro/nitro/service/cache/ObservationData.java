/*
 * Holds the cached observed values for one property of one topology object, plus the bookkeeping
 * used to decide when they are written out: last persisted time, next write time, cache policy, a
 * transient observation count, a time delta and last insert time. Callers take the instance lock
 * through acquireReadLock or acquireWriteLock, work on the live list from getValues, then unlock
 * the returned Lock. destroy swaps the list for a shared sentinel that reads as empty and rejects
 * additions. Equality, hashing and ordering use only the topology object id and property id, never
 * the ObservationKey.
 */
package com.raldaro.nitro.service.cache;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.canonical.ObservedValue;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** This class is the in memory cache representation of the observed values
 *  of one property of one topology object, keyed by an ObservationKey.
 **/
public class ObservationData implements Comparable<ObservationData> {
    /**
     * The live list handed out by getValues; destroy replaces the reference, so a caller that
     * fetched the old list earlier still holds it.
     */
    protected List<ObservedValue> mValues;
    /**
     * A single lock backs both acquire methods, so readers also exclude each other and writers.
     */
    protected Lock mLock;
    protected long mLastPersisted;
    /**
     * Cleared to 0 each time setLastPersisted is called.
     */
    protected long mNextWriteTime;
    protected CachePolicy mCachePolicy;
    protected int mNumTransientObservations;

    private final ObservationKey mKey;
    private int mTimeDelta;
    private long mLastInsertTime;
    private final long mTopologyObjId;
    private final long mPropertyId;

    /**
     * One sentinel shared by every destroyed instance: size is 0, contains is false and get throws
     * IndexOutOfBoundsException, while AbstractList.add(E) calls add(size(), e), which throws
     * ObservationDataDestroyedException; set and remove keep the AbstractList defaults, which
     * throw UnsupportedOperationException.
     */
    private static final List<ObservedValue> INVALID_DATA_LIST = new AbstractList<ObservedValue>() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean contains(Object obj) {
            return false;
        }

        @Override
        public ObservedValue get(int index) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }

        @Override
        public void add(int index, ObservedValue element) {
            throw new ObservationDataDestroyedException();
        }
    };

    public ObservationData(ObservationKey key, long topologyObjId, long propertyId) {
        mKey = key;
        mTopologyObjId = topologyObjId;
        mPropertyId = propertyId;
        // Starts with room for 8 values; the list grows past that as needed.
        mValues = new ArrayList<ObservedValue>(8);
        mLock = new ReentrantLock();
    }

    /**
     * Locks the same ReentrantLock as acquireWriteLock and returns it, so each call must be
     * matched by one unlock on the returned Lock, even when one thread nests calls.
     */
    public Lock acquireReadLock() {
        mLock.lock();
        return mLock;
    }

    public Lock acquireWriteLock() {
        mLock.lock();
        return mLock;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it change the cache directly.
     */
    public Collection<ObservedValue> getValues() {
        return mValues;
    }

    public long getLastPersisted() {
        return mLastPersisted;
    }

    public void setLastPersisted(long lastPersisted) {
        // A new persist time means any pending scheduled write is dropped by resetting it to 0.
        mLastPersisted = lastPersisted;
        mNextWriteTime = 0;
    }

    public long getNextWriteTime() {
        return mNextWriteTime;
    }

    public void setNextWriteTime(long nextWriteTime) {
        this.mNextWriteTime = nextWriteTime;
    }

    public CachePolicy getCachePolicy() {
        return mCachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.mCachePolicy = cachePolicy;
    }

    public int getNumTransientObservations() {
        return mNumTransientObservations;
    }

    public void setNumTransientObservations(int numTransientObservations) {
        this.mNumTransientObservations = numTransientObservations;
    }

    /**
     * Plain int update with no locking of its own.
     */
    public void incrementNumTransientObservations() {
        mNumTransientObservations++;
    }

    public void decrementNumTransientObservations() {
        mNumTransientObservations--;
    }

    public int getTimeDelta() {
        return mTimeDelta;
    }

    public void setTimeDelta(int timeDelta) {
        this.mTimeDelta = timeDelta;
    }

    public long getLastInsertTime() {
        return mLastInsertTime;
    }

    public boolean needPersistImmediately() {
        // A null policy gives false; a policy gives true only when both persist age and persist
        // granularity are 0.
        return mCachePolicy != null && mCachePolicy.getPersistAge() == 0 && mCachePolicy.getPersistGranularity() == 0;
    }

    public void setLastInsertTime(long lastInsertTime) {
        this.mLastInsertTime = lastInsertTime;
    }

    public long getPropertyId() {
        return mPropertyId;
    }

    public long getTopologyObjId() {
        return mTopologyObjId;
    }

    public ObservationKey getKey() {
        return mKey;
    }

    /** This method replaces the values with an empty list that throws an
     *  ObservationDataDestroyedException when values are added.
     * */
    void destroy() {
        mValues = INVALID_DATA_LIST;
    }

    public int compareTo(ObservationData o) {
        // A null argument sorts before this instance.
        if (o == null) return 1;
        // Orders by topology object id, then property id: (5,3) against (5,7) gives -1, and (6,1)
        // against (5,9) gives 1 without looking at property ids.
        if (o.mTopologyObjId == mTopologyObjId) {
            return mPropertyId > o.mPropertyId ? 1 : mPropertyId == o.mPropertyId ? 0 : -1;
        } else {
            return mTopologyObjId > o.mTopologyObjId ? 1 : -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObservationData that = (ObservationData) o;

        if (mPropertyId != that.mPropertyId) return false;
        if (mTopologyObjId != that.mTopologyObjId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into 32 bits by XOR of its high and low halves, then combines the
        // two with the usual multiplier 31.
        int result = (int) (mTopologyObjId ^ (mTopologyObjId >>> 32));
        result = 31 * result + (int) (mPropertyId ^ (mPropertyId >>> 32));
        return result;
    }
}
