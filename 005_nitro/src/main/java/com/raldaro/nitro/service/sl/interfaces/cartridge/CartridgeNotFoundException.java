/*
 * Reports that no cartridge matches the given identity, and puts the identity's string form into
 * the message.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeNotFoundException extends SingleCartridgeException {

    private static final long serialVersionUID = -6240661697053613558L;

    public CartridgeNotFoundException(IdentitySL cartridgeId) {
        super(cartridgeId, "Cartridge not found: " + cartridgeId);
    }

}
