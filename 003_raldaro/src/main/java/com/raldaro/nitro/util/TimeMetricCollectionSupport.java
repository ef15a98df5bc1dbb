package com.raldaro.nitro.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects, per key, how often a timed section ran and the total time (in milliseconds) spent
 * in it. A section starts with {@link #startCollectMetric(String)} and ends with
 * {@link #stopCollectMetric(String)} on the same thread.
 */
public class TimeMetricCollectionSupport
{
    private final ConcurrentMap<String, AtomicLong> mCountMetrics = new ConcurrentHashMap<String, AtomicLong>();
    private final ConcurrentMap<String, AtomicLong> mTimeMetrics = new ConcurrentHashMap<String, AtomicLong>();

    /** Start times of the sections running on each thread, by key. */
    private final ThreadLocal<Map<String, Long>> mStartTimes = new ThreadLocal<Map<String, Long>>() {
        @Override
        protected Map<String, Long> initialValue() {
            return new HashMap<String, Long>();
        }
    };

    /**
     * Marks the start of a timed section of the current thread.
     */
    public void startCollectMetric(String key)
    {
        mStartTimes.get().put(key, Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Marks the end of the timed section that the current thread started under this key: counts
     * it and adds its duration. Without a matching start nothing is recorded.
     */
    public void stopCollectMetric(String key)
    {
        Long start = mStartTimes.get().remove(key);
        if (start == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - start.longValue();
        counter(mCountMetrics, key).incrementAndGet();
        counter(mTimeMetrics, key).addAndGet(elapsed);
    }

    public Map<String, AtomicLong> getCountMetrics()
    {
        return mCountMetrics;
    }

    public Map<String, AtomicLong> getTimeMetrics()
    {
        return mTimeMetrics;
    }

    public long getCountMetric(String key)
    {
        AtomicLong value = mCountMetrics.get(key);
        return value == null ? 0 : value.get();
    }

    public long getTimeMetric(String key)
    {
        AtomicLong value = mTimeMetrics.get(key);
        return value == null ? 0 : value.get();
    }

    public Set<String> getMetricKeys()
    {
        return new TreeSet<String>(mCountMetrics.keySet());
    }

    private static AtomicLong counter(ConcurrentMap<String, AtomicLong> map, String key)
    {
        AtomicLong value = map.get(key);
        if (value == null) {
            AtomicLong created = new AtomicLong();
            value = map.putIfAbsent(key, created);
            if (value == null) {
                value = created;
            }
        }
        return value;
    }
}
