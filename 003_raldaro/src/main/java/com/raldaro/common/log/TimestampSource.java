package com.raldaro.common.log;

/**
 * Common definition of a source which determines the value
 * to use whenever the current time stamp is needed.
 */

public interface TimestampSource
{
    /**
     * Implementations decide which clock supplies the current timestamp.
     */
    public long getTimestamp();
}
