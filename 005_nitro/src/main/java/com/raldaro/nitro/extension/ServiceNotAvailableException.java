/*
 * Exception naming an unavailable service interface by its canonical name.
 */
package com.raldaro.nitro.extension;

public class ServiceNotAvailableException extends ExtensionException {

	public ServiceNotAvailableException(Class serviceInterfaceClass) {
		super("Service '" + serviceInterfaceClass.getCanonicalName() + "' is not available");
	}
}
