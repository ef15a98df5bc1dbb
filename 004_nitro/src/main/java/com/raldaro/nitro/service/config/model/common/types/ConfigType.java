/*
 * Base descriptor for config types: an integer code plus a list of variable factories. Adding a
 * second factory turns the type into a union in two ways: addFactory overwrites the stored code,
 * and getCode reports the union code whenever more than one factory is present. The shared
 * simple-type constants are each built by ConfigSimpleType, which adds a factory chosen from the
 * constant's code.
 */
package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;

import java.util.LinkedList;
import java.util.List;

public class ConfigType
{
	public static final int sUnknownCode = 0;
	public static final int sOptionCode = 1;
	public static final int sStringCode = 2;
	public static final int sBooleanCode = 3;
	public static final int sNumberCode = 4;
	public static final int sListCode = 6;
	public static final int sTableCode = 5;
	public static final int sStructCode = 7;
	public static final int sLabelCode = 8;
	public static final int sUnionCode = 9;
	public static final int sTypeCode = 10;
	public static final int sTitleCode = 11;
	public static final int sSelfDefiningOptionCode = 12;
	public static final int sMultiOptionCode = 13;
	public static final int sRefOptionCode = 14;
	public static final int sTextAreaCode = 15;
	public static final int sIntegralBooleanCode = 16;
	public static final int sClobCode = 17;
	public static final int sEnumCode = 18;

	public static final ConfigType sBoolean = new ConfigSimpleType(sBooleanCode);
	public static final ConfigType sNumber = new ConfigSimpleType(sNumberCode);
	public static final ConfigType sLabel = new ConfigSimpleType(sLabelCode);
	public static final ConfigType sTitle = new ConfigSimpleType(sTitleCode);
	public static final ConfigType sString = new ConfigSimpleType(sStringCode);
	public static final ConfigType sTextArea = new ConfigSimpleType(sTextAreaCode);
	public static final ConfigType sIntegralBoolean = new ConfigSimpleType(sIntegralBooleanCode);

	protected int mCode;
	private LinkedList<ConfigVariableFactory> mConfigValueFactories;

	private ConfigType()
	{
		this(sUnknownCode);
	}

	public ConfigType(int code)
	{
		mCode = code;
		mConfigValueFactories = new LinkedList<ConfigVariableFactory>();
	}

	public int getCode()
	{
		int code;
		// Counts the factories instead of trusting mCode alone. This keeps the union code correct
		// even when factories were added directly to the live list returned by getFactories.
		if (getFactories().size() > 1)
			code = sUnionCode;
		else
			code = mCode;
		return code;
	}

	public List<ConfigVariableFactory> getFactories()
	{
		return mConfigValueFactories;
	}

	public ConfigType setFactories(List<ConfigVariableFactory> factories)
	{
		mConfigValueFactories.clear();
		for (ConfigVariableFactory factory : factories)
			addFactory(factory);
		return this;
	}

	public ConfigType setFactory(ConfigVariableFactory factory)
	{
		// A null factory leaves the existing factories untouched instead of clearing them.
		if (factory != null)
		{
			mConfigValueFactories.clear();
			addFactory(factory);
		}
		return this;
	}

	public ConfigType addFactory(ConfigVariableFactory factory)
	{
		// Null factories are skipped, so they never count toward the union threshold.
		if (factory != null)
		{
			getFactories().add(factory);
			if (getFactories().size() > 1)
				mCode = sUnionCode;
		}
		return this;
	}

	public ConfigVariableFactory getFactory()
	{
		// Returns the first factory. With no factories, LinkedList.get throws
		// IndexOutOfBoundsException.
		return getFactories().get(0);
	}
}
