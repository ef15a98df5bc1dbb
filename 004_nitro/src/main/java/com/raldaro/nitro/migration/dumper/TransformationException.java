package com.raldaro.nitro.migration.dumper;

/**
 * Thrown when data read from the old server cannot be transformed for the migration.
 */
public class TransformationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TransformationException(String message)
	{
		super(message);
	}

	public TransformationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TransformationException(Throwable cause)
	{
		super(cause);
	}
}
