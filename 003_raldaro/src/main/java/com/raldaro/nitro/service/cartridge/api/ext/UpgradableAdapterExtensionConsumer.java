package com.raldaro.nitro.service.cartridge.api.ext;

import java.io.File;

/**
 * Interface for an adapter extension consumer that supports upgrade for the extension binding.
 */
public interface UpgradableAdapterExtensionConsumer {

    /**
     * Applies a single extension config data (supplied as a file).
     *
     * @param consumerName name of the consumer in the extension agent.
     * @param configCdt config data type file containing the bindings.
     * @param existingConfiguration the previously generated configuration, if there is any.
     * @param doKeep true if the supplied config data should be kept in the configuration, false if it should be removed.
     * @param mergeDelete true if a merge delete is being done.
     */
    public void applyExtensionConfig(String consumerName, File configCdt, String existingConfiguration, boolean doKeep, boolean mergeDelete);

}
