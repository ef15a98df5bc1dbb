/*
 * Builds boolean config variables from one argument that may be a Boolean or an Integer. setup
 * then gives each product this factory's BOOLEAN type. The constructor flag decides whether
 * products are marked integral.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * The Class ConfigBooleanFactory.
 */
public class ConfigBooleanFactory extends ConfigVariableSimpleTypeFactory {

    /**
     * Instantiates a new config boolean factory.
     *
     * @param makeIntegralBooleans the make integral booleans
     */
    public ConfigBooleanFactory(boolean makeIntegralBooleans) {
        super("Boolean", new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter("Value", ConfigFieldType.BOOLEAN) }, ConfigFieldType.BOOLEAN);
        mMakeIntegralBooleans = makeIntegralBooleans;
    }

    /** The m make integral booleans. */
    private boolean mMakeIntegralBooleans;

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        // The value stays false when the argument is null or of another type, so a String "true"
        // gives false; args must hold at least one element.
        boolean value = false;
        if (args[0] != null) {
            if (args[0] instanceof Boolean) {
                value = ((Boolean) args[0]).booleanValue();
            } else if (args[0] instanceof Integer) {
                // Integers map by zero test: 0 gives false, while 5 or -1 give true.
                value = ((Integer) args[0]).intValue() != 0;
            }
        }
        // Each product gets the integral flag before setup assigns the type.
        return setup(new ConfigBoolean(value).setIntegral(mMakeIntegralBooleans));
    }
}
