package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Marker interface for MBean that performs deployment of monitoring policies defined in cartridges.
 */
public interface MonitoringPolicyDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
	// OK, marker interface
}
