/*
 * Describes the outcome of trying to enable a cartridge: which cartridges would also be enabled or
 * disabled, what blocks it, and whether it can go ahead. Being Serializable lets it travel inside
 * CartridgeConflictException.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.io.Serializable;

public interface CartridgeEnableImpact extends Serializable {
    IdentitySL getCartridgeIdentity();

    Iterable<? extends CartridgeSL> getCartridgesToBeEnabled();

    boolean canBeEnabled();

    boolean isCompatibleWithServer();

    Iterable<? extends IdentitySL> getIncompatibleCoreCartridges();

    Iterable<? extends IdentitySL> getIncompatibleCartridgesToBeEnabled();

    Iterable<? extends IdentitySL> getExistingSupercedingCartridges();

    Iterable<? extends IdentitySL> getCartridgesToBeDisabled();

    Iterable<? extends DependencySL> getMissingDependencies();
}
