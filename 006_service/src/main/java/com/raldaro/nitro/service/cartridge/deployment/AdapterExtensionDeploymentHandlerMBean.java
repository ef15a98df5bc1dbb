package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.ext.AdapterExtensionProvider;

/**
 * MBean interface for the adapter extension deployment handler. It defines no
 * methods of its own.
 */
public interface AdapterExtensionDeploymentHandlerMBean
      extends AdapterExtensionProvider, SubDeploymentHandlerMBean,
      AbstractExtensionDeploymentHandlerMBean {
}
