package com.raldaro.nitro.model.canonical;

import java.io.Serializable;

/**
 * A canonical representation of a {@code Observation} property. We provide a read-only
 * properties for inspecting the context of an observation. The identity
 * key for the observation is composed of the observation instance's name and
 * the related {@code TopologyObject} instance related to the observation
 */
@SuppressWarnings("serial")
public interface Observation extends Serializable
{
	/**
	 * Type name of the Observation type, matching TopologyType.TYPE_OBSERVATION; the two must be
	 * changed together.
	 */
	public static final String TYPE_NAME = "Observation";
	
	/**
	 * Property names used to read and write observation fields by name; renaming one breaks
	 * lookups that use the literal.
	 */
	public static final String PROP_NAME = "name";
	public static final String PROP_UNIQUE_ID = "uniqueId";
	public static final String PROP_CURRENT = "current";
	public static final String PROP_LATEST = "latest";
	public static final String PROP_HISTORY = "history";
    public static final String PROP_PERIOD = "period";

	/**
	 * Type name used for metric observations.
	 */
	public static final String METRIC_TYPE_NAME = "Metric";
	
	/**
	 * Retrieves the identifying key for this observation.
	 *
	 * @return retrieves the value of the observation name property.
	 */
	ObservationKey getObservationKey();
	
	/**
	 * Assigns a new key to this observation.
	 *
	 * @param key the key to assign.
	 */
	void setObservationKey(ObservationKey key);
	
	/**
	 * Retrieves the value of the observation.
	 *
	 * @return the observation value.
	 */
	ObservedValue getValue();
	
	/**
	 * Assigns a new Observation value to the observation.
	 *
	 * @param value the observation value to assign.
	 */
	void setValue(ObservedValue value);    
}
