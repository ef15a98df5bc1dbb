package com.raldaro.nitro.service.sl.interfaces.cartridge;

import java.util.Collection;

/**
 * This interface describes deployment result of enable/disable/install functions
 */
public interface CartridgeDeploymentResult {
    /**
     * Gets installed cartridges identifiers
     * 
     * @return list of installed cartridges identifiers
     */
    Collection<String> getInstalledCartridgeIds();

    /**
     * Gets uninstalled cartridges identifiers
     * 
     * @return list of uninstalled cartridges identifiers
     */
    Collection<String> getUninstalledCartridgeIds();

    /**
     * Gets enabled cartridges identifiers
     * 
     * @return list of enabled cartridges identifiers
     */
    Collection<String> getEnabledCartridgeIds();

    /**
     * Gets disabled cartridges identifiers
     * 
     * @return list of disabled cartridges identifiers
     */
    Collection<String> getDisabledCartridgeIds();

    /**
     * Gets information about error
     * 
     * @return list of cartridges which caused error(s)
     */
    Collection<String> getErrorCartridgeIds();

    /**
     * Gets type of enabling/disabling
     * 
     * @param cartridgeId - id of cartridge whose deployment type you want to retrieve
     * 
     * @return type of enabling/disabling
     */
    CartridgeDeploymentOperation getDeploymentType(String cartridgeId);

    /**
     * Gets gives cartridge error of cartridge for which operation (enable/disable) was failed.
     * 
     * @param cartridgeId - id of cartridge whose deployment type you want to retrieve
     * 
     * @return error object for given cartridge, not null if was an error during operation
     */
    Throwable getError(String cartridgeId);

    /**
     * Gets information whether operation ended with an error or not.  
     * 
     * @return TRUE if any errors happened otherwise FALSE 
     */
    boolean hasError();

    /**
     * Gets summary error string containing information about cartridge errors.
     * 
     * @return nicely formatted summary text with error information for all cartridges 
     * which caused error or null if operation succeed.
     */
    String getErrorString();
}
