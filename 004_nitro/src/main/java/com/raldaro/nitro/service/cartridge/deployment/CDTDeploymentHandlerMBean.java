/*
 * Combines the CDT provider API with the sub-deployment and extension-handler management
 * interfaces for the CDT handler.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.cdt.CDTProvider;

public interface CDTDeploymentHandlerMBean extends CDTProvider, SubDeploymentHandlerMBean, AbstractExtensionDeploymentHandlerMBean
{

}
