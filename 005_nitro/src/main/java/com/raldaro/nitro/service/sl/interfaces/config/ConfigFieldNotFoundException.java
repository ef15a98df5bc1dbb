/*
 * Configuration exception thrown when a named field is absent from the asp metamodel, as declared
 * by getFieldMetadata and the IAspStruct accessors.
 */
package com.raldaro.nitro.service.sl.interfaces.config;

public class ConfigFieldNotFoundException extends ConfigException
{
	private static final long serialVersionUID = 1L;

	public ConfigFieldNotFoundException()
	{
		super();
	}

	public ConfigFieldNotFoundException(String s)
	{
		super(s);
	}

	public ConfigFieldNotFoundException(String s, Throwable cause)
	{
		super(s, cause);
	}

	public ConfigFieldNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
