/*
 * Holds a script's name and text as a mutable value object; the constructor and the setters write
 * the same two fields and check nothing for null or empty.
 */
package com.raldaro.nitro.service.sl.interfaces.ftr;

/**
 * Wrapper Object for Scripts
 */
public class FTRScript {

  private String mScriptName;
  private String mScriptText;

  /**
   * Leaves both fields null until the setters are called.
   */
  public FTRScript() {
  }

  public FTRScript(String scriptName, String scriptText) {
    mScriptName = scriptName;
    mScriptText = scriptText;
  }

  public String getScriptName() {
    return mScriptName;
  }

  public void setScriptName(String scriptName) {
    mScriptName = scriptName;
  }

  public String getScriptText() {
    return mScriptText;
  }

  public void setScriptText(String scriptText) {
    mScriptText = scriptText;
  }
}
