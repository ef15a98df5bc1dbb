/*
 * Configuration exception subtype; its four constructors forward message and cause unchanged to
 * ConfigException, so callers can catch this case separately.
 */
package com.raldaro.nitro.service.sl.interfaces.config;

public class InvalidConfigTypeException extends ConfigException
{
	private static final long serialVersionUID = 1L;

	public InvalidConfigTypeException()
	{
		super();
	}

	public InvalidConfigTypeException(String s)
	{
		super(s);
	}

	public InvalidConfigTypeException(String s, Throwable cause)
	{
		super(s, cause);
	}

	public InvalidConfigTypeException(Throwable cause)
	{
		super(cause);
	}
}
