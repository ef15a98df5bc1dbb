/*
 * Holds a cartridge, a component and an item together as one serializable value; the constructor
 * sets the three final references once and each getter returns its reference as stored, including
 * null.
 */
package com.raldaro.nitro.service.cartridge.api;

import java.io.Serializable;

public class ItemPath implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Cartridge cartridge;
    private final Component component;
    private final Item item;

    public ItemPath(final Cartridge cartridge, final Component component, final Item item) {
        this.cartridge = cartridge;
        this.component = component;
        this.item = item;
    }

    public Cartridge getCartridge() {
        return cartridge;
    }

    public Component getComponent() {
        return component;
    }

    public Item getItem() {
        return item;
    }
}
