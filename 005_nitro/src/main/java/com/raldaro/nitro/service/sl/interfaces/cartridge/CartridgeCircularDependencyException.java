/*
 * Reports a circular dependency for one cartridge, building the message from the identity's string
 * form and keeping the identity for callers.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeCircularDependencyException extends CartridgeDependencyException {
    private static final long serialVersionUID = 1L;

    public CartridgeCircularDependencyException(IdentitySL cartridgeId) {
        super(cartridgeId, "Circular dependency not allowed on " + cartridgeId);
    }
}
