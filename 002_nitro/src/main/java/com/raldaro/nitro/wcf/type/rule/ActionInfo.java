package com.raldaro.nitro.wcf.type.rule;

import com.raldaro.nitro.service.sl.interfaces.rule.ActionMapping;

/**
 * Action Info serves as an aggregate object for a tuple of the following: an action, a severity to be used, and a flag
 * whether it is invoked when the rule is entered or exited.
 */
public class ActionInfo {
   private ActionMapping actionMapping;
   private int severity;
   private boolean isEntering;

   public ActionInfo(ActionMapping mpp, int sev, boolean isEntering) {
      this.actionMapping = mpp;
      this.severity = sev;
      this.isEntering = isEntering;
   }

   /**
    * Delegates to the wrapped mapping on each call, so a null mapping passed to the constructor
    * fails here with a NullPointerException rather than at construction.
    */
   public String getActionName() {
         return actionMapping.getActionName();
   }

   public String getActionMappingId() {
      return actionMapping.getId();
   }
   
   public int getSeverity() {
      return severity;
   }

   /**
    * True when the action fires on entering the rule, false when it fires on exiting.
    */
   public boolean isEnter() {
      return isEntering;
   }

}
