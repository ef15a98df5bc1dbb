/*
 * Holds an adapter, agent type, agent name, config name and ID, all left null by the constructor.
 */
package com.raldaro.nitro.service.config.model.common;

/**
 * Identifies a unique configuration object
 */
public class ConfigIdentifier
{

    protected String mID;

    protected String mAdapter;

    protected String mAgentType;

    protected String mAgentName;

    protected String mConfigName;

    public ConfigIdentifier()
    {
    }

}
