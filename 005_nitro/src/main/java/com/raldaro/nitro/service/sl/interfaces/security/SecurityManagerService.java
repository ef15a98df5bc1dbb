package com.raldaro.nitro.service.sl.interfaces.security;

import java.security.Principal;

/**
 * Cache control for authentication and principal-level access checks.
 */
public interface SecurityManagerService {

	/**
	 * Manually flush out user authentication in the cache.
	 * This will cause them to logon the next time being invoked.
	 * 
	 * @param uid user name
	 */
	public void flushUserAuthCache(String uid);
	
	 /**
	 * This method checks whether the specified Principal has access to the specified
	 * resource or not.
	 * 
	 * @param principal The Principal.
	 * @param checkTarget The resource.
	 * @return True if the Principal is allowed access to the resource, False otherwise.
	 */
	public boolean isValid(Principal principal, Object checkTarget);
}
