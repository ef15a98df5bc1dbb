/*
 * Config type for scalar fields that registers one value factory at construction, chosen either
 * from the field type code or, in the size-limited form, as a string factory.
 */
package com.raldaro.nitro.service.config.model.common.types;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableSimpleFactoryFactory;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class ConfigSimpleType extends ConfigType {

    private ConfigSimpleType() {
        this(ConfigFieldType.UNKNOWN);
    }

    public ConfigSimpleType(ConfigFieldType configTypeCode) {
        super(configTypeCode);
        addFactory(ConfigVariableSimpleFactoryFactory.make(configTypeCode));
    }

    public ConfigSimpleType(ConfigFieldType configTypeCode, int stringSizeLimit) {
        super(configTypeCode);
        // The type code is kept as given, but the factory is the string one built for
        // stringSizeLimit; if a maker returns null, addFactory skips it and the type has no
        // factory.
        addFactory(ConfigVariableSimpleFactoryFactory.makeStringFactory(stringSizeLimit));
    }
}
