package com.raldaro.nitro.service.action.impl.script;

import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseActionMBean;
import com.raldaro.nitro.service.action.api.ParameterSelectionException;

import java.util.Collection;
import java.util.Map;

/**
 * Management interface for the script action: running it, and fetching parameter metadata both
 * before and after the script name is selected.
 */
public interface ScriptActionMBean extends BaseActionMBean {
	/**
	 * Executes a script.
	 * 
	 * @throws ActionInvocationException
	 *             If the action fails to complete.
	 */
	void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException;

	/**
	 * Gets the parameters' metadata when the selective parameters are chosen.
	 * 
	 * @return The parameters metadata.
	 */
	Collection<ActionParameterMetaData> getParametersMetadata(Map<String, ActionParameter> selectiveParameters)
			throws ParameterSelectionException;

	/**
	 * Gets the parameters metadata for the action. The parameter meta data is used at action creation time to get the user to
	 * provide values for the parameters.
	 * 
	 * @return The parameters metadata.
	 */
	Collection<ActionParameterMetaData> getParametersMetadata();
}
