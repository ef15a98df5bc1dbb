package com.raldaro.nitro.service;

/**
 * This interface is defined in support of the deployment service
 * defined in Nitrogen.  If a service is configurable via the
 * deployment service, then implementors MUST implement this interface.
 */
public interface CartridgeDeployable {

    /**
     * Retrieve the name of the cartridge from which this service instance
     * was deployed.  This can be null in the case where a deployable service is
     * available outside of the scope of a deployed cartridge.
     * @return the cartridge name
     */
    public String getCartridgeName();
    
    /**
     * Set the name of the cartridge from which this service instance
     * was loaded.
     * @param cartridgeName the name
     */
    public void setCartridgeName(String cartridgeName);

    /**
     * Retrieve the version of the cartridge from whihc this service instance
     * was deployed.  This can be null in the cases where a deployable service is
     * available outside of the scope of a deployed cartridge.
     * @return the cartridge version
     */
    public String getCartridgeVersion();
    
    /**
     * Set the version of the cartridge from which this service instance
     * was loaded.
     * @param cartridgeVersion the version
     */
    public void setCartridgeVersion(String cartridgeVersion);
}
