/*
 * Adds a lookup of the Deployment flags applied to a component, keyed by its id.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeDeploymentResult;

public interface DeploymentResult extends CartridgeDeploymentResult {

    public Deployment getDeploymentType(String componentId);
}
