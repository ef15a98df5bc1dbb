/*
 * Structure variable holding an ordered, modifiable list of member variables. It is marked
 * initialized as soon as it is built.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.LinkedList;
import java.util.List;

public class ConfigStruct
	extends ConfigVariable
{
	/**
	 * Created at declaration, so the list exists before the constructor body runs.
	 */
	private LinkedList<ConfigVariable> mList = new LinkedList<ConfigVariable>();

	private ConfigStruct()
	{
		this(null);
	}

	public ConfigStruct(ConfigType type)
	{
		setInitialized();
		setConfigType(type);
		setConfigTypeCode(ConfigType.sStructCode);
	}

	public List<ConfigVariable> getList()
	{
		return mList;
	}
}
