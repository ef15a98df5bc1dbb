package com.raldaro.nitro.service.cartridge.deployment;

/**
 * Command line plugin deployment handler
 */
public interface CommandLineDeploymentHandlerMBean extends JBossDeploymentHandlerMBean
{
   /**
    * Currently no new operations.
    */
}
