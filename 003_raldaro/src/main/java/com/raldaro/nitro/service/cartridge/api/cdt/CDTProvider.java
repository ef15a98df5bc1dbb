package com.raldaro.nitro.service.cartridge.api.cdt;

import com.raldaro.nitro.api.CoreService;

/**
 * Removal takes only the consumer, so pass the same instance that was added.
 */
@CoreService
public interface CDTProvider {

  /**
   * For adding configurable components.
   *
   * @param configId Config id for specific component data.
   * @param cr Configurable component.
   */
  public void addConfigurableComponent(String configId, CDTConsumer cr);

  /**
   * For removing configurable components.
   *
   * @param cr Configurable component.
   */
  public void removeConfigurableComponent(CDTConsumer cr);
}
