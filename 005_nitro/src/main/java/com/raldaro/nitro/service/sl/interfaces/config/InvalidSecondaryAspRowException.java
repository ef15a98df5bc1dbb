/*
 * Thrown by ISecondaryAsp row operations when a row was not made by prepareEmptyRow, was already
 * added, or has no matching row id.
 */
package com.raldaro.nitro.service.sl.interfaces.config;

public class InvalidSecondaryAspRowException extends ConfigException
{
	private static final long serialVersionUID = 1L;

	public InvalidSecondaryAspRowException()
	{
		super();
	}

	public InvalidSecondaryAspRowException(String s, Throwable cause)
	{
		super(s, cause);
	}

	public InvalidSecondaryAspRowException(String s)
	{
		super(s);
	}

	public InvalidSecondaryAspRowException(Throwable cause)
	{
		super(cause);
	}
}
