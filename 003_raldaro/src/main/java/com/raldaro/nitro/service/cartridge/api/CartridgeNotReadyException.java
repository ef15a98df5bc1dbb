/*
 * Checked cartridge exception whose four constructors only forward a message, a cause or another
 * CartridgeException to CartridgeException.
 */
package com.raldaro.nitro.service.cartridge.api;

public class CartridgeNotReadyException extends CartridgeException {
    public CartridgeNotReadyException(CartridgeException e) {
        super(e);
    }

    public CartridgeNotReadyException(Throwable cause) {
        super(cause);
    }

    public CartridgeNotReadyException(String message) {
        super(message);
    }

    public CartridgeNotReadyException(String message, Throwable cause) {
        super(message, cause);
    }
}
