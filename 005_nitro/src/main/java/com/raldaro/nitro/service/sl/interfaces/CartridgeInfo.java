package com.raldaro.nitro.service.sl.interfaces;

/**
 * Interface defining common methods for all cartridge-related value objects
 *  
 */
public interface CartridgeInfo
{
    /**
     * Get cartridge name
     * @return cartridge name
     */
    public String getCartridgeName();

    /**
     * Get cartridge version
     * @return cartridge version
     */
    public String getCartridgeVersion();

}
