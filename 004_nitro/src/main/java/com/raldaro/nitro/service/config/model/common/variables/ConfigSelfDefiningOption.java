/*
 * Option variable whose allowed symbols are held by the variable itself rather than by its type.
 * It has one chosen symbol and a flag saying whether the symbol set should be saved. Each instance
 * gets a new ConfigType with the self-defining code, and that type's single factory is one static
 * factory shared by all instances.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.factory.ConfigSelfDefiningOptionFactory;
import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.LinkedList;
import java.util.List;

public class ConfigSelfDefiningOption
	extends ConfigSettableVariable
{
	private LinkedList<String> mSymbols;
	private String mChosenSymbol;
	private boolean mUseSymbolSet;

	/**
	 * Shared by all instances; each constructor call wraps it in a fresh ConfigType.
	 */
	private static final ConfigVariableFactory sFactory
		= new ConfigSelfDefiningOptionFactory("Definable Options");

	public ConfigSelfDefiningOption()
	{
		setConfigType(new ConfigType(ConfigType.sSelfDefiningOptionCode).setFactory(sFactory));
		mSymbols = new LinkedList<String>();
		// A null choice leaves the variable uninitialized until a symbol is chosen.
		setChosenSymbol(null);
		setConfigTypeCode(ConfigType.sSelfDefiningOptionCode);
		// Saving the symbol set defaults to on.
		setSaveSymbolSet(true);
	}

	public List<String> getSymbols()
	{
		return mSymbols;
	}

	public ConfigSelfDefiningOption setChosenSymbol(String chosenSymbol)
	{
		mChosenSymbol = chosenSymbol;
		// The chosen symbol is not checked against getSymbols, and null is stored without marking
		// the variable initialized.
		if (chosenSymbol != null)
			setInitialized();
		return this;
	}

	public String getChosenSymbol()
	{
		return mChosenSymbol;
	}

	@SuppressWarnings("UnusedDeclaration")
	public boolean saveSymbolSet()
	{
		return mUseSymbolSet;
	}

	public ConfigSelfDefiningOption setSaveSymbolSet(boolean useSymbolSet)
	{
		mUseSymbolSet = useSymbolSet;
		return this;
	}

	@Override
	public void setValueByString(String value)
	{
		setChosenSymbol(value);
	}

	@Override
	public String toString()
	{
		return getChosenSymbol();
	}
}
