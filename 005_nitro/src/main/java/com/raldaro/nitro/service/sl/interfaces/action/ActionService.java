package com.raldaro.nitro.service.sl.interfaces.action;

import java.util.Map;
import java.util.Set;

/**
 * Exposes named actions. A caller gets names from getAvaiableActions, reads the parameter metadata
 * for one of them to build its prompt, and then passes the values to invoke as a map of String
 * keys to Objects. Failures come back as the checked ActionServiceException, except where a method
 * does not declare it.
 */
public interface ActionService {

    /**
     * Gets a set of metadata objects, one for each param for the named {@link Action}.  The metadata object can be used
     * to learn things about the parameter such as: name, type, description, validation constraints ...etc.  This information
     * is normally used to construct dialog boxes in the client user-interface when prompting the user to input a set of
     * values for an action.
     *
     * @param actionName
     * @return Set<ParameterMetadata>
     * @throws com.raldaro.nitro.service.sl.interfaces.action.ActionServiceException -- thrown upon error
     */
    Set<ParameterMetadata> getActionParametersMetadata(String actionName) throws ActionServiceException;

    /**
     * Gets a set of metadata objects, one for each param for the named {@link Action}, taking into account the
     * parameter values already supplied.  This form is used to prompt the user to selectively input parameter values
     * based upon a prior selection from other input parameters.
     *
     * @param actionName
     * @param paramValues
     * @return Set
     * @throws com.raldaro.nitro.service.sl.interfaces.action.ActionServiceException upon error
     */
    Set<ParameterMetadata> getActionParametersMetadata(String actionName, Map<String, Object> paramValues) throws ActionServiceException;

    /**
     * Gets a collection of available action names.
     *
     * @return Set<String>
     */
    Set<String> getAvaiableActions() throws ActionServiceException;

    /**
     * Invokes the named action with the given parameter values.
     *
     * @param actionName
     * @param paramValues
     * @throws com.raldaro.nitro.service.sl.interfaces.action.ActionServiceException upon error
     */
    void invoke(String actionName, Map<String, Object> paramValues) throws ActionServiceException;

}
