/*
 * Wraps a small hash set of adapter/type identifiers so callers can test membership by the two raw
 * strings instead of building a key themselves.
 */
package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;

import java.util.HashSet;
import java.util.Set;

/**
 * just a little type safety and
 * symantic cover
 */
public class AgentTypeIdentifierSet implements IAgentTypeIdentifierSet {
    private Set<AgentTypeIdentifier> mAtis = new HashSet<AgentTypeIdentifier>(4);

    public boolean contains(String adapter, String type) {
        // A temporary key is built so the lookup goes through AgentTypeIdentifier's value equality
        // and hash.
        return mAtis.contains(new AgentTypeIdentifier(adapter, type));
    }

    public Set<AgentTypeIdentifier> getSet() {
        return mAtis;
    }
}
