/*
 * Full cartridge view that joins descriptive info and relations with the cartridge's components
 * and final flag, and gives list-typed access to dependencies, incompatibilities and supersedes.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.List;

public interface CartridgeSL extends CartridgeInfoSL, CartridgeRelationsInfoSL {

    boolean isFinal();

    List<ComponentInfoSL> listComponents();

    ComponentSL getComponent(String componentId);

    List<DependencySL> getDependencies();

    List<RelationshipSL> getIncompatibleCartridges();

    List<RelationshipSL> getSupersedeCartridges();
}
