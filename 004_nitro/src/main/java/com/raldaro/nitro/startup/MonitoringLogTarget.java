package com.raldaro.nitro.startup;

import com.raldaro.common.log.LogLevel;
import com.raldaro.common.log.LogMessage;
import com.raldaro.common.log.LogTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A logging target that is used by monitoring tools to
 * count and retrieve the JVM log messages.
 * This target is thread-safe.
 */
public class MonitoringLogTarget extends LogTarget {

    public static final String NAME = "MONITOR";

    private static final int DEFAULT_MAX_MESSAGE_COUNT = 20;

    
    /**
     * Guarded by mMessages; reads and writes both synchronize on that list.
     */
    private int mMaxMessageCount = DEFAULT_MAX_MESSAGE_COUNT;

    
    // Private data members....................................................

    private final List<LogMessage> mMessages = new LinkedList<LogMessage>();
    
    /**
     * Keyed by level name and guarded by mMessages; entries are created lazily, so a level that
     * never logged has no entry.
     */
    private final Map<String, LogLevelStats> mStats = new HashMap<String, LogLevelStats>(10);

    // Construction............................................................

    /**
     * Constructor: creates a new monitoring log target with
     * a specified logging threshold.
     * 
     * @param threshold denotes a logging level: log messages
     * with severity lower than the 'threshold' will not be
     * delivered to this log target
     */
    public MonitoringLogTarget(LogLevel threshold) {
        super(threshold);
    }

    // Implementation..........................................................

    /**
     * Returns the maximum number of log messages on display
     * 
     * @return the maximum number of log messages on display
     */
    public final int getMaxMessageCount() {
        // Synchronized so a reader sees a value written by setMaxMessageCount on another thread.
        synchronized(mMessages) { 
            return mMaxMessageCount;
        }
    }
    
    /**
     * Sets the maximum number of log messages to display.
     * If the maximum count is decreased and the number of buffered 
     * messages exceeds the new count, the oldest extra messages
     * will be discarded. 
     * @param maxMessageCount the maximum number of log messages on display
     */
    public final void setMaxMessageCount(int maxMessageCount) {
        synchronized(mMessages) {
            mMaxMessageCount = maxMessageCount;
            // Shrinking the limit drops the oldest messages at once; a zero or negative limit
            // empties the buffer.
            trim(mMaxMessageCount);
        }
    }
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void open() throws IOException {
        // Opening and closing both clear the message buffer but keep the per-level counters.
        trim(0);
    }

    @Override
    public void close(long timeout) throws IOException {
        trim(0);
    }

    @Override
    protected void logImpl(LogMessage message) {

        LogLevelStats stats; 
        synchronized(mMessages) {
            mMessages.add(message);
            // Trimming after adding keeps at most mMaxMessageCount messages, oldest first out;
            // e.g. with 20 the 21st message evicts the first.
            trim(mMaxMessageCount);
            
            stats = mStats.get(message.getLevel().getName());
            if (stats == null) {
                stats = new LogLevelStats(message.getLevel().getName());
                mStats.put(message.getLevel().getName(), stats);
            }
        }
        
        // The increment happens outside the lock; AtomicInteger keeps the count exact, though a
        // snapshot taken meanwhile may lag by one.
        stats.incMessageCount();
    }

    /**
     * Removes extra messages from the message cache
     * @param max the maximum number of messages to hold
     */
    private void trim(int max) {
        
        // Reentrant with callers that already hold mMessages.
        synchronized(mMessages) {
            while (mMessages.size() > max) {
                // Index 0 is the oldest message; removal from the head of a LinkedList is constant
                // time.
                mMessages.remove(0);
            }
        }
    }
    
    /**
     * Retrieves the message cache
     * @return a list of all buffered log messages
     */
    public final List<LogMessage> getLogMessages() {
        
        synchronized(mMessages) {
            // Returns a read-only copy so callers can iterate without holding the lock while
            // logging continues.
            return Collections.unmodifiableList(new ArrayList<LogMessage>(mMessages));
        }
    }

    /**
     * Retrieves the message statistics, split by the severity level. 
     * @return a collection of objects each of which represents
     * a (level, count) pair with the occurrences of the corresponding
     * log level
     */
    public final Collection<LogLevelStats> getMessageStatsByLevel() {
        synchronized(mMessages) {
            // The list is a copy, but its LogLevelStats objects are live and their counts keep
            // changing.
            return new ArrayList<LogLevelStats>(mStats.values());
        }
    }

    public static final class LogLevelStats {
        
        private final String mLogLevelName;
        private final AtomicInteger mMessageCount = new AtomicInteger(0);

        private LogLevelStats(String logLevelName) {
            mLogLevelName = logLevelName;
        }
        
        public String getLogLevelName() {
            return mLogLevelName;
        }
        
        public int getMessageCount() {
            return mMessageCount.get();
        }
        
        private void incMessageCount() {
            mMessageCount.incrementAndGet();
        }
    }
}
