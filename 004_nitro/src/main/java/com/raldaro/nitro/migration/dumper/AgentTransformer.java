/*
 * Contract for steps that add one agent instance's data to its XML element and return it.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.AgentInstance;

import org.w3c.dom.Element;

public interface AgentTransformer {
	public Element transformAgent(AgentInstance agent, Element agentElement) throws TransformationException;
}
