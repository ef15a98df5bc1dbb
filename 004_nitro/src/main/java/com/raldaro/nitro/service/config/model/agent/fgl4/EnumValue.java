/*
 * An enum row value whose options come from its field's EnumFieldData. It emits a ConfigEnum of
 * the symbol that getSymbol resolves.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.List;

public class EnumValue extends OptionValue {
    public EnumValue(String name, String label, Field field) {
        super(name, label, field);
    }

    @Override
    public ConfigVariable emitConfigVariable() {
        // The field's data must be EnumFieldData, or the cast throws ClassCastException.
        ConfigOptionType t = new ConfigOptionType(((EnumFieldData)this.getField().getData()).getOptions(), 18);
        t.addFactory(new ConfigOptionFactory("ENUM", t));
        return (new ConfigEnum(t, this.getSymbol()));
    }

    /**
     * Falls back to the field's chosen symbol, then to its first option.
     */
    @Override
    public String getSymbol() {
        // Example: own symbol null, chosen symbol null and options [A, B] give "A"; with a null or
        // empty option list the result stays null.
        String symbol = super.getSymbol();
        if (symbol == null) {
            EnumFieldData efd = (EnumFieldData)getField().getData();
            symbol = efd.getChosenSymbol();
            if (symbol == null) {
                List<String> symbols = efd.getOptions();
                if ((symbols != null) && ! symbols.isEmpty())
                    symbol = symbols.get(0);
            }
        }
        return symbol;
    }
}
