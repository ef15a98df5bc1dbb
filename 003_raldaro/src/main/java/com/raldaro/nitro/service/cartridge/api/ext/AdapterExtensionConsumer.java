package com.raldaro.nitro.service.cartridge.api.ext;

import java.io.File;

/**
 * AdapterExtensionConsumer must be implemented by any service that wishes to receive notifications of
 * adapter extension metadata.  Enables access to receive adapter extensions from cartridges.  The adapters
 * themselves are agent type specific and are considered the core's responsibility.
 */
public interface AdapterExtensionConsumer {
   /**
    * Notification of an adapter extension.
    *
    * @param cartridgeId Cartridge id.
    * @param configFile Configuration file.
    * @param agentType Agent type.
    * @param deployed Flag to indicate if the cartridge is in deployed state.
    */
  public void applyExtensionConfig(String cartridgeId, File configFile, String agentType, boolean deployed);
}
