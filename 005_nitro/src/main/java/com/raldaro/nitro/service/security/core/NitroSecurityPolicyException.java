/*
 * Unchecked exception for security policy file problems; each constructor hands its message and
 * cause straight to RuntimeException.
 */
package com.raldaro.nitro.service.security.core;

/**
 * Signals that a Security Policy file-related exception
 */
public class NitroSecurityPolicyException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Message and cause stay null here, as for a plain RuntimeException.
	 */
	public NitroSecurityPolicyException()
	{
	}

	public NitroSecurityPolicyException(String message)
	{
		super(message);
	}

	public NitroSecurityPolicyException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NitroSecurityPolicyException(Throwable cause)
	{
		super(cause);
	}
}
