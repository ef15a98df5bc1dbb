package com.raldaro.nitro.service.sl.impl.cartridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.util.ServerVersion;

import org.junit.Test;

public class CartridgeInfoImplTest {

    private static CartridgeInfoImpl core(String name, String version) {
        Cartridge cartridge = new Cartridge(new Identity(name, version));
        cartridge.setType(Cartridge.TYPE_CORE);
        return new CartridgeInfoImpl(cartridge, null);
    }

    /** Of two core cartridges, the one of the server's version has the higher priority. */
    @Test
    public void coreCartridgeOfServerVersionHasHigherPriority() {
        CartridgeInfoImpl current = core("Current", ServerVersion.getProductVersion());
        CartridgeInfoImpl older = core("Older", "0.1.0");
        assertTrue(current.hasHigherPriority(older));
        assertFalse(older.hasHigherPriority(current));
    }
}
