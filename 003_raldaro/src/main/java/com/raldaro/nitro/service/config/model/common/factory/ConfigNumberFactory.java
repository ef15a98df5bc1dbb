/*
 * Builds number config variables from a String or Number argument. The field type given at
 * construction, such as INTEGER or FLOAT, serves as the parameter's type and as the type attached
 * to each product.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * The Class ConfigNumberFactory.
 */
public class ConfigNumberFactory extends ConfigVariableSimpleTypeFactory {

    /**
     * Instantiates a new config number factory.
     *
     * @param fieldType the field type
     */
    public ConfigNumberFactory(ConfigFieldType fieldType) {
        super("Number", new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter("Value", fieldType) }, fieldType);
    }

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        ConfigNumber configNum = null;

        // A String is passed unchanged to the String constructor.
        if (args[0] instanceof String) {
            configNum = new ConfigNumber((String) args[0]);
        } else if (args[0] instanceof Number) {
            configNum = new ConfigNumber((Number) args[0]);
        }
        // Any other argument, including null, yields null instead of a variable, so callers must
        // check the result.
        return (configNum == null) ? null : setup(configNum);
    }
}
