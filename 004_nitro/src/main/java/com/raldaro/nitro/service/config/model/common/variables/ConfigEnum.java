package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.List;

/**
 * A ConfigEnum is very similar to a ConfigOption, in that it must
 * have one choice from the list of options.  In addition, the choice
 * can be read and set by its ordinal index into the symbols.
 */
public class ConfigEnum
	extends ConfigOption
{
	public ConfigEnum(ConfigOptionType optionType)
	{
		super(optionType);
		setConfigTypeCode(ConfigType.sEnumCode);
	}

	public ConfigEnum(ConfigOptionType optionType, String symbol)
	{
		super(optionType, symbol);
		setConfigTypeCode(ConfigType.sEnumCode);
	}

	/**
	 * @return ordinal index into symbols of option
	 */
	@SuppressWarnings("UnusedDeclaration")
	public int getOrdinal()
	{
		ConfigType type = getConfigType();
		if (type instanceof ConfigOptionType)
		{
			List<String> options = ((ConfigOptionType)type).getSymbols();
			// Returns -1 when no symbol is chosen or the symbol is not in the list.
			return options.indexOf(getSymbol());
		}
		else
			throw new IllegalStateException("Unexpected type: " + type);
	}

	/**
	 * @param index index into symbols, if invalid index, no effect.
	 */
	public void setValueByOrdinal(int index)
	{
		ConfigType type = getConfigType();
		if (type instanceof ConfigOptionType)
		{
			List<String> options = ((ConfigOptionType)type).getSymbols();
			// An out-of-range index is ignored silently and leaves the current choice unchanged.
			if (index >= 0 && index < options.size())
				setValueByString(options.get(index));
		}
	}
}
