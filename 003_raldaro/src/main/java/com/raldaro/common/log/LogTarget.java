package com.raldaro.common.log;

import java.io.IOException;

/**
 * Base class for all log targets (places where log messages can be sent).
 */

public abstract class LogTarget
{
    /**
     * The threshold and the filter are guarded by this target's lock.
     */
    private LogLevel mThreshold;
    private Filter mFilter;
    
    /**
     * Constructs a log target with the given threshold; log messages
     * with a level less than the threshold will not be logged.
     */
    
    public LogTarget(LogLevel threshold)
    {
        mThreshold = threshold;
    }
    
    /**
     * Called by the log manager to open the log target and prepare
     * it for functional mode.
     */
    
    public abstract void open()
        throws IOException;
    
    /**
     * Called by the log manager to close the log target with the
     * default timeout. Calls close(0) internally.
     */
    
    public void close()
        throws IOException
    {
        // 0 is passed as the default timeout; what a timeout means is left to the subclass.
        close(0);
    }
    
    /**
     * Called by the log manager to close the log target with the
     * specified timeout.
     * 
     * @throws  IOException if the log target encounters an IO error
     */
    
    public abstract void close(long timeout)
        throws IOException;
    
    /**
     * Returns the identifying name of the log target.
     */
    
    public abstract String getName();
    
    /**
     * Returns the current level threshold for log messages.
     */
    
    public synchronized LogLevel getThreshold()
    {
        return mThreshold;
    }
    
    /**
     * Sets the level threshold for log messages.
     */
    
    public synchronized void setThreshold(LogLevel threshold)
    {
        mThreshold = threshold;
        // This runs while holding this target's lock, so the manager's recomputed lowest threshold
        // reflects the new value.
        LogManager.getInstance().updateLowestThreshold();
    }
    
    /**
     * Sets the Filter used to determine which log messages to accept and which to reject.
     */
    
    public synchronized void setFilter(Filter filter)
    {
        mFilter = filter;
    }
    
    /**
     * Returns the Filter used to determine which log messages to accept and which to reject.
     */
    
    public synchronized Filter getFilter()
    {
        return mFilter;
    }
    
    public void log(LogMessage message)
    {
        // The threshold and filter checks run under the lock, including the filter's allow call.
        // logImpl runs outside it, so subclasses must do their own locking.
        synchronized (this)
        {
            // Only levels below the threshold are dropped; a message exactly at the threshold is
            // logged.
            if (message.getLevel().isLessThan(mThreshold))
                return;
            
            if ((mFilter != null) && !mFilter.allow(message))
                return;
        }
        
        logImpl(message);
    }
    
    /**
     * Must be implemented by subclasses to accept log messages that
     * passed the threshold and the filter.
     */
    
    protected abstract void logImpl(LogMessage message);
    
    protected final void internalLogError(String message, Throwable t)
    {
        InternalLog.error(message, t);
    }
    
    protected final void internalLogDebug(String message)
    {
        InternalLog.debug(message);
    }
    
    protected final void internalLogDebug(String message, Throwable t)
    {
        InternalLog.debug(message, t);
    }
    
    public interface Filter
    {
        public boolean allow(LogMessage message);
    }
}
