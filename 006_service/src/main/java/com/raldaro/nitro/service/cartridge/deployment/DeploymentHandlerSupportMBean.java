package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.cartridge.api.DeploymentHandler;

import java.util.Set;

/**
 * Add deployment handler-specific functionality for all handlers. This should be the parent
 * interface for any JMX interface that is intended to be used with implementations of the
 * {@link DeploymentHandler} API.
 */
public interface DeploymentHandlerSupportMBean extends AbstractNitrogenServiceMBean, DeploymentHandler {
	/**
	 * Retrieve a collection of tracked component deployment information.
	 */
	public Set<CartridgeComponentDeploymentInfo> getAllDeployedComponents();			
}
