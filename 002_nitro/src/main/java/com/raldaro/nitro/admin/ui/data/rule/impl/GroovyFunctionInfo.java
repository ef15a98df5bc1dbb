/*
 * Parses two colon-separated descriptor strings for a Groovy expression function into its name,
 * argument count, example, per-argument required and metrics flags, and per-argument descriptions,
 * for display in the UI. The flag and description arrays are sized by the declared argument count.
 * The numbered getters 1 to 6 read these arrays by position and fall back to "false" or an empty
 * string past the end, or when the no-argument constructor left the arrays null. Instances also
 * act as a Comparator that orders by function name.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import java.io.Serializable;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class GroovyFunctionInfo implements Comparator, Serializable {
  private static final long serialVersionUID = 5962674030262802121L;

  // genInfo - ExpressionFunctionName:#ofArgs:ExpressionFunctionExample:req1,req2,...,reqi:metrics1,metrics2,...,metricsi
  // where i is the argument number, e.g., 1,2,3,4,..
  // messageInfo - GenericDescriptionOfExpressionFunction:arg1Descr:arg2Descr:arg3Descr:....:argi

  /**
   * String specifying the expression function name
   */
  private String mFunctionName = "";

  /**
   * Number of arguments the function expression accepts
   */
  private int mNumArg = 0;

  /**
   * Example call text, taken from the third field of generalInfo; its description comes from the
   * first field of messageInfo.
   */
  private String mExample = "";

  private String mExampleDescription = "";

  /**
   * One description per argument, taken from messageInfo after its first token.
   */
  private String[] mArgDescription;

  private String[] mIsArgRequired;

  private String[] mIsArgMetrics;

  private static final String delim = ":";

  public GroovyFunctionInfo() {
  }

  /**
   * For example, generalInfo "max:2:max(a,b):true,false:false,true" with messageInfo "Largest
   * value:first:second" gives name "max", 2 arguments, example "max(a,b)", required
   * {"true","false"}, metrics {"false","true"}, example description "Largest value" and
   * descriptions {"first","second"}. StringTokenizer skips empty fields, so "::" shifts later
   * fields left. A missing field throws NoSuchElementException, and a non-numeric count throws
   * NumberFormatException.
   */
  public GroovyFunctionInfo(String generalInfo, String messageInfo) throws NoSuchElementException {
    StringTokenizer genInfo = new StringTokenizer(generalInfo, delim);

    this.mFunctionName = genInfo.nextToken();
    this.mNumArg = Integer.parseInt(genInfo.nextToken());
    this.mExample = genInfo.nextToken();
    StringTokenizer argRequirementInfo = new StringTokenizer(genInfo.nextToken(), ",");
    // A list shorter than mNumArg leaves trailing null entries, which the numbered getters return
    // as null.
    mIsArgRequired = new String[mNumArg];
    int i = 0;
    while (argRequirementInfo.hasMoreTokens()) {
      mIsArgRequired[i] = argRequirementInfo.nextToken();
      i++;
    }

    mIsArgMetrics = new String[mNumArg];
    i = 0;
    StringTokenizer argMetricsInfo = new StringTokenizer(genInfo.nextToken(), ",");
    while (argMetricsInfo.hasMoreTokens()) {
      mIsArgMetrics[i] = argMetricsInfo.nextToken();
      i++;
    }
    mArgDescription = new String[mNumArg];

    StringTokenizer msgInfo = new StringTokenizer(messageInfo, delim);
    mExampleDescription = msgInfo.nextToken();
    int index = 0;
    while (msgInfo.hasMoreTokens()) {
      mArgDescription[index] = msgInfo.nextToken();
      index++;
    }
  }

  /**
   * Any argument that is not a GroovyFunctionInfo compares as equal (0).
   */
  public int compare(Object o1, Object o2) {
    if (o1 instanceof GroovyFunctionInfo && o2 instanceof GroovyFunctionInfo) {
      return ((GroovyFunctionInfo) o1).getFunctionName().compareTo(((GroovyFunctionInfo) o2).getFunctionName());
    }
    return 0;
  }

  public String getArgDescription1() {
    return this.getArgDesription(0);
  }

  public String getArgDescription2() {
    return this.getArgDesription(1);
  }

  public String getArgDescription3() {
    return this.getArgDesription(2);
  }

  public String getArgDescription4() {
    return this.getArgDesription(3);
  }

  public String getArgDescription5() {
    return this.getArgDesription(4);
  }

  public String getArgDescription6() {
    return this.getArgDesription(5);
  }

  public String[] getRequirementInfo() {
    return mIsArgRequired.clone();
  }

  public String getRequirementInfo1() {
    return this.isArgRequired(0);
  }

  public String getRequirementInfo2() {
    return this.isArgRequired(1);
  }

  public String getRequirementInfo3() {
    return this.isArgRequired(2);
  }

  public String getRequirementInfo4() {
    return this.isArgRequired(3);
  }

  public String getRequirementInfo5() {
    return this.isArgRequired(4);
  }

  public String getRequirementInfo6() {
    return this.isArgRequired(5);
  }

  public String[] getIsArgMetrics() {
    return mIsArgMetrics.clone();
  }

  public String getIsArgMetrics1() {
    return this.isArgMetrics(0);
  }

  public String getIsArgMetrics2() {
    return this.isArgMetrics(1);
  }

  public String getIsArgMetrics3() {
    return this.isArgMetrics(2);
  }

  public String getIsArgMetrics4() {
    return this.isArgMetrics(3);
  }

  public String getIsArgMetrics5() {
    return this.isArgMetrics(4);
  }

  public String getIsArgMetrics6() {
    return this.isArgMetrics(5);
  }

  /**
   * Flags stay strings as parsed; "false" is returned for an index past the array, or when no
   * array was parsed.
   */
  private String isArgMetrics(int i) {
    if (mIsArgMetrics == null)
      return "false";
    if (mIsArgMetrics.length < i + 1)
      return "false";
    else
      return mIsArgMetrics[i];
  }

  private String isArgRequired(int i) {
    if (mIsArgRequired == null)
      return "false";
    if (mIsArgRequired.length < i + 1)
      return "false";
    else
      return mIsArgRequired[i];
  }

  private String getArgDesription(int i) {
    if (mArgDescription == null || mArgDescription.length < i + 1)
      return "";
    else
      return mArgDescription[i];
  }

  public String[] getArgDescription() {
    return mArgDescription.clone();
  }

  public String getExample() {
    if (this.mExample == null)
      return "";
    return this.mExample;
  }

  public String getExampleDescription() {
    if (this.mExampleDescription == null)
      return "";
    return this.mExampleDescription;
  }

  public String getFunctionName() {
    if (this.mFunctionName == null)
      return "";
    return this.mFunctionName;
  }

  public int getNumArg() {
    return this.mNumArg;
  }
}
