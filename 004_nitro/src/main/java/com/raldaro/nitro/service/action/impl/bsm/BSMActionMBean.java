/*
 * Management interface that exposes invocation, the parameter metadata, and the setters for the
 * topology, rule and registry service ObjectNames, which must be set before the service starts.
 */
package com.raldaro.nitro.service.action.impl.bsm;

import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseActionMBean;

import java.util.Collection;
import java.util.Map;

import javax.management.ObjectName;

public interface BSMActionMBean extends BaseActionMBean{
	void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException;
	Collection<ActionParameterMetaData> getParametersMetadata();
	void setTopologyService(ObjectName topologyService);
	void setRuleService(ObjectName ruleService);
	void setRegistryService(ObjectName registryService);
}
