/*
 * Fluent holder for a script's text, optional name and string context variables, built with
 * newDescriptor and then chained setName and addContextVariable calls.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import java.util.HashMap;
import java.util.Map;

public class ScriptDescriptor {
  private String mScriptText;
  private String mScriptName;
  /**
   * Adding an existing variable name replaces its value; getContext hands out this same map, so a
   * caller's changes to it show up here.
   */
  private Map<String, String> mContext = new HashMap<>(4);

  public static ScriptDescriptor newDescriptor(final String scriptText) {
    return new ScriptDescriptor(scriptText);
  }

  private ScriptDescriptor(final String scriptText) {
    mScriptText = scriptText;
  }

  public ScriptDescriptor setName(final String name) {
    mScriptName = name;
    return this;
  }

  public ScriptDescriptor addContextVariable(final String varName, final String varValue) {
    mContext.put(varName, varValue);
    return this;
  }

  public String getScriptText() { return mScriptText; }

  public String getName() { return mScriptName; }

  public Map<String, String> getContext() { return mContext; }
}
