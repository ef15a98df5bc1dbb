package com.raldaro.nitro.service.action.api;

/**
 * Thrown when an action cannot be invoked: bad or missing parameters, or a failure of the work
 * the action does.
 */
public class ActionInvocationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ActionInvocationException()
	{
		super();
	}

	public ActionInvocationException(String message)
	{
		super(message);
	}

	public ActionInvocationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ActionInvocationException(Throwable cause)
	{
		super(cause);
	}
}
