/*
 * Holds one option cell of a row as its chosen symbol, which can be replaced from a string, and
 * emits it as a ConfigOption carrying that symbol with a null first argument.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class OptionValue
    extends Value
{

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
        // Returns null when no symbol is set.
        return getSymbol();
    }

    @Override
    public void setValueByString(String symbol) {
        mSymbol = symbol;
    }
    
    @Override
    public ConfigVariable emitConfigVariable() {
        return new ConfigOption(null, getSymbol());
    }
}
