/*
 * Option value bound to an enum Field. getSymbol falls back from its own symbol to the field's
 * chosen symbol and then to the first listed symbol, and emitConfigVariable builds a ConfigEnum
 * from the field's options and that resolved symbol.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigEnum;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.List;

/**
 * A Value holding one symbol of its defining Field's EnumFieldData.
 */
public class EnumValue extends OptionValue
{
    public EnumValue (String name, String symbol, Field definingField)
    {
        super(name, symbol, definingField);
    }

    
    public ConfigVariable emitConfigVariable (final ConfigurationService configService) {
        // Requires a defining Field whose data is an EnumFieldData; otherwise this throws
        // NullPointerException or ClassCastException.
        final ConfigOptionType type = new ConfigOptionType(((EnumFieldData) getField().getData()).getOptions(), ConfigFieldType.ENUM);
        type.addFactory(new ConfigOptionFactory(configService, "ENUM", type));

        // Uses getSymbol rather than the stored symbol, so the fallbacks also apply to the emitted
        // value.
        return new ConfigEnum(type, getSymbol());
    }    
    
    @Override
    public String getSymbol ()
    {
        /*
         * Without an own symbol, fall back to the field's chosen symbol, and then
         * to the first available symbol.
         */
        String symbol = super.getSymbol();
        // Example: own symbol null, chosen symbol null and options ["a","b"] give "a"; with a null
        // or empty option list the result stays null.
        if (symbol == null) {
            final EnumFieldData efd = (EnumFieldData) getField().getData();
            symbol = efd.getChosenSymbol();
            if (symbol == null) {
                final List<String> symbols = efd.getOptions();
                if (symbols != null && !symbols.isEmpty()) {
                    symbol = symbols.get(0);
                }
            }
        }
        return symbol;
    }
    
}
