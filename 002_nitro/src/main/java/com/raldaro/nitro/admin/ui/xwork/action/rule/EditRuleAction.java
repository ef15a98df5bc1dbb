package com.raldaro.nitro.admin.ui.xwork.action.rule;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationEmptyEnabledConditionException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationNoConditionException;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;

import java.util.Map;

/**
 * This controller handles the actions of creating the edit rule:severities view. It is important to note that this display allows for edits of
 * all three severities, Critical, Fatal, and Warning.
 *
 */

public class EditRuleAction extends AbstractRuleAction {
  
  protected String id;  //ID of the rule
  protected String from;  
	 
  private boolean isEmptyEnabledCondition = false;
  private boolean isNoCondition = false;
  private Rule invalidRule = null;
  
  private static final LogCategory CAT = LogCategory.getInstance(com.raldaro.nitro.admin.ui.xwork.action.rule.EditRuleAction.class);
  
  @Override
  public String execute() {
    try {
      boolean isFromWCF = false;
              
      //A request whose referer is not an administration page is treated as coming from WCF.
      String servletHeader = getServletRequest().getHeader("referer");
      
      boolean doesContainAdminMark = false;
      
      if (servletHeader != null) {
        doesContainAdminMark = servletHeader.contains("/main/system:administration_");
      }
      
      if (!doesContainAdminMark) {
        setFrom("WCF");
        isFromWCF = true;
      }
              
      //"From" is "WCF" when the user came from the WCF, "GetRule" when no "from" value is given, and the "from"
      //value otherwise.
      if (isFromWCF) { 
        setValue("From", "WCF");
      }
      else if (from == null || from.trim().equals("")) {
        setValue("From", "GetRule");
      }
      else {
        setValue("From", from);
      }
              
      //This variable will indicate the type of the resource targetted by the rule, as returned for the rule's
      //scoping query.
      setValue("domainQueryType", null);
              
      if (id == null || id.trim().equals("")) {
        //No rule ID given
        setValue("Error_Id", "");
        return "notfound";
      }
    	     
      // An unknown id throws RuleNotFoundException, which leads to the "notfound" result.
      invalidRule = getRuleService().getRule(id);
        
      String scopingQueryString = invalidRule.getScopingQuery();
            
      try {
        if (scopingQueryString != null && !scopingQueryString.trim().equals("")) {
          // A failing type lookup goes to "domainquery", not "notfound". A blank scoping query
          // skips the lookup and leaves the type null.
          TopologyType rType = getRuleService().getTypeByTopologyQuery(scopingQueryString);
          setValue("domainQueryType", rType);
        }
      }
      catch (Exception e) {
        CAT.debug("Exception trying to get topology type from query", e);
        return "domainquery";
      }
        
      if (invalidRule.isScheduleDriven()) {
        String triggeringScheduleId = invalidRule.getTriggeringScheduleId();
        try{
          // A missing schedule is handled the same way as a lookup failure.
          if (getScheduleService().getSchedule(triggeringScheduleId) == null) {
            throw new Exception("Schedule not found");
          }
        }
        catch (Exception e) {
          CAT.debug("Triggering schedule Id " + triggeringScheduleId + 
          " is not available in the system. May have been deleted.", e);
          return "domainquery";
        }
      }
        
      // A false result gives a plain "invalid" result without either flag set, because the base
      // exception matches neither subclass.
      if (!invalidRule.validate()) {
        throw new RuleValidationException();
      }
          
      Map requests = ActionContext.getContext().getParameters();
      ActionContext.getContext().setParameters(requests);
          
      return "edit_severities";
    }
    catch (RuleNotFoundException e) {
      CAT.debug("EditRuleController.execute could not find the rule: " + e, e);
      setValue("Error_Id", id);
      
      if (from == null || from.trim().equals("")) {
        setValue("From", "GetRule");
      }
      else {
        setValue("From", from);
      }
      
      return "notfound";
    }
    catch (RuleValidationException re) {
      CAT.debug("EditRuleController.execute found rule invalid: " + re, re);
      setValue("Error_Id", id);
      
      if (from == null || from.trim().equals("")) {
        setValue("From", "GetRule");
      }
      else {
        setValue("From", from);
      }
              
    
      // The flags tell the view which save handler to offer. invalidRule is stored for those
      // handlers to read back.
      if ((Object) re instanceof RuleValidationEmptyEnabledConditionException) {
        isEmptyEnabledCondition = true;
        setValue("invalidRule", invalidRule);
      }
      else if ((Object) re instanceof RuleValidationNoConditionException) {
        isNoCondition = true;
        setValue("invalidRule", invalidRule);
      }
      return "invalid";
    }
    catch (Exception e) {
      CAT.debug("This should not be thrown here", e);
      setValue("Error_Id", id);
      
      if (from == null || from.trim().equals("")) {
        setValue("From", "GetRule");
      }
      else {
        setValue("From", from);
      }
      
      return "notfound";
    }
  }
  
  //"Save" handler when the user attempts to save a rule where the edited severities were given no condition.
  public String saveInvalidWithTrueForNoCondition() {
    try {
      Rule invalidRule = (Rule) getValue("invalidRule");
    
      //Enable the first disabled severity that has a condition; if there is none, the last severity gets
      //the condition "true" and is enabled.
      if (invalidRule instanceof SeverityFamilyRule) {
        ConditionalSeverity[] sv = new ConditionalSeverity[]{((SeverityFamilyRule)invalidRule).getCritical(),
                                                             ((SeverityFamilyRule)invalidRule).getFatal(),
                                                             ((SeverityFamilyRule)invalidRule).getWarning() };
        
        // Severity codes parallel the sv array: Critical 3, Fatal 4, Warning 2.
        int[] severity = new int[]{3, 4, 2};
        
        for (int i =0; i < sv.length; i++) {
          // The first disabled severity that has a condition is enabled, and the rule is
          // revalidated through execute() without calling saveRule.
          if (sv[i].getCondition() != null && !sv[i].getCondition().trim().equals("") && sv[i].isDisabled()) {
            getRuleService().setSeverityEnabled(invalidRule.getId(), severity[i], true);
            return execute();
          } else if (i == sv.length-1) {
            sv[i].setCondition("true");
            getRuleService().setSeverityEnabled(invalidRule.getId(), severity[i], true);
          }
        }
      }
      else {
        ((SimpleRule) invalidRule).getFire().setCondition("true");
      }
      
      // Both save handlers rerun execute(), so a still-invalid rule returns "invalid" again.
      getRuleService().saveRule(invalidRule);
      return execute();
    }
    catch (Exception e) {
      CAT.debug("Still errors", e);
      return "invalid";
    }
  }
  
  //This is just a utility used by the below method.
  private void disableEmptyCondition (String ruleId, int severity, ConditionalSeverity cs) {
    try {
      // An enabled severity with a blank condition is disabled.
      if (!cs.isDisabled() && 
          (cs.getCondition() == null || cs.getCondition().trim().equals("")))  {
        cs.setDisabled(true);
      }
    }
    catch (Exception e){
      CAT.debug("Exception trying to disable empty conditon for rule " + ruleId + ", severity=" +
                String.valueOf(severity), e);
    }
  }

  //"Save" handler when the user attempts to save a rule where an enabled severity has an empty condition.
  public String saveInvalidWithDisalbedConditionForEmptyCondition() {
    try {
      Rule invalidRule = (Rule) getValue("invalidRule");
    
      if (invalidRule instanceof SeverityFamilyRule) {
        // Same severity codes as above: Critical 3, Fatal 4, Warning 2.
        disableEmptyCondition(invalidRule.getId(), 3, ((SeverityFamilyRule)invalidRule).getCritical());
        disableEmptyCondition(invalidRule.getId(), 4, ((SeverityFamilyRule)invalidRule).getFatal());
        disableEmptyCondition(invalidRule.getId(), 2, ((SeverityFamilyRule)invalidRule).getWarning());
      }
      else {
        ((SimpleRule) invalidRule).getFire().setCondition("true");
      }
      
      getRuleService().saveRule(invalidRule);
      return execute();
    }
    catch (Exception e) {
      CAT.debug("Still errors", e);
      return "invalid";
    }
  }

  public String getFrom() {
  	// Returns "" instead of null.
  	if (from == null) {
  		return "";
  	}
    return from;
  }

  public void setFrom(String from) {
    this.from = from;
  }


  public String getId() {
    if (id == null) {
      return "";
    }
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
	
  //Alternate setter for the rule ID, taken from the "sourceID" parameter.
  public void setSourceID(String id) {
    this.id = id;
  }
  
  public boolean getIsEmptyEnabledCondition() {
  	return isEmptyEnabledCondition;
  }
  
  public boolean getIsNoCondition() {
  	return isNoCondition;
  }
}
