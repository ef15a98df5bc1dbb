/*
 * Reports a cartridge that cannot run on the current server version. The required version appears
 * in the message and is also kept as a field for callers.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeServerIncompatibilityException extends SingleCartridgeException {
    private final String requiredVersion;
    private static final long serialVersionUID = 1L;

    public CartridgeServerIncompatibilityException(IdentitySL cartridgeId, String requiredVersion) {
        super(cartridgeId, "Cartridge " + cartridgeId + " is incompatible with current server version, requires "
                + requiredVersion);
        this.requiredVersion = requiredVersion;
    }

    public String getRequiredServerVersion() {
        return requiredVersion;
    }
}
