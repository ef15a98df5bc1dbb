package com.raldaro.nitro.service.sl.interfaces.licensing;

import java.util.Set;

/**
 * Feature names below are the strings to pass to isFeatureLicensed; changing one changes which
 * stored license entries match.
 */
public interface Licensing {

  public static final String SERVER_FEATURE_CONFIGURATION_MANAGEMENT = "config_management";
  public static final String SERVER_FEATURE_HIGH_AVAILABILITY = "high_availability";
  public static final String SERVER_FEATURE_DATA_ARCHIVING_TRENDING = "data_archiving";
  public static final String SERVER_FEATURE_PERFORMANCE_CALENDARS = "performance_calendars";
  public static final String SERVER_FEATURE_REQUEST_TRACE_ANALYSIS = "request_trace_analysis";
  public static final String SERVER_FEATURE_CARTRIDGE_INSTALLATION = "cartridge_installation";
  /**
   * The two licensing methods after this list fail with InvalidLicenseException on an unreadable
   * or malformed file, and with LicenseNotFoundException on an unknown serial number.
   */
  public static final String SERVER_FEATURE_LDAP_INTEGRATION = "ldap_integration";
  
  
  /** Is the named feature allowed by the current set of licenses
   * 
   * @param feature Feature identifier
   */
  public boolean isFeatureLicensed(String feature);

  /** Import a License file.
   * 
   * @param absolutePath absolute path to file containing license information.
   * @throws InvalidLicenseException The file is invalid or improperly formatted.
   */
  public void importLicenseFromFile(String absolutePath) throws InvalidLicenseException;

  /** Remove a license from the list of active licenses.
   * 
   * @param serialNumber Serial number of the license to remove.
   * @throws LicenseNotFoundException the license cannot be found for removal.
   */
  public void removeLicense(String serialNumber) throws LicenseNotFoundException;
  
  /** Get all licenses currently placed with the Foglight Management Server.
   * 
   * @return A collection of license descriptions.
   */
  public Set<LicenseInfo> getLicenses();
  
  /** Get all cartridges the license set covers
   */
  public Set<String> getCartridgesLicensed();

  
  
}
