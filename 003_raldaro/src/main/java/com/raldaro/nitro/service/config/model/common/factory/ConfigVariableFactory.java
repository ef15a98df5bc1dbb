package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ConfigVariableFactory.
 */
public abstract class ConfigVariableFactory {

    /**
     * Instantiates a new config variable factory.
     *
     * @param configurationService the configuration service
     * @param name the name
     * @param parameters the parameters
     */
    public ConfigVariableFactory(ConfigurationService configurationService, String name, ConfigVariableFactoryParameter[] parameters) {
        mConfigService = configurationService;
        mName = name;
        // A null parameter array is treated as empty, so the parameter list is never null.
        final int length = (parameters == null) ? 0 : parameters.length;
        mParameters = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            mParameters.add(parameters[i]);
        }
    }

    /**
     * Make.
     *
     * @param args the args
     * @return the config variable
     */
    public abstract ConfigVariable make(Object[] args);

    /** The m name. */
    private String mName;

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the name.
     *
     * @param name the name
     * @return ConfigVariableFactory
     */
    public ConfigVariableFactory setName(String name) {
        mName = name;
        return this;
    }

    /** The m parameters. */
    private ArrayList<ConfigVariableFactoryParameter> mParameters;

    /**
     * Gets the parameters.
     *
     * @return the parameters
     */
    public List<ConfigVariableFactoryParameter> getParameters() {
        // This returns the internal list itself, so changes made by callers alter this factory's
        // parameters.
        return mParameters;
    }

    /**
     * Returns True if the factory returns a collection of ConfigVariable.
     *
     * @return true, if is collection
     */
    public boolean isCollection() {
        // Collection factories override this to report true.
        return false;
    }

    /** The m config service. */
    private final ConfigurationService mConfigService;

    /**
     * Gets the config service.
     *
     * @return the config service
     */
    protected ConfigurationService getConfigService() {
        // Simple type factories override this and refuse access, since they are built with no
        // service.
        return mConfigService;
    }
}
