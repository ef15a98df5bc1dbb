/*
 * Wraps one cartridge item for the service layer, reading its name, size and directory flag from
 * the item on each call.
 */
package com.raldaro.nitro.service.sl.impl.cartridge;

import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.sl.interfaces.cartridge.ItemSL;

public class ItemImpl implements ItemSL {
    protected Item item;

    public ItemImpl(Item item) {
        this.item = item;
    }

    /**
     * The id is the item's name, so getId and getName return the same value.
     */
    public String getId() {
        String id = this.item.getName();

        return id;
    }
    
    public String getName() {
        String name = this.item.getName();

        return name;
    }

    public long getSize() {
        long size = this.item.getSize();

        return size;
    }
    
    public boolean isDirectory() {
    	return this.item.isDirectory();
    }
}
