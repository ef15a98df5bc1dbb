/*
 * Lets one thread block until another signals that the object with a given version ID was saved,
 * with both sides meeting through a shared concurrent map keyed by that ID. Whichever of waitOn
 * and notifyAll reaches the map first leaves its Date there. The second caller finds that Date and
 * removes it, and if the second caller is the notifier, it wakes the waiter blocked on that Date.
 * A notify arriving before the wait thus lets the later wait return at once, and old entries are
 * swept occasionally from both calls.
 */
package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.Versionable;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

public class SynchronousSavingHelper {

	private static final LogCategory CAT=LogCategory.getInstance(SynchronousSavingHelper.class);
	
    private static final SynchronousSavingHelper sSingleton = new SynchronousSavingHelper();

    public static final int CLEANUP_INTEVAL = 120 * 1000;

    private final AtomicLong mLastCleanupTime = new AtomicLong(System
            .currentTimeMillis());

    public static final SynchronousSavingHelper getInstance() {
        return sSingleton;
    }

    private final ConcurrentMap<String, Date> mWaitingMap = new ConcurrentHashMap<String, Date>(
            4);

    public void waitOn(Versionable vo, long timeout) throws TimeoutException {
        Date timestamp = new Date();

        // The lock is held before the Date is published in the map, so a notifier that finds it
        // cannot call notifyAll until this thread is inside wait and has released the lock;
        // otherwise the signal could be lost.
        synchronized (timestamp) {
            if (replaceOrRemoveUpdateTimestamp(vo.getVersionID(), timestamp) != null)
                // The thread this object is waiting on has already finished,
                // continue
                return;

            try {
                timestamp.wait(timeout);
            } catch (InterruptedException e) {
            	CAT.ignoreException("ignore interrupt", e);
            }
        }

        // Our own entry still present after waking means no notifier removed it, so the wait ran
        // out and the entry is taken back, and a spurious wakeup is reported the same way.
        if (mWaitingMap.remove(vo.getVersionID(), timestamp))
            // timeout
            throw new TimeoutException();
        
    	cleanup();
    }

    public void notifyAll(Versionable vo) {
        if (vo == null)
            return;

        Date timestamp = replaceOrRemoveUpdateTimestamp(vo.getVersionID(),
                new Date());
        if (timestamp != null) {
            synchronized (timestamp) {
                timestamp.notifyAll();
            }
        }
    	cleanup();
    }

    /**
     * Returns null when the new Date was stored, or else the Date already present, which is then
     * removed so that this second caller consumes the entry.
     */
    private Date replaceOrRemoveUpdateTimestamp(String versionId,
            Date newTimestamp) {
        if (versionId == null)
            return null;

        Date timestamp;
        timestamp = mWaitingMap.putIfAbsent(versionId, newTimestamp);
        if (timestamp != null)
            mWaitingMap.remove(versionId);

        return timestamp;
    }

    private void cleanup() {
    	long lastCleanup = mLastCleanupTime.get();
    	long curTime = System.currentTimeMillis();
    	long cleanupThreshold = curTime - CLEANUP_INTEVAL;
    	// Sweeps only when more than two intervals have passed since the last sweep: with last 0
    	// and now 250000, the threshold is 130000 and 120000 < 130000 holds; compareAndSet lets
    	// just one racing thread sweep.
    	if( (lastCleanup + CLEANUP_INTEVAL < cleanupThreshold) &&
    		mLastCleanupTime.compareAndSet(lastCleanup, curTime) ) {
    		
    		Set<java.util.Map.Entry<String, Date>> entries = mWaitingMap.entrySet();
    		for(Iterator<java.util.Map.Entry<String,Date>> iter = entries.iterator(); iter.hasNext();) {
    			java.util.Map.Entry<String,Date> entry = iter.next();
    			// Entries older than the threshold are removed, whether a notify nobody waited on
    			// or a waiter's own Date.
    			if( entry.getValue().getTime() < cleanupThreshold )
    				iter.remove();
    		}
    	}
    }
}
