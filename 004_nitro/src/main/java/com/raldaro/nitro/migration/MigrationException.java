package com.raldaro.nitro.migration;

/**
 * Thrown when a migration step fails. Unchecked: the dumper lets it end the dump.
 */
public class MigrationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public MigrationException(String message)
	{
		super(message);
	}

	public MigrationException(Throwable cause)
	{
		super(cause);
	}
}
