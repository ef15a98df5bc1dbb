package com.raldaro.nitro.service.cartridge.api.cdt;

import java.io.File;

/**
 * CDTConsumer must be implemented by any service that wishes to receive notifications of configuration
 * files in a deloyed cartridge.  Enables access to receive configuration files from cartridges.  The use of these
 * files by the core is beyond the cartridge system.
 */
public interface CDTConsumer {
  /**
   * Notification of a configurable file.
   *
   * @param cartridgeId Cartridge id.
   * @param configFile Configuration file.
   * @param deployed Flag to indicate if the cartridge is in a deployed state.
   */
  public void applyCdtConfig(String cartridgeId, File configFile, boolean deployed);
}
