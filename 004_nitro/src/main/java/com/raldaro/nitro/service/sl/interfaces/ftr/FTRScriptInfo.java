/*
 * Pairs a script name with a modified date as a mutable value object; the Date reference is stored
 * and returned as given, so later changes to that Date object show through.
 */
package com.raldaro.nitro.service.sl.interfaces.ftr;

import java.util.Date;

/**
 * Meta information for a Script
 */
public class FTRScriptInfo {
  private String mScriptName;
  private Date mModifiedDate;

  /**
   * Leaves name and date null until the setters are called.
   */
  public FTRScriptInfo() {
  }

  public FTRScriptInfo(String scriptName, Date modifiedDate) {
    mScriptName = scriptName;
    mModifiedDate = modifiedDate;
  }

  public String getScriptName() {
    return mScriptName;
  }

  public void setScriptName(String scriptName) {
    mScriptName = scriptName;
  }

  public Date getModifiedDate() {
    return mModifiedDate;
  }

  public void setModifiedDate(Date modifiedDate) {
    mModifiedDate = modifiedDate;
  }
}
