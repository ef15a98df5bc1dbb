/*
 * Single-choice variable holding one symbol string for a ConfigOptionType, whose symbol list
 * supplies the choices; the chosen symbol is not checked against that list.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.List;

public class ConfigOption extends ConfigSettableVariable {
	private String mSymbolValue;
	
	private ConfigOption() {
		// Leaves the type and the symbol null.
		this(null);
	}
	
	public ConfigOption(ConfigOptionType enumConfigType) {
		this(enumConfigType, null);
	}
	
	public ConfigOption(ConfigOptionType enumConfigType, String symbolValue) {
		setConfigType(enumConfigType);
		setValueByString(symbolValue);
		// The field type is set after the value, so the subclass constructors that call this one
		// then replace it with their own code.
		setConfigFieldType(ConfigFieldType.OPTION);
	}
	
	@Override
	public void setValueByString(String value) {
		mSymbolValue = value;
		// A null symbol is stored but does not mark the variable initialized.
		if (null != value) {
			setInitialized();
		}
	}
	
	public String getSymbol() {
		return mSymbolValue;
	}
	
	@Override
	public String toString() {
		return getSymbol();
	}

	@Override
	public ConfigOptionType getConfigType() {
		// The cast throws ClassCastException if the stored type is not a ConfigOptionType.
		return (ConfigOptionType) super.getConfigType();
	}
	
	public String[] getSymbols() {
		List<String> symbols = getConfigType().getSymbols();
		// Builds a new array on each call, so changes to it do not reach the type's list.
		return symbols.toArray(new String[symbols.size()]);
	}
}
