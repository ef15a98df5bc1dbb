package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * The Class ConfigMultiOptionFactory.
 */
public class ConfigMultiOptionFactory extends ConfigVariableSimpleTypeFactory {

    /**
     * Instantiates a new config multi option factory.
     */
    private ConfigMultiOptionFactory() {
        // Passing a null type makes the field type UNKNOWN.
        this(null, null);
    }
    
    /**
     * Instantiates a new config multi option factory.
     *
     * @param name the name
     * @param type the type
     */
    public ConfigMultiOptionFactory(String name, ConfigOptionType type) {
        super(name, null, ConfigFieldType.UNKNOWN);
        setType(type);
    }

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        // The arguments are ignored and setup is not called; every variable shares this factory's
        // option type.
        return new ConfigMultiOption((ConfigOptionType) getType());
    }
}
