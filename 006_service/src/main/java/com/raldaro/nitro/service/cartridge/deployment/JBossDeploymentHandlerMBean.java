package com.raldaro.nitro.service.cartridge.deployment;

import javax.management.ObjectName;

/**
 * A base interface to be used by any handler that needs to know the name of the
 * main deployer MBean.
 */
public interface JBossDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
  /**
   * Method to fetch the name of the main deployer MBean in use
   * by a particular MBean handler class.
   * 
   * @return name of main deployment MBean
   */
  public ObjectName getMainDeployerName();
  
  /**
   * Set the object name used for the main deployer MBean.
   * 
   * @param mainDeployerName object name for main deployer used by service layer
   */
  public void setMainDeployerName(ObjectName mainDeployerName);
}
