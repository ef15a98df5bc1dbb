/*
 * Abstract parent shared by the circular and missing dependency failures, so callers can catch
 * both kinds with one handler.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public abstract class CartridgeDependencyException extends SingleCartridgeException {

    private static final long serialVersionUID = 6480632223998965107L;

    public CartridgeDependencyException(IdentitySL cartridgeId, String message) {
        super(cartridgeId, message);
    }

}
