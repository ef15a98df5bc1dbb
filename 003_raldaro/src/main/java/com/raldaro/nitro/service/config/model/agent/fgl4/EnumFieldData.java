/*
 * Enum flavour of OptionFieldData, where the chosen symbol is the chosen option.
 * emitConfigVariable wraps the option list in an ENUM ConfigOptionType with a ConfigOptionFactory
 * and returns a ConfigEnum holding the chosen option.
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
 * Field data whose value is one of a list of symbols.
 *
 */
public class EnumFieldData extends OptionFieldData
{
    public EnumFieldData (List<String> symbols)
    {
        super(symbols);
    }

    public EnumFieldData ()
    {
        this(null);
    }

    @Override
    public int getFieldDataType ()
    {
        return FieldData.sEnum;
    }

    public void setChosenSymbol (String chosenSymbol)
    {
        setChosenOption(chosenSymbol);
    }

    public String getChosenSymbol ()
    {
        return getChosenOption();
    }
    
    public ConfigVariable emitConfigVariable (final ConfigurationService configService) {
        // Each call builds a new type and factory; the factory gets the configuration service, the
        // "ENUM" label and the type it is attached to.
        final ConfigOptionType type = new ConfigOptionType(getOptions(), ConfigFieldType.ENUM);
        type.addFactory(new ConfigOptionFactory(configService, "ENUM", type));

        return new ConfigEnum(type, getChosenOption());  
    }    
}
