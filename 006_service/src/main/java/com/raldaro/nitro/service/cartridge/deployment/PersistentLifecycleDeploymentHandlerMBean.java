package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Interface for an MBean used to deploy persistent lifecycles embedded in a
 * cartridge.
 */
public interface PersistentLifecycleDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
   // Nothing currently
}
