package com.raldaro.nitro.service.sl.interfaces.cartridge;

/**
 * This class provides type of action, which service does for cartridge during deployment.
 */
public interface CartridgeDeploymentOperation {
    /**
     * Indicates that all dependent cartridges have been enabled
     * 
     * @return true if dependent cartridges have been enabled else false
     */
    boolean isCascadingDeployment();

    /**
     * Indicates that some dependent cartridges are enabled and some dependent cartridges are disabled
     * 
     * @return true if yes else false
     */
    boolean isUndeployPendingDependency();

    /**
     * Indicates that dependent cartridges were disabled
     * 
     * @return true if yes else false
     */
    boolean isUpgradeUndeploy();

    /**
     * Indicates that cartridge has been enabled
     * 
     * @return true if yes else false
     */
    boolean isDeploy();
}
