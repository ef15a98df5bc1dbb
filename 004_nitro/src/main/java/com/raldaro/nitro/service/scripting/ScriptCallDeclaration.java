/*
 * Holds a call name with its argument list rewritten as quoted tokens: the input is split on
 * commas and spaces and each token is wrapped in double quotes, so a, b becomes "a", "b", and an
 * empty list gives an empty string.
 */
package com.raldaro.nitro.service.scripting;

import java.util.StringTokenizer;

public class ScriptCallDeclaration
{
  private String mCallName;
  private String mArgs;

  public ScriptCallDeclaration(String callName, String args)
  {
    this.mCallName = callName;

    StringTokenizer st = new StringTokenizer(args, ", ");
    StringBuilder sb = new StringBuilder();
    boolean firstToken = true;
    while (st.hasMoreTokens()) {
      if (!firstToken) {
        sb.append(", ");
      }
      firstToken = false;
      sb.append('"').append(st.nextToken()).append('"');
    }

    this.mArgs = sb.toString();
  }

  public String getCallName() {
    return this.mCallName;
  }

  public String getArgs() {
    return this.mArgs;
  }
}
