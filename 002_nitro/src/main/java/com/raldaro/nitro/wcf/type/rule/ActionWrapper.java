/*
 * Holds an action name together with that action's parameter metadata as a list. The name also
 * serves as the id, so getId and getActionName always return the same value.
 */
package com.raldaro.nitro.wcf.type.rule;

import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * DTO class for an action
 * 
 */
public class ActionWrapper {
   private List<ParameterMetadata> metaData;

   private String actionName;
   
   /**
    * A null name is rejected at once. The metadata set is copied into a new list in the set's
    * iteration order, so later changes to the set do not reach this object. A null set fails in
    * the ArrayList constructor.
    */
   public ActionWrapper(String actionName, Set<ParameterMetadata> metaData) {
      if (actionName == null) {
         throw new NullPointerException("Action can not be null");
      }
      this.actionName = actionName;
      this.metaData = new ArrayList<ParameterMetadata>(metaData);
   }

   public String getActionName() {
      return actionName;
   }

   public String getId() {
      return actionName;
   }

   /**
    * Returns the internal list itself, so changes a caller makes to it are visible here.
    */
   public List<ParameterMetadata> getMetadata() {
      return metaData;
   }
}
