/*
 * Versioned description of an agent type, named within a namespace.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AgentTypeInfo extends VersionAware {
	
    public String getTypeName();

    public String getNamespace();
    
}
