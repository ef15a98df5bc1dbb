/*
 * Declares how scripts are kept by name: whole FTRScript objects go in and come out, while listing
 * returns only FTRScriptInfo summaries of name and modified date.
 */
package com.raldaro.nitro.service.sl.interfaces.ftr;

import com.raldaro.nitro.service.sl.interfaces.config.ScriptNotFoundException;

import java.util.List;

/**
 * Interface definition for managing FTR Scripts
 */
public interface FtrScriptManagement {

  public void addScript(FTRScript script);
  /**
   * Removing, updating or fetching an unknown name is reported by ScriptNotFoundException; adding
   * declares no such exception.
   */
  public void removeScript(String scriptName) throws ScriptNotFoundException;
  public void updateScript(FTRScript updatedScript) throws ScriptNotFoundException;
  public List<FTRScriptInfo> getAllScriptsInfo();
  public FTRScript getScript(String scriptName) throws ScriptNotFoundException;
}
