package com.raldaro.nitro.service;

/**
 * An exception which indicates a problem with deploying a class
 * to a plugin.
 *
 */
public class DeploymentSupportException extends Exception
{
	/**
	 * Carries no extra state; every constructor just passes its arguments on to Exception.
	 */
	public DeploymentSupportException()
	{
		super();
	}
	
	public DeploymentSupportException(String message)
	{
		super(message);
	}
	
	public DeploymentSupportException(String message, Throwable cause)
	{
		super(message, cause);
	}
	
	public DeploymentSupportException(Throwable cause)
	{
		super(cause);
	}	
}
