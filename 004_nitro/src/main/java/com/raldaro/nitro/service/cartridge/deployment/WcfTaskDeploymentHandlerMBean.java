/*
 * Management interface for the main deployer object name that the task jar handler proxies at
 * start.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import javax.management.ObjectName;

public interface WcfTaskDeploymentHandlerMBean extends JarDeploymentHandlerMBean {
	public ObjectName getMainDeployerName();
	public void setMainDeployerName( ObjectName inObjectName );
}
