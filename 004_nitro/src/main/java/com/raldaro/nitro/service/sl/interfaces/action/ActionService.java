package com.raldaro.nitro.service.sl.interfaces.action;

import java.util.Map;
import java.util.Set;

/**
 * <p>
 *  This service provides a way to query and execute actions implemented by server components
 *  and agents.
 * </p>
 * <p>
 *  There are two basic types of actions.
 * </p>
 * <ul>
 *   <li>Topology: These actions are played against one or more topology objects.</li>
 *   <li>Agent: These actions are performed by a agent (currently, javaee agent only).</li>
 * </ul>
 */
public interface ActionService {
    /**
     * Get the names of actions that are available.
     * @return
     * @throws ActionServiceException
     */
    Set<String> getAvaiableActions() throws ActionServiceException;

    /**
     * Get the parameter metadata for the identified action.
     * @param actionName
     * @return
     * @throws ActionServiceException
     */
    Set<ParameterMetadata> getActionParametersMetadata(String actionName) throws ActionServiceException;

    /**
     * Get the parameter metadata for the identified action.
     * @param actionName
     * @param context Additional context for the execution if needed
     * @return
     * @throws ActionServiceException
     */
    Set<ParameterMetadata> getActionParametersMetadata(String actionName, Map<String,Object> context) throws ActionServiceException;
}
