/*
 * Answers two checks from the scriptable agent build form, each returning a JSON string. Both
 * fetch the "cartridgeService" bean, list every cartridge and match names without regard to case.
 * getNextVersion proposes the next version split into three parts, and checkNameAndVersion reports
 * whether the name, or the name and version together, already exist. A CartridgeServiceException
 * is logged rather than thrown, so the returned JSON keeps success false.
 */
package com.raldaro.nitro.admin.ui.data.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.agent.BuildScriptableAgent;
import com.raldaro.nitro.admin.ui.xwork.support.AbstractGridServer;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Server-side checks used when building a scriptable agent cartridge.
 */
public class BuildScriptableAgentServer
{
  private static final LogCategory CAT = LogCategory.getInstance(BuildScriptableAgentServer.class);
  /**
   * Proposed when no cartridge with the requested name exists yet.
   */
  private static final String DEFAULT_VERSION = "1.0.0";
  
  /**
   * get the next version
   * 
   * @param cartName cartridge name
   * @return json string result
   */
  public String getNextVersion(String cartName) 
  {
    JSONObject result = new JSONObject();

    try 
    {
      CartridgeServiceSL cartridgeService = (CartridgeServiceSL) AbstractGridServer.getContextBean("cartridgeService");
      // Set before any service call so that a CartridgeServiceException leaves success false in
      // the returned JSON.
      result.put("success", false);

      List<String> versionList = new ArrayList<String>();
      for (CartridgeInfoSL cartInfo : cartridgeService.listCartridges()) {
        IdentitySL id = cartInfo.getIdentity();
        // cartName must not be null; a NullPointerException here is not caught by the
        // CartridgeServiceException handler.
        if (cartName.equalsIgnoreCase(id.getName())) {
          versionList.add(id.getVersion());
        }
      }
            
      String nextVersion = versionList.isEmpty() ? DEFAULT_VERSION : BuildScriptableAgent.calNextVersion(versionList);
      // Relies on the version having at least three dot-separated parts; DEFAULT_VERSION gives max
      // "1", min "0", mic "0".
      String[] parts = nextVersion.split("\\.");
      result.put("max", parts[0]);
      result.put("min", parts[1]);
      result.put("mic", parts[2]);
      result.put("success", true);
    }
    catch (CartridgeServiceException e) 
    {
      CAT.errorUnexpected("Failed to check the cartridge list.", e);
    }
    
    return result.toString();
  }
  
  /**
   * check the cartridge name field and version field.
   *
   * @param cartName cartridge name
   * @param cartVersion cartridge version
   * 
   * @return json string result
   */
  public String checkNameAndVersion(String cartName, String cartVersion)
  {
    JSONObject result = new JSONObject();
    result.put("cartName", cartName);
    result.put("cartVersion", cartVersion);
    // These defaults stand when no cartridge matches: an empty warning and canApply set to "true".
    result.put("success", false);
    result.put("warning", "");
    result.put("canApply", "true");
 
    try 
    {
      CartridgeServiceSL cartridgeService = (CartridgeServiceSL) AbstractGridServer.getContextBean("cartridgeService");

      for (CartridgeInfoSL cartInfo : cartridgeService.listCartridges()) 
      {
        IdentitySL id = cartInfo.getIdentity();
        // Each matching cartridge overwrites the warning, so the last match in list order decides
        // its text. If an exact match comes before a different-version match, canApply stays false
        // but the different-version warning is shown.
        if (cartName.equalsIgnoreCase(id.getName()))
        {
          if (cartVersion.equalsIgnoreCase(id.getVersion())) 
          {
            result.put("warning", "A cartridge with the same name and version already exists!");
            result.put("canApply", false);
          }
          else 
          {
            result.put("warning", "A cartridge with the same name already exists with a different version.");
          }
        }
      }
            
      result.put("success", true);
    }
    catch (CartridgeServiceException e) 
    {
      String message = "Failed to check the cartridge list for duplicate cartridge: " + e.getMessage();
      // Only the failure path adds a "message" key.
      result.put("message", message);
      CAT.errorUnexpected(message, e);
    }
    
    return result.toString();
  }
}
