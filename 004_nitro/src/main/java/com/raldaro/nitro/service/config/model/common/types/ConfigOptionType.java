/*
 * Option type holding an ordered list of allowed symbols, copied from the caller's list or array
 * when it is built.
 */
package com.raldaro.nitro.service.config.model.common.types;

import java.util.ArrayList;
import java.util.List;

public class ConfigOptionType
	extends ConfigType
{
	private ArrayList<String> mSymbols;

	public ConfigOptionType()
	{
		this(new ArrayList<String>());
	}

	public ConfigOptionType(List<String> symbols, int typeCode)
	{
		super(typeCode);
		mSymbols = new ArrayList<String>(symbols);
	}

	public ConfigOptionType(List<String> symbols)
	{
		this(symbols, sOptionCode);
	}

	public ConfigOptionType(String[] symbols)
	{
		super(sOptionCode);
		mSymbols = new ArrayList<String>(symbols.length);
		for (int i = 0; i < symbols.length; i++)
			mSymbols.add(symbols[i]);
	}

	public List<String> getSymbols()
	{
		return mSymbols;
	}

	/**
	 * Changes this type's own code to multi-option in place and returns it for chaining. getCode
	 * still reports union if more than one factory was added.
	 */
	public ConfigOptionType setMultiOption()
	{
		mCode = ConfigType.sMultiOptionCode;
		return this;
	}
}
