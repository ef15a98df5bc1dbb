/*
 * Holds one ConfigVariable model object behind IConfigVariable and forwards meta information reads
 * and writes to it. getVariable is how the other beans unwrap it back to the model.
 */
package com.raldaro.nitro.service.sl.impl.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigVariable;

public class ConfigVariableBean
    implements IConfigVariable
{
    private ConfigVariable mVar;
    public ConfigVariableBean(ConfigVariable var){
        mVar = var;
    }
    
    public void setMetaInformation(String metaInformation)
    {
        mVar.setMetaInformation(metaInformation);
    }
    
    public String getMetaInformation()
    {
        return mVar.getMetaInformation(); 
    }
    public ConfigVariable getVariable()
    {
        return mVar;
    }
}
