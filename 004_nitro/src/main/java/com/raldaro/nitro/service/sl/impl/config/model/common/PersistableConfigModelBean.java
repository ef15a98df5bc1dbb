/*
 * Adapts a PersistableConfigModel to the IPersistableConfigModel interface by holding it and
 * forwarding identity, naming, timestamp and version queries to it. The variable tree is handled
 * as a bean image. getConfigVariableImage wraps the model's root variable, and a caller edits it
 * through the bean interfaces. syncBackConfigVariableImage then pushes the underlying model
 * variable back into the model.
 */
package com.raldaro.nitro.service.sl.impl.config.model.common;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.impl.config.model.common.variables.ConfigTableBean;
import com.raldaro.nitro.service.sl.impl.config.model.common.variables.ConfigVariableBean;
import com.raldaro.nitro.service.sl.interfaces.config.IPersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigVariable;

import java.sql.Timestamp;

public class PersistableConfigModelBean
    implements IPersistableConfigModel
{
    /**
     * Every method except getPersistableConfigModel dereferences this model, so a null model makes
     * those calls throw a NullPointerException.
     */
    private PersistableConfigModel mConfig;
    
    public PersistableConfigModelBean(PersistableConfigModel config){
        mConfig = config;
    }
    
    public String getId()
    {
        return mConfig.getId();
    }
    
    public String getName(){
        // Joins the sharing name and the known name with "::". For example, "team" and "db" give
        // "team::db", and a null part appears as the text "null".
        return mConfig.getSharingName() + "::" + mConfig.getKnownName();
    }

    public IPersistableConfigModel syncBackConfigVariableImage(IConfigVariable root)
    {
        // The cast requires a ConfigVariableBean or a subclass such as ConfigTableBean. Any other
        // IConfigVariable implementation throws ClassCastException.
        mConfig.syncConfigVariables(((ConfigVariableBean)root).getVariable());
        
        // Returning this lets a caller chain further calls after the sync.
        return this;
    }

    public PersistableConfigModel getPersistableConfigModel()
    {
        return mConfig;
    }
    
    public IConfigVariable getConfigVariableImage(){
        ConfigVariable rootVariable= mConfig.getRootConfigVariable();
        // A table root gets a ConfigTableBean so callers can reach its rows and columns. A null
        // root fails the instanceof test and is wrapped as a plain ConfigVariableBean.
        if (rootVariable instanceof ConfigTable){
            return new ConfigTableBean((ConfigTable)rootVariable);
        } 
        return new ConfigVariableBean(rootVariable);  
    }

    public String getKnownName()
    {
        return mConfig.getKnownName();
    }

    public String getSharingName()
    {
        return mConfig.getSharingName();
    }

    public Timestamp getCreatedTimestamp()
    {
        return mConfig.getCreatedTimestamp();
    }

    public String getVersionID()
    {
        return mConfig.getVersionID();
    }


}
