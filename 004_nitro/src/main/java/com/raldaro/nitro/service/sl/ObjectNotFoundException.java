package com.raldaro.nitro.service.sl;

/**
 * Thrown when no service object can be found for an id.
 */
public class ObjectNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ObjectNotFoundException(String message)
	{
		super(message);
	}

	public ObjectNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
