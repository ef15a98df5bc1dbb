/*
 * Exposes a cartridge's declared dependencies, incompatibilities and supersedes relations, and
 * tests incompatibility with another identity.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public interface CartridgeRelationsInfoSL {
    Iterable<? extends DependencySL> getDependenciesInfo();

    Iterable<? extends RelationshipSL> getIncompatiblesInfo();

    Iterable<? extends RelationshipSL> getSupersedesInfo();

    boolean isIncompatible(IdentitySL other);
}
