package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * A factory for creating ConfigSelfDefiningOption.
 *
 */
public class ConfigSelfDefiningOptionFactory extends ConfigVariableFactory {
    /**
     * Instantiates a new config self defining option factory.
     *
     * @param configurationService the configuration service
     */
    public ConfigSelfDefiningOptionFactory(ConfigurationService configurationService) {
        // Uses "Definable Options" as the default factory name.
        this(configurationService, "Definable Options");
    }

    /**
     * Instantiates a new config self defining option factory.
     *
     * @param configurationService the configuration service
     * @param name the name
     */
    public ConfigSelfDefiningOptionFactory(ConfigurationService configurationService, String name) {
        super(configurationService, name, null);
    }

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        // Each call builds a new SELF_DEFINING_OPTIONS type bound to this factory, so made
        // variables do not share a type instance, and the arguments are ignored.
        return new ConfigSelfDefiningOption().setConfigType(new ConfigType(ConfigFieldType.SELF_DEFINING_OPTIONS).setFactory(this));
    }
}
