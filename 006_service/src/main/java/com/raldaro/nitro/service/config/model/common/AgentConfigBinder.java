/*
 * Holds the identifiers that bind one agent instance to a configuration: adapter, agent type,
 * agent name, known config name and config UUID. The AgentInstanceAware accessors read the same
 * fields as the plain getters. The namespace is the adapter and the agent ID is the agent name, so
 * each pair returns the same value.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.sl.interfaces.config.AgentInstanceAware;

public class AgentConfigBinder implements AgentInstanceAware
{
    protected String mID ;
    protected String mAdapter;
    protected String mAgentType;
    protected String mAgentName;
    protected String mKnownConfigName;
    protected String mConfigUUID;

    public AgentConfigBinder()
    {
        // Unlike the five-argument constructor, this one leaves the known config name null rather
        // than empty.
        mAdapter = null;
        mAgentType = null;
        mAgentName = null;
        mKnownConfigName = null;
        setConfigUUID(null);
    }

    public AgentConfigBinder(String adapter,
                             String agentType,
                             String agentName,
                             String knownConfigName,
                             String configUUID)
    {
        mAdapter = adapter;
        mAgentType = agentType;
        mAgentName = agentName;
        mKnownConfigName = knownConfigName;

        // A missing known config name is stored as "" so callers of this constructor never see
        // null there.
        if ( mKnownConfigName == null )
        {
            mKnownConfigName = "";
        }

        setConfigUUID(configUUID);
    }

    public String getConfigUUID()
    {
        return mConfigUUID;
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public AgentConfigBinder setConfigUUID(String uuid)
    {
        mConfigUUID =  uuid;
        return this;
    }

    public String getAgentName()
    {
        return mAgentName;
    }

    public String getAdapter()
    {
        return mAdapter;
    }

    public String getAgentType()
    {
        return mAgentType;
    }

    /**
     * The namespace is the adapter field, not a separate value.
     */
    public String getNamespace()
    {
        return mAdapter;
    }

    public String getAgentId()
    {
        return mAgentName;
    }
}
