/*
 * Holds the adapter, agent type, agent name, known config name and config UUID that tie one
 * configuration to one agent. The constructors set them, getters read them, and only the UUID can
 * be changed afterwards.
 */
package com.raldaro.nitro.service.config.model.common;

/**
 * Identifies a unique binding between a configuration object and an agent, but not elements within it
 */
public class AgentConfigBinder
{
    protected String mID;

    protected String mAdapter = null;

    protected String mAgentType = null;

    protected String mAgentName = null;

    protected String mKnownConfigName = null;
    
    protected String mConfigUUID = null;

    public AgentConfigBinder()
    {
        setConfigUUID(null);
    }

    public AgentConfigBinder(String adapter, String agentType, String agentName, String configName, String configUUID)
    {
        this.mAdapter = adapter;
        this.mAgentType = agentType;
        this.mAgentName = agentName;
        this.mKnownConfigName = configName;
        
        // The full constructor turns a null config name into an empty string, but the no-argument
        // constructor leaves it null.
        if (mKnownConfigName == null)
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
     * Returns this so the call can be chained.
     */
    public AgentConfigBinder setConfigUUID(String configUUID)
    {
        mConfigUUID = configUUID;
        return this;
    }

    public String getAgentName()
    {
        return this.mAgentName;
    }

    public String getAdapter()
    {
        return this.mAdapter;
    }

    public String getAgentType()
    {
        return this.mAgentType;
    }
}
