package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.List;

/**
 * This is a common class for multi variable factories.
 *
 */
public abstract class ConfigVariableCollectionFactory extends ConfigVariableFactory {

    /**
     * Instantiates a new config variable collection factory.
     *
     * @param configurationService the configuration service
     * @param name the name
     * @param parameters the parameters
     */
    public ConfigVariableCollectionFactory(ConfigurationService configurationService, String name, ConfigVariableFactoryParameter[] parameters) {
        // Subclasses produce several variables per factory, as isCollection reports.
        super(configurationService, name, parameters);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCollection() {
        return true;
    }

    /**
     * Gets the item type list.
     *
     * @return the item type list
     */
    public abstract List<ConfigType> getItemTypeList();
}
