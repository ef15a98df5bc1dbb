package com.raldaro.nitro.service.cartridge.api;

import java.util.Collection;
import java.util.Map;

public interface InternalDeploymentResult extends DeploymentResult
{

     /**
     * Cartridges that were newly enabled
     *
     * @return The cartridges that this deployment result represents
     */
     Collection<Cartridge> getEnabledCartridges();

     /**
      * Cartridges that were newly disabled.
      */
     Collection<Cartridge> getDisabledCartridges();

     /**
     * Cartridges that were newly installed.
     *
     * @return The cartridges that this deployment result represents
     */
     Collection<Cartridge> getInstalledCartridges();

     /**
     * Cartridges that were newly uninstalled.
     *
     * @return The cartridges that this deployment result represents
     */
     Collection<Cartridge> getUninstalledCartridges();

     /**
     * Dependency exceptions that are still pending.
     *
     * @return The pending CartridgeDependencyExceptions, keyed by name
     */
     Map<String, CartridgeDependencyException> getPendingExceptions();

     /**
     * Merge with other and return the merged result.
     */
     InternalDeploymentResult merge(InternalDeploymentResult other);
}
