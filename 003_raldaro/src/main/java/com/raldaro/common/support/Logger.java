package com.raldaro.common.support;

/**
 * The interface for all logger objects.
 * </p>
 */
public interface Logger
{
    /**
     * Log an informational message.
     * </p>
     * @param s The message.
     */
    public void info(String s);
    
    /**
     * Log an error message.
     * </p>
     * @param s The message.
     */
    public void error(String s);
    
    /**
     * Log an error message along with a throwable object.
     * </p>
     * @param s The message.
     * @param e The throwable object.
     */
    public void error(String s, Throwable e);
    
    /**
     * Log an ignored exception to the report.
     * </p>
     * @param message The message for the ignored error.
     * @param r The Throwable that we ignored.
     */
    public void ignoredException(String message, Throwable r);
}
