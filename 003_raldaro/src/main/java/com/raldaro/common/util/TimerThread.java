package com.raldaro.common.util;

import com.raldaro.common.log.LogCategory;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A java.util.Timer replacement that uses timestamp values as units of time.
 * Units of time are abstracted so that a subclass can supply them (by
 * overriding getTimestamp()) instead of having them supplied by the system
 * clock.
 * <p>Note that tasks can be scheduled for multiple intervals.  The execution
 * time selected is the first time in which at least one of those intervals is
 * hit.  The TimerThread keeps track of the last time it was executed, and if
 * several intervals are hit at the same time, the task is run exactly once.</p>
 */
public class TimerThread implements Runnable {
    private static final LogCategory CAT = LogCategory.getInstance(TimerThread.class);

    protected static final long TS_NEVER = Long.MAX_VALUE;

    /**
     * Half of Long.MAX_VALUE, probably so that adding it to a timestamp does not overflow.
     * TS_NEVER is the full maximum.
     */
    public static final long INFINITE_PERIOD = Long.MAX_VALUE >> 1;

    /*
     * Changes to mIntervals and mFirstTime are followed by notifyAll(), so
     * the waiting timer thread wakes up and calculates a new start time.
     *
     * mFirstTime is the scheduled start time for the timer.
     */
    private final String mName;
    private final Runnable mTask;
    private long[] mIntervals;

    private long mFirstTime; // Scheduled start time
    private boolean mCancelled = false;
    private final Thread mRunner;

    private long mLastTime = 0;
    private boolean mHasRun = false;

    /**
     * Instantiates a new TimerThread.  The thread continues to run until
     * cancel() is called.
     *
     * @param tg The thread group to run in.
     * @param task The task to run
     * @param name The name of the thread
     */
    public TimerThread (ThreadGroup tg, Runnable task, String name) {
        this (tg, task, name, Thread.NORM_PRIORITY);
    }

    /**
     * Instantiates a new TimerThread.  The thread continues to run until
     * cancel() is called.
     *
     * @param tg The thread group to run in.  Pass null to run in a default
     * thread group
     * @param task The task to run
     * @param name The name of the thread
     * @param priority The thread priority for the timer thread
     */
    public TimerThread (ThreadGroup tg, Runnable task, String name,  int priority) {
        if (task == null) throw new IllegalArgumentException ("null task parameter");
        mTask = task;
        mName = name;

        // Finally, create and start the thread!
        mRunner = new Thread (tg, this, name);
        // Because the thread is a daemon, it does not keep the JVM alive. It starts right away but
        // waits indefinitely until start is called.
        mRunner.setDaemon(true);
        mRunner.setPriority(priority);
        mRunner.start ();
    }

    /**
     * Convenience method for running a TimerThread in the default ThreadGroup.
     *
     * @param task The task to run
     * @param name The name of the thread
     */
    public TimerThread (Runnable task, String name) {
        this ((ThreadGroup) null, task, name, Thread.NORM_PRIORITY);
    }


    /**
     * Convenience method for running a TimerThread in the default ThreadGroup
     * with a given priority
     *
     * @param task The task to run
     * @param name The name of the thread
     * @param priority The run queue priority of the thread
     */
    public TimerThread (Runnable task, String name, int priority) {
        this ((ThreadGroup) null, task, name, priority);
    }


    /**
     * Start the TimerThread, running the task on a regular interval.
     *
     * @param intervalInMilliseconds The amount of time in between job runs
     * @param delayInMilliseconds The amount of time before the first job
     * should run.  Will be translated to an absolute time.
     * @throws IllegalStateException If the TimerThread has already been started
     */
    public synchronized void start (long intervalInMilliseconds, long delayInMilliseconds) {
        TreeSet intervals = new TreeSet();
        intervals.add(new Long(intervalInMilliseconds));
        start(intervals, delayInMilliseconds);
    }


    /**
     * Start the TimerThread, running the task the first time after one
     * of the input set of intervals is hit.
     *
     * @param intervals A sorted set of interval periods for the timer.
     * Intervals that are multiples of smaller ones are removed from the set.
     * @param delayInMilliseconds The delay, in milliseconds, between the
     * current timestamp and the first firing of the thread.
     * @throws IllegalStateException If the TimerThread has already been started
     */
    public synchronized void start (SortedSet intervals, long delayInMilliseconds) {
        if (mIntervals != null) {
            throw new IllegalStateException("Already running");
        }
        else if (intervals == null) {
            throw new IllegalArgumentException("Intervals must be non-null");
        }
        else if (delayInMilliseconds < 0) {
            throw new IllegalArgumentException("Delay must be >= 0");
        }
        mIntervals = reduceIntervals(intervals);
        // The delay is converted to an absolute time with getTimestamp, so a subclass clock sets
        // the phase of every later tick.
        mFirstTime = getTimestamp() + delayInMilliseconds;

        if (Debug.DEBUG) {
            StringBuffer sb = new StringBuffer();
            sb.append("Starting timer thread '").append(mName).append("'; ");
            sb.append("input intervals: [");
            Iterator i = intervals.iterator();
            while (i.hasNext()) {
                sb.append(i.next());
                if (i.hasNext()) sb.append(", ");
            }
            sb.append("], ");
            sb.append("reduced intervals: [");
            for (int ii = 0; ii < mIntervals.length; ii++) {
                if (ii > 0) sb.append(", ");
                sb.append(mIntervals[ii]);
            }
            sb.append("]");
            CAT.debug(sb.toString());
        }
        notifyAll();
    }


    /**
     * Shuts down the timer thread.  This method does not wait for the thread
     * to die.
     */
    public synchronized void cancel () {
        if (mCancelled) return; // Already cancelled
        mCancelled = true;
        notifyAll ();
    }


    /**
     * Waits for the timer thread to die.  A debug message is logged every ten
     * seconds, and if the thread does not die within a minute this method
     * gives up on the join.
     *
     * @throws InterruptedException If the calling thread is interrupted
     */
    public void join () throws InterruptedException {
        // Each join waits at most 10 s, and the loop gives up after 60 s even if the thread is
        // still alive.
        final long start = System.currentTimeMillis();
        while (mRunner.isAlive()) {
            mRunner.join(10000);
            long elapsed = System.currentTimeMillis() - start;
            if (!mRunner.isAlive()) {
                CAT.debug("Timer thread "+mName+" died after "+elapsed+"ms");
                return;
            }
            else {
                CAT.debug("Timer thread "+mName+" still alive after "+elapsed+"ms");
                if (elapsed >= 60000) {
                    CAT.debug("Abandoning join on timer thread "+mName);
                    return;
                }
            }
        }
    }


    /**
     * Determines whether the task has been started and not cancelled.
     *
     * @return true if the task is scheduled
     */
    public synchronized boolean isTaskScheduled() {
        return (mIntervals != null) && (!mCancelled);
    }


    /**
     * Gets the timestamp at which the first firing of this timer is targeted.
     *
     * @return The base timestamp of the firings of this timer.
     */
    synchronized long getFirstTime() {
        return mFirstTime;
    }


    /**
     * Gets the timestamp to be used as a reference in determining the target
     * firing times of this timer.  By default this is the system time in
     * milliseconds.
     */
    protected long getTimestamp() {
        return System.currentTimeMillis();
    }


    /**
     * Gets the intervals at which ticks of this timer are currently scheduled.
     *
     * @return The intervals of this timer
     */
    synchronized long[] getIntervals () {
        return mIntervals;
    }


    /**
     * Set the periods at which ticks of the timer should occur.  Does not
     * trigger a tick immediately, may slightly shift the phase of the other
     * current ticks.
     *
     * @param intervals The intervals which should be used to pace the calls
     * which are the result of this timer
     */
    public synchronized void setIntervals (SortedSet intervals) {
        mIntervals = reduceIntervals(intervals);
        if (Debug.DEBUG) {
            StringBuffer sb = new StringBuffer();
            sb.append("Updating timer thread; ");
            sb.append("intervals: [");
            Iterator i = intervals.iterator();
            while (i.hasNext()) {
                sb.append(i.next());
                if (i.hasNext()) sb.append(", ");
            }
            sb.append("], ");
            sb.append("mIntervals: [");
            for (int ii = 0; ii < mIntervals.length; ii++) {
                if (ii > 0) sb.append(", ");
                sb.append(mIntervals[ii]);
            }
            sb.append("]");
            CAT.debug(sb.toString());
        }

        notifyAll();
    }


    /**
     * Keeps the array sorted and reduced. If an existing interval divides the new one, nothing
     * changes. Existing multiples of the new interval are dropped. This must be called after
     * start, because mIntervals would be null otherwise. Unlike setIntervals it does not call
     * notifyAll, so a thread that is already waiting keeps its old wake-up time.
     */
    public synchronized void addInterval (long newInterval) {
        // This is a little scary, as it can cause existing intervals to be removed
        if (newInterval <= 0) {
            throw new IllegalArgumentException("Interval must be > 0");
        }
        long[] newIntervals = new long[mIntervals.length+1];
        boolean insertedNewInterval = false;
        int j=0;
        for (int i=0; i<mIntervals.length; i++) {
            long interval = mIntervals[i];
            if (newInterval % interval == 0) {
                // An existing interval already divides the new one.  Nothing to do.
                return;
            }
            if ((interval >= newInterval) && (!insertedNewInterval)) {
                newIntervals[j++] = newInterval;
                insertedNewInterval = true;
            }
            if (interval % newInterval != 0) {
                newIntervals[j++] = interval;
            }
        }
        // The new interval is larger than all existing ones
        if (!insertedNewInterval) {
            newIntervals[j++] = newInterval;
        }
        // Dropped multiples leave slack in the array, so it is trimmed to the j entries actually
        // filled.
        if (j < newIntervals.length) {
            mIntervals = new long[j];
            System.arraycopy(newIntervals, 0, mIntervals, 0, j);
        }
        else {
            mIntervals = newIntervals;
        }
    }


    /**
     * Removes every interval that is a multiple of a smaller one in the set, because its ticks
     * always coincide with the smaller one. For example {5, 10, 15, 7} becomes {5, 7}. The set
     * passed in is modified in place. A value of zero or less throws IllegalArgumentException. The
     * result is in ascending order.
     */
    static long[] reduceIntervals (final SortedSet intervals) {
        Iterator it = intervals.iterator();
        while (it.hasNext()) {
            Long intervalObj = (Long) it.next();
            if (intervalObj <= 0) {
                throw new IllegalArgumentException("Intervals must be > 0");
            }
            boolean modified = false;
            SortedSet subset = intervals.tailSet(intervalObj);
            Iterator subsetIt = subset.iterator();
            // Pointer is at the first element, so put it after that
            subsetIt.next();
            while (subsetIt.hasNext()) {
                Long nextIntervalObj = (Long) subsetIt.next();
                long nextInterval = nextIntervalObj.longValue();
                long interval = intervalObj.longValue();
                if (nextInterval % interval == 0) {
                    subsetIt.remove();
                    modified = true;
                }
            }
            if (modified) {
                // Removing elements through the tail-set iterator invalidates the outer iterator.
                // Restarting from the tail set and skipping the current element resumes right
                // after it.
                it = subset.iterator();
                // On modification, the outer iterator is invalid.
                // Re-initialize it past the current element, which is known to be there.
                it.next();
            }
        }

        final long[] reducedIntervals = new long[intervals.size()];
        int index = 0;
        Iterator valueIt = intervals.iterator();
        while (valueIt.hasNext()) {
            reducedIntervals[index++] = ((Long) valueIt.next()).longValue();
        }
        return reducedIntervals;
    }


    /**
     * Returns the earliest time after curTime, strictly later, that lands on a whole multiple of
     * some interval counted from firstTime. With firstTime 1000, curTime 1500 and intervals {200,
     * 300}, relativeTime is 499, and the candidates are 1600 and 1600, so 1600 is returned. With
     * curTime exactly 1600, relativeTime 599 still gives 1600. With an empty array the result is
     * Long.MAX_VALUE.
     */
    static long calcNextTime(final long firstTime, final long curTime, final long[] intervals) {
        // the '-1' is to deal with the case where the current time is exactly a multiple of an interval
        final long relativeTime = (curTime - firstTime) - 1;
        long nextTime = Long.MAX_VALUE;
        for (int i=0; i < intervals.length; i++) {
            final long interval = intervals[i];
            // 1 interval means the next interval happens after the current time
            final long intervalNextTime = ((relativeTime / interval) + 1) * interval + firstTime;
            if (intervalNextTime < nextTime) {
                nextTime = intervalNextTime;
            }
        }
        return nextTime;
    }


    /**
     * Calculates the next execution time based on the supplied timestamp,
     * not based on the system clock.
     *
     * @param timestamp The reference timestamp
     * @return The timestamp at which execution should take place.  If
     * the current timestamp equals or is later than the returned timestamp,
     * the task should be run immediately.  If the thread is cancelled, the
     * returned timestamp is 0; if the timer has not been started, it is
     * <code>Long.MAX_VALUE</code>.
     */
    protected synchronized long getNextExecTime (long timestamp) {
        // Returning 0 guarantees that waitForStart returns at once, so run can see mCancelled and
        // exit.
        if (mCancelled) return 0;
        else {
            if (mIntervals == null) return Long.MAX_VALUE; // Wait for the timer to run

            // Until the first run has happened (mHasRun still false), the first firing is always
            // mFirstTime. Grid times are only computed once the reference point is past it.
            if ((timestamp <= mFirstTime) || (!mHasRun)) return mFirstTime;
            else {
                // Calculate the next interval based on the delay, elapsed time, and each interval.
                return calcNextTime(mFirstTime, timestamp, mIntervals);
            }
        }
    }


    private synchronized void waitForStart () {
        long tsRefPoint = getTimestamp();

        // Handle multiple passes on the same tick.  This shouldn't ever happen
        // if the classes tick properly.  The check is here as a safety measure,
        // so we can at least cover up any possible problems.
        if (tsRefPoint == mLastTime) tsRefPoint++;

        long tsCurrent;
        while (true) {
            long tsNextExec = getNextExecTime(tsRefPoint);
            tsCurrent = getTimestamp();
            if (tsNextExec <= tsCurrent) {
                // Wakeup time reached.  Run the task
                mLastTime = tsNextExec;
                mHasRun = true;
                break; // Run
            }
            else {
                // Wait for the next thing
                try {
                    // The wait is bounded by the time remaining, and notifyAll from start,
                    // setIntervals or cancel ends it early. The loop then recomputes, because the
                    // intervals or the cancel flag may have changed.
                    wait (tsNextExec-tsCurrent);
                }
                catch (InterruptedException ex) {
                    CAT.debug("Interrupted", ex);
                }
            }
        } // Outer loop
        if (Debug.DEBUG_LEVEL >= 2) CAT.debug2("Next execution point reached; timestamp="+tsCurrent);
    }

    public void run () {
        while (true) {
            // See if you can run.  The lock is held only while waiting, not
            // while the task runs.
            synchronized (this) {
                // The task runs outside the lock, so cancel and setIntervals can take effect while
                // it runs. A cancel is only seen after the current run finishes.
                waitForStart();
                if (mCancelled) {
                    CAT.debug("Thread cancelled. Exiting.");
                    return; // End the thread
                }
            }

            // Run the timer task, whatever it be
            try {
                mTask.run ();
            }
            catch (Exception ex) {
                CAT.errorUnexpected("Error running timer task", ex);
            }
        } // Outer loop
    }


    public Runnable getTask() {
        return mTask;
    }
}
