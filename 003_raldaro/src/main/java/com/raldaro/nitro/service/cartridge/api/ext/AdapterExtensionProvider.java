package com.raldaro.nitro.service.cartridge.api.ext;

import com.raldaro.nitro.api.CoreService;

/**
 * AdapterExtensionProvider provides method for other services to register as AdapterExtensionConsumers
 * who will then be notified of adapter service changes.
 */

@CoreService
public interface AdapterExtensionProvider {
   /**
    * Update the extension configurations.
    *
    * @param configId Configuration id.
    * @param cr Adapter extension consumer.
    */
  public void addConfigurableComponent(String configId, AdapterExtensionConsumer cr);

   /**
    * Remove an extension configuration.
    *
    * @param cr Adapter extension consumer.
    */
  public void removeConfigurableComponent(AdapterExtensionConsumer cr);

   /**
    * Update the extension configurations.
    *
    * @param configId Configuration id.
    * @param cr upgradable Adapter extension consumer.
    */
  public void addConfigurableComponent(String configId, UpgradableAdapterExtensionConsumer cr);

   /**
    * Remove an extension configuration.
    *
    * @param cr upgradable Adapter extension consumer.
    */
  public void removeConfigurableComponent(UpgradableAdapterExtensionConsumer cr);
}
