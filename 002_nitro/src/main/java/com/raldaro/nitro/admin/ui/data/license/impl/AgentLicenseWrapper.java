/*
 * Holds one agent name and its license count for a license row. A null name reads back as an empty
 * string, and the count is returned as given.
 */
package com.raldaro.nitro.admin.ui.data.license.impl;

public class AgentLicenseWrapper 
{
    private String agentName;
    private int numLicense = 0;
    
    public AgentLicenseWrapper(String aName, int nLicense)
    {
        agentName = aName;
        numLicense = nLicense;
    }
    
    public String getAgentName() 
    {
        if(agentName==null)
        {
            return "";
        }
        return agentName; 
    }
    
    public int getNumLicense()
    {
        return numLicense;
    }
    
}
