/*
 * Holds any number of chosen symbols for a multi-option type, kept in insertion order. Duplicates
 * are kept, and symbols are not checked against the type's list.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class ConfigMultiOption extends ConfigVariable {
	
	private LinkedList<String> mSymbols;
	private ConfigMultiOption() {
		this(null);
	}
	
	public ConfigMultiOption(ConfigOptionType optionType) {
		setConfigType(optionType);
		mSymbols = new LinkedList<String>();
		setConfigFieldType(ConfigFieldType.MULTI_OPTION);
	}
	
	public List<String> getSymbols() {
		return mSymbols;
	}
	
	public ConfigMultiOption addSymbol(String symbol) {
		// Null symbols are dropped; each accepted symbol marks the variable initialized.
		if (null == symbol) {return this;}
		getSymbols().add(symbol);
		setInitialized();
		return this;
	}
	
	public void setSymbols(List<String> symbols) {
		// Clearing first replaces the old choices; an empty input leaves the list empty and does
		// not touch the initialized state.
		getSymbols().clear();
		for (String symbol : symbols) {
			addSymbol(symbol);
		}
	}

    public void removeSymbol(String symbol) {
        // Removes only the first equal occurrence.
        getSymbols().remove(symbol);
    }
}
