/*
 * Thrown by asp struct accessors and field metadata when a request does not fit the field's
 * ConfigFieldType, such as getInt on a non-integer field.
 */
package com.raldaro.nitro.service.sl.interfaces.config;

public class InvalidFieldTypeException extends ConfigException
{
	private static final long serialVersionUID = 1L;

	public InvalidFieldTypeException()
	{
		super();
	}

	public InvalidFieldTypeException(String s)
	{
		super(s);
	}

	public InvalidFieldTypeException(String s, Throwable cause)
	{
		super(s, cause);
	}

	public InvalidFieldTypeException(Throwable cause)
	{
		super(cause);
	}
}
