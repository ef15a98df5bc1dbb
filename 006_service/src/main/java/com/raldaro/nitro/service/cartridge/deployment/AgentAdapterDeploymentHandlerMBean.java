package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Interface for MBean that is responsible for deploying agent adapter
 * resources.
 */
public interface AgentAdapterDeploymentHandlerMBean extends JBossDeploymentHandlerMBean {
}
