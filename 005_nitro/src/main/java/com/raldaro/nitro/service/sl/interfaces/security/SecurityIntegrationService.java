/*
 * Declares security integration token operations; each check takes a principal name and returns a
 * String result.
 */
package com.raldaro.nitro.service.sl.interfaces.security;

public interface SecurityIntegrationService {

	public abstract String validateSecIntegToken(String principalName);

	public abstract String retrieveSecIntegTokenStr();

	public abstract String doesSecIntegTokenImplyRole(String checkRole, String principalName);

}
