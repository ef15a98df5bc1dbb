/*
 * Signals a manifest problem that is not tied to one cartridge identity, so it extends the general
 * service exception instead of the single-cartridge base.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeManifestException extends CartridgeServiceException {
    private static final long serialVersionUID = 1L;

    public CartridgeManifestException(String message, Throwable cause) {
        super(message, cause);
    }

    public CartridgeManifestException(String message) {
        super(message);
    }
}
