package com.raldaro.common.config;

/**
 * A factory that can be used to create some sort of config wrapper given a
 * <code>Config</code> instance, allowing different types of config wrappers
 * to be conditionally instantiated.
 *
 * @see IntrospectingWrapperFactory
 */
public interface WrapperFactory
{
    /**
     * Creates an instance of the config wrapper class that makes sense
     * in the context of the specified config object.
     *
     * @return the instantiated <code>Config</code> wrapper
     *
     * @throws InvalidConfigException if the <code>configObject</code>
     *                                is malformed
     */
    public Object createWrapper(Config configObject)
        throws InvalidConfigException, InvalidValueException;
}
