/*
 * Option variable whose choices live in its own symbol list rather than in a type. It also holds
 * one chosen symbol and a flag read through saveSymbolSet, which starts true. The chosen symbol is
 * not checked against the list.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class ConfigSelfDefiningOption extends ConfigSettableVariable {
	
	private LinkedList<String> mSymbols;
	private String mChosenSymbol;
	private boolean mUseSymbolSet;
	
	public ConfigSelfDefiningOption() {
		mSymbols = new LinkedList<String>();
		// Null keeps the variable uninitialized.
		setChosenSymbol(null);
		setConfigFieldType(ConfigFieldType.SELF_DEFINING_OPTIONS);
		setSaveSymbolSet(true);
	}
	
	public List<String> getSymbols() {
		// Returns the live list; callers fill the choices by editing it.
		return mSymbols;
	}
	
	public ConfigSelfDefiningOption setChosenSymbol(String chosenSymbol) {
		mChosenSymbol = chosenSymbol;
		if (null != chosenSymbol) {
			setInitialized();
		}
		return this;
	}
	
	public String getChosenSymbol() {
		return mChosenSymbol;
	}
	
	public boolean saveSymbolSet() {
		return mUseSymbolSet;
	}
	
	public ConfigSelfDefiningOption setSaveSymbolSet(boolean useSymbolSet) {
		mUseSymbolSet = useSymbolSet;
		return this;
	}

	@Override
	public void setValueByString(String value) {
		// Setting by string only picks the chosen symbol and never adds it to the symbol list.
		setChosenSymbol(value);
	}
	
	@Override
	public String toString() {
		return getChosenSymbol();
	}
}
