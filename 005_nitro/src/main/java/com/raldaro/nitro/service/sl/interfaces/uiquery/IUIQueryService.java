package com.raldaro.nitro.service.sl.interfaces.uiquery;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * Service contract for UI queries over topology data: looking up enumeration objects by key and
 * value, wrapping arbitrary tokens as DataObjects, and refreshing an object's cached values.
 * Implementations decide lookup and caching behaviour.
 */
public interface IUIQueryService {

	/**
	 * Get enumeration TopologyObject corresponding to a key and an enumValue.
	 * @param key - the string key
	 * @param enumValue - the enumeration value
	 * @return - the corresponding TopologyObject
	 */
	public TopologyObject getEnumerationObject(String key, int enumValue);

	/**
	 * wrap token object into a DataObject for the given key
	 * @param key - the key for getting the value
	 * @param token - the object to wrap
	 * @return - the DataObject wrapping the token
	 */
    public DataObject wrapDataObject(String key, Object token);

    /**
     * refreshes the cached values of the given topology object
     * @param topologyObject - the object whose cached values are refreshed
     */
    public void refreshCachedValues(TopologyObject topologyObject);
}
