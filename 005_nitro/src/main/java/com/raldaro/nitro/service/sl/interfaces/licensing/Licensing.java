package com.raldaro.nitro.service.sl.interfaces.licensing;

import java.util.Map;
import java.util.Set;

/**
 * Licensing service interface.  Provides useful methods to add licenses to the
 * system and to check what types and amounts of agents are licensed to use.
 *
 */
public interface Licensing {
	
	/**
	 * Feature keys passed to isFeatureLicensed; the stored strings differ from the constant names,
	 * so compare against the constants rather than spelled-out names.
	 */
	public static final String SERVER_FEATURE_REQUEST_TRACE_ANALYSIS = "request_trace_analysis";
	public static final String SERVER_FEATURE_PERFORMANCE_CALENDARS = "performance_calendars";
	public static final String SERVER_FEATURE_CONFIGURATION_MANAGEMENT = "config_management";
	public static final String SERVER_FEATURE_DATA_ARCHIVING_TRENDING = "data_archiving";
	public static final String SERVER_FEATURE_LDAP_INTEGRATION = "ldap_integration";
	public static final String SERVER_FEATURE_CARTRIDGE_INSTALLATION = "cartridge_installation";
	public static final String SERVER_FEATURE_HIGH_AVAILABILITY = "high_availability";

	/**
	 * Checks whether a given server feature is licensed for this server.
	 * @param feature
	 * @return boolean
	 */
	public boolean isFeatureLicensed(String feature);
	
	/**
	 * Imports a new licensing information from a given file path.
	 * @param path The path to the file containing licensing information.
	 */
	public void importLicenseFromFile(String path) throws InvalidLicenseException;
	
	/**
	 * Removes an existing license with a given license key.
	 * @param licenseKey
	 */
	public void removeLicense(String licenseKey) throws LicenseNotFoundException;
	
	// Calls return licensing information collated at server startup.
	/**
	 * Returns a collection of all installed licenses.
	 * @return
	 */
	public Set<LicenseInfo> getLicenses();
	/**
	 * Returns a collection of IDs of cartridges that this server is licensed to use.
	 * @return
	 */
	public Set<String> getCartridgesLicensed();
	/**
	 * Returns a map of Cartridge ID to maximum number of instances of that cartridge
	 * that this server is licensed to use.
	 * @return
	 */
	public Map<String, Integer> getInstanceLimitLicensed();
	/**
	 * Returns the maximum number of instances of a specified cartridge that
	 * this server is licensed to use.  A return value of -1 implies no limit.
	 * @param cartridgeName
	 * @return
	 */
	public int getInstanceLimit(String cartridgeName);
}
