/*
 * Reports a failure while deploying one cartridge and passes the message through unchanged. The
 * second constructor also keeps the underlying cause.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeDeploymentException extends SingleCartridgeException {
    private static final long serialVersionUID = -5000799204207170547L;

    public CartridgeDeploymentException(IdentitySL cartridgeId, String message) {
        super(cartridgeId, message);
    }

    public CartridgeDeploymentException(IdentitySL cartridgeId, String message, Throwable t) {
        super(cartridgeId, message, t);
    }
}
