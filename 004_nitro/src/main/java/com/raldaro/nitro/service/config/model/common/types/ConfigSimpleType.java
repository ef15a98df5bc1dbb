package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableSimpleFactoryFactory;

/**
 * A ConfigSimpleType is used to specify a simple type, one
 * that does not have any sub-structure, and can be
 * represented directly by means of the actual value.
 */
public class ConfigSimpleType
	extends ConfigType
{
	private ConfigSimpleType()
	{
		this(0);
	}

	public ConfigSimpleType(int code)
	{
		super(code);
		// Each simple type starts with exactly one factory, so getCode returns the code passed in.
		addFactory(ConfigVariableSimpleFactoryFactory.make(code));
	}

	/**
	 * The code argument is stored as given, but the factory is always a string factory with the
	 * given size limit, whatever the code.
	 */
	public ConfigSimpleType(int code, int stringSizeLimit)
	{
		super(code);
		addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory(stringSizeLimit));
	}
}
