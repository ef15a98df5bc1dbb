package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * A factory that knows the ConfigType of the variables it makes.
 *
 */
public abstract class ConfigVariableTypeAwareFactory extends ConfigVariableFactory {
    /**
     * Instantiates a new config variable type aware factory.
     *
     * @param configurationService the configuration service
     * @param name the name
     * @param parameters the parameters
     * @param type the type
     */
    public ConfigVariableTypeAwareFactory(ConfigurationService configurationService, String name, ConfigVariableFactoryParameter[] parameters, ConfigFieldType type) {
        super(configurationService, name, parameters);
        // UNKNOWN leaves the type null so subclasses can install a richer type through setType.
        ConfigType ctype = (type == ConfigFieldType.UNKNOWN) ? null : new ConfigType(type).setFactory(this);
        setType(ctype);
    }

    /** The m type. */
    private ConfigType mType;

    /** The m field type. */
    private ConfigFieldType mFieldType;

    /**
     * This method identifies the (compound and simple) type of the factory.
     *
     * @param type ConfigType
     * @return instance of Factory for chaining
     */
    public ConfigVariableTypeAwareFactory setType(ConfigType type) {
        mType = type;
        // The field type is cached so getType can rebuild a plain type if the type is later
        // cleared.
        mFieldType = (type == null) ? ConfigFieldType.UNKNOWN : type.getFieldType();
        return this;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public ConfigType getType() {
        if (mType == null) {
            // A null type is created lazily from the cached field type. After setType(null) this
            // yields an UNKNOWN type.
            mType = new ConfigType(mFieldType).setFactory(this);
        }
        return mType;
    }

    /**
     * Assigns this factory's type to a ConfigVariable made from this factory.
     *
     * @param product a subclass of ConfigVariable
     * @return ConfigVariable
     */
    public ConfigVariable setup(ConfigVariable product) {
        return product.setConfigType(getType());
    }
}
