/*
 * Checked cartridge exception that adds no state or behaviour; its four constructors forward an
 * optional message and cause to CartridgeException.
 */
package com.raldaro.nitro.service.cartridge.api;

public class CartridgeStatePersistenceException extends CartridgeException {

    public CartridgeStatePersistenceException() {
        super();
    }

    public CartridgeStatePersistenceException(Throwable e) {
        super(e);
    }

    public CartridgeStatePersistenceException(String message) {
        super(message);
    }

    public CartridgeStatePersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

}
