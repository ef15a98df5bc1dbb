/*
 * A string variable whose config type is replaced with ConfigType.sTitle after the ConfigString
 * constructor runs.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

public class ConfigTitle extends ConfigString
{

	public ConfigTitle()
	{
		super();

		setConfigType(ConfigType.sTitle);
	}

	public ConfigTitle(String value)
	{
		super(value);

		setConfigType(ConfigType.sTitle);
	}
}
