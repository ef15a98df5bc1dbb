package com.raldaro.nitro.admin.ui.xwork.action.rule;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.CSSString;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.rule.impl.TopologyObjectWrapper;
import com.raldaro.nitro.admin.ui.state.rule.DomainQueryStateObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tests domain queries and builds their interpretation. If a query validates, its topology type is stored in the
 * DomainQueryStateObject; otherwise a message indicating such is placed in the DomainQueryStateObject.
 *
 */
public class DomainQueryTester {
  
  private static final LogCategory CAT_V100 = LogCategory.getInstance(com.raldaro.nitro.admin.ui.xwork.action.rule.DomainQueryTester.class);
  
  /**
   * Tests the given domain query using the rule service, including a success message with the test results.
   * 
   * @param domainQueryStateObject Domain query state object that receives the test result
   * @param domainQueryStateObject_str Actual String query being tested
   * @param ruleService Rule service reference to use for validating the string query
   * @param topologyService Topology service reference to use for the names of the resulting objects
   * @param queryService Query service reference to use when executing the query
   * @param locale Locale to use regarding error verbiage
   * @return Domain query state object representing the result of the test
   */
  public static DomainQueryStateObject testDomainQuery(DomainQueryStateObject domainQueryStateObject,
                                                       String domainQueryStateObject_str,
                                                       RuleService ruleService, TopologyServiceInterface topologyService, IQueryService queryService,
                                                       Locale locale) {
    // Convenience overload that always builds the success message, and so always executes the
    // query.
    return testDomainQuery(domainQueryStateObject, domainQueryStateObject_str, ruleService, topologyService, queryService, true, locale);
  }
  
  /**
   * Tests the given domain query using the rule service. When addSuccessMessage is set, a valid query is also
   * executed and the resulting objects are listed in the success message.
   * 
   * @param domainQueryStateObject Domain query state object that receives the test result
   * @param domainQueryStateObject_str Actual String query being tested
   * @param ruleService Rule service reference to use for validating the string query
   * @param topologyService Topology service reference to use for the names of the resulting objects and for suggestions
   * @param queryService Query service reference to use when executing the query
   * @param addSuccessMessage Boolean that indicates whether or not to add the verbiage that indicates the query validates and the results of the query execution
   * @param locale Locale to use regarding error verbiage
   * @return Domain query state object representing the result of the test
   */
  public static DomainQueryStateObject testDomainQuery(DomainQueryStateObject domainQueryStateObject,
                                                       String domainQueryStateObject_str,
                                                       RuleService ruleService, TopologyServiceInterface topologyService, IQueryService queryService,
                                                       boolean addSuccessMessage, Locale locale) {
	  
	ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", locale);
	
    try{
      // A null type means the query did not resolve to a type, which gives status 2 (warning). An
      // exception gives status 3 (error) in the catch.
      TopologyType topologyType = ruleService.getTypeByTopologyQuery(domainQueryStateObject_str);              
      
      if (topologyType != null) {
        // Input query is valid 
        StringBuilder successMsg = new StringBuilder();
        
        //If no success message is wanted, the result string stays empty
        if (addSuccessMessage) {
          successMsg.append(messages.getString("rule_domainquery_valid")  + " " + '"' + topologyType.getName() + '"');
                
          // The query is executed only when a success message is wanted, so callers passing false
          // skip this cost.
          IQueryStatement queryStatement = queryService.createStatement(domainQueryStateObject_str);
          queryStatement.setQueryTopologyObjects(true);
          
          IQueryResult queryResultStmt = queryService.executeStatement(queryStatement);

          List<TopologyObject> objectSet  = queryResultStmt.getTopologyObjects();
            
          //List the names of the objects the query returns

          if (objectSet != null && objectSet.size() > 0) {
            successMsg.append("--" + messages.getString("rule_domainquery_objectlist") + " ");
            int index = 0;
            // Names are joined with ", " and nothing follows the last one. Objects A, B and C give
            // "A, B, C".
            for (TopologyObject tObj : objectSet) {
              successMsg.append(topologyService.getDisplayableName(tObj, false));
              if (index < objectSet.size()-1) {
                successMsg.append(", ");
              }
              index++;
            }
          }
        }
          
        domainQueryStateObject.setTestResult(successMsg.toString(), 1);
        // The type name is stored only on the success path. Invalid queries leave the previous
        // value untouched.
        domainQueryStateObject.setTopologyType(topologyType.getName());
      }
      else {
        domainQueryStateObject.setTestResult(messages.getString("rule_domainquery_invalid") + ": " +
                                             messages.getString("domainquery_warning"),
                                             2);
      }
    }
    catch (Throwable t) {
      // Stays null unless a similar type name is found, and then no suggestion is appended.
      String newword = null;
      
      CAT_V100.debug("Error in DomainQueryTester.testDomainQuery: " + t.getClass().getName(), t);
      
      try {
        // Suggestions come from the names of all descendants of the "TopologyObject" type. The
        // TreeSet keeps them sorted and drops duplicates.
        TopologyType topologyObjectType = topologyService.getType("TopologyObject");
        Set<String> resultNames = new TreeSet<String>();
                 
        for (TopologyType mType : topologyService.getDescendentTypes(topologyObjectType)) {
          resultNames.add(mType.getName());
        }
               
        newword = Utility.findSimilarWord(resultNames, domainQueryStateObject_str, locale);
      }
      catch (Exception e_inner) {
    	// A failure while building the suggestion is only logged, so the original query error is
    	// still reported.
    	CAT_V100.debug("Some unexpected error calling findSimilarWord in DomainQueryTester: " + e_inner, e_inner);
      }
       
      // String.valueOf(t) gives the class name followed by the message, which is the form
      // parseErrorMsg matches on.
      domainQueryStateObject.setTestResult(messages.getString("rule_domainquery_invalid") + ": "
                                           + parseErrorMsg(String.valueOf(t), locale) + 
                                           (newword != null ?
                                            ": " +  messages.getString("rule_domainquery_suggestion") + 
                                            " " + '"' + newword + '"' : ""),
                                           3);
    }
    return domainQueryStateObject;
  }

  /**
   * Parses the given error message and extracts the actual error message to use
   * 
   * @param originalErrorMsg Error message that needs to be interpreted
   * @param locale Locale to use for the resource bundle interaction
   */
  private static String parseErrorMsg(String originalErrorMsg, Locale locale) {
	  
	ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", locale);
	
    // A type-not-found error, whether direct or wrapped in RuleValidationException, is replaced by
    // one localized message. The match uses the exact class-name prefixes, so renaming those
    // classes stops it.
    String specialString = "com.raldaro.nitro.service.sl.interfaces.query.errors.InternalQueryVerificationException: com.raldaro.nitro.service.topology.TopologyTypeNotFoundException:";
    String specialString2 = "com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException: " + 
      "com.raldaro.nitro.service.sl.interfaces.query.errors.InternalQueryVerificationException: com.raldaro.nitro.service.topology.TopologyTypeNotFoundException:";
            
    if (originalErrorMsg == null) {
      return "";
    }
            
    // Leading whitespace is ignored when matching the prefixes.
    if (!originalErrorMsg.trim().startsWith(specialString) && !originalErrorMsg.trim().startsWith(specialString2)) {
      return Utility.getExceptionMessage(originalErrorMsg);
    }
    else {
      return messages.getString("rule_domainquery_typeinvalid");
    }
  }
  
  /**
   * Updates the interpretation of the given domain query, replacing uniqueId statements with the names of the
   * matching topology objects.
   * 
   * @param domainQueryStateObject        DomainQueryStateObject to be updated
   * @param domainQueryStateObject_str    Domain query to interpret
   * @param topologyObjects               Wrappers of the topology objects whose names are used
   * @param locale                        Locale to use regarding the interpretation verbiage
   * @return DomainQueryStateObject with updated interpretation
   */
  public static DomainQueryStateObject updateInterpretation(DomainQueryStateObject domainQueryStateObject,
                                                            String domainQueryStateObject_str,
                                                            Set<TopologyObjectWrapper> topologyObjects,
                                                            Locale locale) {
	                                                            
    ResourceBundle messages = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", locale);
    
    try {
      ArrayList<CSSString> resultQuery = new ArrayList<CSSString>();
                
      // No scoping query given
      if ((domainQueryStateObject_str == null) || domainQueryStateObject_str.trim().equals("")) {
        resultQuery.add(new CSSString(messages.getString("rule_no_interpretation_noscope")));
        domainQueryStateObject.setInterpretedString(resultQuery);
        return domainQueryStateObject;
      }
              
      // Maps object id to name. If two wrappers share an id, the later one wins.
      HashMap<String, String> objectIdNameMap = new HashMap<String, String>(4);
            
      for (TopologyObjectWrapper mWrapper : topologyObjects) {
        objectIdNameMap.put(mWrapper.getId(), mWrapper.getName());
      }
      //Interpretation of uniqueId = "..." statement in the given rule
      String uniqueIdKeyword = "uniqueId";
      String equalsSign = "=";
      String openingQuote = "'";
      String closingQuote = "'";
              
      // Starting at minus the keyword length makes the first search begin at index 0.
      int mIndex  =  -1 * uniqueIdKeyword.length();
      int lastMIndex = 0;
              
      // Each uniqueId occurrence first emits the text before it. Example: "a uniqueId = 'x1' b"
      // with x1 mapped to Host yields "a ", instance "Host" (title uniqueId="x1"), and " b".
      while ((mIndex = domainQueryStateObject_str.indexOf(uniqueIdKeyword, mIndex + uniqueIdKeyword.length())) != -1) {
        // Reset to single quotes, since the previous match may have switched to double quotes.
        openingQuote = "'"; closingQuote = "'";
        resultQuery.add(new CSSString(domainQueryStateObject_str.substring(lastMIndex, mIndex))); 
        // If the pattern fails below, lastMIndex stays here, so the unmatched "uniqueId..." text
        // is emitted with the next segment.
        lastMIndex = mIndex;
                
        int eqIndex = domainQueryStateObject_str.indexOf(equalsSign, mIndex);
        // Only whitespace may sit between uniqueId and "=".
        if ((eqIndex == -1) || (!Utility.areTheySpaces(domainQueryStateObject_str, mIndex + uniqueIdKeyword.length(), eqIndex))) {
          continue;
        }

        // Single quotes are tried first. Double quotes are used only when no single quote follows
        // the "=" anywhere.
        int beginQuote  = domainQueryStateObject_str.indexOf(openingQuote, eqIndex);
        if (beginQuote == -1) {
          openingQuote = "\""; closingQuote = "\"";
          beginQuote = domainQueryStateObject_str.indexOf(openingQuote, eqIndex);
        }
        // Only whitespace may sit between "=" and the opening quote.
        if ((beginQuote == -1) || (!Utility.areTheySpaces(domainQueryStateObject_str, eqIndex + equalsSign.length(), beginQuote))) {
          continue;
        }
                
        int endQuote = domainQueryStateObject_str.indexOf(closingQuote, beginQuote + openingQuote.length());                
        if (endQuote == -1) {
          continue;
        }
        String extractedId = domainQueryStateObject_str.substring(beginQuote + openingQuote.length(), endQuote);
               
        // find the object name
        String objectName = objectIdNameMap.get(extractedId);
        if (objectName != null) {
          CSSString aString = new CSSString("instance " + '"' + objectName + '"');
          aString.setTitle(uniqueIdKeyword + equalsSign + '"' + extractedId + '"');
          resultQuery.add(aString);
        }
        else {
          // An unknown id keeps its original text, with a tooltip saying no name was found.
          CSSString aString = new CSSString(domainQueryStateObject_str.substring(mIndex, endQuote + closingQuote.length()));
          aString.setTitle(messages.getString("rule_no_interpreted_objectname"));
          resultQuery.add(aString);
        }
        lastMIndex = endQuote + closingQuote.length();
      }
              
      // Emits any text after the last matched statement.
      if(lastMIndex < domainQueryStateObject_str.length())
        resultQuery.add(new CSSString(domainQueryStateObject_str.substring(lastMIndex)));
              
      domainQueryStateObject.setInterpretedString(resultQuery);
    }
    catch (Exception e_general) {
      CAT_V100.debug("Error in updateInterpretation: " + e_general, e_general);
      ArrayList<CSSString> resultQuery = new ArrayList<CSSString>();
      // Any failure replaces the whole interpretation with a fallback message.
      resultQuery.add(new CSSString(messages.getString("rule_no_interpretation")));
      domainQueryStateObject.setInterpretedString(resultQuery);
      return domainQueryStateObject;
    }
    
    return domainQueryStateObject;
  }
}
