package com.raldaro.nitro.model.canonical;

import com.raldaro.nitro.model.topology.TopologyType;

/**
 * Defines a composite identifier for observations. It contains a 
 * {@code TopologyType} reference that identifies the topology type of 
 * a {@code TopologyObject} instance that contains the observation identified
 * by the key. It also contains a string representing the observation name.
 */
public interface ObservationTypeKey
{
	/**
	 * @return the topology type
	 */
	TopologyType getTopologyType();
	
	/**
	 * @return the observation name
	 */
	String getObservationName();
}
