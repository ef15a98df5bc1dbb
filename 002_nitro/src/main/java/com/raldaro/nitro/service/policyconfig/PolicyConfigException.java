package com.raldaro.nitro.service.policyconfig;

/**
 * Thrown when a policy configuration cannot be stored.
 */
public class PolicyConfigException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PolicyConfigException(String message)
	{
		super(message);
	}

	public PolicyConfigException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PolicyConfigException(Throwable cause)
	{
		super(cause);
	}
}
