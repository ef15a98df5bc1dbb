package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Interface for an MBean used to deploy agent installers.
 */
public interface InstallerDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
   // Nothing currently
}
