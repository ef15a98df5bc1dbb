package com.raldaro.nitro.service.cartridge.deployment;

import javax.management.ObjectName;

/**
 * Interface for an MBean used to deploy jars embedded in a cartridge.
 */
public interface JarDeploymentHandlerMBean extends SubDeploymentHandlerMBean {
	/**
	 * Method to fetch the object name of the main deployer MBean
	 * for the MBean using this interface.
	 *  
	 * @return main deployment MBean
	 */
	public ObjectName getMainDeployerName();

	/**
	 * Sets the object name that getMainDeployerName returns for this handler.
	 */
	public void setMainDeployerName(ObjectName objectName);
}
