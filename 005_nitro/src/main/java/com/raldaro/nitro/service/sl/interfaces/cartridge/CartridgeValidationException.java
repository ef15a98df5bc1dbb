/*
 * Reports an invalid cartridge. Both constructors prefix the message with the identity, so "bad
 * header" becomes "Cartridge X is invalid: bad header".
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeValidationException extends SingleCartridgeException {
    private static final long serialVersionUID = 1L;

    public CartridgeValidationException(IdentitySL cartridgeId, String message) {
        super(cartridgeId, "Cartridge " + cartridgeId + " is invalid: " + message);
    }

    public CartridgeValidationException(IdentitySL cartridgeId, String message, Throwable t) {
        super(cartridgeId, "Cartridge " + cartridgeId + " is invalid: " + message, t);
    }
}
