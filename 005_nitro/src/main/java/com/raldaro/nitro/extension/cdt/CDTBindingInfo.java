package com.raldaro.nitro.extension.cdt;

/**
 * Interface that provides binding information for a CDT object.
 */
public interface CDTBindingInfo
{
    /**
     * Provides the agent type to search for a CDT.
     * @return String representing the agent type
     */
    String getAgentType();

    /**
     * Provides the agent adapter name to search for a CDT.
     * @return String representing the agent adapter name
     */
    String getAgentAdapterName();

}
