package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Marker interface used to identify deployment MBeans that deploy resources
 * that are embedded in a cartridge.
 */
public interface SubDeploymentHandlerMBean extends DeploymentHandlerSupportMBean {}
