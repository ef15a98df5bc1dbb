/*
 * Counts events and limits how often they are logged. reportEvent always increments the count, but
 * returns true only when the minimum interval has passed since the last accepted message and this
 * thread's compare-and-set of the timestamp succeeds, so at most one of several racing callers
 * wins. resetDelta publishes the count as the delta and restarts it at zero.
 */
package com.raldaro.nitro.service.federation;

import java.util.concurrent.atomic.AtomicLong;

public class EventCounter {

    private final AtomicLong mCount = new AtomicLong();
    private final AtomicLong mDelta = new AtomicLong();

    private final AtomicLong mLastLogMsgTimestamp = new AtomicLong();
    private long mMinTimeBetweenLogMessages;

    /**
     * @return true if one is supposed to log some message to alert the user
     */
    public final boolean reportEvent() {
        mCount.incrementAndGet();
        long lastTs = mLastLogMsgTimestamp.get();
        long curTs = System.currentTimeMillis();
        // Example: with an interval of 60000 ms, a last message at 1000 ms and an event at 30000
        // ms, the gap is 29000 < 60000, so the result is false. The timestamp starts at 0, so the
        // first event normally passes.
        if (curTs - lastTs < mMinTimeBetweenLogMessages) {
            return false;
        }
        return mLastLogMsgTimestamp.compareAndSet(lastTs, curTs);
    }
    
    public void setMinTimeBetweenLogMessages(long minTimeBetweenLogMessages) {
        mMinTimeBetweenLogMessages = minTimeBetweenLogMessages;
    }

    public final void resetDelta() {
        long count = mCount.getAndSet(0L);
        mDelta.set(count);
    }

    public final long getDelta() {
        return mDelta.get();
    }

    public final long getCount() {
        return mCount.get();
    }

    @Override
    public String toString() {
        return "EventCounter: " + mCount + ", delta: " + mDelta + ", last log msg ts: " + mLastLogMsgTimestamp + ", interval: " + mMinTimeBetweenLogMessages;
    }

}
