/*
 * Option value whose choices come from the configuration service. The sharing name is read from
 * the defining field's FunctionFieldData, so that field must hold such data or the cast fails.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class FunctionValue extends OptionValue
{

    public FunctionValue(String name, String symbol, Field definingField)
    {
        super(name, symbol, definingField);
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService svcs)
    {
        String sharingName = ((FunctionFieldData) getField().getData()).getSharingName();
        ConfigOptionType type = new ConfigOptionType(svcs.retrieveKnownNames(sharingName, UnmarshalContext.getAgentType(), UnmarshalContext.getAdapter()), ConfigFieldType.REF_OPTION);
        type.addFactory(new ConfigOptionFactory(svcs, "Secondary ASPs", type));
        String selection = getSymbol();
        // Falls back to the first symbol when the chosen one is absent, and keeps the choice when
        // there are no symbols; symbols X and Y with Z chosen give X.
        if (!type.getSymbols().contains(selection) && !type.getSymbols().isEmpty()) {
            selection = (String) type.getSymbols().get(0);
        }
        return new ConfigRef(type, selection, sharingName);
    }

}
