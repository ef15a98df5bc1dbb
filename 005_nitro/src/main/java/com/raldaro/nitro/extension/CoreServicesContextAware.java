package com.raldaro.nitro.extension;

/**
 * Implement this interface to allow core to inject the core services context.
 *
 */
public interface CoreServicesContextAware {

	/**
	 * Core calls this to inject the services context into implementations.
	 */
	void setCoreServicesContext(CoreServicesContext context);
	
}
