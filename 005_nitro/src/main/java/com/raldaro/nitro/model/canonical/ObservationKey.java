package com.raldaro.nitro.model.canonical;

import java.io.Serializable;

/**
 * Defines the identity of an {@code Observation} instance.
 * 
 */
public interface ObservationKey extends Serializable
{
	/**
	 * @return the topology object ID
	 */
	String getTopologyObjectID();

	/**
	 * @return the observation name
	 */
	String getObservationName();
}
