package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * Resolves variable values for a topology object; the request form also carries scope, time and
 * default settings.
 */
public interface RegistryLookup {

	/**
	 * @param object
	 * @param variable
	 * @return The value of the given registry variable for the given object based on the context time.
	 * @throws RegistryServiceException
	 *             if no variable exists with the given name.
	 */
	<T> T lookup(TopologyObject object, String variable) throws RegistryServiceException;

	<T> T lookup(RegistryLookupRequest<T> lookupRequest) throws RegistryServiceException;

	<T> TimeRangedLookupPath<T>[] lookupByTimeRange(RegistryLookupRequest<T> lookupRequest) throws RegistryServiceException;

}
