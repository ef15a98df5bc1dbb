package com.raldaro.nitro.service.cartridge.deployment;

/**
 * MBean that is responsible for deploying F4 baseline migration.
 */
public interface F4MigrationBaselineDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
}
