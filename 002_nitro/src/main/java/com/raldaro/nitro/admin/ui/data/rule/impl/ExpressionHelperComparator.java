/*
 * Orders ExpressionHelper objects by name, ignoring case.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class ExpressionHelperComparator implements Comparator<ExpressionHelper>, Serializable {
  private static final long serialVersionUID = -5963131849069046065L;

  /**
   * getName never yields null, and lowercasing follows the JVM default locale.
   */
  public int compare(ExpressionHelper h1, ExpressionHelper h2) {
    return h1.getName().toLowerCase(Locale.getDefault()).compareTo(h2.getName().toLowerCase(Locale.getDefault()));
  }
}
