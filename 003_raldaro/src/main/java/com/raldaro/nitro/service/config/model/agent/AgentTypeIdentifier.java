/*
 * Immutable pair of adapter and type that serves as a value key. Equality and hashing both combine
 * the two fields, so equal pairs match in hash-based sets, which lets a fresh instance built from
 * plain strings act as a lookup key.
 */
package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;

/**
 * 
 * Agent Type Identifier <br>
 * 
 */
public class AgentTypeIdentifier implements IAgentTypeIdentifier
{
    private final String mAdapter;
    private final String mType;

    public AgentTypeIdentifier(String adapter, String type)
    {
        mAdapter = adapter;
        mType = type;
    }

    public String getNamespace()
    {
        return mAdapter;
    }
    
    public String getAdapter()
    {
        return getNamespace();
    }

    public String getType()
    {
        return mType;
    }

    public int hashCode()
    {
        // XOR of both hashes, so identifiers that are equal always hash alike. Both adapter and
        // type must be non-null, or this call throws.
        return mAdapter.hashCode() ^ mType.hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        
        if (o == this)
        {
            return true;
        }
        
        // instanceof also accepts subclasses of AgentTypeIdentifier.
        if (!(o instanceof AgentTypeIdentifier))
        {
            return false;
        }
        
        AgentTypeIdentifier otherAti = (AgentTypeIdentifier) o;
        
        // getAdapter returns the namespace field, so the two fields compared here are exactly the
        // constructor arguments.
        return otherAti.getType().equals(getType()) && 
               otherAti.getAdapter().equals(getAdapter());
    }

    public String toString()
    {
        return "Adapter: " + getAdapter() + " Type: " + getType() ;
    }
}
