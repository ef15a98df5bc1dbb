/*
 * Addresses one item by its cartridge, component and item name.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public interface CartridgeItemId {
    IdentitySL getCartridgeId();

    IdentitySL getComponentId();

    String getItemName();
}
