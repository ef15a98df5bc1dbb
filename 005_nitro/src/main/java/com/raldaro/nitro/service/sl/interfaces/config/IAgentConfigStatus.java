package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Contains configuration characteristics/statuses.
 *
 */
public interface IAgentConfigStatus
{
	/**
	 * Is this a private configuration that is not shared between agent instances
	 * 
	 * @return boolean
	 */
	public boolean isPrivate();

	/**
	 * Is this a configuration fully created/modified by the user
	 * 
	 * @return boolean
	 */
	public boolean isUserCreated();

	/**
	 * Configured primary exists
	 *
	 * @return boolean
	 */
	public boolean hasPrimary();
}
