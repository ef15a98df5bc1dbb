package com.raldaro.nitro.service.action.api;

import java.util.Collection;
import java.util.Map;

/**
 * A manageable action whose parameters are described by metadata and which is run through
 * invokeAction with a name-to-parameter map.
 */
public interface Action
{

    /**
     * Default part of ObjectName for actions
     */
    public static final String NAME_ROOT = "com.raldaro.nitro.action:type=action,name=";

    /**
     * Retrieves the metadata for all the action parameters
     */
    Collection<ActionParameterMetaData> getParametersMetadata();

    /**
     * Returns the metadata narrowed by the given selective parameter values; throws
     * ParameterSelectionException when no selection can be made from them.
     */
    Collection<ActionParameterMetaData> getParametersMetadata(Map<String, ActionParameter> selectiveParameters) throws ParameterSelectionException;

    /**
     * Invokes the action.
     *
     * @param aParams
     *            The action parameters
     * @throws ActionInvocationException
     */
    void invokeAction(Map<String, ActionParameter> aParams) throws ActionInvocationException;
}
