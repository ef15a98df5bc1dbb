/*
 * Reports that enabling a cartridge conflicts with other cartridges, and carries the enable impact
 * that explains the conflict.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeConflictException extends SingleCartridgeException {
    private static final long serialVersionUID = 1L;
    private final CartridgeEnableImpact mImpact;

    public CartridgeConflictException(IdentitySL cartridgeId, CartridgeEnableImpact impact, String message) {
        super(cartridgeId, message);
        mImpact = impact;
    }

    /**
     * Each getter reads straight from the stored impact, so a null impact makes every getter throw
     * NullPointerException.
     */
    public Iterable<? extends IdentitySL> getIncompatibleCoreCartridges() {
        return mImpact.getIncompatibleCoreCartridges();
    }

    public Iterable<? extends IdentitySL> getIncompatibleCartridgesToBeEnabled() {
        return mImpact.getIncompatibleCartridgesToBeEnabled();
    }

    public Iterable<? extends IdentitySL> getExistingSupercedingCartridges() {
        return mImpact.getExistingSupercedingCartridges();
    }
}
