package com.raldaro.nitro.service.licensing;

/**
 * Static interface for checking licensing.
 */
public interface ServerFeaturesLicensingValidator {
	/**
	 * Check licensing for a specified feature.
	 * @param featureName feature name
	 * @return true if licensed
	 */
	boolean isLicensed(String featureName);
}
