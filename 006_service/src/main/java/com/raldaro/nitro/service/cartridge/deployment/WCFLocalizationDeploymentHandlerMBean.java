package com.raldaro.nitro.service.cartridge.deployment;

/**
 * MBean that is responsible for deploying WCF localization resources. This MBean
 * is just a marker interface.
 */
public interface WCFLocalizationDeploymentHandlerMBean extends WCFDeploymentHandlerMBean {
   // Nothing currently
}
