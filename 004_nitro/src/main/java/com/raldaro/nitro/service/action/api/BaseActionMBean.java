package com.raldaro.nitro.service.action.api;

import java.util.Collection;
import java.util.Map;

import org.jboss.system.ServiceMBean;

/**
 * Management interface combining the Action contract with the JBoss service lifecycle.
 */
public interface BaseActionMBean
        extends
            Action,
            ServiceMBean
{

    /**
     * Actually invokes the action. The implementation shall not perform only
     * the invocation, but also shall take care of the validation of the action
     * parameters, using the relative utility method
     * {@link BaseAction#validateParameterMap(Map)}
     *
     * @param aParams
     *            the parameters set for the action
     * @throws ActionInvocationException
     */
    void invoke(Map<String, ActionParameter> aParams) throws ActionInvocationException;

    /**
     * Delegates to the {@link BaseAction#invoke(Map)} method.
     *
     * @param aParams The parameters set for the action
     *
     * @throws ActionInvocationException
     */
    void invokeAction(Map<String, ActionParameter> aParams) throws ActionInvocationException;

    /**
     * Retrieves the metadata for all the action parameters.
     */
    Collection<ActionParameterMetaData> getParametersMetadata();

    /**
     * Retrieves the metadata for the action parameters that are relative to the
     * selective ones.
     *
     * @param aSelectiveParameters the map containing the specific selective parameters leading the dynamic selection of other parameters
     * @throws ParameterSelectionException
     */
    Collection<ActionParameterMetaData> getParametersMetadata(Map<String, ActionParameter> aSelectiveParameters) throws ParameterSelectionException;

    /**
     * Validates the parameter map against the action metadata.
     *
     * @param aParams the map containing parameter names to parameter value
     * @throws ActionInvocationException failing invocation due to inconsistent, wrong parameter typing flaw.
     */
    void validateParameterMap(Map<String, ActionParameter> aParams) throws ActionInvocationException;

    /**
     * Whether this action is external to the jvm. Default implementation
     * returns true.
     */
    boolean isExternal();

    /**
     * Returns the text that diagnosticSnapshot writes.
     */
    String diagnosticSnapshotAsString();
}
