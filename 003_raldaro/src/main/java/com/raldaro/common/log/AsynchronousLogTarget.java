/*
 * Moves a log target's writing onto a dedicated daemon thread: logImpl only enqueues, and a Worker
 * drains the queue and calls the subclass's openAsync, logAsync, flushAsync and closeAsync from
 * that thread. open starts the thread and blocks until openAsync has finished, rethrowing its
 * IOException; close closes the queue and waits up to a timeout for closeAsync. The worker flushes
 * at least every five seconds and then checks the queue length. At or above the overload size it
 * enters overload mode, where low-level messages are held in per-thread history buffers until an
 * interesting message from that thread arrives.
 */
package com.raldaro.common.log;

import com.raldaro.common.util.CircularBuffer;
import com.raldaro.common.util.Debug;
import com.raldaro.common.util.queue.QueueClosedException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AsynchronousLogTarget extends LogTarget {

    private static final LogCategory CAT = LogCategory.getInstance(
				AsynchronousLogTarget.class);

    /**
     * Also sets how often the overload check runs, since that check follows each timed flush.
     */
    private static final long MIN_FLUSH_INTERVAL_MS = 5000;

    /**
     * mWorker and mQueue are set together after a successful open and cleared together in close;
     * while mQueue is null, logImpl drops messages.
     */
    private Worker            mWorker = null;
    private LogMessageQueue   mQueue  = null;

    /**
     * Zero or a negative value turns the overload check off.
     */
    private int       mOverloadQueueSize     = 10000;
    /**
     * Read only when a thread's history buffer is first created, so a change affects buffers
     * created afterwards.
     */
    private int       mOverloadThreadHistory = 40;
    private LogLevel  mOverloadThreshold     = LogLevel.VERBOSE;

    protected AsynchronousLogTarget(LogLevel threshold) {
        super(threshold);
    }

    public synchronized int getOverloadQueueSize() {
        return mOverloadQueueSize;
    }

    public synchronized void setOverloadQueueSize(int overloadQueueSize) {
        mOverloadQueueSize = overloadQueueSize;
    }

    public synchronized int getOverloadThreadHistory() {
        return mOverloadThreadHistory;
    }

    public synchronized void setOverloadThreadHistory(int overloadThreadHistory) {
        mOverloadThreadHistory = overloadThreadHistory;
    }

    public synchronized LogLevel getOverloadThreshold() {
        return mOverloadThreshold;
    }

    public synchronized void setOverloadThreshold(LogLevel overloadThreshold) {
        this.mOverloadThreshold = overloadThreshold;
    }

    public void open() throws IOException {
        synchronized (this) {
            if (mWorker != null) {
                return;
            }
        }

        Worker worker = new Worker();
        Thread thread = new Thread(worker,
															 getName() + " Message Writer");

				thread.setDaemon(true);
				thread.start();

        // If openAsync threw, the IOException surfaces here and the worker is never installed, so
        // later messages are dropped.
        worker.waitForOpen();

        // Publishing only after open succeeds means logImpl never enqueues before openAsync is
        // done.
        synchronized (this) {
            mWorker = worker;
            mQueue = worker.mQueue;
        }
	}

    public void close(long timeout) throws IOException {
		Worker worker;
        // Fields are cleared under the lock first so later logImpl calls drop messages rather than
        // enqueue on the closing queue.
        synchronized (this) {
            if (mWorker == null) {
                return;
            }
            worker = mWorker;
            mWorker = null;
            mQueue = null;
        }

        // The worker's loop exits only on QueueClosedException; its finally block then runs
        // closeAsync.
        worker.mQueue.close();
        // A timeout of zero or less waits without limit; false means closeAsync had not finished
        // in time.
        boolean closeCalled = worker.waitForClose(timeout);

        if (Debug.DEBUG && !closeCalled) {
            internalLogDebug("Timeout while waiting for empty MessageWriter " +
                             "queue on " + getName() + " log target");
        }
    }

    protected synchronized void logImpl(LogMessage message) {
        if (mQueue != null) {
            mQueue.enqueue(message);
        }
    }

    protected abstract void openAsync()   throws IOException;
    protected abstract void logAsync(LogMessage message) throws IOException;
    protected abstract void flushAsync()  throws IOException;
    protected abstract void closeAsync()  throws IOException;


    private class Worker implements Runnable {

        private final LogMessageQueue mQueue = new LogMessageQueue();
        /**
         * Maps a thread name to its CircularBuffer of held-back messages; used only on the worker
         * thread.
         */
        private final HashMap mOverloadBuffersByThread = new HashMap();

        private boolean mOpenCalled = false;
        private IOException mOpenException = null;

        private boolean mCloseCalled = false;
        private IOException mCloseException = null;

        /**
         * Zero makes the first pass flush at once and run the overload check.
         */
        private long mLastFlush = 0;


        public void run() {
            if (open()) {
                try {
                    boolean overloaded = false;

                    for (;;) {
                        try {
                            long now = System.currentTimeMillis();
                            long nextFlush = mLastFlush + MIN_FLUSH_INTERVAL_MS;

                            if (now >= nextFlush) {
                                flush();

                                int overloadSize = getOverloadQueueSize();

                                // With the default size 10000, a queue holding 10000 or more
                                // messages at flush time switches to overload mode.
                                if (overloadSize > 0 &&
                                    mQueue.size() >= overloadSize) {

                                    overloaded = true;
                                    log(CAT.getMessage("overload",
                                                       new Object[] {
                                                           getName(),
                                                           new Integer(mQueue.size())
                                                       }, null));
                                }
                                continue;
                            }

                            // While overloaded, only messages at or above the overload
                            // threshold are written, each preceded by its thread's history.
                            if (overloaded) {
                                // A null batch is what ends overload mode below.
                                final LogMessage[] msgs = mQueue.dequeueBatch();
                                if (msgs != null) {
                                    for (int i = 0; i < msgs.length; i++) {
                                        buffer(msgs[i], getOverloadThreshold());
                                    }
                                    continue;
                                }
                                overloaded = false;
																// History still held when overload ends is
																// discarded, not written.
																mOverloadBuffersByThread.clear();
                                log(CAT.getMessage("normalcy",
                                                   new Object[] {
                                                       getName()
                                                   }, null));
                                continue;
                            }

                            // The wait is capped at the next flush time so flushes keep their pace
                            // when no messages arrive; null means the wait ran out.
                            LogMessage msg = mQueue.dequeue(nextFlush - now);

                            if (msg != null) {
                                log(msg);
                            }
                        }
                        catch (InterruptedException e) {
                            InternalLog.debug("Interrupted!", e);
                        }
                        catch (QueueClosedException e) {
                            InternalLog.debug("Queue closed", e);
                            break;
                        }
                        catch (Exception e) {
                            // Any other failure, including an IOException from logAsync or
                            // flushAsync, is logged and the loop continues.
                            InternalLog.error("Unexpected exception: " + e, e);
                        }
                    }

                }
                finally {
                    close();
                }
            }
        }

        private synchronized boolean open() {
            try {
                openAsync();
                return true;
            }
            catch (IOException e) {
                mOpenException = e;
                return false;
            }
            finally {
                // Set even when openAsync throws, so waitForOpen always wakes.
                mOpenCalled = true;
                notifyAll();
            }
        }

        private synchronized void waitForOpen() throws IOException {
            while (!mOpenCalled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    InternalLog.debug("interrupted", e);
                }
            }

            if (mOpenException != null) {
                throw mOpenException;
            }
        }

        private void log(LogMessage message) throws IOException {
            logAsync(message);
            // ERROR and above are flushed at once instead of waiting for the timed flush.
            if (message.getLevel().isGreaterThanOrEqualTo(LogLevel.ERROR)) {
                flush();
            }
        }

        private void buffer(LogMessage msg, LogLevel threshold) throws IOException {
            CircularBuffer history = (CircularBuffer) mOverloadBuffersByThread.get(msg.getThreadName());
            if (history == null) {
                history = new CircularBuffer(getOverloadThreadHistory());
                mOverloadBuffersByThread.put(msg.getThreadName(), history);
            }
				
            // Only messages below the threshold and without a throwable are held back; anything
            // else is interesting.
            if (msg.getLevel().isLessThan(threshold) && msg.getThrowable() == null) {
                history.add(msg);
						}
            else {
                // A marker message is written first, then the thread's history in iteration order;
                // a failing history entry is logged so the remaining ones still go out.
                log(CAT.getMessage("interestingMessage", null, null));
                Iterator j = history.iterator();
                while (j.hasNext()) {
                    try {
                        log((LogMessage) j.next());
                    } catch (IOException e) {
                        InternalLog.error("Unexpected exception: " + e, e);
                    }
                }
                history.clear();
                log(msg);
            }
        }

        private void flush() throws IOException {
            try {
                flushAsync();
            }
            finally {
                // Updated even when flushAsync throws, so a failing flush is not retried on every
                // pass.
                mLastFlush = System.currentTimeMillis();
            }
        }

        private synchronized void close() {
            try {
                closeAsync();
            }
            catch (IOException e) {
                mCloseException = e;
            }
            finally {
                mCloseCalled = true;
                notifyAll();
            }
        }

        private synchronized boolean waitForClose(long timeout)
                throws IOException {

            long now = System.currentTimeMillis();
            // E.g. timeout 2000 at now 1000 gives waitUntil 3000.
            long waitUntil = ((timeout > 0) ? (now + timeout) : Long.MAX_VALUE);

            while (!mCloseCalled && now < waitUntil) {
                try {
                    wait(waitUntil - now);
                } catch (InterruptedException e) {
                    InternalLog.debug("Interrupted", e);
                }
                // Time is resampled after each wakeup, so early or interrupted wakeups neither
                // shorten nor stretch the deadline.
                now = System.currentTimeMillis();
            }

            // An IOException from closeAsync is rethrown to close's caller.
            if (mCloseException != null) {
                throw mCloseException;
            }

            return mCloseCalled;
        }

    }
}
