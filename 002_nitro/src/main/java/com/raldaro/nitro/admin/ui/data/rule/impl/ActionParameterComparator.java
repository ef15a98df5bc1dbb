/*
 * Orders action parameter wrappers so that mandatory ones come first, then sorts by name within
 * each group.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import java.io.Serializable;
import java.util.Comparator;

public class ActionParameterComparator implements Comparator<ActionParameterWrapper>, Serializable {

  private static final long serialVersionUID = 1350475430888049805L;

  public int compare(ActionParameterWrapper h1, ActionParameterWrapper h2) {
    if (h1.getIsMandatory()) {
      if (!h2.getIsMandatory()) {
        return -1;
      }
    }
    else if (h2.getIsMandatory()){
      if(!h1.getIsMandatory()){
        return 1 ;
      }
    }
    // compareTo is case-sensitive: a mandatory "z" precedes an optional "a", and "B" precedes "a".
    return h1.getName().compareTo(h2.getName());
  }
}
