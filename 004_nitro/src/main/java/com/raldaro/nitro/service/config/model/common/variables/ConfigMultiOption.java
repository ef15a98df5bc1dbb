/*
 * Config variable holding any number of chosen symbols for an option type, kept in insertion
 * order.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.LinkedList;
import java.util.List;

public class ConfigMultiOption
	extends ConfigVariable
{
	private LinkedList<String> mSymbols;

	private ConfigMultiOption()
	{
		this(null);
	}

	public ConfigMultiOption(ConfigOptionType optionType)
	{
		setConfigType(optionType);
		mSymbols = new LinkedList<String>();
		setConfigTypeCode(ConfigType.sMultiOptionCode);
	}

	public List<String> getSymbols()
	{
		return mSymbols;
	}

	public ConfigMultiOption addSymbol(String symbol)
	{
		// Null symbols are skipped and do not mark the variable initialized. Duplicate symbols are
		// kept.
		if (symbol == null)
			return this;

		getSymbols().add(symbol);
		setInitialized();
		return this;
	}

	public void setSymbols(List<String> symbols)
	{
		// Clears first, so an empty argument leaves no symbols. This method does not reset an
		// earlier initialized mark.
		getSymbols().clear();
		for (String symbol : symbols)
			addSymbol(symbol);
	}

    @SuppressWarnings("unused")
	public void removeSymbol(String symbol)
	{
		// Removes only the first matching occurrence, as List.remove(Object) does.
		getSymbols().remove(symbol);
	}
}
