package com.raldaro.nitro.admin.ui.xwork.action.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.state.rule.ConditionStateObject;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A utility class used to test whether or not the given condition statement validates
 * 
 */
public class ConditionTester {
  
  private static final LogCategory CAT_V100 = LogCategory.getInstance(com.raldaro.nitro.admin.ui.xwork.action.rule.ConditionTester.class);
  
  /**
   * Tests the given condition using the rule service, adding a success message. The results of the test are saved
   * into the ConditionStateObject that is passed-in.
   * 
   * @param condition ConditionStateObject to be tested
   * @param condition_str Condition expression to validate
   * @param domainQuery Domain query to use
   * @param ruleService RuleService instance to use to validate the condition
   * @param locale Locale to use regarding error verbiage
   * @return ConditionStateObject with test results
   */
  public static ConditionStateObject testCondition(ConditionStateObject condition, String condition_str, 
                                                   String domainQuery, RuleService ruleService, Locale locale) {
    // Convenience overload that always builds the success message.
    return testCondition(condition, condition_str, domainQuery, ruleService, true, locale);
  }
  
  /**
   * Tests the given condition using the rule service. The results of the test are saved into the ConditionStateObject
   * that is passed-in.
   * 
   *  @param condition ConditionStateObject to be tested
   *  @param condition_str Condition expression to validate
   *  @param disabledDomainQuery Domain query to use; a blank query is treated as none
   *  @param ruleService RuleService instance to use to validate the condition
   *  @param addSuccessMessage Boolean that indicates whether a success message should be returned
   *  @param locale Locale to use regarding error verbiage
   *  @return ConditionStateObject with test results
   */
  public static ConditionStateObject testCondition(ConditionStateObject condition, String condition_str, String disabledDomainQuery,
                                                   RuleService ruleService, boolean addSuccessMessage, Locale locale) {
	  
	ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", locale);
	    
    try {
      // A blank scoping query is passed to the rule service as null
      String dq = disabledDomainQuery;
      
      // A whitespace-only query such as "  " becomes null, so the rule service sees no scope; a
      // null query is passed on unchanged.
      if (dq != null && dq.trim().equals("")) {
        dq = null;
      }
      
      // Any exception from validation lands in the catch below, so this method never throws for a
      // bad expression.
      ruleService.validateExpression(condition_str, dq);            
      
      String successMsg = "";
  
      if (addSuccessMessage) {
        successMsg = messages.getString("status_success") + ": " + messages.getString("condition_success");
      }
       
      // Status 1 marks success. The message stays empty when addSuccessMessage is false.
      condition.setTestResult(successMsg, 1);
    }
    catch (Exception e) {
    	CAT_V100.debug("testCondition resulting an error", e);    	
    	// Status 3 marks an error. The exception text follows the localized error label.
    	condition.setTestResult(messages.getString("status_error") + ": " + Utility.getExceptionMessage(e), 3);
    }
    
    return condition;
  }
}
