package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;

/**
 * 
 * Set of agent type identifiers that can be queried by adapter and type. <br>
 * 
 */
public class AgentTypeIdentifierSet implements IAgentTypeIdentifierSet
{
    /**
     * Lookups rely on AgentTypeIdentifier equality and hashing, so entries are matched by value,
     * not identity.
     */
    private Set<AgentTypeIdentifier> mAtis = CollectionFactory.<AgentTypeIdentifier>getSet();

    public boolean contains(String adapter, String type)
    {
        // Builds a temporary identifier; passing a null adapter or type throws from hashCode.
        return mAtis.contains(new AgentTypeIdentifier(adapter, type));
    }

    /**
     * Returns the live backing set, so callers add and remove entries directly through it.
     */
    public Set<AgentTypeIdentifier> getSet()
    {
        return mAtis;
    }
}
