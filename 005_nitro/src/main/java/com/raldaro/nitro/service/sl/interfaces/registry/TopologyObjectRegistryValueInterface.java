package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.TopologyObjectRegistryValue;

/**
 * Value bound to a single topology object; takes precedence over type-scoped and global values.
 */
public interface TopologyObjectRegistryValueInterface<T> extends RegistryValueInterface<T> {

	String getTopologyType();

	/**
	 * Identifies the target object; together with the variable this marks the value as unique.
	 */
	String getObjectUniqueId();

	String getDisplayableName();

	/**
	 * Raw plumbing data access method for Platform Persistence Service.
	 * @deprecated
	 * @return
	 */
	@Deprecated
	TopologyObjectRegistryValue getEntityObject() throws RegistryCreateException;


}
