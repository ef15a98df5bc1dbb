package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Interface for an MBean used to deploy Spring resources. Extends the general jar
 * deployment handler MBean.
 */
public interface SpringDeploymentHandlerMBean extends JarDeploymentHandlerMBean {
}
