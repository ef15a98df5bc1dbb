/*
 * Pairs a cartridge with the cartridges found incompatible with it. The cartridge is fixed at
 * construction, while the list starts as null and is supplied later.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;

import java.util.List;

public class CartridgeRelationship
{
    private List<CartridgeInfoSL> incompatibleCartridges = null;
    private CartridgeSL originalCartridge = null;

    public CartridgeRelationship(CartridgeSL originalCartridge)
    {
        this.originalCartridge = originalCartridge;
    }

    public CartridgeSL getOriginalCartridge()
    {
        return originalCartridge;
    }

    /**
     * Returns null until setIncompatibleCartridges has been called.
     */
    public List<CartridgeInfoSL> getIncompatibleCartridges()
    {
        return incompatibleCartridges;
    }

    public void setIncompatibleCartridges(List<CartridgeInfoSL> IncompatibleCartridges)
    {
        this.incompatibleCartridges = IncompatibleCartridges;
    }
}
