/*
 * Declares two checks, one for token-based messages and one for raw message text, each returning
 * whether that message should be logged.
 */
package com.raldaro.common.log;

/**
 * Defines a log-once policy.
 */

public interface LogOncePolicy
{
    public boolean shouldLogMessage(String category, String token,
                                    Object[] params, Throwable t, String source);
    public boolean shouldLogRawMessage(String category, String message,
                                       Throwable t, String source);
}
