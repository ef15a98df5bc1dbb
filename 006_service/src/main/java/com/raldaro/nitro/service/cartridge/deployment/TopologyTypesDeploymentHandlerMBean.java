package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Marker interface for MBean that performs deployment of topology types defined in cartridges.
 */
public interface TopologyTypesDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
	// OK, marker interface
}
