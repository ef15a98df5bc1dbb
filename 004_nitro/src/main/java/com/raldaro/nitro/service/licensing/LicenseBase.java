package com.raldaro.nitro.service.licensing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The base model class for License and MasterLicense.
 * It contains common data fields and functionality.
 */
public abstract class LicenseBase {
    /**
     * These are filled by subclasses. The getters return the live collections, not copies.
     */
    protected Set<String> mServerFeatureLicenses = new HashSet<String>(4);
    protected Map<String, Integer> mAgentTypeLicenses = new HashMap<String, Integer>(4);
    protected Set<String> mServerCartridgeLicenses = new HashSet<String>(4);

  /**
   * Holds the suffixes of enabled server feature properties.
   */
  public Set<String> getServerFeatureLicenses() {
    return mServerFeatureLicenses;
  }

  public Map<String, Integer> getAgentTypeLicenses() {
    return mAgentTypeLicenses;
  }

    public Set<String> getCartridgeLicenses() {
        return mServerCartridgeLicenses;
    }

}
