package com.raldaro.nitro.service.cartridge.deployment;

import java.net.URL;

/**
 * This interface adds the applyBindings() method which is commonly shared by
 * extension deployment handlers.
 */
public interface AbstractExtensionDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
	/**
	 * Apply jibx bindings from a message bundle to make it available for all extensions.
	 * Each extension is to implement this method separately.
	 * 
	 * @param deployJar location of the jar holding the bindings
	 * @param deployOnFederate whether to deploy on federate servers
	 * @param deployOnNonFederate whether to deploy on non-federate servers
	 * @throws Exception on any error applying the bindings
	 */	
	public void applyBindings(URL deployJar, boolean deployOnFederate, boolean deployOnNonFederate) throws Exception;	
}
