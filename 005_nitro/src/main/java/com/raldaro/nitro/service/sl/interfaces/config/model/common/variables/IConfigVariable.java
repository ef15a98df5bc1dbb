package com.raldaro.nitro.service.sl.interfaces.config.model.common.variables;

/**
 * This is the basic type interface of the configuration variable hierarchy.<br/>
 * Use the subtypes like the {@link IConfigTable} for complex variables, or the {@link IConfigString} for simple values.
 */
public interface IConfigVariable {
  /**
   * Sets the Meta Info about this variable
   * @param info the meta information
   */
  void setMetaInformation(String info);
  
  /**
   * The variable can contain meta information which may have meaning to the monitored object.
   * @return that meta information of this variable
   */
  String getMetaInformation();
}
