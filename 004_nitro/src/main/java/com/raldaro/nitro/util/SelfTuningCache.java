package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SelfTuningCache is a generic LRU (Least-Recently-Used) collection
 * that is good for caching expensive graphs of objects.  Unlike traditional LRU collections, which drop the
 * object when the cache size reaches a previously set maximum, SelfTuningCache looks for system signals (like
 * thrashing) to choose how large or small the size of the cache should grow to balance between the requests for
 * cache objects (small cache needed) and available system resources (large cache desired).
 */

public class SelfTuningCache
{
  /**
   *
   * constant value for one hour time in milliseconds
   */
  public final static int sONE_HOUR = 1 * 60 * 60 * 1000;

  /**
   * Every key in the StorageKeys data structure must have
   * a place to reside under the actual Storage collection.
   */
  private Storage mStorage;

  /**
   * mMinCacheSizeLimit is the minimum cache size.  The cache size
   * should never shrink below this limit.
   */
  private int mMinCacheSizeLimit;

  /**
   * mMaxCacheSizeLimit is the maximum cache size.
   */
  private int mMaxCacheSizeLimit;

  /**
   * mCacheSizeLimit is the maximum size that the mStorageKeys collection
   * is allowed to grow before it removes elements under a LRU policy.  This "limit" changes
   * with the self tuning algorithm.
   */
  private int mCacheSizeLimit;

  /**
   * mCacheSizeDelta controls how much the next size increment on a cache miss.
   */
  private int mCacheSizeDelta;

  /**
   * mStaleThresholdInMillis indicates how much time in milliseconds must elapse since the last cache
   * request before the cache will try to remove some elements.
   */
  private int mStaleThresholdInMillis;

  /**
   * mThrashPeriodInMillis indicates how much time in milliseconds must elapse between a cache miss and a subsequent
   * hit on the same element in the cache.  If the time is less than the mThrashPeriodInMillis, the cache will
   * try to grow in size, up to it's maximum size (mMaxCacheSizeLimit)
   */
  private int mThrashPeriodInMillis;

  /**
   * mThisSelfTuningCache is used to lock the CacheChain and Storage
   */
  private SelfTuningCache mThisSelfTuningCache;

  /**
   * This cache keeps LRU infomration with limited memory overhead. Everytime a cache key
   * is accessed, an entry is added to mStorageKeys alonge with the timestamp of the test
   * request.  When the cache reaches the limit size, the last cached objcet is removed
   * from the mStorageKeys set and the associated object is removed from mStorage.
   */
  private CacheChain mStorageKeys;

  /**
   * This cache keeps a weak history of the last removed keys.  When the cache misses, and the
   * key is still in the mThrashingSet, then the cache understands the policy needs tuning
   * and the mCacheSizeLimit is increased.
   */
  private CacheChain mThrashingSet;

  /**
   * mThrashingSetSize is the number of entries the thrashing set is sized for.
   */
  private int mThrashingSetSize = 32;

  /**
   * mRandom is the random number generator used to decide whether an evicted LRU key
   * is added to the thrashing set.
   */
  private Random mRandom =
      new Random(System.nanoTime() + System.currentTimeMillis());

  /**
   * mSelfTuning controls the use of the self tuning cache algorithm.  If "false", the self tuning is
   * turned off and the cache continues to function as a plain LRU cache.
   */
  private boolean mSelfTuning = true;

  private Thread mStaleCheckThread;

  private static final LogCategory CAT = LogCategory.getInstance(SelfTuningCache.class);

  private static final int sThrashingSetSize = 32;

  private static final AtomicInteger sThreadNum = new AtomicInteger(1);

  public interface RangeCachable {
    public Object getKey();
  }
  /**
   * Storage represents a generic interface that the self tuning
   * cache uses to store cached objects.
   *
   */
  public interface Storage
  {
    /**
     * Calls the underlying data storage structure put method to
     * place the value in storage under the given key.
     * @param pKey Object used to store the cached value in hashtable
     * @param pValue Object to store under the Key in Storage
     * @return Object that was replaced, associated with the pKey
     */
    Object put (Object pKey, Object pValue);

    /**
     * Calls the underlying data storage structure get method to
     * retrieve a value from storage under the given key.
     * @param pKey Object used to retrieve the cached value in hashtable
     * @return Object associated with the pKey
     */
    Object get (Object pKey);

    /**
     * Calls the underlying data storage structure remove method to
     * remove the value from storage under the given key.
     * @param pKey Object used to remove the cached value in hashtable
     * @return Object removed from hashtable
     */
    Object remove (Object pKey);
    Collection getRange(Object pStartKey, Object pEndKey);
  }




  /**
   * Creates a self tuning cache.
   * @param pStorage The structure that will underline the cache storage.
   * @param pMinCacheSizeLimit The initial minimum cache size limit.  The cache algorithm
   * will never allow the cache to shrink below this amount
   * @param pMaxCacheSizeLimit The maximum cache size.  The cache will never grow above this
   * amount.
   * @param pInitialCacheSize The initial cache size limit.  If the cache is under constant hits,
   * the cache will tune this number up.
   * @param pCacheSizeDelta The delta increment for growing on cache misses.
   * @param pThrashPeriodInMillis The millisecond period used to determine cache size management
   * @param pStaleThresholdInMillis The millisecond period used to determine cache size management
   */
  public SelfTuningCache (
      Storage pStorage,
      int pMinCacheSizeLimit,
      int pMaxCacheSizeLimit,
      int pInitialCacheSize,
      int pCacheSizeDelta,
      int pThrashPeriodInMillis,
      int pStaleThresholdInMillis)
  {

    // The stale-check thread locks this reference, so its trimming runs under the same monitor as
    // the synchronized public methods.
    mThisSelfTuningCache = this;
    mStorage = pStorage;
    mMinCacheSizeLimit = pMinCacheSizeLimit;
    mMaxCacheSizeLimit = pMaxCacheSizeLimit;
    mCacheSizeLimit = pInitialCacheSize;
    mCacheSizeDelta = pCacheSizeDelta;
    mThrashPeriodInMillis = pThrashPeriodInMillis;
    mStaleThresholdInMillis = pStaleThresholdInMillis;

    // The key chain's hash map is presized from the initial limit; the chain itself still grows
    // past it freely.
    mStorageKeys = new CacheChain(pInitialCacheSize);

    mThrashingSet = new CacheChain(mThrashingSetSize);
    int threadNum = sThreadNum.getAndIncrement();
    // Each cache starts its own numbered daemon thread; the counter is static so names stay
    // distinct across instances.
    mStaleCheckThread = newStaleCheckThread(new WeakReference<SelfTuningCache>(this), threadNum);
    // Daemon so an idle cache thread never keeps the JVM alive.
    mStaleCheckThread.setDaemon(true);
    mStaleCheckThread.start();
  }

  private static Thread newStaleCheckThread(final WeakReference<SelfTuningCache> pCacheRef, int pThreadNum)
  {
    return new Thread("StaleCheckThread " + pThreadNum)
    {
      @Override
      public void run()
      {
        // The thread holds its own monitor only so it can call wait; nothing else notifies it, so
        // each wait runs to its full timeout.
        synchronized (this)
        {
          while (true)
          {
            SelfTuningCache cache = pCacheRef.get();
            if (cache == null)
            {
              return;
            }
            long waitMillis = (long) ((double) cache.mStaleThresholdInMillis * 1.25);
            cache = null;
            try
            {
              // Waits 1.25 times the stale threshold, e.g. 8000 ms for a 6400 ms threshold, so at
              // least one full threshold has passed between checks.
              this.wait(waitMillis);
            }
            catch (InterruptedException ie)
            {
              CAT.ignoreException(ie.getMessage(), ie);
              Thread.currentThread().interrupt();
              return;
            }

            // annealSize clears mSelfTuning, which ends this thread at its next wake-up; a cache
            // that stays self tuning keeps its thread until the cache is garbage collected.
            cache = pCacheRef.get();
            if (cache == null || !cache.mSelfTuning)
            { //self tuning has been turned off, so exit the thread
              return;
            }
            long curTime = System.currentTimeMillis();

            // Trimming must hold the cache lock because it changes mStorageKeys and mStorage,
            // which the public methods also change.
            synchronized (cache.mThisSelfTuningCache)
            {
              cache.refreshThrashingSet(curTime);
              cache.reduceCacheSize(curTime);
            }
          }
        }
      }
    };
  }

  /**
   * Calls the underlying data storage structure put method to
   * place the value in chain under the given key. Also manages
   * the self tuning cache key storage.
   * @param pKey Object used to store the cached value in hashtable
   * @param pValue Object to store under the Key in Storage
   */
  public synchronized Object put (Object pKey, Object pValue)
  {
    Object old;
    long curTime = System.currentTimeMillis();

    // A known key is only refreshed and replaced; size tuning runs only for new keys.
    if (mStorageKeys.contains(pKey))
    {
      mStorageKeys.markMRU(pKey, curTime);
      return mStorage.put(pKey, pValue);
    }
    else
    {
      if (mSelfTuning)
      {
        //see if this miss is part of the "thrashing" set.  If it is,
        //we need to grow the cache size
        refreshThrashingSet(curTime);

        // A new key that was evicted within the thrash period means the limit was too small, so
        // the limit grows by the delta, capped at the maximum.
        if (mThrashingSet.contains(pKey))
        {
          mCacheSizeLimit += mCacheSizeDelta;

          if (mCacheSizeLimit > mMaxCacheSizeLimit)
          {
            mCacheSizeLimit = mMaxCacheSizeLimit;
          }

          // Removed so one re-inserted key grows the cache only once.
          mThrashingSet.remove(pKey);
        }
      }

      // The key goes into the chain before the value into storage, so the trimming below sees it
      // as the newest entry and evicts older ones first.
      mStorageKeys.addFirst(pKey, curTime);
      old = mStorage.put(pKey, pValue);

      if (mSelfTuning)
      {
        reduceCacheSize(curTime);
      }
      else
      { //not self tuning, so make sure we don't get too big
        // With tuning off the limit is fixed, so eviction is plain LRU down to mCacheSizeLimit.
        while (mStorageKeys.size() > mCacheSizeLimit)
        {
          Object victim = mStorageKeys.removeLast();
          mStorage.remove(victim);
        }
      }
    }

    return (old);
  }

  /**
   * Returns a snapshot of the key set only, not values. This is useful
   * when you just need to iterate over keys only. The method avoids
   * make the snapshot of the values contained within the cache.
   *
   * @return The keys ordered in LRU order by last access.
   */
  public synchronized Set keySetSnapshot() {
    // Walks the key chain once and adds the keys directly to the set.
    LinkedHashSet keys = new LinkedHashSet(4);
    // The cache lock is held, so the chain cannot change during this walk.
    java.util.Iterator it = mStorageKeys.iterator();
    while(it.hasNext()) {
      keys.add(it.next());
    }

    return keys;
  }
  /**
   * Calls the underlying data storage structure get method to
   * return the value in storage under the given key. Also manages
   * the self tuning cache key storage.
   * @param pKey Object used to store the cached value in hashtable
   * @return Object associated with the pKey, null if not in the hashtable
   */
  public synchronized Object get (Object pKey)
  {
    long curTime = System.currentTimeMillis();

    // Keys not in the chain are ignored by markMRU; a get never adds a key, even when storage
    // holds a value for it.
    mStorageKeys.markMRU(pKey, curTime);

    if (mSelfTuning)
    {
      refreshThrashingSet(curTime);
      reduceCacheSize(curTime);
    }
    return (mStorage.get(pKey));
  }

  /**
   * Calls the underlying data storage structure getRange method to
   * return the collection of objects in storage between the given start and end key.  Also
   * marks all the requies as touched in the key manager.
   * @param pStartKey the start key of the range
   * @param pEndKey the end key of the range
   * @return the objects in the range, null if the storage returned none
   */
  public synchronized Collection getRange(Object pStartKey, Object pEndKey)
  {
    // Storage may return values whose keys are not tracked; only RangeCachable items are marked,
    // and only if their key is already in the chain.
    Collection result = mStorage.getRange(pStartKey, pEndKey);

    if (result == null) {
      return null;
    }

    long curTime = System.currentTimeMillis();

    java.util.Iterator iter = result.iterator();
    while (iter.hasNext()) {
      Object next = iter.next();

      if (next instanceof RangeCachable) {
        mStorageKeys.markMRU(((RangeCachable)next).getKey(), curTime);
      }
    }

    if (mSelfTuning)
    {
      refreshThrashingSet(curTime);
      reduceCacheSize(curTime);
    }

    return (result);
  }

  /**
   * Calls the underlying data storage structure to clear the
   * storage chain.
   */
  public synchronized void clear ()
  {
    // Every tracked key is removed from storage first; storage entries not tracked in the chain
    // are left in place.
    java.util.Iterator i = iterator();

    while (i.hasNext())
    {
      mStorage.remove(i.next());
    }

    mStorageKeys.clear();
    mThrashingSet.clear();
  }


  /**
   * Anneals the cache size to the specified size.  After annealing the cache size, self tuning
   * is no longer applicable.
   * @param pSize The annealed cache size.  The size must be greater than or equal to zero.
   */
  public synchronized void annealSize (int pSize)
  {
    int size = pSize;

    if (size < 0)
    {
      throw new IllegalArgumentException("size (" + size + ") < 0");
    }

    // Evicted entries here are not put in the thrashing set, which is cleared anyway since it will
    // no longer be used.
    while (mStorageKeys.size() > size)
    {
      Object victim = mStorageKeys.removeLast();
      mStorage.remove(victim);
    }

    mThrashingSet.clear();

    mCacheSizeLimit = size;

    // Turning tuning off also ends the stale-check thread at its next wake-up.
    mSelfTuning = false;
  }

  /**
   * Move the key to the MRU while not reading the object.
   */
  public synchronized void touch(Object key)
  {
    mStorageKeys.markMRU(key, System.currentTimeMillis());
  }

  /**
   * Evict the specified key.
   *
   * @param pKey The key to evict the cached value.
   * @return The cached java object, or null if not cached.
   */
  public synchronized Object evict(Object pKey)
  {
    // The chain returns the key itself, so a non-null result only means the key was tracked; the
    // value returned is the one from storage.
    Object old = mStorageKeys.remove(pKey);

    if (old != null) {
      // Remove from cache too.
      old = mStorage.remove(pKey);
    }

    return old;
  }

  /**
   * Returns the Iterator for iterating through SelfTuningCache.
   * @return Iterator The Iterator for the StorageKeys.
   */
  public java.util.Iterator iterator ()
  {
    // This iterator is not taken under the cache lock; any chain change made after it is created
    // makes its next call throw ConcurrentModificationException.
    return (mStorageKeys.iterator());
  }

  /**
   * Returns the size of the StoragKeys.
   * @return int The size of the StoragKeys.
   */
  public int size ()
  {
    return (mStorageKeys.size());
  }

  /**
   * Returns true if the the StoragKeys is empty.
   * @return boolean true The StoragKeys is empty.
   */
  public boolean isEmpty ()
  {
    return (mStorageKeys.isEmpty());
  }


  /**
   * Removes elements from the thrashing set if their
   * timestamp threshold is expired.
   * @param pCurTime the current time represented in milliseconds.
   */
  private void refreshThrashingSet (long pCurTime)
  {
    //remove expired time elements
    while ( !mThrashingSet.isEmpty())
    {
      // The thrashing set is newest-first, so the tail is the oldest; once the tail is still
      // within the thrash period, every other entry is too.
      CacheChain.Link cacheNotice = mThrashingSet.getLastLink();

      if ((pCurTime - cacheNotice.getTimestampInMillis()) < mThrashPeriodInMillis)
      {
        // Not expired.
        return;
      }
      else
      {
        // Expired.
        mThrashingSet.removeLast();
      }
    }
  }

  /**
   * Reduces the cache size if the cache is stale and we are
   * not already at the min cache size limit.
   * @param pCurTime the current time represented in milliseconds.
   */
  private void reduceCacheSize (long pCurTime)
  {
    //first, check to see if there are any stale cache elements
    while ( !mStorageKeys.isEmpty())
    {
      // The tail is the least recently used key; while it is older than the stale threshold and
      // the limit is above the minimum, each eviction also lowers the limit by one.
      CacheChain.Link cacheNotice = mStorageKeys.getLastLink();

      // Stops at the minimum limit even if older stale entries remain.
      if (((pCurTime - cacheNotice.getTimestampInMillis()) < mStaleThresholdInMillis)
          || (mCacheSizeLimit <= mMinCacheSizeLimit))
      {
        break;
      }

      mStorage.remove(mStorageKeys.removeLast());
      mCacheSizeLimit--;
    }

    //Remove LRU elements over the size threshold above and
    // randomly add them to the thrashing set
    while (mStorageKeys.size() > mCacheSizeLimit)
    {
      Object lru = mStorageKeys.removeLast();
      mStorage.remove(lru);

      //Randomly put the lru object in the thrashing set
      if ((mRandom.nextInt(mThrashingSetSize)) >= mThrashingSet.size())
      {
        mThrashingSet.addFirst(lru, pCurTime);
      }
    }
  }

  /**
   * The CacheChain class is an inner class designed to provide quick access
   * to each store key element in the SelfTuningCache. Major features of this
   * class include prev and next links, insertion order with timestamps, and a
   * hash table that maps each element to its link.
   *
   */
  private class CacheChain
  {
    /**
     * A node of the doubly linked chain; head is most recently used, tail least.
     */
    private class Link
    {
      public Link prev;
      public Link next;

      private Object mObj;
      private long mTimestampInMillis;

      public Link (Object obj, long timestampInMillis)
      {
        mObj = obj;
        mTimestampInMillis = timestampInMillis;
        next = null;
        prev = null;
      }

      public Object getObject ()
      {
        return (mObj);
      }


      public void setTimestampInMillis (long timestampInMillis)
      {
        mTimestampInMillis = timestampInMillis;
      }

      public long getTimestampInMillis ()
      {
        return (mTimestampInMillis);
      }
    }

    private class Iterator
      implements java.util.Iterator
    {
      private Link mCursor;
      /**
       * Snapshot of mState; every structural change or markMRU bumps mState, so a stale iterator
       * fails fast.
       */
      private long mIteratorState;

      public Iterator ()
      {
        synchronized (mThisCacheChain)
        {
          mCursor = mFirst;
          mIteratorState = mState;
        }
      }

      public boolean hasNext ()
      {
        synchronized (mThisCacheChain)
        {
          if (mIteratorState != mState)
          {
            throw new ConcurrentModificationException();
          }

          return (mCursor != null);
        }
      }

      public Object next ()
      {
        synchronized (mThisCacheChain)
        {
          if (mIteratorState != mState)
          {
            throw new ConcurrentModificationException();
          }

          if (mCursor == null)
          {
            throw new NoSuchElementException();
          }

          Object obj = mCursor.mObj;
          mCursor = mCursor.next;
          return (obj);
        }
      }

      public void remove ()
      {
        throw new UnsupportedOperationException(
            "SelfTuningCacheIterator.remove()" + " is not supported");
      }
    }

    public java.util.Iterator iterator ()
    {
      return (new Iterator());
    }

    private HashMap<Object, Link> mMapObject2Link;
    private Link mFirst;
    private Link mLast;
    private long mState;
    private CacheChain mThisCacheChain;

    public CacheChain (int size)
    {
      mThisCacheChain = this;
      // Capacity size / 0.75 keeps size entries below the default load factor, e.g. 32 gives 42.
      mMapObject2Link = new HashMap<Object, Link>((int) ((double) size / .75d));
      mFirst = null;
      mLast = null;
      mState = 0;
    }

    public CacheChain ()
    {
      this(28);
    }

    public boolean contains (Object o)
    {
      return (mMapObject2Link.containsKey(o));
    }

    public int size ()
    {
      return (mMapObject2Link.size());
    }

    public void clear ()
    {
      // Unlinks from the tail until empty, which also empties the map through removeLast.
      while (mFirst != null)
      {
        removeLast();
      }
    }

    public boolean isEmpty ()
    {
      return (mMapObject2Link.isEmpty());
    }

    public synchronized void addFirst (Object o, long timestampInMillis)
    {
      // Re-adding an existing key only moves it to the front with the new timestamp; keys are
      // never duplicated.
      if (mMapObject2Link.containsKey(o))
      {
        markMRU(o, timestampInMillis);
        return;
      }

      mState++;

      Link link = new Link(o, timestampInMillis);
      mMapObject2Link.put(o, link);
      link.next = mFirst;

      if (mFirst != null)
      {
        mFirst.prev = link;
      }

      mFirst = link;

      if (mLast == null)
      {
        mLast = mFirst;
      }
    }

    public Link getLastLink ()
    {
      return (mLast);
    }

    public synchronized Object removeLast ()
    {
      if (mLast == null)
      {
        return (null);
      }

      mState++;
      Object lastObj = mLast.getObject();
      mMapObject2Link.remove(lastObj);

      mLast = mLast.prev;

      if (mLast == null)
      {
        mFirst = null;
      }
      else
      {
        mLast.next = null;
      }

      return (lastObj);
    }

    public synchronized Object remove (Object o)
    {
      Link link = mMapObject2Link.remove(o);

      if (link == null)
      {
        return (null);
      }

      mState++;

      // The tail case updates mLast; otherwise the following link must point back past the removed
      // one. Head is handled the same way below.
      if (link == mLast)
      {
        mLast = link.prev;
      }
      else
      {
        (link.next).prev = link.prev;
      }

      if (link == mFirst)
      {
        mFirst = link.next;
      }
      else
      {
        (link.prev).next = link.next;
      }

      return (link.getObject());
    }

    public synchronized void markMRU (Object o, long timestampInMillis)
    {
      Link link = mMapObject2Link.get(o);

      if (link == null)
      {
        return;
      }

      // mState changes even when the link is already first, since its timestamp changed.
      mState++;
      link.setTimestampInMillis(timestampInMillis);

      if (link == mFirst)
      {
        return;
      }

      if (link == mLast)
      {
        mLast = link.prev;
      }
      else
      {
        (link.next).prev = link.prev;
      }

      (link.prev).next = link.next;
      link.prev = null;
      link.next = mFirst;
      mFirst.prev = link;
      mFirst = link;
    }
  }
}
