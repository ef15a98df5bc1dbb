package com.raldaro.nitro.service;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;

/**
 * Core service cartridges implement this interface to have the 
 * cartridge name and version set during the class' deployment.
 *
 */
public interface CartridgeDeployable extends CartridgeInfo
{    
    /**
     * Sets the name of the cartridge.
     * 
     * @param name - the name
     */
    void setCartridgeName(String name);
    
    /**
     * Sets the version of the cartridge.
     * 
     * @param version - the version
     */
    void setCartridgeVersion(String version);
}
