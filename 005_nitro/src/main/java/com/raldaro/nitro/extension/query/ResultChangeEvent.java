package com.raldaro.nitro.extension.query;

import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * Implements the details of the change which can be used to update local result cache if desired.
 * 
 * TODO: I think we need to setup enough info here so that client caches, if they exist can be updated appropriately. How do we do this?
 */
public interface ResultChangeEvent
{
    /**
     * Type of change.
     * 
     * @return the change type
     */
    ResultChangeType getChangeType();

    /**
     * The object that was changed
     * 
     * @return TopologyObject that represents the topology object that was changed.
     */
    TopologyObject getTopologyObject();
}
