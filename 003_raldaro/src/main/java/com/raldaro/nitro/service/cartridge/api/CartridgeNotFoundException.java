/*
 * Exception for a failed cartridge lookup. When built from an Identity, it writes its message from
 * that identity's identifying name; in every other case it returns whatever message the superclass
 * holds.
 */
package com.raldaro.nitro.service.cartridge.api;

public class CartridgeNotFoundException extends CartridgeException {

    private Identity mCartridgeId;

    public CartridgeNotFoundException() {
        super();
    }

    public CartridgeNotFoundException(String messge) {
        super(messge);
    }

    public CartridgeNotFoundException(Identity cartridgeId) {
        super();
        mCartridgeId = cartridgeId;
    }

    public CartridgeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public CartridgeNotFoundException(Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        // Only the Identity constructor sets this field, so the other four constructors always
        // fall through to super.getMessage().
        if (mCartridgeId != null) {
            return "Cartridge not found: " + mCartridgeId.getIdentfingName();
        }

        return super.getMessage();
    }

}
