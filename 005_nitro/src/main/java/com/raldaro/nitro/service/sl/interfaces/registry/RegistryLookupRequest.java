package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;

import java.util.Date;

/**
 * Fluent builder: each setter returns this request, so later calls in a chain override earlier
 * scope or time settings.
 */
public interface RegistryLookupRequest<T> {

	/**
	 * @param scope
	 *            The topology object to scope the lookup to
	 * @return This request
	 */
	RegistryLookupRequest<T> setLookupScope(final TopologyObject scope);

	/**
	 * Strict lookup does not follow the policy path. It only returns custom variables for the signature and type topology.
	 * 
	 * @param scope
	 *            The topology object to scope the lookup to
	 * @return This request
	 */
	RegistryLookupRequest<T> setStrictLookupScope(final TopologyObject scope);

	/**
	 * Strict lookup does not follow the policy path. It only returns custom variables for the signature and type topology.
	 * 
	 * @param scopeType
	 *            The topology type to scope the lookup to
	 * @return This request
	 */
	RegistryLookupRequest<T> setStrictLookupScope(final TopologyType scopeType);

	/**
	 * Resets the scope so that only the global default value is consulted.
	 */
	RegistryLookupRequest<T> setDefaultLookup();

	/**
	 * @param lookupTime
	 *            the lookupTime used to set
	 */
	RegistryLookupRequest<T> setLookupTime(Date lookupTime);

	/**
	 * @param rangeLookupStartTime
	 *            the rangeLookupStartTime used to set
	 * @param rangeLookupEndTime
	 *            the rangeLookupEndTime used to set
	 */
	RegistryLookupRequest<T> setLookupTimeRange(Date rangeLookupStartTime, Date rangeLookupEndTime);

	/**
	 * Returned in place of a missing value instead of raising an exception.
	 */
	RegistryLookupRequest<T> setDefaultValue(final T defaultValue);

	/**
	 * Upper limit on how many time slices a range lookup returns.
	 */
	RegistryLookupRequest<T> setMaximumPeriods(final int maximumPeriods);

}
