package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.common.factory.ConfigOptionFactory;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.util.JmxHelper;

import org.jboss.mx.util.MBeanServerLocator;
import org.jboss.mx.util.ObjectNameFactory;

/**
 * Value of a function field. This consists of the
 * name of the function (in {@link OptionValue#getSymbol()}) and the 
 * sharing value. A function is very similar to an option, except which table
 * to use for its values is taken from the defining field's data.
 */
public class FunctionValue extends OptionValue {

    public FunctionValue(String name, String symbol, Field definingField) {
        super(name, symbol, definingField);
    }

    /**
     * Unlike FunctionFieldData, this falls back to the first listed symbol, not the default
     * configuration's name.
     */
    @Override
    public ConfigVariable emitConfigVariable() {
        ConfigurationServiceMBean configService = (ConfigurationServiceMBean)JmxHelper
                .getMBeanImpl(MBeanServerLocator.locateJBoss(), 
                        ObjectNameFactory.create("com.raldaro.nitro:service=Config"));

        // get the sharing name for later use
        String sharingName = ((FunctionFieldData) getField().getData()).getSharingName();

        // here, instead of the option symbols, we get the function symbols
        ConfigOptionType type = 
            new ConfigOptionType(configService.retrieveKnownNames(sharingName, UnmarshalContext.getAgentType(), UnmarshalContext.getAdapter()), 
                    14);
        type.addFactory(new ConfigOptionFactory("Secondary ASPs", type));
        
        String selection = getSymbol();
        // select the first symbol if the current one doesn't exist.
        if (!type.getSymbols().contains(selection) && !type.getSymbols().isEmpty()) {
            selection = type.getSymbols().get(0);
        }
        
        return new ConfigRef(type, selection, sharingName);
    }

}
