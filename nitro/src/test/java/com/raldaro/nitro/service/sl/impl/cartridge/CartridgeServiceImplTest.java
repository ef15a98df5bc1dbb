package com.raldaro.nitro.service.sl.impl.cartridge;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.Incompatible;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CartridgeServiceImplTest {

    /** A pair is incompatible when only the later cartridge of the set declares the rule. */
    @Test
    public void incompatibleRuleOnLaterCartridgeIsFound() {
        Cartridge first = new Cartridge(new Identity("First", "1.0.0"));
        Cartridge second = new Cartridge(new Identity("Second", "1.0.0"));
        Cartridge third = new Cartridge(new Identity("Third", "1.0.0"));
        second.getRelationshipList().add(new Incompatible("First", "1.0.0"));
        CartridgeList set = new CartridgeList(Arrays.asList(first, second, third));

        assertEquals(new HashSet<Cartridge>(Arrays.asList(first, second)),
            new CartridgeServiceImpl().getIncompatibleCartridgesInTheSetWithoutStatus(set));
    }
}
