package com.raldaro.nitro.extension.cartridge;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeDeploymentResult;

/**
 * Implement this interface to receive notification after a cartridge is deployed, and handle whatever extra host application processing that must be performed.
 */
public interface CartridgeOperationListener
{
    /**
     * This method is called after a cartridge has been successfully deployed.  Any extra host application processing may be done here.
     * @param cartridgeResult the cartridge result
     */
    void onCartridgeOperation(CartridgeDeploymentResult cartridgeResult);

};
