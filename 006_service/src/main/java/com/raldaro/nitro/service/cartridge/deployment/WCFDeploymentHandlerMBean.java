package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Marker interface for the WCF deployment handler MBean.
 */
public interface WCFDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
	// marker interface
}
