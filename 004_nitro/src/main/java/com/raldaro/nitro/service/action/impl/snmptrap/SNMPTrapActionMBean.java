/*
 * Management interface for the SNMP trap action, exposing trap invocation, parameter metadata and
 * the JMX names of the topology and rule services it resolves at start.
 */
package com.raldaro.nitro.service.action.impl.snmptrap;

import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseActionMBean;

import java.util.Collection;
import java.util.Map;

import javax.management.ObjectName;

/**
 * Handle methods for runtime manipulation of the SNMPTrapAction 
 */
public interface SNMPTrapActionMBean extends BaseActionMBean{
	
	
	void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException;
	
	public Collection<ActionParameterMetaData> getParametersMetadata(); 
	
	/**
	 * These setter pairs hold only the ObjectNames, and lookup happens when the service starts.
	 */
	public ObjectName getTopologyService();
	
	public void setTopologyService(ObjectName topologyService);

	public ObjectName getRuleService();
	
	public void setRuleService(ObjectName ruleService);

		
}
