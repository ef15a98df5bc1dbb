package com.raldaro.nitro.service.action.api;

import java.io.Serializable;

/**
 * Represents the value and associated metadata of a parameter to an action.
 */
public interface ActionParameter
        extends
            Serializable
{

    /**
     * Retrieves the metadata properties of the parameter. The metadata
     * represents the properties and restrictions of the parameter
     */
    ActionParameterMetaData getMetaData();

    /**
     * Retrieves the parameter value
     */
    Object getValue();

    /**
     * Modifies the parameter value. The type and the value of the parameter
     * value should be compatible with the relative metadata. Otherwise,
     * {@link InvalidActionParameterException} gets thrown.
     * 
     * @param value
     *            The parameter value
     * @throws InvalidActionParameterException
     */
    void setValue(Object value) throws InvalidActionParameterException;

}
