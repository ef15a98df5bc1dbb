package com.raldaro.nitro.service.uiquery.query;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Class that stores the statistics relative to a single query.  This includes the invocation count and invocation
 * time.
 */
public class QueryStatistics {
    private final String mQueryId;
    private final String mQueryName;
    private final AtomicLong mInvocationCount = new AtomicLong(0);
    private final AtomicLong mInvocationTime = new AtomicLong(0);
    private long mLastClearTimestamp;

    public QueryStatistics(final String id, final String name) {
        mQueryId = id;
        mQueryName = name;
    }

    public String getQueryId() {
        return mQueryId;
    }

    public String getQueryName() {
        return mQueryName;
    }

    /**
     * Time is expected in nanoseconds. Count and time are updated separately, so a concurrent
     * reader may briefly see one without the other.
     */
    public void includeQueryTime(final long time) {
        mInvocationCount.incrementAndGet();
        mInvocationTime.addAndGet(time);
    }

    public long getInvocationCount() {
        return mInvocationCount.get();
    }

    public long getInvocationTime() {
        return mInvocationTime.get();
    }

    /**
     * Resets the stored invocation data.
     */
    public void reset() {
        // The clear timestamp moves only when at least one invocation was discarded, so idle
        // entries keep their old timestamp and become eligible for eviction.
        if (mInvocationCount.getAndSet(0) > 0) {
            mLastClearTimestamp = System.currentTimeMillis();
        }
        // Time accrued between the two resets is discarded along with the count.
        mInvocationTime.getAndSet(0);
    }

    /**
     * @return the timestamp of when the last non-zero data was cleared.  If there is no data cleared, then return 0.
     */
    public long getLastClearTimestamp() {
        return mLastClearTimestamp;
    }
}
