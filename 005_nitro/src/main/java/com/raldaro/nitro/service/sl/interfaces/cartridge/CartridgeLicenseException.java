/*
 * Reports that an unlicensed cartridge could not be enabled.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

public class CartridgeLicenseException extends CartridgeDeploymentException {

    /**
     * Holds the separate-license flag the caller supplies. The message is the same whatever its
     * value, so callers must read isRequiresSeparateLicense.
     */
    private final boolean requiresSeparateLicense;
    private static final long serialVersionUID = 1L;

    public CartridgeLicenseException(IdentitySL cartridgeId, boolean requiresSeparateLicense) {
        super(cartridgeId, "Cannot enable unlicensed cartridge " + cartridgeId);
        this.requiresSeparateLicense = requiresSeparateLicense;
    }

    public boolean isRequiresSeparateLicense() {
        return requiresSeparateLicense;
    }

}
