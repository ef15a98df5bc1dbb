package com.raldaro.nitro.service.sl.interfaces.agent;

/**
 * Information about an agent type.
 * 
 */
public interface AgentType {

	/**
	 * Identifies an agent type by name, namespace, version and build.
	 */
	String getTypeName();

	String getNamespace();

	String getVersion();

	String getBuildId();
}
