/*
 * A value holding one option symbol, which is both its text form and the content of the config
 * option it emits; the defining field is attached at construction.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class OptionValue extends Value {
    private String mSymbol;
    public OptionValue(String name, String symbol, Field definingField) {
        super(name);
        mSymbol = symbol;
        setField(definingField);
    }

    public String getSymbol() {
        return mSymbol;
    }

    @Override
    public String toString() {
        return getSymbol();
    }

    @Override
    public void setValueByString(String symbol) {
        // Replaces the symbol outright; nothing here checks it against the field's options.
        mSymbol = symbol;
    }
    
    @Override
	public ConfigVariable emitConfigVariable(ConfigurationService configService) {
    	return new ConfigOption(null, getSymbol());

	}

}
