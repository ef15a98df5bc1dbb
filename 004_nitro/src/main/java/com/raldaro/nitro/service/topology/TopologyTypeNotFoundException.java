package com.raldaro.nitro.service.topology;

/**
 * Thrown if an operation attempts to access a topology type that does not exist in the topology.
 *
 * @deprecated  Replaced by com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException
 */
@Deprecated
public class TopologyTypeNotFoundException extends
        com.raldaro.nitro.service.sl.interfaces.topology.TopologyTypeNotFoundException
{
    /**
     * Kept so callers that catch this package's type still compile. Instances are also caught as
     * the replacement type.
     */
    public TopologyTypeNotFoundException(String message)
    {
        super(message);
    }
}
