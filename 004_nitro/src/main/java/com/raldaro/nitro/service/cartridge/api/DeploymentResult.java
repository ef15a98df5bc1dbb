package com.raldaro.nitro.service.cartridge.api;

import java.util.Collection;

/**
 * Result of a deployment, giving the ids of the cartridges affected by it.
 *
 */
public interface DeploymentResult {

    /**
     * Obtains the ids of the cartridges which have been installed.
     *
     * @return all installed cartridges
     */
    Collection<String> getInstalledCartridgeIds();

    /**
     * Obtains the ids of the cartridges which have been uninstalled.
     *
     * @return all uninstalled cartridges
     */
    Collection<String> getUninstalledCartridgeIds();

    /**
     * Obtains the ids of the cartridges which have been enabled.
     *
     * @return all enabled cartridges
     */
    Collection<String> getEnabledCartridgeIds();

    /**
     * Obtains the ids of the cartridges which have been disabled.
     *
     * @return all disabled cartridges
     */
    Collection<String> getDisabledCartridgeIds();

    /**
     * Obtains the ids of the cartridges which had an error during deployment.
     *
     * @return all cartridges with an error
     */
    Collection<String> getErrorCartridgeIds();

    /**
     * The type of deployment which occurred for the given id.
     *
     * @param id the cartridge id
     * @return the deployment status or <code>null</code> if the id was not
     * involved in the deployment.
     */
    Deployment getDeploymentType(String id);

    /**
     * Obtains the error which occurred for a given id.
     *
     * @param id the cartridge id
     * @return the error which occurred while processing a given id or
     * <code>null</code> if the id was not part of this deployment result or if no
     * error occurred.
     */
    Throwable getError(String id);

    /**
     * @return <code>true</code> if any of the entries contained an error
     */
    boolean hasError();

    /**
     * Get a summary of the errors which occurred as well as the fact that an error occurred.
     *
     * @return <code>null</code> if no error occurred.
     */
    String getErrorString();
}
