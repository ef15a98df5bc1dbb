/*
 * Hook that receives a whole collection of topology objects, given as shells, in one call.
 */
package com.raldaro.nitro.api.cdt;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collection;

public interface CDTMergePreProcessor {
    void processTopologyShells(Collection<? extends TopologyObject> shells);
}
