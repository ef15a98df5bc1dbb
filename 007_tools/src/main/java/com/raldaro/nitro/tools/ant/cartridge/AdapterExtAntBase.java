/*
 * Adapter-extension component whose deployment item is generated rather than read from disk. An
 * Adapter named by the adapter attribute gets one Binding per nested binding element. The result
 * is wrapped as a BindingItem with the subclass's XML binding name and file name. listItems puts
 * that item first, then each binding's own item where one exists, then any fileset or filelist
 * items from the superclass.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.BindingItem;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.cartridge.api.ext.Adapter;
import com.raldaro.nitro.service.cartridge.api.ext.Binding;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterExtAntBase extends AbstractMultiFileComponentAnt {
    private String adapterName;
    private final List<ExtBinding> bindingList = new ArrayList<ExtBinding>();

    public final void setAdapter(final String adapterType) {
        adapterName = adapterType;
    }
    
    protected abstract String getXMLBindingName();

    protected abstract String getItemFileName();

    @Override
    public final Item getDeploymentItem() {
        // A new Adapter is built on every call, so bindings added after an earlier call are still
        // included.
        final Adapter adapter = new Adapter(adapterName);
        for (ExtBinding binding : bindingList) {
            adapter.addBinding(new Binding(binding.getType(),
                    binding.getFileName(), binding.getName()));
        }
        return new BindingItem(adapter, getXMLBindingName(), getItemFileName());
    }

    public final void addBinding(final ExtBinding binding) {
        bindingList.add(binding);
    }
    
    @Override
    public final List<Item> listItems() {
        List<Item> itemList = new ArrayList<Item>();
        itemList.add(getDeploymentItem());
        for (ExtBinding binding : bindingList) {
            if (binding.getItem() != null) {
                itemList.add(binding.getItem());
            }
        }
        itemList.addAll(super.listItems());
        return itemList;
    }

}
