/*
 * Exposes one cartridge's full service-layer view. On top of the identity and status accessors it
 * inherits, it reports the final flag and converts the cartridge's components, dependencies, and
 * incompatible and superseded relationships into service-layer types. Each list method builds a
 * new list on every call from the cartridge held by the parent class, so callers may change the
 * returned list without touching the cartridge, though the elements are shared or wrapped, not
 * copied.
 */
package com.raldaro.nitro.service.sl.impl.cartridge;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.ComponentInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.ComponentSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.DependencySL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.RelationshipSL;

import java.util.ArrayList;
import java.util.List;

public class CartridgeImpl extends CartridgeInfoImpl implements CartridgeSL {
    public CartridgeImpl(Cartridge cartridge, CartridgeStatus cartridgeStatus) {
        super(cartridge, cartridgeStatus);
    }

    public boolean isFinal() {
        boolean isFinal = this.cartridge.isFinalFlag();

        return isFinal;
    }

    /**
     * Wraps each component only in the info view, which has no item list; getComponent is the way
     * to reach a component's items.
     */
    public List<ComponentInfoSL> listComponents() {
        List<Component> componentList = this.cartridge.getComponentList();
        ArrayList<ComponentInfoSL> infoList = new ArrayList<ComponentInfoSL>();

        for (Component component : componentList) {
            ComponentInfoSL componentInfo = new ComponentInfoImpl(component);
            infoList.add(componentInfo);
        }

        return infoList;
    }

    /**
     * The string is turned into an Identity for the lookup. A missing component gives null rather
     * than an exception, and a found one is wrapped in the view that also lists items.
     */
    public ComponentSL getComponent(String componentID) {
        Identity id = new Identity(componentID);
        Component component = this.cartridge.getComponent(id);

        if (component != null) {
            return new ComponentImpl(component);
        }

        return null;
    }

    public List<DependencySL> getDependencies() {
        List<DependencySL> deps = new ArrayList<DependencySL>();
        deps.addAll(this.cartridge.getDependencies());

        return deps;
    }

    public List<RelationshipSL> getIncompatibleCartridges() {
        List<RelationshipSL> incompatibleList = new ArrayList<RelationshipSL>();
        incompatibleList.addAll(this.cartridge.getIncompatibleList());

        return incompatibleList;
    }

    public List<RelationshipSL> getSupersedeCartridges() {
        List<RelationshipSL> supersedeList = new ArrayList<RelationshipSL>();
        supersedeList.addAll(this.cartridge.getSupersedeList());

        return supersedeList;
    }
}
