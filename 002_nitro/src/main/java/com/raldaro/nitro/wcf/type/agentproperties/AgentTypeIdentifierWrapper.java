/*
 * Delegates adapter and type to the wrapped identifier and adds a combined key.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;

public class AgentTypeIdentifierWrapper {
    private AgentTypeIdentifier original;
    
    public AgentTypeIdentifierWrapper(AgentTypeIdentifier org) {
        original = org;
    }

    public String getAdapter() {
        return original.getAdapter();
    }

    public String getType() {
        return original.getType();
    }
    
    /**
     * Adapter and type joined with a slash, e.g. "a" and "x" give "a/x".
     */
    public String getUniqueId() {
        return getAdapter()+"/"+getType();
    }

}
