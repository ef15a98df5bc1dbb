package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.TopologyTypeRegistryValue;

/**
 * Value bound to a topology type, applied to every object of that type unless an object-scoped
 * value exists.
 */
public interface TopologyTypeRegistryValueInterface<T> extends RegistryValueInterface<T> {

	String getTopologyType();

	/**
	 * Raw plumbing data access method for Platform Persistence Service.
	 * @deprecated
	 * @return
	 */
	@Deprecated
	TopologyTypeRegistryValue getEntityObject() throws RegistryCreateException;


}
