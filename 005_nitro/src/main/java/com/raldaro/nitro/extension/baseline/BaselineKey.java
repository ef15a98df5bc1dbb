package com.raldaro.nitro.extension.baseline;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * The baseline key is the key identifying a unique baseline computation.
 * It references the object on which the baselining is computed and the observation
 * information. 
 * It is provided by the platform to the baselining engine
 */
public interface BaselineKey {
	
	/**
	 * The baseline id. It can be used in cases the implementation
	 * wants report diagnostic messages.
	 */
	String getId();
	
	/**
	 * Identifies the observation whose values this baseline is computed over.
	 */
	ObservationKey getObservationKey();
	/**
	 * Returns the topology object on which the baseline is being computed
	 */
	TopologyObject obtainTopologyObject();
}
