package com.raldaro.nitro.service.sl.interfaces.config.model.common.variables;

/**
 * A configuration variable holding a string value.
 */
public interface IConfigString extends IConfigVariable {
  /**
   * The string this variable holds.
   */
  String getValue();
}
