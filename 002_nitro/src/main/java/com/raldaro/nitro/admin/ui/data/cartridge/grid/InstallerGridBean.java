/*
 * Wraps one installer's metadata as a row of the installer grid. Every string getter passes its
 * value through getNonNull, and fillJSONFields copies them all into the row JSON. getEscapedId
 * returns the id with each backslash doubled.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import net.sf.json.JSONObject;

/**
 * Implements an Installer row on the web grid.
 * 
 */
public class InstallerGridBean
    extends GridDataRow
{

  /**
   * Kept as a reference and read on every getter call, so each call reflects this object's current
   * values.
   */
  private InstallerInfoSL original;

  public InstallerGridBean(InstallerInfoSL org) {
    super(org.getId());
    original = org;
  }

  @Override
  public void fillJSONFields(JSONObject jObject) {
    jObject.put("id", getId());
    jObject.put("name", getName());
    jObject.put("arch", getArch());
    jObject.put("cartridgeName", getCartridgeName());
    jObject.put("cartridgeVersion", getCartridgeVersion());
    jObject.put("componentName", getComponentName());
    jObject.put("componentVersion", getComponentVersion());
    jObject.put("fileName", getFilename());
    jObject.put("os", getOs());
    jObject.put("osVersion", getOsVersion());
    jObject.put("version", getVersion());
    jObject.put("isManual", getIsManual());
    jObject.put("installerLocale", getInstallerLocale());
  }

  public String getName() {
    return getNonNull(original.getName());
  }

  public String getArch() {
    return getNonNull(original.getArch());
  }

  public String getCartridgeName() {
    return getNonNull(original.getCartridgeName());
  }

  public String getCartridgeVersion() {
    return getNonNull(original.getCartridgeVersion());
  }

  public String getComponentName() {
    return getNonNull(original.getComponentName());
  }

  public String getComponentVersion() {
    return getNonNull(original.getComponentVersion());
  }

  public String getFilename() {
    return getNonNull(original.getFilename());
  }

  public String getOs() {
    return getNonNull(original.getOS());
  }

  public String getOsVersion() {
    return getNonNull(original.getOSVersion());
  }

  public String getVersion() {
    return getNonNull(original.getVersion());
  }

  public String getInstallerLocale() {
    return getNonNull(original.getInstallerLocale());
  }
  
  public String getEscapedId() {
    return addBackSlash(getId());
  }
  
  public boolean getIsManual() {
    // Only the exact, case-sensitive type "manual" gives true; null or any other type gives false.
    if (original.getType() == null) {
      return false;
    }
    
    if (original.getType().equals("manual")) {
      return true;
    }
    return false;
  }

  private String addBackSlash(String str) {
    // Recurses once per backslash, doubling each one: a\b\c becomes a\\b\\c. A null id throws
    // NullPointerException.
    int index = str.indexOf("\\");
    if (index == -1) {
      return str;
    }

    return str.substring(0, index) + "\\\\" + addBackSlash(str.substring(index + 1));
  }
}
