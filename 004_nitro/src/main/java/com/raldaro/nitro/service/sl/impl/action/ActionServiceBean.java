/*
 * Adapts the action MBean to the service-level ActionService interface. Metadata queries ask the
 * MBean for an action's parameter metadata and wrap each entry in a service bean. An invocation
 * turns a plain name-to-value map into typed parameters, pairing each value with the metadata of
 * the same name. The MBean's checked exceptions come back as ActionServiceException, carrying the
 * action name where the call site adds one.
 */
package com.raldaro.nitro.service.sl.impl.action;

import com.raldaro.nitro.service.action.ActionServiceMBean;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.InvalidActionParameterException;
import com.raldaro.nitro.service.action.api.RegistryValueActionParameterMetaData;
import com.raldaro.nitro.service.action.api.SimpleActionParameter;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.action.ActionServiceException;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;

public class ActionServiceBean implements ActionService {

    /**
     * Injected through setActionServiceMBean; every public method dereferences it, so it must be
     * set before the first call.
     */
    protected ActionServiceMBean mActionServiceMBean;

    /**
     * Passes null as the selective parameter values to the two-argument overload.
     */
    @Override
    public Set<ParameterMetadata> getActionParametersMetadata(String actionName) throws ActionServiceException {
        return getActionParametersMetadata(actionName, null);
    }

    @Override
    public Set<ParameterMetadata> getActionParametersMetadata(String actionName, Map<String, Object> selectiveParameterValues) throws ActionServiceException {
        // A HashSet, so the order in which the MBean returns metadata is lost. The wrappers do not
        // override equals, so each entry stays a separate element. 4 is only an initial capacity.
        Set<ParameterMetadata> parameterMetadataSet = new HashSet<ParameterMetadata>(4);
        try {
            Collection<ActionParameterMetaData> metaData = mActionServiceMBean.getParametersMetadata(actionName, selectiveParameterValues );
            for (ActionParameterMetaData paramMetaData : metaData) {
                parameterMetadataSet.add( wrap(paramMetaData) );
            }
            return parameterMetadataSet;
        } catch (ActionInvocationException e) {
            throw new ActionServiceException("Could not access the action: " + actionName, e);
        }
    }

    /**
     * Registry-value metadata gets the marker subclass so callers can test for
     * RegistryReferenceParameterMetadata. Both wrappers forward every getter to the same metadata
     * object.
     */
    private ParameterMetadata wrap(ActionParameterMetaData paramMetaData) {
        if(paramMetaData instanceof RegistryValueActionParameterMetaData) {
            return new RegistryReferenceParameterMetadataBean(paramMetaData);
        } else {
            return new ParameterMetadataBean(paramMetaData);
        }
    }

    /**
     * A MalformedObjectNameException from the MBean is rewrapped without an added message.
     */
    @Override
    public Set<String> getAvaiableActions() throws ActionServiceException {
        try {
            return mActionServiceMBean.getAvaiableActions();
        } catch (MalformedObjectNameException e) {
            throw new ActionServiceException(e);
        }
    }

    /**
     * Pairs each value with the action's metadata of the same name and hands them to the MBean,
     * which runs the action asynchronously.
     */
    @Override
    public void invoke(String actionName, Map<String, Object> paramValues) throws ActionServiceException {
        try {
            Map<String, ActionParameter> params = new HashMap<String, ActionParameter>(4);
            // Uses the single-argument MBean lookup, so no selective values take part here.
            for (ActionParameterMetaData metaData : mActionServiceMBean.getParametersMetadata(actionName)) {
                // Only names found in both the metadata and paramValues become parameters. Extra
                // keys are dropped and no defaults are filled in. Example: metadata {host, port}
                // and values {host:"a", x:1} give params {host}. A null paramValues gives an empty
                // map.
                if (paramValues != null && paramValues.containsKey(metaData.getName())) {
                    params.put(metaData.getName(), new SimpleActionParameter(paramValues.get(metaData.getName()), metaData));
                }
            }
            mActionServiceMBean.invoke(actionName, params);
        } catch (ActionInvocationException e) {
            throw new ActionServiceException("Could not invoke the action: " + actionName, e);
        } catch (InvalidActionParameterException e) {
            throw new ActionServiceException("Invalid parameter for the action: " + actionName, e);
        }
    }

    public void setActionServiceMBean(ActionServiceMBean actionServiceMBean) {
        mActionServiceMBean = actionServiceMBean;
    }
}
