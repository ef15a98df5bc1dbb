/*
 * Four federation deployment choices; DeploymentHandler reports its default through
 * getDefaultFederateDeployType.
 */
package com.raldaro.nitro.service.cartridge.api;

public enum FederateDeployType {
    
    DEFAULT_DEPLOY,
    
    FEDERATE_ONLY_DEPLOY,
    
    NON_FEDERATE_ONLY_DEPLOY,
    
    ALWAYS_DEPLOY
}
