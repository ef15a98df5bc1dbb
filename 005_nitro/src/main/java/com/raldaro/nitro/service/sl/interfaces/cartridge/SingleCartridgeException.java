/*
 * Abstract base for service failures about one cartridge. It stores the cartridge's identity so
 * that handlers can report which cartridge failed.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public abstract class SingleCartridgeException extends CartridgeServiceException {

    private static final long serialVersionUID = 1L;

    private final IdentitySL mCartridgeId;

    public SingleCartridgeException(IdentitySL cartridgeId, String message) {
        super(message);
        mCartridgeId = cartridgeId;
    }

    public SingleCartridgeException(IdentitySL cartridgeId, String message, Throwable t) {
        super(message, t);
        mCartridgeId = cartridgeId;
    }

    public IdentitySL getCartridgeIdentity() {
        return mCartridgeId;
    }

    /**
     * Reads through the stored identity, so a null identity makes this method and
     * getCartridgeVersion throw NullPointerException.
     */
    public String getCartridgeName() {
        return mCartridgeId.getName();
    }

    public String getCartridgeVersion() {
        return mCartridgeId.getVersion();
    }
}
