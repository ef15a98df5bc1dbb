package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * A named parameter of a ConfigVariableFactory.
 *
 */
public class ConfigVariableFactoryParameter {
    /**
     * Instantiates a new config variable factory parameter.
     */
    private ConfigVariableFactoryParameter() {
        // The type argument is not stored, so parameters keep only their name.
        this(null, ConfigFieldType.UNKNOWN);
    }

    /**
     * Construct a parameter using its name and type.
     *
     * @param name name of the parameter
     * @param type type of the parameter
     */
    public ConfigVariableFactoryParameter(String name, ConfigFieldType type) {
        // The type is accepted but discarded; only the name is retained.
        mName = name;
    }

    /** The m name. */
    private String mName;

    /**
     * Gets the name.
     *
     * @return parameter name
     */
    public String getName() {
        return mName;
    }

}
