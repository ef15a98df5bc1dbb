package com.raldaro.nitro.service.config;

/**
 * The Configuration Service relies on identifying PersistableConfigModel
 * object(s) that correspond to an agent instance.
 * <p/>
 * This class wraps the identifying characteristics for fast comparison and
 * hashing.
 * <p/>
 *
 * @see PersistableConfigModel
 * @see ConfigurationChangeListenerInterests
 */
public class AgentIdentificationKey {
    private final String mAdapter;
    private final String mAgentType;
    private final String mAgentId;
    private final int mHashCode;

    /**
     * Constructor that returns an agent identification key that may be used
     * for key matching.
     *
     * @param adapter   The adapter name.
     * @param agentType The agent type. Defines the type of the agent.
     * @param agentId   The agent id.  An agent id could be null if
     *                  this is an ASP.
     */
    public AgentIdentificationKey(String adapter, String agentType, String agentId) {
        mAdapter = adapter;
        mAgentType = agentType;
        mAgentId = agentId;

        // A null or empty agent id is left out of the hash, so such a key hashes the same as a key
        // with only the adapter and agent type.
        if (agentId != null && !agentId.equals("")) {
            // The hash is built once here, so adapter and agentType must be non-null or this
            // throws a NullPointerException.
            mHashCode = adapter.hashCode() ^ agentType.hashCode() ^ agentId.hashCode();
        } else {
            mHashCode = adapter.hashCode() ^ agentType.hashCode();
        }
    }

    public int hashCode() {
        return mHashCode;
    }

    public boolean equals(Object anotherObject) {
        if (anotherObject == null)
            return false;

        if (anotherObject == this)
            return true;

        if (!(anotherObject instanceof AgentIdentificationKey))
            return false;

        AgentIdentificationKey otherKey = (AgentIdentificationKey) anotherObject;

        // Keys with different cached hashes cannot be equal, so this check rejects them before any
        // string compare.
        if (mHashCode != otherKey.mHashCode)
            return false;

        // When this key has no agent id the ids are not compared, so a key without an id equals
        // any key with the same adapter and type and the same hash.
        if (mAgentId != null && !mAgentId.equals(""))
            return mAdapter.equals(otherKey.mAdapter) && mAgentType.equals(otherKey.mAgentType)
                    && mAgentId.equals(otherKey.mAgentId);
        else
            return true && mAdapter.equals(otherKey.mAdapter) && mAgentType.equals(otherKey.mAgentType);
    }
}
