/*
 * Adds the component's item list to the component info view, building a new list of ItemImpl
 * wrappers on every call, so callers never hold the component's own item collection.
 */
package com.raldaro.nitro.service.sl.impl.cartridge;

import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.sl.interfaces.cartridge.ComponentSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.ItemSL;

import java.util.ArrayList;
import java.util.List;

public class ComponentImpl extends ComponentInfoImpl implements ComponentSL {
    public ComponentImpl(Component component) {
        super(component);
    }

    public List<ItemSL> listItems() {
        ArrayList<ItemSL> itemSLList = new ArrayList<ItemSL>();

        for (Item item : this.component.getItems()) {
            ItemSL itemSL = new ItemImpl(item);
            itemSLList.add(itemSL);
        }

        return itemSLList;
    }
}
