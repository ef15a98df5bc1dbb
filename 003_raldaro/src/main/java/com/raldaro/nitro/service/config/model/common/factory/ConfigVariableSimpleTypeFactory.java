package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * This factory is used to create simple types. It has no access to ConfigurationService.
 *
 */
public abstract class ConfigVariableSimpleTypeFactory extends ConfigVariableTypeAwareFactory {

    /**
     * Instantiates a new config variable simple type factory.
     *
     * @param name the name
     * @param parameters the parameters
     * @param fieldType the field type
     */
    public ConfigVariableSimpleTypeFactory(String name, ConfigVariableFactoryParameter[] parameters, ConfigFieldType fieldType) {
        // The service is always null for simple types.
        super(null, name, parameters, fieldType);
    }

    /**
     * Gets the config service.
     *
     * @return the config service
     */
    @Override
    protected ConfigurationService getConfigService() {
        // With assertions enabled this throws an AssertionError; with them disabled it silently
        // returns null.
        assert false : new StringBuilder().append(ConfigVariableSimpleTypeFactory.class).append(" does not allow access to getConfigService()").toString();
        return null;
    }
}
