/*
 * Wraps the data passed to AgentManager.processIncomingData and exposes it only as an opaque
 * DataHolder.
 */
package com.raldaro.nitro.service.agent.spi;

public interface RawDataWrapper
{
    public DataHolder getTransformedData();
}
