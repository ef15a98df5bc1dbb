package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Map;

/**
 * Read-only view of a baseline policy. Every getter may return null when the value was never set,
 * so callers must check.
 */
public interface BaselinePolicyInfo extends CartridgeInfo, EntityInfo {

	/**
	 * baseline type for the baseline policy.
	 * 
	 * @return baseline type, or <code>null</code> if baseline type was not set or specified
	 */
	String getBaselineType();

	/**
	 * config type version for the baseline policy, example 6.2, 6.3.
	 * Only primary configs with this version are available to
	 * the policy.
	 * 
	 * @return configTypeVersion in format a.b, or <code>null</code> if
	 *         configTypeVersion was not set
	 */
	String getConfigTypeVersion();

	/**
	 * Observation name for the baseline policy. Example: CPU Total
	 * Use.
	 * 
	 * @return name of the observation, or <code>null</code> if the obs
	 *         name was not set
	 */
	String getObservationName();

	/**
	 * topology query for the baseline. Example: cpu.
	 * 
	 * @return topology query, or <code>null</code> if the topology query was not set
	 */
	String getTopologyQuery();

	/**
	 * Returns a name of the baseline policy.
	 * 
	 * @return name of the baseline policy, or <code>null</code> if the name was not set
	 */
	String getName();

	/**
	 * Returns map of properties for the baseline policy. Returns <code>null</code>
	 * if there are no properties
	 * 
	 * @return map of properties or <code>null</code> if properties were not set
	 */
	Map<String, String> getProperties();

	/**
	 * Returns property value for the specified key.
	 * 
	 * @param key
	 *            the key whose associated value is to be returned
	 * @return the value to which the specified key is mapped, or <code>null</code> if
	 *         there was no mapping for the key.
	 */
	String getProperty(String key);
}
