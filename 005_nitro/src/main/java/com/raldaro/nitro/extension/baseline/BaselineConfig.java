package com.raldaro.nitro.extension.baseline;

import com.raldaro.nitro.model.topology.TopologyType;

import java.util.Map;

/**
 * The baseline config encapasulates parameter values as set by the users.
 * 
 */
public interface BaselineConfig 
{
	/**
	 * The baseline type as provided by the baseline define by the cartridge developer
	 * for the observation.
	 */
	String getBaselineType();

	/**
	 * The baseline config type version. It is a unique value identifying the structure of 
	 * this type of config data.
	 */
	String getConfigTypeVersion();
	
	/**
	 * The observation name as exposed by the cartridge developer
	 * in the parametrized threshold section of his model
	 */
	String getObservationName();
	
	/**
	 * The topology type of the topology object on whom the baseline is defined
	 */
	TopologyType getTopologyType();
	
	/**
	 * The observation type defined on this topology type as exposed by cartridge developer 
	 * in the parametrized threshold section of his model
	 */
	TopologyType getObservationType();

	/**
	 * The properties as set by the user
	 */
	Map<String, String> getProperties();
}
