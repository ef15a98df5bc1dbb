/*
 * Registers and unregisters adapter extension consumers by type, with separate overloads for plain
 * and upgradable consumers.
 */
package com.raldaro.nitro.service.cartridge.api.ext;

public interface AdapterExtensionProvider
{
    void addConfigurableComponent(String type, AdapterExtensionConsumer consumer);

    void removeConfigurableComponent(AdapterExtensionConsumer consumer);

    void addConfigurableComponent(String type, UpgradableAdapterExtensionConsumer consumer);

    void removeConfigurableComponent(UpgradableAdapterExtensionConsumer consumer);
}
