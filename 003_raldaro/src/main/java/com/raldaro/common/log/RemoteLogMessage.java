/*
 * Copies the level, text, category, thread name and throwable of another log message, and tags the
 * copy with the name of the machine it came from. The source string is kept in this class and not
 * passed to the superclass.
 */
package com.raldaro.common.log;

import com.raldaro.common.util.FakeThrowable;

/**
 * LogMessage implementation used when a message originated from a remote machine.
 */

public class RemoteLogMessage extends AbstractLogMessage
{
    private static final long serialVersionUID = -2000331458532261526L;
    
    private final String mSource;
    private final LogLevel mLevel;
    private final String mMessage;
    
    /**
     * Reuses the original message's timestamp instead of the time of arrival.
     */
    public RemoteLogMessage(String source, LogMessage message)
    {
        this(source, message.getTimestamp(), message);
    }
    
    public RemoteLogMessage(String source, long timestamp, LogMessage message)
    {
        // A non-null throwable is wrapped in a FakeThrowable, so the original exception object is
        // not kept by this copy.
        super(timestamp, message.getCategory(), message.getThreadName(),
              message.getThrowable() != null ? new FakeThrowable(message.getThrowable()) : null);
        
        mSource = source;
        mLevel = message.getLevel();
        mMessage = message.getMessage();
    }
    
    public String getSource()
    {
        return mSource;
    }
    
    public LogLevel getLevel()
    {
        return mLevel;
    }
    
    /**
     * Returns the message text taken from the original message
     */
    
    public String getMessage()
    {
        return mMessage;
    }
    
    public LogMessage localize()
    {
        return this;
    }
    
    /**
     * Appends the remote source after the superclass fields, for example "..., [hostA]".
     */
    public String toString()
    {
        return new StringBuffer().append(super.toString())
            .append(", [").append(mSource).append("]").toString();
    }   
}
