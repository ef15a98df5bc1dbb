package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Marker interface for MBean that performs deployment of online help defined in cartridges.
 */
public interface OnlineHelpDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
	// OK, marker interface
}
