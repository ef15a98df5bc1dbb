/*
 * Describes a list-valued config type. It holds the type used for each item's label, the type used
 * for each item's value, and a list of item factories, and it is constructed with the list code.
 * The item factories are kept in a separate list from the base class's own factories.
 */
package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;

import java.util.ArrayList;
import java.util.List;

public class ConfigListType
	extends ConfigType
{
	private ConfigType mValueType;
	private ConfigType mLabelType;
	private ArrayList<ConfigVariableFactory> mItemFactories;

	public ConfigListType()
	{
		// Passes an empty list rather than null because setItemFactories copies its argument, and
		// copying null would throw.
		this(null, null, new ArrayList<ConfigVariableFactory>());
	}

	public ConfigListType(ConfigType labelType, ConfigType valueType, List<ConfigVariableFactory> itemFactories)
	{
		super(sListCode);
		mLabelType = labelType;
		setTypeOfList(valueType);
		setItemFactories(itemFactories);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setTypeOfList(ConfigType typeOfList)
	{
		mValueType = typeOfList;
	}

	@SuppressWarnings("UnusedDeclaration")
	public ConfigType getLabelType()
	{
		return mLabelType;
	}

	@SuppressWarnings("UnusedDeclaration")
	public ConfigType getTypeOfList()
	{
		return mValueType;
	}

	public List<ConfigVariableFactory> getItemFactories()
	{
		return mItemFactories;
	}

	public void setItemFactories(List<ConfigVariableFactory> factories)
	{
		// Copies the argument into a new ArrayList, so later changes to the caller's list do not
		// reach this type. A null argument throws NullPointerException.
		mItemFactories = new ArrayList<ConfigVariableFactory>(factories);
	}
}
