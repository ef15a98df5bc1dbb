package com.raldaro.nitro.service.sl.interfaces.licensing;

import com.raldaro.nitro.service.licensing.License;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view over a License; every getter delegates to the wrapped license, so a null license
 * makes each call throw NullPointerException.
 */
public class LicenseInfo {

  protected License mLicense;

  public LicenseInfo(License license)
  {
    mLicense = license;
  }
  
  
  public String getSerialNumber() {
    return mLicense.getSerialNumber();
  }
  
    /**
     * @return java.util.Date
     */
    public Date getExpirationDate() throws ParseException {
      // Declares ParseException, so reading the expiration date can fail when the wrapped license
      // cannot parse it.
      return mLicense.getExpirationDate();
    }

    /** Server Feature licenses (see {@link Licensing#SERVER_FEATURE_CONFIGURATION_MANAGEMENT},
     * {@link Licensing#SERVER_FEATURE_HIGH_AVAILABILITY}, and {@link Licensing#SERVER_FEATURE_DATA_ARCHIVING_TRENDING}).
     * A feature contained in the set is licensed.
     * 
     * @return Server Feature licenses
     */
    public Set<String> getServerFeatureLicenses() {
      return mLicense.getServerFeatureLicenses();
    }
    
    /** Agent Type item licenses indicate how many agents of certain agent types are licensed.  
     * 
     * @return a map of agent types stored as name to count
     */
    public Map<String, Integer> getAgentTypeLicenses() {
      return mLicense.getAgentTypeLicenses();
    }

    /** Instance limits by topology type name. The license model holds no per-type instance
     * limits, so no type is listed.
     *
     * @return an empty map of topology type name to instance limit
     */
    public Map<String, Integer> getInstanceLimitByType() {
      return Collections.<String, Integer>emptyMap();
    }
    

    /**
     * Returns whatever set the wrapped license provides, without copying it.
     */
    public Set<String> getCartridgeLicenses() {
      return mLicense.getCartridgeLicenses();
    }
}
