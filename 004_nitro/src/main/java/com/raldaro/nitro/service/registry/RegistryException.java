package com.raldaro.nitro.service.registry;

/**
 * Base of the registry failures: a variable that cannot be found, saved, resolved or converted.
 */
public class RegistryException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RegistryException()
	{
		super();
	}

	public RegistryException(String message)
	{
		super(message);
	}

	public RegistryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RegistryException(Throwable cause)
	{
		super(cause);
	}
}
