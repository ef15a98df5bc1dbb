/*
 * Resolves a core service by its interface class, or throws ServiceNotAvailableException.
 */
package com.raldaro.nitro.extension;

public interface CoreServicesContext {
	
	<ServiceInterface> ServiceInterface getService(Class<ServiceInterface> serviceInterfaceClass)
			throws ServiceNotAvailableException;
}
