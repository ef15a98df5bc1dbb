/*
 * Configuration error for a rollup placed after a purge; both constructors pass the same fixed
 * message.
 */
package com.raldaro.nitro.service.sl.interfaces.persistence.config;

public class RollupAfterPurgeException extends InvalidConfigurationException
{
	private static final long serialVersionUID = 631590131399204959L;

	private static final String fixedmessage = "A rollup operation has been configured to occur after a purge.";

	public RollupAfterPurgeException()
	{
		super( fixedmessage );
	}

	/**
	 * Keeps the fixed message while chaining the underlying cause.
	 */
	public RollupAfterPurgeException(Throwable cause)
	{
		super( fixedmessage, cause );
	}
}
