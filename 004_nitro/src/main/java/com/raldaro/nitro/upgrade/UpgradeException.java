package com.raldaro.nitro.upgrade;

/**
 * Thrown when an upgrade step, the upgrade path or the database version handling fails.
 */
public class UpgradeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UpgradeException()
	{
		super();
	}

	public UpgradeException(String message)
	{
		super(message);
	}

	public UpgradeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UpgradeException(Throwable cause)
	{
		super(cause);
	}
}
