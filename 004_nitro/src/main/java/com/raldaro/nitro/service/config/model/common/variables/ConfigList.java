/*
 * List config variable whose items each pair an optional label string with a value variable. Its
 * ConfigListType describes what the labels and values may be.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigListType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.ArrayList;
import java.util.List;

public class ConfigList
	extends ConfigVariable
{
	private ArrayList<ConfigListItem> mList;
	private int mUnionChoiceLabelCode = ConfigType.sUnknownCode;

	private ConfigList()
	{
		this(null);
	}

	public ConfigList(ConfigListType type)
	{
		setConfigType(type);
		mList = new ArrayList<ConfigListItem>();
		// Marked initialized immediately, so even an empty list is initialized.
		setInitialized();
		setConfigTypeCode(ConfigType.sListCode);
	}

	public List<ConfigListItem> getList()
	{
		return mList;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void addNewItem(ConfigVariable variable)
	{
		addNewItem(null, variable);
	}

	public void addNewItem(ConfigString name, ConfigVariable variable)
	{
		getList().add(new ConfigListItem(name, variable));
	}

	public int getLabelConfigTypeCode()
	{
		// Assumes the config type is a ConfigListType with a non-null label type. Otherwise the
		// cast or the call throws.
		int code = ((ConfigListType) getConfigType()).getLabelType().getCode();
		// A union label type does not say which choice applies, so the code stored by
		// setLabelConfigTypeCode is returned instead. That code is unknown until it is set.
		if (code == ConfigType.sUnionCode)
			code = mUnionChoiceLabelCode;
		return code;
	}

	@SuppressWarnings("UnusedDeclaration")
	public ConfigList setLabelConfigTypeCode(int code)
	{
		mUnionChoiceLabelCode = code;
		return this;
	}
}
