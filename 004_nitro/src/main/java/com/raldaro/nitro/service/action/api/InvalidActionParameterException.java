package com.raldaro.nitro.service.action.api;

/**
 * Thrown when a value does not fit an action parameter.
 */
public class InvalidActionParameterException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidActionParameterException()
	{
		super();
	}

	public InvalidActionParameterException(String message)
	{
		super(message);
	}
}
