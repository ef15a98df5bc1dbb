package com.raldaro.nitro.service.sl.interfaces.baseline;

/**
 * Writable form of BaselinePolicyInfo. The setters change only this object; persisting goes
 * through BaselineService.savePolicy.
 */
public interface BaselinePolicy extends BaselinePolicyInfo {

	void setBaselineType(String baselineType);

	void setConfigTypeVersion(String configTypeVersion);

	void setObservationName(String observationName);

	void setTopologyQuery(String topologyQuery);

	void setName(String name);

	/**
	 * Adds or replaces one property; getProperty and getProperties on the same object read these
	 * values back.
	 */
	void setProperty(String key, String value);

	/**
	 * Removes specified property and returns its previous value.
	 * 
	 * @param key
	 *            to identify name
	 * @return previous value associated with specified key, or <code>null</code>
	 *         if there was no mapping for key.
	 */
	String unsetProperty(String key);
}
