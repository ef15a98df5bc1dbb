/*
 * Wraps one String argument in a ConfigClob typed CLOB, though its declared parameter is
 * STRING-typed.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigClob;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * The Class ConfigClobFactory.
 */
public class ConfigClobFactory extends ConfigVariableSimpleTypeFactory {
    /**
     * Instantiates a new config clob factory.
     */
    public ConfigClobFactory() {
        super("Clob", new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter("Value", ConfigFieldType.STRING) }, ConfigFieldType.CLOB);
    }

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        // A non-String argument throws ClassCastException; null passes the cast.
        return setup(new ConfigClob((String) args[0]));
    }
}
