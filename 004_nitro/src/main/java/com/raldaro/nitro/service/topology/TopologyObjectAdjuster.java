package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * Implemented by a component that adjusts TopologyObject shells, returning whether anything was adjusted.
 */
public abstract interface TopologyObjectAdjuster
{
    /**
     * Returns true only if the shell was changed.
     */
    boolean adjustTopologyObjectShell(TopologyObject obj);
}
