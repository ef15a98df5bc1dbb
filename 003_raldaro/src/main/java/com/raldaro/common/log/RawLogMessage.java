/*
 * Holds a log message whose text and level come straight from the caller rather than from a
 * resource token. The short constructors fill in defaults and delegate to the full one, which
 * rejects a null level and a null or empty message.
 */
package com.raldaro.common.log;

/**
 * Implementation of LogMessage that simply wraps a raw log message
 * string using the level supplied by the caller.
 */

public class RawLogMessage extends AbstractLogMessage
{
    static final long serialVersionUID = -2100193882904645080L;
    
    private final String mMessage;
    private final LogLevel mLevel;
    
    /**
     * Stamps the message with the current time and the calling thread's name, and leaves the
     * source null.
     */
    public RawLogMessage(String category, LogLevel level, String message, Throwable throwable)
    {
        this(System.currentTimeMillis(), category,
             Thread.currentThread().getName(), level, message, throwable, null);
    }
    
    public RawLogMessage(long timestamp, String category, String threadName,
                         LogLevel level, String message, Throwable throwable)
    {
        this(timestamp, category, threadName, level, message, throwable, null);
    }
    
    public RawLogMessage(long timestamp, String category, String threadName,
                         LogLevel level, String message, Throwable throwable,
                         String source)
    {
        super(timestamp, category, threadName, throwable, source);
        
        // These checks run only after the superclass constructor, so bad input still throws
        // IllegalArgumentException but no instance escapes.
        if (level == null)
            throw new IllegalArgumentException("level is null");
        
        mLevel = level;
        
        // An empty string is rejected just like null, so getMessage never returns null or an empty
        // string.
        if ((message == null) || (message.length() == 0))
            throw new IllegalArgumentException("message is null or empty");
        
        mMessage = message;
    }
    
    public LogLevel getLevel()
    {
        return mLevel;
    }
    
    public String getMessage()
    {
        return mMessage;
    }
    
    /**
     * The text is already final, so localizing returns this same instance unchanged.
     */
    public LogMessage localize()
    {
        return this;
    }
    
    public String toString()
    {
        return new StringBuffer().append(super.toString())
            .append(", [").append(mLevel).append("], [").append(mMessage).append("]")
            .toString();
    }   
}
