package com.raldaro.nitro.service.sl.interfaces;

/**
 * Information about SL user.
 */
public interface UserInfo
{
	/**
	 * Returns the name of the service layer user this information describes.
	 */
	String getUserName();
}
