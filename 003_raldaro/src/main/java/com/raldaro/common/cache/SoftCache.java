/*
 * Maps keys to values held through soft references, so the garbage collector may drop a value when
 * memory runs low. Every public method is synchronized on the cache and first drains the reference
 * queue, deleting map entries whose references have been enqueued after collection. Each value is
 * wrapped in a reference that carries its key, which is how a queued reference finds its map
 * entry.
 */
package com.raldaro.common.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SoftCache
{
    private final ReferenceQueue mReferenceQueue;
    private final Map mCacheMap;

    public SoftCache() {
        mReferenceQueue = new ReferenceQueue();
        mCacheMap = new HashMap();
    }

    public synchronized Object get(Object key) {
        flushCache();
        // A missing key and a key whose value was collected but not yet flushed both yield null.
        return getReferent(mCacheMap.get(key));
    }

    public synchronized void put(Object key, Object value) {
        flushCache();
        mCacheMap.put(key, new CacheReference(key, value, mReferenceQueue));
    }

    public synchronized Object remove(Object key) {
        flushCache();
        return getReferent(mCacheMap.remove(key));
    }

    public synchronized void clear() {
        flushCache();
        mCacheMap.clear();
    }

    public synchronized Set getKeys() {
        flushCache();
        // Returns a copy, so later puts or flushes don't change the returned set.
        return Collections.unmodifiableSet(new HashSet(mCacheMap.keySet()));
    }

    public synchronized int size() {
        flushCache();
        return mCacheMap.size();
    }

    private Object getReferent(Object cacheReference) {
        if (cacheReference != null) {
            return((CacheReference) cacheReference).get();
        } else {
            return null;
        }
    }

    private void flushCache() {
        CacheReference queuedRef;
        while ((queuedRef = (CacheReference) mReferenceQueue.poll()) != null) {
            Object key = queuedRef.getKey();
            CacheReference cachedRef = (CacheReference) mCacheMap.get(key);
            // A key may have been put again since this reference was enqueued; the identity check
            // keeps a stale reference from evicting the newer entry.
            if (cachedRef == queuedRef) {
                mCacheMap.remove(key);
            }
        }
    }

    /**
     * The queue hands back only the reference, so the key is kept here for flushCache.
     */
    private static class CacheReference extends SoftReference {
        private final Object mKey;

        public CacheReference(Object key, Object value, ReferenceQueue refQueue) {
            super(value, refQueue);
            mKey = key;
        }

        public Object getKey() {
            return mKey;
        }
    }
}
