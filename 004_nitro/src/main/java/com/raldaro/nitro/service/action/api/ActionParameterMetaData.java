package com.raldaro.nitro.service.action.api;

import java.io.Serializable;

/**
 * Defines the required meta data properties of an action parameter.
 * It also defines how an action parameter should behave like.
 *
 * @see com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData
 */
public interface ActionParameterMetaData
    extends Serializable
{
    /**
     * Returns the parameter name
     *
     * @return The parameter name
     */
    String getName();


    /**
     * Returns the parameter type
     *
     * @return The parameter type
     */
    Class getType();


    /**
     * Returns the parameter description
     *
     * @return The parameter description
     */
    String getDescription();


    /**
     * Returns true if this parameter is mandatory
     *
     * @return true if this parameter is mandatory, false otherwise
     */
    boolean isMandatory();


    /**
     * Returns the default value for this parameter
     *
     * @return the default value for this parameter
     */
    Object getDefaultValue();


    /**
     * Returns true if this parameter is selectively dependent on other paramaters
     *
     * @return true if this parameter is selectively dependent on other parameters
     */
    boolean isSelective();
}
