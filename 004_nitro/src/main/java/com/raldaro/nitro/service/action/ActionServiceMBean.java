package com.raldaro.nitro.service.action;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;

/**
 * Interface definition for the action service.
 * 
 * 
 */
public interface ActionServiceMBean extends AbstractNitrogenServiceMBean {

	/**
	 * This method enables an external client to invoke a particular
	 * <em>active</em> action.
	 * 
	 * @param actionName
	 *            The name of the action (for example,
	 *            "jmx_notification_invoker").
	 * @param parameters
	 *            A <code>Map</code> containing the action parameters.
	 * @throws ActionInvocationException
	 *             which may contain a cause exception containing the underlying
	 *             cause of the problem (e.g. MalformedObjectNameException)
	 */
	public void invoke(String actionName, Map<String, ActionParameter>
			parameters) throws ActionInvocationException;

	/**
	 * Returns the metadata for all the parameters that the action expects.
	 * Each parameter must have a name, a title, a description, and a valueType which
	 * indicates the type of value needed.
	 * @param actionName
	 *            The name of the action (for example,
	 *            "jmx_notification_emitter").
	 * @return A <code>Collection</code> containing instances of the {@link ActionParameterMetaData} class which
	 *         define all the parameters that this action expects.
	 * @throws ActionInvocationException
     *             which may contain a cause exception containing the underlying
     *             cause of the problem (e.g. MalformedObjectNameException)
	 */
	public Collection<ActionParameterMetaData> getParametersMetadata(String actionName)
			throws ActionInvocationException;
	
	/**
	 * Returns the metadata for all the parameters that the action expects.
	 * Each parameter must have a name, a title, a description, and a valueType which
	 * indicates the type of value needed.
	 * @param actionName
	 *            The name of the action (for example,
	 *            "jmx_notification_emitter").
	 * @return A <code>Collection</code> containing instances of the {@link ActionParameterMetaData} class which
	 *         define all the parameters that this action expects.
     * @throws ActionInvocationException
     *             which may contain a cause exception containing the underlying
     *             cause of the problem (e.g. MalformedObjectNameException)
	 */
	public Collection<ActionParameterMetaData> getParametersMetadata(String actionName, Map<String, Object> selectiveParameterValues)
			throws ActionInvocationException;
	
	
	/**
	 * Throws MalformedObjectNameException only if the fixed query pattern is invalid.
	 */
	public Set<String> getAvaiableActions() throws MalformedObjectNameException;
}
