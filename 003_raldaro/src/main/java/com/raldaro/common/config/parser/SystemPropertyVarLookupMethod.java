package com.raldaro.common.config.parser;

import com.raldaro.common.util.SystemProperties;

/**
 * Looks up variables in the system properties.
 *
 */
public class SystemPropertyVarLookupMethod implements ConfigFilter.VarLookupMethod {

  // The prefix
  private final String mPrefix;

  public SystemPropertyVarLookupMethod() {
    // With no prefix given, a variable "x" is looked up as system property "quest.configfilter.x".
    this("quest.configfilter.");
  }
  
  /**
   * Creates a lookup method that searches in system properties with
   * the specified prefix.
   * @param prefix Prefix of the properties.
   */
  public SystemPropertyVarLookupMethod(String prefix) {
    mPrefix = prefix;
  }

  /**
   * Returns null when the property is not set, and otherwise a matcher that tests for equality
   * with the property's string value.
   */
  public ConfigFilter.VarMatcher lookup(String name) {
    String value = SystemProperties.get(mPrefix + name);
    if (value != null) {
      return new ConfigFilter.ObjectEqualsMatcher(value);
    } else {
      return null;
    }
  }
}
