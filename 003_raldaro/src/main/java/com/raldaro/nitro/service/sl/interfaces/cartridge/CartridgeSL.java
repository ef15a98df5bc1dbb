/*
 * Extends the read-only cartridge information with its final flag, its components, lookup of one
 * component by id, and its dependency, incompatibility and supersede relationships.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.List;

/**
 * Describes public interface for cartridge object.
 */
public interface CartridgeSL extends CartridgeInfoSL {

    boolean isFinal();

    List<ComponentInfoSL> listComponents();

    ComponentSL getComponent(String componentId);

    List<DependencySL> getDependencies();

    List<RelationshipSL> getIncompatibleCartridges();

    List<RelationshipSL> getSupersedeCartridges();

}
