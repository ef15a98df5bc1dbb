package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Set;

/**
 * A property path that provides access to the agent's private
 * properties.
 * 
 */
public interface InstancePropertyPath extends PropertyPath {

	/**
	 * Get the IDs of the agents.
	 * 
	 * @return the IDs of the agents found in the property path
	 */
	Set<String> getIds();

}
