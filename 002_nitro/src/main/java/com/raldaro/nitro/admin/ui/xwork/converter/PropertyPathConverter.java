/*
 * Struts type converter between a string and a PropertyPath. Parsing goes through the builder
 * supplied by the injected agentPropertyService, and the reverse direction uses getPathAsString.
 */
package com.raldaro.nitro.admin.ui.xwork.converter;

import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;

import java.util.Map;

import org.apache.struts2.util.StrutsTypeConverter;

public class PropertyPathConverter extends StrutsTypeConverter {

	protected AgentPropertyService agentPropertyService;

	/**
	 * @param agentPropertyService
	 *            the agentPropertyService to set
	 */
	public void setAgentPropertyService(AgentPropertyService agentPropertyService) {
		// setAgentPropertyService must be called before any conversion, or convertFromString fails
		// with a NullPointerException.
		this.agentPropertyService = agentPropertyService;
	}

	public Object convertFromString(@SuppressWarnings("rawtypes") Map context, String[] values, @SuppressWarnings("rawtypes") Class toType) {
		PropertyPath propertyPath = null;
		// Only the first submitted value is parsed.
		String propertyPathString = values[0];

		PropertyPathBuilder propertyPathBuilder = this.agentPropertyService.getPropertyPathBuilder();
		// The builder is reset before each parse, so every conversion starts from a reset builder.
		propertyPathBuilder.reset();

		propertyPath = propertyPathBuilder.buildPropertyPath(propertyPathString);
		return propertyPath;
	}

	public String convertToString(@SuppressWarnings("rawtypes") Map context, Object propertyPath) {
		// The cast means that any argument that is not a PropertyPath raises a ClassCastException.
		return ((PropertyPath) propertyPath).getPathAsString();
	}
}
