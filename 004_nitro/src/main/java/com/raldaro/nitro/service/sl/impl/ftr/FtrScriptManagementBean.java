/*
 * Stores each script as its own secondary ASP config in the configuration service, under a fixed
 * adapter and agent type, with the script name as the known name. The script text sits in the
 * first cell of a one-column, one-row config table whose column is named after the script. Adding
 * either creates the config or rewrites that cell, and removing deletes the whole config. Each
 * lookup scans every config of the adapter and agent type for a matching known name.
 */
package com.raldaro.nitro.service.sl.impl.ftr;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.config.IConfigurationService;
import com.raldaro.nitro.service.sl.interfaces.config.IPersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.ScriptNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.config.SecondaryASPParams;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigString;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTable;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableColumn;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigTableRow;
import com.raldaro.nitro.service.sl.interfaces.ftr.FTRScript;
import com.raldaro.nitro.service.sl.interfaces.ftr.FTRScriptInfo;
import com.raldaro.nitro.service.sl.interfaces.ftr.FtrScriptManagement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FtrScriptManagementBean implements FtrScriptManagement 
{
    /**
     * Used as the adapter on every script config, and as the first filter whenever configs are
     * listed.
     */
    public static final String NULL_NAMESPACE = "FTR_UPLOADED_SCRIPT";
    private static final String FTR_VIRTUAL_AGENT_TYPE = "FTR";
    /**
     * Sharing name set on created configs; getAllScriptsInfo skips configs with any other sharing
     * name, but lookups by name do not check it.
     */
    private static final String FTR_SCRIPT_SHARED_NAME = "ftr_scripts";
    private static final LogCategory CAT = LogCategory.getInstance(FtrScriptManagementBean.class);
    
    private IConfigurationService mConfigurationService;
    
    public void addScript(FTRScript script) 
    {
        // An existing name turns add into an update; if the config is gone by the time the update
        // runs, the error is logged and a new config is created below.
        if (scriptExists(script.getScriptName())) 
        {
            try 
            {
                this.update(script);
                return;
            }
            catch (ScriptNotFoundException e) 
            {
                CAT.errorUnexpected("Could not find the script " + script.getScriptName() + " in update during add.", e);
            }
        }
        SecondaryASPParams params = mConfigurationService.makeSecondaryASPParams()
                        .setAdapter(NULL_NAMESPACE)
                        .setAgentType(FTR_VIRTUAL_AGENT_TYPE)
                        .setKnownName(script.getScriptName())
                        .setSharingName(FTR_SCRIPT_SHARED_NAME)
                        .setIdentifyToAgentByKnownName(true);
        IPersistableConfigModel asp = mConfigurationService.makeSecondaryASP(params);
        // The cast throws ClassCastException if the config's image is not a table.
        IConfigTable table = (IConfigTable)asp.getConfigVariableImage();
        // Builds one column named after the script, with an empty string as its default, and one
        // row whose cell in that column gets the script text.
        final IConfigTableColumn col = table.addNewColumn(script.getScriptName(), mConfigurationService.makeConfigString(""));
        final IConfigTableRow row = table.addNewRow();
        row.setValueAt(col, mConfigurationService.makeConfigString(script.getScriptText()));
        
        // The table is synced back into the config before saving, so the saved config holds the
        // new cell.
        asp.syncBackConfigVariableImage(table);
        mConfigurationService.saveConfig(asp);
    }
    
    public void removeScript(String scriptName) throws ScriptNotFoundException 
    {
        IPersistableConfigModel asp = findScriptASP(scriptName);
        mConfigurationService.removeConfig(asp);
    }
    
    public void updateScript(FTRScript newScript) throws ScriptNotFoundException 
    {
        this.update(newScript);
    }
    
    /**
     * Shared by addScript and updateScript. It overwrites column 0 of row 0, where addScript put
     * the text, and throws ScriptNotFoundException when no config has that known name.
     */
    private void update(FTRScript newScript) throws ScriptNotFoundException 
    {
        IPersistableConfigModel asp = findScriptASP(newScript.getScriptName());
        IConfigTable table = (IConfigTable)asp.getConfigVariableImage();
        IConfigTableRow row = table.getRows().get(0);
        row.setValueAt(0, mConfigurationService.makeConfigString(newScript.getScriptText()));
        asp.syncBackConfigVariableImage(table);
        mConfigurationService.saveConfig(asp);
    }
    
    public List<FTRScriptInfo> getAllScriptsInfo() 
    {
        List<IPersistableConfigModel> asps = mConfigurationService.getConfigs(NULL_NAMESPACE, FTR_VIRTUAL_AGENT_TYPE);
        List<FTRScriptInfo> ftrScriptInfoArray = new ArrayList<FTRScriptInfo>();
        for (IPersistableConfigModel asp : asps) 
        {
            // Configs under the same adapter and agent type but with another sharing name are not
            // scripts and are left out.
            if (!FTR_SCRIPT_SHARED_NAME.equals(asp.getSharingName())) 
            {
                continue;
            }
            // The config's creation time is reported as the modified date, copied into a new Date
            // from its milliseconds.
            ftrScriptInfoArray.add(new FTRScriptInfo(asp.getKnownName(), new Date(asp.getCreatedTimestamp().getTime())));
        }
        return ftrScriptInfoArray;
    }
    
    public FTRScript getScript(String scriptName) throws ScriptNotFoundException 
    {
        IPersistableConfigModel asp = findScriptASP(scriptName);
        IConfigTable table = (IConfigTable)asp.getConfigVariableImage();
        IConfigTableRow row = table.getRows().get(0);
        IConfigString configString = (IConfigString)row.getValueAt(0);
        return new FTRScript(scriptName, configString.getValue());
    }
    
    /**
     * Returns the first config whose known name equals the script name, in the order the
     * configuration service lists them; if none matches it throws ScriptNotFoundException, and a
     * null name matches nothing.
     */
    private IPersistableConfigModel findScriptASP(String scriptName) throws ScriptNotFoundException 
    {
        List<IPersistableConfigModel> asps = mConfigurationService.getConfigs(NULL_NAMESPACE, FTR_VIRTUAL_AGENT_TYPE);
        for (IPersistableConfigModel asp : asps) 
        {
            if (!asp.getKnownName().equals(scriptName)) 
            {
                continue;
            }
            return asp;
        }
        throw new ScriptNotFoundException("FTR Script " + scriptName + " is not found");
    }
    
    /**
     * Runs the same scan as findScriptASP but returns a boolean instead of throwing, so addScript
     * can choose between update and create.
     */
    private boolean scriptExists(String scriptName) 
    {
        List<IPersistableConfigModel> asps = mConfigurationService.getConfigs(NULL_NAMESPACE, FTR_VIRTUAL_AGENT_TYPE);
        for (IPersistableConfigModel asp : asps) 
        {
            if (!asp.getKnownName().equals(scriptName)) 
            {
                continue;
            }
            return true;
        }
        return false;
    }
    
    public IConfigurationService getConfigurationService() 
    {
        return mConfigurationService;
    }
    
    public void setConfigurationService(IConfigurationService configurationService) 
    {
        this.mConfigurationService = configurationService;
    }
}
