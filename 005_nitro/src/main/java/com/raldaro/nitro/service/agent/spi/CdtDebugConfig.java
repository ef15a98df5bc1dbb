/*
 * Answers whether debugging is enabled for a given integer level.
 */
package com.raldaro.nitro.service.agent.spi;

public interface CdtDebugConfig
{
    public
    boolean
    isDebugEnabled(int level);
}
