package com.raldaro.nitro.service.policyconfig;

/**
 * Stores the user-defined configurations of monitoring policies.
 */
public interface PolicyConfigService
{
	/**
	 * Stores the given configuration, replacing the one stored before for the same policy.
	 *
	 * @param config the configuration to store
	 * @throws PolicyConfigException if it cannot be stored
	 */
	void configure(PolicyConfig config) throws PolicyConfigException;
}
