/*
 * Single-choice option variable that stores the chosen symbol as a string alongside its
 * ConfigOptionType.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

public class ConfigOption
	extends ConfigSettableVariable
{
	private String mSymbolValue;

	private ConfigOption()
	{
		this(null);
	}

	public ConfigOption(ConfigOptionType optionType)
	{
		this(optionType, null);
	}

	public ConfigOption(ConfigOptionType optionType, String symbol)
	{
		setConfigType(optionType);
		setValueByString(symbol);
		// The code is set after the value, and subclasses overwrite it again after this
		// constructor returns.
		setConfigTypeCode(ConfigType.sOptionCode);
	}

	/**
	 * updates internal state of mSymbolValue
	 * also updates initialized if str value non-null
	 */
	@Override
	public void setValueByString(String value)
	{
		// The symbol is not checked against the type's symbol list, so any string is accepted.
		mSymbolValue = value;
		if (value != null)
			setInitialized();
	}
		
	public String getSymbol()
	{
		return mSymbolValue;
	}

	@Override
	public String toString()
	{
		return getSymbol();
	}
}
