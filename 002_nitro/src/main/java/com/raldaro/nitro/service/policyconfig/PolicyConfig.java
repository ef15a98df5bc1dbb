package com.raldaro.nitro.service.policyconfig;

/**
 * A user-defined configuration of a monitoring policy, stored through the PolicyConfigService.
 */
public interface PolicyConfig
{
	/**
	 * Drops the user-defined values, so that the defaults apply again once the config is stored.
	 */
	void reset();
}
