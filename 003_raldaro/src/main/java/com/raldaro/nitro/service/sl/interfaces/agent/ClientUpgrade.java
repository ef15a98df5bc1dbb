package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * Remote client upgrade option offered by a remote client.
 * 
 */
public interface ClientUpgrade {

	/**
	 * Returns the ID of this upgrade option.
	 */
	String getId();

	/**
	 * Get the version of the upgrade.
	 * 
	 * @return the version ID to apply to the upgraded client
	 */
	String getVersion();

	/**
	 * Get the build ID of the upgrade.
	 * 
	 * @return the build ID to apply to the upgraded client
	 */
	String getBuildId();
}
