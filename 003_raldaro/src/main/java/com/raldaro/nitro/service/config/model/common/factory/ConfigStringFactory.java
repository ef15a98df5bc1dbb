package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

/**
 * A factory for creating ConfigString objects including labels and titles.
 *
 */
public class ConfigStringFactory extends ConfigVariableSimpleTypeFactory {

    /**
     * Instantiates a new config string factory.
     */
    public ConfigStringFactory() {
        // A size limit of -1 is the value every default string factory passes.
        this("String", -1, ConfigFieldType.STRING);
    }

    /**
     * Instantiates a new config string factory.
     *
     * @param fieldType the field type
     */
    public ConfigStringFactory(ConfigFieldType fieldType) {
        this("String", -1, fieldType);
    }

    /**
     * Instantiates a new config string factory.
     *
     * @param name the name
     * @param sizeLimit the size limit
     * @param fieldType the field type
     */
    public ConfigStringFactory(String name, int sizeLimit, ConfigFieldType fieldType) {
        // Every field type given here, including LABEL and TITLE, takes a single STRING "Value"
        // parameter.
        super(name, new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter("Value", ConfigFieldType.STRING) }, fieldType);
        mSizeLimit = sizeLimit;
    }

    /** The m size limit. */
    private int mSizeLimit;

    /** {@inheritDoc} */
    @Override
    public ConfigVariable make(Object[] args) {
        // A non-String argument fails with a ClassCastException, and null is passed on unchanged.
        return setup(new ConfigString((String) args[0]).setSizeLimit(mSizeLimit));
    }
}
