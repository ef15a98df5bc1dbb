package com.raldaro.nitro.service.cartridge.deployment;

import javax.management.ObjectName;

/**
 * WCF variant of {@link JarDeploymentHandlerMBean}.
 */
public interface WcfJarDeploymentHandlerMBean extends JarDeploymentHandlerMBean {
	/**
	 * Method to fetch the object name of the main deployer MBean
	 * for the MBean using this interface.
	 *  
	 * @return main deployment MBean
	 */
	public ObjectName getMainDeployerName();

	/**
	 * Redeclared from the parent interface with the same signature; it adds no new contract.
	 */
	public void setMainDeployerName(ObjectName objectName);
}
