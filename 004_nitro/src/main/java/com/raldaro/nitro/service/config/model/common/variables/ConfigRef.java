/*
 * Option variable that also carries a sharing name and uses the ref-option code.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.List;

public class ConfigRef
	extends ConfigOption
{
	private String mSharingName;

	public ConfigRef(ConfigOptionType optionType, String sharingName)
	{
		super(optionType);
		mSharingName = sharingName;
		setConfigTypeCode(ConfigType.sRefOptionCode);
	}

	public ConfigRef(ConfigOptionType optionType, String symbol, String sharingName)
	{
		super(optionType, symbol);
		mSharingName = sharingName;
		setConfigTypeCode(ConfigType.sRefOptionCode);
		List<String> symbols = optionType.getSymbols();
		// When symbols exist, a null or unknown symbol is replaced by the first one; for example,
		// symbols [a, b] with "c" gives a. An empty list keeps the given symbol, even null. The
		// two-argument constructor does no such defaulting.
		if (!symbols.isEmpty())
		{
			if (symbol == null || !symbols.contains(symbol))
				setValueByString(symbols.get(0));
		}
	}

	public String getSharingName()
	{
		return mSharingName;
	}
}
