/*
 * Immutable pair of adapter and agent type strings that works as a value key. Two instances are
 * equal when both strings match, and the hash is built from both strings, so equal pairs always
 * hash alike. Both strings must be non-null before hashCode or equals is called on them.
 */
package com.raldaro.nitro.service.config.model.agent;

import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifier;

/**
 * make this be the key to the list of
 * adapter/agent config descriptors
 */

public class AgentTypeIdentifier implements IAgentTypeIdentifier {
    private final String mAdapter;
    private final String mType;

    public AgentTypeIdentifier(String adapter, String type) {
        mAdapter = adapter;
        mType = type;
    }

    public String getAdapter() {
        return mAdapter;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so ("a","b") and ("b","a") get the same hash; equals still tells them
        // apart because it compares each field to its counterpart.
        return mAdapter.hashCode() ^ mType.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        // An instanceof test rather than a class comparison lets a subclass instance compare equal
        // to a plain one holding the same pair.
        if ( ! (other instanceof AgentTypeIdentifier))
            return false;
        AgentTypeIdentifier otherAti = (AgentTypeIdentifier)other;
        return otherAti.getType().equals(this.getType()) && otherAti.getAdapter().equals(this.getAdapter());
    }

    @Override
    public String toString() {
        return "Adapter: " + getAdapter() + " Type: " + getType();
    }
}
