package com.raldaro.nitro.service.cartridge.deployment;

/**
 * MBean that is responsible for deploying localization resources.
 */
public interface LocalizationDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
}
